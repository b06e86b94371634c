/*
 * Runs MainActivity under Robolectric, with settings written through TestSupport before or between
 * steps. Each start builds a new activity, joins its sound-loading thread and idles the main
 * looper, so grid, dialogs and posted work are ready. An item counts as open when a click on the
 * view tagged with its number raises the SoundPool shadow's playback count for raw "soundN"; a
 * locked one plays nothing and shows the upgrade toast. Some settings are picked up at the next
 * click, others only after ctl.pause().resume(), and idle(ms) moves the clock for delayed dialogs,
 * countdowns and the exit.
 */
package com.bririlix.animalsound;

import static com.bririlix.animalsound.TestSupport.app;
import static com.bririlix.animalsound.TestSupport.idle;
import static com.bririlix.animalsound.TestSupport.setting;
import static com.bririlix.animalsound.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.refactor.lib.colordialog.PromptDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: grid, toolbar, first run, exit, update and child lock. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /**
     * Exact text the custom upgrade toast must show for a locked item.
     */
    private static final String UPGRADE = "Upgrade the app to the full version. Go to app settings.";
    /**
     * Indexed by digit, so press can turn '0'..'9' into the matching key button.
     */
    private static final int[] KEYS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
            R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};

    private ActivityController<MainActivity> ctl;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        setting("AdsCountryOptimize", "0");
    }

    /**
     * Marks the policy as confirmed and grants storage, so a start shows neither the policy nor
     * the permission request.
     */
    private void accepted() {
        store().putInt("ShowPolicy", 1);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MainActivity start(Intent intent) throws Exception {
        // ctl keeps the last controller, so tests can pause and resume the activity they just
        // started.
        ctl = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Field f = MainActivity.class.getDeclaredField("soundThread");
        f.setAccessible(true);
        ((Thread) f.get(ctl.get())).join(10000);
        // idle(0) runs work the start posted without moving the clock.
        idle(0);
        return ctl.get();
    }

    private MainActivity start() throws Exception {
        return start(new Intent(app(), MainActivity.class));
    }

    /**
     * Looks resources up by name so tests can build ids like "sound" + n or "pic" + n.
     */
    private static int res(String type, String name) {
        return app().getResources().getIdentifier(name, type, app().getPackageName());
    }

    /** Taps grid item n; true when its sound was played. */
    private static boolean tap(MainActivity a, int n) {
        ShadowSoundPool pool = shadowOf(App.getInstance().getManager().getSoundPool());
        int sound = res("raw", "sound" + n);
        // Counts before and after, because earlier taps in the same test may already have played
        // this sound.
        int before = pool.getResourcePlaybacks(sound).size();
        a.getWindow().getDecorView().findViewWithTag(String.valueOf(n)).performClick();
        return pool.getResourcePlaybacks(sound).size() > before;
    }

    private static void assertOpen(MainActivity a, int n) {
        assertTrue("item " + n + " open", tap(a, n));
    }

    private static void assertLocked(MainActivity a, int n) {
        int toasts = ShadowToast.shownToastCount();
        assertFalse("item " + n + " locked", tap(a, n));
        // A locked tap must raise exactly one new toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The toast uses a custom layout, so its text is read from toast_text.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(UPGRADE, text.getText().toString());
    }

    private static int picOf(Object drawable) {
        // The resource id the shadow recorded when the drawable was created.
        return shadowOf((android.graphics.drawable.Drawable) drawable).getCreatedFromResId();
    }

    private static int picOf(ImageView view) {
        return picOf(view.getDrawable());
    }

    private static View withText(Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches parts of texts too ("Download" in "... ready to download.").
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        // Null when no view matches exactly, so assertNotNull can prove a button exists.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String content(Dialog d) {
        return ((TextView) d.findViewById(R.id.tvContent)).getText().toString();
    }

    private static void press(Dialog d, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns '7' into 7, the index of key7 in KEYS.
            d.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static List<Dialog> dialogsFrom(int index) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // The shown-dialog list keeps dialogs from earlier starts, so callers slice from a saved
        // size.
        return all.subList(index, all.size());
    }

    /** A tap on the last open item plays it and cross-fades its picture; the first locked one shakes the buttons, toasts the upgrade and plays nothing. */
    @Test
    public void tapPlaysOpenItemAndLocksTheNext() throws Exception {
        accepted();
        MainActivity a = start();
        // With default settings 22 items are open: the counts in
        // freeCountFollowsAdsCommentAndPurchase give 8 base plus 14 while ads show.
        ImageView img = a.findViewById(R.id.img_item22);
        int shown = picOf(img);
        assertOpen(a, 22);
        TransitionDrawable fade = (TransitionDrawable) img.getDrawable();
        assertEquals(shown, picOf(fade.getDrawable(0)));
        // Each item has two pictures, picN and pic(100+N); the fade runs from the one shown to the
        // other.
        int other = shown == res("drawable", "pic22") ? res("drawable", "pic122") : res("drawable", "pic22");
        assertEquals(other, picOf(fade.getDrawable(1)));
        assertLocked(a, 23);
        // A locked tap sets a rotation on both buttons.
        assertTrue(a.findViewById(R.id.btn_setting).getAnimation() instanceof RotateAnimation);
        assertTrue(a.findViewById(R.id.btn_menu_3line).getAnimation() instanceof RotateAnimation);
    }

    /** Free count = FreeItems, + FreeItemsForAds when ads show, +3 after a market comment; all 60 when bought. */
    @Test
    public void freeCountFollowsAdsCommentAndPurchase() throws Exception {
        accepted();
        setting("UserShowAds", "0");
        MainActivity a = start();
        // Ads off and no comment: FreeItems alone, 8 items.
        assertOpen(a, 8);
        assertLocked(a, 9);
        setting("CommentInMarket", "1");
        // Read at tap time: 8 + 3 for the market comment = 11.
        assertOpen(a, 11);
        assertLocked(a, 12);
        setting("UserShowAds", "1");
        // Ads on: 8 + 14 + 3 = 25.
        assertOpen(a, 25);
        assertLocked(a, 26);
        setting("BuyApp", "Purchase done");
        // Bought: even the last item, 60, opens.
        assertOpen(a, 60);
        setting("BuyApp", "0");
        setting("CommentInMarket", "0");
        setting("FreeItems", "2");
        setting("FreeItemsForAds", "3");
        // FreeItems and FreeItemsForAds apply after a resume: 2 + 3 with ads on = 5.
        ctl.pause().resume();
        assertOpen(a, 5);
        assertLocked(a, 6);
    }

    /** All 60 names follow ShowName (0 hidden, 1 fa, 2 en, 3 both, 4 alternate, flipped by a tap), pictures follow ImageMode. */
    @Test
    public void namesAndPicturesFollowSettings() throws Exception {
        accepted();
        MainActivity a = start();
        for (int show = 0; show <= 4; show++) {
            // Maps show 0..4 to mode 3, 1, 2, 3, 1, so each ImageMode is covered.
            int mode = (show + 2) % 3 + 1;
            setting("ShowName", "" + show);
            setting("ImageMode", "" + mode);
            ctl.pause().resume();
            for (int n = 1; n <= 60; n++) {
                // ShowName 1 to 3 index the name row directly, so names[3] is the text for both
                // languages.
                String[] names = AnimalConfig.animalNames[n - 1];
                TextView tv = a.findViewById(res("id", "tv_item" + n));
                assertEquals(show == 0 ? View.GONE : View.VISIBLE, tv.getVisibility());
                String name = tv.getText().toString();
                // ShowName 4 may show either language, so both are accepted.
                if (show == 4) {
                    assertTrue(name, name.equals(names[1]) || name.equals(names[2]));
                } else if (show > 0) {
                    assertEquals(names[show], name);
                }
                int pic = picOf((ImageView) a.findViewById(res("id", "img_item" + n)));
                int small = res("drawable", "pic" + n);
                int big = res("drawable", "pic" + (100 + n));
                // Mode 1 accepts either picture; mode 2 wants picN and mode 3 pic(100+N).
                if (mode == 1) {
                    assertTrue(pic == small || pic == big);
                } else {
                    assertEquals(mode == 2 ? small : big, pic);
                }
            }
        }
        TextView first = a.findViewById(R.id.tv_item1);
        String before = first.getText().toString();
        assertOpen(a, 1);
        String[] names = AnimalConfig.animalNames[0];
        // The loop ended on ShowName 4, where a tap flips item 1's name to the other language.
        assertEquals(before.equals(names[1]) ? names[2] : names[1], first.getText().toString());
    }

    /** Repeat/multi/slide buttons store their toggle and switch icons; SlideMode 1 opens the slide screen for an open item only; ShowMenu 0 swaps the toolbar for the menu button. */
    @Test
    public void toolbarTogglesAndSlideMode() throws Exception {
        accepted();
        MainActivity a = start();
        // Each row holds the button, its "on" icon and its starting icon.
        int[][] toggles = {
                {R.id.btn_repeat_sound, R.drawable.i_repeat_sound_en, R.drawable.i_repeat_sound_disable_en},
                {R.id.btn_multi_sound, R.drawable.i_multi_sound_en, R.drawable.i_multi_sound_disable_en},
                {R.id.btn_slide_mode, R.drawable.slide_mode1_en, R.drawable.slide_mode2_en}};
        String[] keys = {"RepeatSound", "MultiSound", "SlideMode"};
        for (int i = 0; i < 3; i++) {
            ImageView button = a.findViewById(toggles[i][0]);
            assertEquals(toggles[i][2], picOf(button));
            button.performClick();
            assertEquals("1", setting(keys[i]));
            assertEquals(toggles[i][1], picOf(button));
            // SlideMode is left on, so the tap below opens the slide screen instead of playing.
            if (i < 2) {
                button.performClick();
                assertEquals("0", setting(keys[i]));
                assertEquals(toggles[i][2], picOf(button));
            }
        }
        // With SlideMode 1, an open item plays nothing and starts SlideFragmentActivity with its
        // number as sound_id.
        assertFalse(tap(a, 3));
        Intent slide = shadowOf(app()).getNextStartedActivity();
        assertEquals(SlideFragmentActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals(3, slide.getIntExtra("sound_id", 0));
        // A locked item still toasts and starts no activity.
        assertLocked(a, 23);
        assertNull(shadowOf(app()).getNextStartedActivity());

        assertEquals(View.VISIBLE, a.findViewById(R.id.main_toolbar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_menu_3line).getVisibility());
        setting("ShowMenu", "0");
        ctl.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.main_toolbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_menu_3line).getVisibility());
    }

    /** First run shows only the policy dialog; confirm stores ShowPolicy and asks for storage; a later start shows no policy, only the permission rationale. */
    @Test
    public void policyConfirmIsKept() throws Exception {
        // No accepted() here, so this is a first run.
        start();
        // Only the policy shows; the storage request waits for confirmation.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.findViewById(R.id.btn_ok).performClick();
        assertFalse(policy.isShowing());
        assertEquals(1L, store().getLong("ShowPolicy", 0));
        // After confirming, the storage request appears as an AlertDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Saved so the next start's dialogs can be told apart from these.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        List<Dialog> later = dialogsFrom(shown);
        // Policy kept, so the only dialog is the permission rationale, since storage is still not
        // granted.
        assertEquals(1, later.size());
        assertTrue(later.get(0) instanceof AlertDialog);
        assertTrue(later.get(0).isShowing());
    }

    /** The policy dialog's exit button closes the app. */
    @Test
    public void policyExitFinishes() throws Exception {
        MainActivity a = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
        // Exiting leaves ShowPolicy at 0, so the policy would show again.
        assertEquals(0L, store().getLong("ShowPolicy", 0));
    }

    /** Back once toasts, the 2 s window lapses, back twice prompts for a market comment, and its Close exits. */
    @Test
    public void backTwiceAsksForCommentThenCloseExits() throws Exception {
        accepted();
        MainActivity a = start();
        // The first back toasts and opens a 2 s window.
        a.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        // At 2.1 s the window has lapsed, so the next back only toasts again.
        idle(2100);
        a.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Inside the new window, and with no comment sent, the market-comment prompt appears
        // instead of exiting.
        a.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PromptDialog);
        assertTrue(prompt.isShowing());
        assertEquals("Please submit your comment about the app in the Market.", content(prompt));
        assertFalse(a.isFinishing());
        withText(prompt, "Close").performClick();
        assertFalse(prompt.isShowing());
        // The finish is posted, so the looper must run before isFinishing turns true.
        idle(0);
        assertTrue(a.isFinishing());
    }

    /** With the comment done and an exit ad loaded, back twice shows the interstitial; returning closes the app after 800 ms. */
    @Test
    public void exitInterstitialThenCloseOnReturn() throws Exception {
        accepted();
        // Comment marked as sent, so no prompt; the two ad settings let an exit ad load.
        setting("ShowSendComment", "1");
        setting("ExitAdsGoogleAdMobControl", "100");
        setting("ExitAdsNoFillControl", "0");
        MainActivity a = start();
        // Read by reflection to watch the ad's state.
        Field f = MainActivity.class.getDeclaredField("interstitialAds");
        f.setAccessible(true);
        InterstitialAds ads = (InterstitialAds) f.get(a);
        assertFalse(ads.isAdReady());
        // The ad is ready only after 3 s of simulated time.
        idle(3000);
        assertTrue(ads.isAdReady());
        a.onBackPressed();
        a.onBackPressed();
        // The second back shows the ad, not a dialog, and the app stays open.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(ads.isAdClosed());
        assertFalse(a.isFinishing());
        // Coming back from the ad is played as pause and resume; it toasts and finishes 800 ms
        // later.
        ctl.pause().resume();
        assertEquals("Closing app ...", ShadowToast.getTextOfLatestToast());
        // 700 ms is still short of the 800 ms delay; 100 ms more finishes.
        idle(700);
        assertFalse(a.isFinishing());
        idle(100);
        assertTrue(a.isFinishing());
    }

    /**
     * A market version above 3.6 shows the update dialog after 1.2 s and stamps the time, so a start
     * within the hour shows none; Download without a market app says so.
     */
    @Test
    public void newerVersionShowsUpdateOncePerHour() throws Exception {
        accepted();
        // 3.7 is above the app's 3.6.
        setting("VerMarket9", "3.7");
        start();
        // The dialog is delayed, but the time stamp is stored at start.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(app().getSharedPreferences("UserInfo", 0).getLong("UpdatePopupLastTime", 0) > 0);
        idle(1200);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PromptDialog);
        assertNotNull(withText(d, "Update"));
        assertEquals("The new version of the app is ready to download.", content(d));
        // With no app that opens market://, Download says so and the app goes on.
        shadowOf(app()).checkActivities(true);
        withText(d, "Download").performClick();
        assertEquals("Market is not installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());

        // A second start within the hour shows nothing new after 1.3 s; the one dialog counted is
        // the first update prompt.
        start();
        idle(1300);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** The same market version shows no dialog; a start from the update notification does. */
    @Test
    public void sameVersionNoUpdateUnlessFromNotification() throws Exception {
        accepted();
        setting("VerMarket9", "3.6");
        start();
        idle(1300);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Same version: no stamp is written.
        assertEquals(0, app().getSharedPreferences("UserInfo", 0).getLong("UpdatePopupLastTime", 0));

        // This extra brings the update dialog even for the same version.
        start(new Intent(app(), MainActivity.class).putExtra("fromUpdateNotify", true));
        idle(1300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PromptDialog);
        assertNotNull(withText(d, "Update"));
    }

    /** The setting button opens the child lock; typing the asked number opens SettingActivity. */
    @Test
    public void lockRightAnswerOpensSettings() throws Exception {
        accepted();
        MainActivity a = start();
        a.findViewById(R.id.btn_setting).performClick();
        // The lock dialog shows after a short delay; 500 ms covers it.
        idle(500);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // Non-digits are stripped from the question, leaving the expected two-digit answer.
        String answer = ((TextView) lock.findViewById(R.id.tv_question_code)).getText().toString().replaceAll("\\D+", "");
        int value = Integer.parseInt(answer);
        assertTrue(answer, value >= 10 && value <= 99);
        // Typing the right two digits closes the lock and opens SettingActivity.
        press(lock, answer);
        assertFalse(lock.isShowing());
        assertEquals(SettingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** "000" shows the device code and stops the countdown, a wrong support code buys nothing, a number above 99 and the 7 s countdown close the lock. */
    @Test
    public void lockSupportPathAndClosings() throws Exception {
        accepted();
        // A fixed ANDROID_ID keeps the device code shown after "000" the same on every run.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity a = start();
        a.showLockDialog();
        Dialog lock = ShadowDialog.getLatestDialog();
        press(lock, "000");
        assertEquals("Your code: 21234", ((TextView) lock.findViewById(R.id.tv_answer)).getText().toString());
        assertNull(setting("BuyApp"));
        // At 8 s, past the 7 s countdown, the lock still shows because "000" stopped it.
        idle(8000);
        assertTrue(lock.isShowing());
        // A wrong five-digit support code stores no BuyApp and keeps the lock open.
        press(lock, "12345");
        assertNull(setting("BuyApp"));
        assertTrue(lock.isShowing());
        // Cancelled and idled so the next lock starts fresh.
        lock.cancel();
        idle(0);

        a.showLockDialog();
        lock = ShadowDialog.getLatestDialog();
        String answer = ((TextView) lock.findViewById(R.id.tv_question_code)).getText().toString().replaceAll("\\D+", "");
        // The digit differs from the answer's first digit, so "dd" is a wrong two-digit answer
        // (answer 95 gives "88") and "ddd" is above 99.
        String digit = answer.charAt(0) == '9' ? "8" : "9";
        press(lock, digit + digit);
        assertTrue(lock.isShowing());
        press(lock, digit);
        assertFalse(lock.isShowing());
        idle(0);

        a.showLockDialog();
        lock = ShadowDialog.getLatestDialog();
        // At 6 s the lock is still open; at 7.2 s the countdown has closed it, and no activity was
        // started.
        idle(6000);
        assertTrue(lock.isShowing());
        idle(1200);
        assertFalse(lock.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
