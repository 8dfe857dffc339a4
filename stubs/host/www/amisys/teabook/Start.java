package www.amisys.teabook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import teaserver.TeaServer;

/**
 * The host's part, with Robolectric standing in for the device: starts the server stand-in on
 * this machine, points CMS_Global.url at it, starts the launcher SignIn, prints what its screen
 * shows and draws it to target/signin.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        HttpServer server = TeaServer.start(0);
        CMS_Global.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/android/tea_001/";
        Activity signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + signIn.getTitle());
        ViewGroup screen = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            System.out.println("Button: " + ((Button) screen.getChildAt(i)).getText());
        }
        View window = signIn.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/signin.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/signin.png");
        server.stop(0);
    }
}
