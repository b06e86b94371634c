/*
 * Robolectric tests drive DialogNotifyActivity from a push payload and run the MyHandleIntent
 * service that its go button starts. The push helper wraps a dialog object in string-encoded JSON
 * layers under the jsonPayload extra. The open helper builds the screen, and run executes the
 * started service and hands back the activity it launched. setUp drains the service-start queue so
 * that each getNextStartedService call returns only a start this class causes. The tests cover
 * drawing the payload, opening its URL, installing an APK, falling back to the app, and closing
 * when the dialog data is missing.
 */
package com.bririlix.animalsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlix.animalsound.common.DialogNotifyActivity;
import com.bririlix.animalsound.common.MyHandleIntent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The push dialog and the MyHandleIntent service behind its go button. */
@RunWith(AppTestRunner.class)
public class PushDialogTest {

    /**
     * The single address used both as the push's "u" value and as the page the service is expected
     * to open or pass on.
     */
    private static final String URL = "http://127.0.0.1/offer";

    private App app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = TestSupport.app();
        // Pops every queued service start, including the one App.onCreate made, until the queue
        // returns null.
        while (shadowOf(app).getNextStartedService() != null) {
            // App.onCreate's MainService start is not under test here.
        }
    }

    /**
     * The payload's texts are drawn and its picture sized by picFitPercent, with a button colour that
     * carries alpha; go starts MyHandleIntent, closes, and the service opens the URL.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsPayloadAndGoOpensUrl() throws Exception {
        File png = new File(app.getCacheDir(), "offer.png");
        // A blank 400x300 PNG is enough because only its size matters: its 4:3 ratio fixes the
        // expected picture height.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        JSONObject dialog = new JSONObject().put("dialogTitle", "News").put("myTitle", "New animals")
                .put("myAlert", "Ten more sounds").put("dialogClickBtn", "Open").put("picFitPercent", "80")
                .put("dialogThemeColorBtn", "802e7d32");
        DialogNotifyActivity screen = open(push(URL, dialog).putExtra("picUrlFile", png.getPath()));
        // Lets posted work finish so that the picture is loaded and sized before it is measured.
        TestSupport.idle(0);
        // (320dp screen - 22dp) x 80 % at density 1, height keeping 400x300's ratio.
        ImageView picture = screen.findViewById(R.id.pic);
        assertNotNull(picture.getDrawable());
        // Traced: 320 - 22 = 298, and 298 × 0.8 = 238.4 is kept as 238; then 238 × 300 / 400 =
        // 178.5 is kept as 178.
        assertEquals(238, picture.getLayoutParams().width);
        assertEquals(178, picture.getLayoutParams().height);
        assertEquals("News", text(screen, R.id.title1));
        assertEquals("New animals", text(screen, R.id.title2));
        assertEquals("Ten more sounds", text(screen, R.id.text));
        assertEquals("Open", text(screen, R.id.go));
        // With no dialogTheme the inner box keeps a background that is not a plain ColorDrawable;
        // theme 2 in the next test gives a ColorDrawable.
        assertFalse(screen.findViewById(R.id.inside_box).getBackground() instanceof ColorDrawable);

        screen.findViewById(R.id.go).performClick();
        // The click both closes the dialog and starts the service, so the queued service start is
        // checked after finishing.
        assertTrue(screen.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyHandleIntent.class.getName(), service.getComponent().getClassName());
        assertEquals(URL, service.getStringExtra("defaultUrl"));
        // The service receives only the innermost dialog JSON, unwrapped from the layers that push
        // builds, so it must equal dialog.toString().
        assertEquals(dialog.toString(), service.getStringExtra("receivedResult"));
        Intent opened = run(service);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
    }

    /** Theme 2 uses the second layout; dialogInstall installs an existing APK; nothing to open opens the app. */
    @Test
    public void installsApkOrOpensApp() throws Exception {
        File apk = new File(app.getExternalCacheDir(), "ExtractedApk/update.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The install branch only needs the file to exist; the .missing path below shows that
            // an absent file leads to MainActivity instead.
            out.write(new byte[] {'P', 'K'});
        }
        JSONObject dialog = new JSONObject().put("dialogTheme", "2").put("dialogClickBtn", "Install");
        DialogNotifyActivity screen = open(push(URL, dialog)
                .putExtra("dialogInstall", true).putExtra("installUrlFile", apk.getPath()));
        assertTrue(screen.findViewById(R.id.inside_box).getBackground() instanceof ColorDrawable);
        screen.findViewById(R.id.go).performClick();
        Intent install = run(shadowOf(app).getNextStartedService());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected content URI maps the ExtractedApk folder under the external cache to the
        // provider path "extracted".
        assertEquals("content://" + app.getPackageName() + ".fileprovider/extracted/update.apk", install.getDataString());
        // Without the read grant the installer could not open the provider's URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Starts the service directly, with no payload, to reach the branch where neither a file
        // nor a URL is available.
        Intent noTarget = new Intent(app, MyHandleIntent.class).putExtra("dialogInstall", true)
                .putExtra("installUrlFile", apk.getPath() + ".missing");
        assertEquals(MainActivity.class.getName(), run(noTarget).getComponent().getClassName());
    }

    /** Without a payload, or with one lacking the dialog object, the activity closes at once. */
    @Test
    public void withoutDialogClosesAtOnce() throws Exception {
        assertTrue(open(new Intent(app, DialogNotifyActivity.class)).isFinishing());
        // The payload's custom value holds u but no "a" dialog, so there is nothing to show.
        assertTrue(open(new Intent(app, DialogNotifyActivity.class)
                .putExtra("jsonPayload", "{\"custom\":\"{\\\"u\\\":\\\"" + URL + "\\\"}\"}")).isFinishing());
        // Here custom is not JSON at all; parsing fails and the activity still finishes instead of
        // crashing.
        assertTrue(open(new Intent(app, DialogNotifyActivity.class).putExtra("jsonPayload", "{\"custom\":\"no json\"}"))
                .isFinishing());
    }

    /**
     * Builds three string-encoded levels: jsonPayload → custom {u, a} → a {a: dialog}. Each inner
     * object is stored as a string, not as nested JSON.
     */
    private Intent push(String url, JSONObject dialog) throws Exception {
        JSONObject custom = new JSONObject().put("u", url)
                .put("a", new JSONObject().put("a", dialog.toString()).toString());
        return new Intent(app, DialogNotifyActivity.class)
                .putExtra("jsonPayload", new JSONObject().put("custom", custom.toString()).toString());
    }

    private static DialogNotifyActivity open(Intent intent) {
        // setup() carries the activity through create, start and resume, so the layout is filled
        // before it returns.
        return Robolectric.buildActivity(DialogNotifyActivity.class, intent).setup().get();
    }

    /** Runs the service as Android would; it stops itself and returns the activity it started. */
    private Intent run(Intent service) {
        // Flags 0 and start id 1 mimic a first delivery; the assertion below checks that the
        // service calls stopSelf once its work is done.
        MyHandleIntent running = Robolectric.buildService(MyHandleIntent.class, service).create().startCommand(0, 1).get();
        assertTrue(shadowOf(running).isStoppedBySelf());
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
