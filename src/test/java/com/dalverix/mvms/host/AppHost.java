/*
 * Starts the app without a device under Robolectric, from a plain main. main stores the
 * command-line arguments in a system property and runs the single test method start through
 * JUnitCore. The Robolectric runner therefore loads the manifest, the configured Application and a
 * 360x640dp xhdpi screen. start builds the first intent from those arguments, then starts each
 * activity named by the chain of started intents, up to ten, and idles the main looper after each
 * one. The last activity still open, or the first started if every one is finishing, is drawn into
 * a bitmap and saved as a PNG under target/start.
 */
package com.dalverix.mvms.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalverix.mvms.DalverixApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part of starting the app, as Android would. Robolectric loads the manifest and runs
 * the Application; the launcher activity (or the one named, with extras) is started and each activity it starts in
 * turn, the main looper runs, and the screen reached is printed and written as a PNG.
 * <p>Usage: {@code java ... AppHost [ActivityClass [name=value | name:int=1 | name:long=1 | name:boolean=true]...]}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = DalverixApplication.class)
public class AppHost {
    /**
     * Caps the chain of started activities, so screens that keep starting one another stop after
     * ten passes.
     */
    private static final int MAX_SCREENS = 10;

    public static void main(String[] args) {
        // The arguments travel through a system property because JUnitCore creates the class
        // itself and calls the test method without parameters. They are split on whitespace again
        // in start, so a value containing spaces would arrive as separate arguments.
        System.setProperty("apphost.args", String.join(" ", args).trim());
        Result result = new JUnitCore().run(Request.method(AppHost.class, "start"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit code is 0 only when the run had no failures, after each failure's stack trace
        // has been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String joined = System.getProperty("apphost.args", "");
        // An empty property means no arguments, because splitting an empty string would give one
        // empty element rather than none.
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\\s+");
        Intent intent;
        if (args.length == 0) {
            // Without arguments, the launcher intent declared in the manifest is used, as a tap on
            // the home screen would use it.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // A leading dot marks a name relative to the app's package, so .ui.Main becomes the
            // package name followed by .ui.Main.
            String name = args[0].startsWith(".") ? app.getPackageName() + args[0] : args[0];
            intent = new Intent().setClassName(app, name);
            for (int i = 1; i < args.length; i++) {
                putExtra(intent, args[i]);
            }
        }
        Activity top = null;
        for (int n = 0; intent != null && n < MAX_SCREENS; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the window is laid out
            // before it is drawn.
            Activity started = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("started " + cls.getName());
            // Runs the queued main-looper tasks while advancing the clock by up to five seconds,
            // so delayed posts such as splash timers fire. The idle that follows drains whatever
            // those tasks queued.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // Keeps the latest activity that is not finishing. A finishing one is kept only when
            // nothing has been kept yet, so a splash that finishes after starting the next screen
            // is replaced by that screen.
            if (!started.isFinishing() || top == null) {
                top = started;
            }
            // The next screen is the one the current activity started; failing that, the one
            // started through the application context.
            intent = shadowOf(started).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            // An intent with no component names no class to build, so the chain ends here.
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        System.out.println("screen: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        View decor = top.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The file is named after the activity's simple class name, so a later run that reaches
        // the same screen overwrites its picture.
        File out = new File("target/start", top.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("picture: " + out.getAbsolutePath());
    }

    /**
     * Parses one name=value argument, splitting at the first '=' so the value may itself contain
     * '='. A suffix of :int, :long or :boolean on the name picks the extra's type; any other
     * suffix, or none, stores a String. Example: count:int=3 gives key count, type int and value
     * 3. Boolean.parseBoolean yields false for anything other than true, in any case.
     */
    private static void putExtra(Intent intent, String arg) {
        int eq = arg.indexOf('=');
        String key = arg.substring(0, eq);
        String value = arg.substring(eq + 1);
        String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "string";
        key = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
        switch (type) {
            case "int": intent.putExtra(key, Integer.parseInt(value)); break;
            case "long": intent.putExtra(key, Long.parseLong(value)); break;
            case "boolean": intent.putExtra(key, Boolean.parseBoolean(value)); break;
            default: intent.putExtra(key, value);
        }
    }
}
