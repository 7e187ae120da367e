// Stand-in for the Android device and system around the apps: launches activities as the system
// would, moves the clock on while the GL thread (GLHost) and background threads do their part,
// and shows the screens (screenshots and texts).
package com.lanrivex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

public class AppHost {
    // The activity in the foreground.
    private static ActivityController<? extends Activity> _current = null;

    // Starts the content server and points the apps' Config at it.
    public static ContentServer startServer() {
        ContentServer server = ContentServer.start();
        System.setProperty("lanrivex.server", server.address());
        return server;
    }

    public static Intent launcherIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    // Creates, starts, resumes and shows the activity the intent names.
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        _current = Robolectric.buildActivity(activityClass, intent).setup();
        return (T) _current.get();
    }

    // Launches the activity that was started last (null if none): the one in the foreground is
    // paused, then stopped, or destroyed if it finished.
    public static Activity nextStarted(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        ActivityController<? extends Activity> last = _current;
        if (last != null) last.pause();
        Activity next = launch(intent);
        if (last != null && last.get().isFinishing()) last.destroy();
        else if (last != null) last.stop();
        return next;
    }

    // Moves the clock on in 50 ms steps, rendering GL when asked; while an app thread runs, real
    // time passes too.
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            GLHost.renderPending();
            if (busy()) LockSupport.parkNanos(20_000_000L);
        }
    }

    public static boolean waitFor(BooleanSupplier condition, long maxMs) {
        for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 50) idle(50);
        return condition.getAsBoolean();
    }

    // True while a plain Thread of the app is alive or an AsyncTask runs.
    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-") || thread.getName().startsWith("AsyncTask") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() == 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            view.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.EXACTLY));
            view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // The texts of the shown TextViews (buttons too), in view-tree order.
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        addTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) addTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    // The start command: shows each screen (target/screens/NN-Name.png and its texts) and follows
    // the activities it starts, until none starts within 5 s.
    public static void run(Intent launcher) throws Exception {
        List<File> screens = new ArrayList<File>();
        Activity current = launch(launcher);
        while (current != null && screens.size() < 30) {
            // A screen that fetches (the home list) is shown once its threads are done.
            waitFor(() -> !busy(), 5000);
            idle(500);
            String name = current.getClass().getSimpleName();
            File png = new File(String.format("target/screens/%02d-%s.png", screens.size() + 1, name));
            screenshot(current, png);
            screens.add(png);
            System.out.println("== " + name);
            for (String text : texts(current)) System.out.println("   " + text);
            Activity next = null;
            for (int s = 0; s < 5 && next == null; s++) {
                idle(1000);
                next = nextStarted(current);
            }
            current = next;
        }
        for (File png : screens) System.out.println(png.getAbsolutePath());
    }
}
