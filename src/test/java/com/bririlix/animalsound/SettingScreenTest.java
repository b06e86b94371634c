/*
 * Robolectric tests drive SettingActivity and check what its controls store, show and start. Each
 * test begins from TestSupport.freshProcess. nextStarted pops one started intent at a time from
 * the application's queue, and it returns null to prove that no screen was opened. The tests cover
 * four areas: radio options written to the settings store and applied by MainActivity, the
 * language switch that recreates the screen, the about and policy dialogs, and buttons that start
 * buy, share, mail, market and developer-page intents.
 */
package com.bririlix.animalsound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bririlix.animalsound.util.LocaleUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (SettingActivity). */
@RunWith(AppTestRunner.class)
public class SettingScreenTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same freshProcess state, so default radio choices and the
        // first-start language are predictable.
        TestSupport.freshProcess();
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static Intent nextStarted() {
        // Each call removes one intent from Robolectric's started-activity queue. Tests call it
        // once per expected start, and a null result means nothing more was started.
        return shadowOf(TestSupport.app()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The option groups store ShowName, ImageMode, ShowMenu, MainLang (encoded) and SoundStat (plain
     * int); a re-opened screen checks them and MainActivity shows them. After the English first
     * start the language button is hidden; without OpenBuyPopup no buy screen opens.
     */
    @Test
    public void optionsAreStoredAndShownByMainActivity() throws Exception {
        SettingActivity settings = open();
        // No OpenBuyPopup extra was passed, so opening the screen must not queue the buy activity.
        assertNull(nextStarted());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_language).getVisibility());
        // On a fresh start the ShowName group has its third choice checked.
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_show_name2)).isChecked());
        // Both rb_show_name0 and rb_show_name1 belong to the ShowName group. Clicking them in
        // order leaves rb_show_name1 as the stored "1", and the remaining picks store "3", "0" and
        // "2".
        int[] picks = {R.id.rb_show_name0, R.id.rb_show_name1, R.id.rb_image_mode3, R.id.rb_show_menu0, R.id.rb_main_lang2, R.id.rb_sound0};
        for (int id : picks) {
            settings.findViewById(id).performClick();
        }
        assertArrayEquals(new String[] {"1", "3", "0", "2"}, new String[] {TestSupport.setting("ShowName"),
                TestSupport.setting("ImageMode"), TestSupport.setting("ShowMenu"), TestSupport.setting("MainLang")});
        // SoundStat is kept as a plain int; the default 1 ensures that a missing key would fail
        // the check instead of passing as 0.
        assertEquals(0, TestSupport.store().getInt("SoundStat", 1));

        SettingActivity reopened = open();
        for (int id : picks) {
            // rb_show_name0 is the only pick expected unchecked, because rb_show_name1 replaced it
            // in the same group.
            assertEquals(id != R.id.rb_show_name0, ((RadioButton) reopened.findViewById(id)).isChecked());
        }

        // ShowPolicy is written with putInt and UserShowAds through setting, the same way each is
        // stored elsewhere in these tests.
        TestSupport.store().putInt("ShowPolicy", 1);
        TestSupport.setting("UserShowAds", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.tv_item1);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(AnimalConfig.animalNames[0][1], name.getText().toString());
        assertEquals(R.drawable.pic101, shadowOf(((ImageView) main.findViewById(R.id.img_item1)).getDrawable()).getCreatedFromResId());
        // ShowMenu "0" hides the toolbar and shows the three-line menu button instead.
        assertEquals(View.GONE, main.findViewById(R.id.main_toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu_3line).getVisibility());
        // soundThread is private, so reflection reads it. Joining for up to 10 s lets the thread
        // finish before the manager is checked.
        Field soundThread = MainActivity.class.getDeclaredField("soundThread");
        soundThread.setAccessible(true);
        ((Thread) soundThread.get(main)).join(10_000);
        // Because SoundStat was stored as 0, MainActivity's sound work never creates a
        // SoundPlayer.
        assertNull(TestSupport.app().getManager());
    }

    /**
     * After a Persian first start the language button shows; it switches the app to English and
     * the recreated screen's texts and direction follow, without reopening the buy screen.
     */
    @Test
    @Config(qualifiers = "fa")
    public void languageButtonSwitchesTheAppLanguage() {
        // OpenBuyPopup "1" makes setup start BuyActivityHamrahPay right away, which the next line
        // pops from the queue.
        Intent intent = new Intent(TestSupport.app(), SettingActivity.class).putExtra("OpenBuyPopup", "1");
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        assertEquals(BuyActivityHamrahPay.class.getName(), nextStarted().getComponent().getClassName());
        SettingActivity settings = controller.get();
        // The fa qualifier makes the screen load its Persian strings, so the title is the Persian
        // resource text.
        assertEquals("تنظیمات", text(settings, R.id.tv_setting_title));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_language).getVisibility());
        // Persian rows run right to left (the manifest supports RTL), so each label stands beside its own circle.
        assertEquals(View.LAYOUT_DIRECTION_RTL, settings.findViewById(R.id.rb_image_mode1).getLayoutDirection());

        settings.findViewById(R.id.btn_language).performClick();
        // The click recreates the activity through posted work, so the looper must run before the
        // controller holds the new instance.
        TestSupport.idle(100);
        assertEquals("en", LocaleUtil.getLanguage());
        // Robolectric's controller follows the recreation, so get() returns a new object rather
        // than the old screen.
        SettingActivity recreated = controller.get();
        assertFalse(recreated == settings);
        assertEquals("Settings", text(recreated, R.id.tv_setting_title));
        assertEquals(View.LAYOUT_DIRECTION_LTR, recreated.findViewById(R.id.rb_image_mode1).getLayoutDirection());
        // After the switch the button names the other language, Persian, as the one it would
        // switch to.
        assertEquals("فارسی", text(recreated, R.id.btn_language));
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.btn_language).getVisibility());
        // The recreated screen keeps the OpenBuyPopup intent, yet it must not start the buy screen
        // a second time.
        assertNull(nextStarted());
    }

    /** About shows the about dialog; policy shows the policy dialog without its exit button. */
    @Test
    public void aboutAndPolicyOpenTheirDialogs() {
        SettingActivity settings = open();
        settings.findViewById(R.id.btn_about).performClick();
        // getLatestDialog returns the most recently shown dialog, so each button's dialog is taken
        // right after its click.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Ver 3.6", ((TextView) about.findViewById(R.id.app_ver)).getText().toString());

        settings.findViewById(R.id.btn_policy).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.title1)).getText().toString());
        // When opened from settings, the policy dialog hides its exit button and keeps only OK.
        assertEquals(View.GONE, policy.findViewById(R.id.btn_close).getVisibility());
        policy.findViewById(R.id.btn_ok).performClick();
        assertFalse(policy.isShowing());
        // OK only dismisses the policy dialog; the settings screen stays open.
        assertFalse(settings.isFinishing());
    }

    /** Upgrade, share, contact, rate and other apps each start their screen or intent; rate without a market app says so. */
    @Test
    public void buttonsStartTheirIntents() {
        // With activity checking on, a start that no installed activity can handle throws, and the
        // rate button answers with a toast.
        shadowOf(TestSupport.app()).checkActivities(true);
        open().findViewById(R.id.btn_rate).performClick();
        assertEquals("Market is not installed.", ShadowToast.getTextOfLatestToast());
        // Checking is turned off again so that the following starts are recorded even when nothing
        // resolves them.
        shadowOf(TestSupport.app()).checkActivities(false);

        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Registering the market package lets the rate intent be aimed at it; the screen is opened
        // again after installing it.
        shadowOf(TestSupport.app().getPackageManager()).installPackage(play);
        SettingActivity settings = open();
        String pkg = settings.getPackageName();

        settings.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(BuyActivityHamrahPay.class.getName(), nextStarted().getComponent().getClassName());

        settings.findViewById(R.id.btn_share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // ACTION_SEND is wrapped in a chooser, so the real intent sits in EXTRA_INTENT.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));

        settings.findViewById(R.id.btn_contact).performClick();
        Intent contact = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, contact.getAction());
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {settings.getString(R.string.app_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        settings.findViewById(R.id.btn_rate).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + pkg, rate.getDataString());
        // The rate intent is pinned to the market package, not left for any handler to claim.
        assertEquals("com.android.vending", rate.getPackage());

        settings.findViewById(R.id.btn_other_apps).performClick();
        Intent others = nextStarted();
        assertEquals(Intent.ACTION_VIEW, others.getAction());
        assertTrue(others.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }
}
