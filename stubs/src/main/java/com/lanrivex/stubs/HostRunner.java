// The JUnit runner of every test and start command: Robolectric's runner, with two changes.
// Inside Robolectric's sandbox the real httpclient wins over android-all's old org.apache.http
// classes, and GLSurfaceView gets the GPU's stand-in (GLHost) with no annotation in the tests.
package com.lanrivex.stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.Arrays;
import java.util.stream.Stream;

public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return Stream.concat(Arrays.stream(super.getExtraShadows(method)), Stream.of(GLHost.class)).toArray(Class<?>[]::new);
    }
}
