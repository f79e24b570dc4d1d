package com.torremex.www.geox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;
import com.torremex.www.geox.restful.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as its host would run it (README: mvn test -Dtest=StartApp): launches Splash
 * under Robolectric against the server stand-in, follows the screens the app starts, then prints the
 * screen it reaches with its visible texts and writes a PNG of it. The system property geox.server
 * points the app at a running server stand-in; without it one is started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        StubServer server = null;
        String url = System.getProperty("geox.server");
        if (url == null) {
            server = StubServer.start(0);
            url = server.baseUrl();
        }
        RetrofitClient.BASE_URL = url;
        // A device creates the manifest's providers at start; Robolectric leaves them to its host.
        Robolectric.setupContentProvider(PicassoProvider.class);

        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        long quiet = 0;
        while (quiet < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                quiet += 100;
                continue;
            }
            quiet = 0;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : JobTestBase.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        if (server != null) {
            server.stop();
        }
    }
}
