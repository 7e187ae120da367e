// The start command: the app on the host that stands in for the Android device (AppHost), from its
// launcher, against the local content server.
package com.lanrivex.a3d;

import com.lanrivex.stubs.AppHost;
import com.lanrivex.stubs.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppHost.startServer();
		AppHost.run(AppHost.launcherIntent(RuntimeEnvironment.getApplication()));
	}
}
