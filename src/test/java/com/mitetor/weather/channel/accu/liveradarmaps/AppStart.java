package com.mitetor.weather.channel.accu.liveradarmaps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitetor.weather.channel.accu.liveradarmaps.network.WeatherApiUrls;
import com.mitetor.weather.channel.accu.liveradarmaps.stub.StubWeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"): plays the host's part. Starts the stub weather server, lets
 * Robolectric create the manifest's application (BaseApplication), launches the manifest's
 * MAIN/LAUNCHER activity, runs the main looper until the screen settles (at most 15 s), writes
 * target/start-screen.png and prints the texts on screen. Not a test: Maven runs it only with
 * -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubWeatherServer server = StubWeatherServer.start(0);
        try {
            WeatherApiUrls.setBaseUrl(server.getBaseUrl());
            System.out.println("Stub server: " + server.getBaseUrl());
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(launch, 0).activityInfo;
            launch.setClassName(info.packageName, info.name);
            System.out.println("Launcher activity: " + info.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

            // Settled: the texts on screen stay the same for 2 s of app time (40 rounds of 50 ms,
            // the main looper's clock advanced so its timers run; 20 ms real wait for the server).
            List<String> texts = new ArrayList<>();
            int still = 0;
            for (long end = System.currentTimeMillis() + 15000; still < 40 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                List<String> now = new ArrayList<>();
                collectTexts(activity.getWindow().getDecorView(), now);
                still = now.equals(texts) ? still + 1 : 0;
                texts = now;
            }

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            System.out.println("Texts on screen:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
