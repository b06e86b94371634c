package com.bririlix.animalsound;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.StubServer;

/**
 * The start (README): runs the app in its host, Robolectric, as Android does and as a user sees it.
 * The stand-in settings/pay server runs on this machine and the settings point at it; App is created,
 * the services it started are run, MainActivity is created, started and resumed; the texts on the
 * screen are printed and a picture of it is saved as target/screen-main.png. It asserts nothing.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer().start();
        try {
            App app = (App) RuntimeEnvironment.getApplication();
            PrefsStore.get(app).setValue(StringCodec.encode("SettingUrl"), StringCodec.encode(server.baseUrl() + "/setting.txt"));
            runStartedServices(app);
            View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
            runStartedServices(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            StringBuilder texts = new StringBuilder();
            collectTexts(screen, texts);
            System.out.println("== Main screen texts ==\n" + texts);

            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/screen-main.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Picture of the screen: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Android runs the services that were started; Robolectric only records them. */
    static void runStartedServices(App app) throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // The settings fetch runs in the background: wait until the service stops itself.
            for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
