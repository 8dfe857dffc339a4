package www.amisys.teabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import teaserver.TeaServer;

/** Starts the server stand-in for each test and walks the app from SignIn as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobBase {
    HttpServer server;
    /**
     * AsyncTasks queue here instead of on real threads, so a test runs them only inside waitFor.
     */
    PausedExecutorService background = new PausedExecutorService();
    Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // SignId is static and outlives a test, so it is reset before each one.
        SignIn.SignId = "10";
        // Port 0 takes any free port. The url is built from the port actually bound.
        server = TeaServer.start(0);
        CMS_Global.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/android/tea_001/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Posts a form to a page of the server stand-in, as another device would, and returns its answer. */
    String post(String page, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(CMS_Global.url + page).openConnection();
        // Writing a body makes this a POST.
        con.setDoOutput(true);
        con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Opens SignIn, taps the button and returns the screen it starts. */
    <T extends Activity> T fromSignIn(int button, Class<T> screen) {
        Activity signIn = start(SignIn.class, null);
        signIn.findViewById(button).performClick();
        return next(signIn, screen);
    }

    /** Creates the screen that from started last, and destroys from if it finished, as the system would. */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This consumes the started intent and fails if another screen was started.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (from.isFinishing()) {
            // A finished screen is torn down here, since Robolectric does not do it by itself.
            screens.get(from).pause().stop().destroy();
        }
        return start(screen, intent);
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Controllers are kept so next can destroy their screens later.
        screens.put(controller.get(), controller);
        return controller.get();
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Runs the queued background tasks and the main looper until neither has more to do, then
     * checks the condition.
     */
    void waitFor(BooleanSupplier condition) {
        // Main-looper callbacks can queue new background tasks and the reverse, so the loop
        // repeats until a pass runs no background task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        // The condition is checked once, not polled, so it fails at once if it is false when
        // everything is idle.
        assertTrue(condition.getAsBoolean());
    }
}
