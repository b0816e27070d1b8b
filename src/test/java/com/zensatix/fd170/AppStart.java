package com.zensatix.fd170;

import android.app.Activity;
import android.content.Intent;

import com.zensatix.stub.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the app from its launcher under
 * Robolectric beside the backend stand-in, lets it run for start.seconds, and writes the screen it
 * ends on to start.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start(0);
        backend.setSystemProperties();
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = AppHost.run(AppHost.activityClass(launcher), launcher,
                Duration.ofSeconds(Long.getLong("start.seconds", 3)));
        AppHost.screenshot(screen, new File(out, "screen.png"));
        String text = screen.getClass().getName() + "\n" + String.join("\n", AppHost.visibleText(screen)) + "\n";
        Files.write(new File(out, "screen.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.out.print("Screen: " + text);
        backend.stop();
    }

}
