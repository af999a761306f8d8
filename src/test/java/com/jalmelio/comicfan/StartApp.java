package com.jalmelio.comicfan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalmelio.comicfan.testing.Host;
import com.jalmelio.comicfan.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the manifest's application and launcher activity, with the API stand-in.
 * Prints the texts on the screen and writes target/start-screen.png. Run with
 * {@code mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = Screens.open(launch);
        Host.settle(5000);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
