/*
 * Robolectric tests drive SlideFragmentActivity, its pager of SlideFragment pages and
 * MyViewPager's touch paging. setUp gives every MediaPlayer a 500 ms clip that is ready at once,
 * records each player's shadow in creation order, and sets FreeItems 3 with ads off. frames stands
 * in for drawing, so that pager scrolls and delayed posts move forward in 50 ms steps. The clips
 * helper turns the recorded players into the sequence of raw resources played. The tests check the
 * opening page and its clips, paging limits at the last free page, the child-lock path to the buy
 * screen, the play buttons and disabled swipe paging.
 */
package com.bririlix.animalsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bririlix.animalsound.view.OutlineTextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The slide screen (SlideFragmentActivity, SlideFragment, MyViewPager). */
@RunWith(AppTestRunner.class)
public class SlideScreenTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty and collects only that
     * test's players.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        // MediaInfo(500, 0) gives each clip a 500 ms length and no preparation delay, so a clip
        // finishes within ten 50 ms frames.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Three free pages means indexes 0 to 2, so page 2 is the last one that can be reached
        // without buying.
        TestSupport.setting("FreeItems", "3");
        TestSupport.setting("UserShowAds", "0");
    }

    private static SlideFragmentActivity open(int soundId) {
        // sound_id counts from 1, while pager indexes count from 0: sound_id 2 opens page 1.
        Intent intent = new Intent(TestSupport.app(), SlideFragmentActivity.class).putExtra("sound_id", soundId);
        return Robolectric.buildActivity(SlideFragmentActivity.class, intent).setup().get();
    }

    /** Runs the looper for count frames of 50 ms; a drawn frame scrolls the pager (Robolectric draws none). */
    private static void frames(Activity activity, int count) {
        for (int i = 0; i < count; i++) {
            // Robolectric does no drawing, so computeScroll is called by hand to move the pager's
            // scroll forward before the clock advances.
            pager(activity).computeScroll();
            TestSupport.idle(50);
        }
    }

    /** The raw resources the screen's MediaPlayers were created for, in order. */
    private List<Integer> clips() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            // Players not built from a raw resource report 0 and are left out, so the list holds
            // only raw clip ids.
            if (player.getSourceResId() != 0) {
                ids.add(player.getSourceResId());
            }
        }
        return ids;
    }

    private static String name(Activity activity) {
        View current = ((TextSwitcher) activity.findViewById(R.id.animal_name)).getCurrentView();
        // The switcher's current view must be an OutlineTextView; otherwise the name text would be
        // read from the wrong kind of view.
        assertTrue(current instanceof OutlineTextView);
        return ((TextView) current).getText().toString();
    }

    private static MyViewPager pager(Activity activity) {
        return activity.findViewById(R.id.pager);
    }

    /**
     * Opening with sound_id N shows page N-1 with pic_fullN and the Persian name (MainLang 1) and
     * plays the Persian name clip, then the animal's sound; with ads shown the free count is
     * FreeItems + FreeItemsForAds.
     */
    @Test
    public void opensTheAnimalOfSoundIdAndPlaysNameThenSound() {
        TestSupport.setting("UserShowAds", "1");
        TestSupport.setting("AdsCountryOptimize", "0");
        TestSupport.setting("FreeItems", "2");
        TestSupport.setting("FreeItemsForAds", "1");
        TestSupport.setting("MainLang", "1");
        // These two settings, together with UserShowAds 1 and AdsCountryOptimize 0, are the values
        // under which the banner at the end appears.
        TestSupport.setting("GoogleAdMobControl", "100");
        TestSupport.setting("AdsNoFillControl", "0");
        SlideFragmentActivity activity = open(2);
        MyViewPager pager = pager(activity);
        assertEquals(1, pager.getCurrentItem());
        // With ads shown the page count is FreeItems 2 plus FreeItemsForAds 1, which gives 3.
        assertEquals(3, pager.getAdapter().getCount());
        SlideFragment page = (SlideFragment) ((SlideFragmentActivity.SliderPagerAdapter) pager.getAdapter()).getCurrentFragment();
        ImageView picture = page.getView().findViewById(R.id.imageView);
        assertEquals(R.drawable.pic_full2, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(AnimalConfig.animalNames[1][1], name(activity));
        // 31 frames are 1.55 s, just past the 1.5 s banner delay and long enough for the 500 ms
        // name clip and then the sound clip.
        frames(activity, 31);
        assertEquals(Arrays.asList(R.raw.fa2, R.raw.sound2), clips());
        // After its 1.5 s delay the slide screen shows a banner too.
        assertTrue(((ViewGroup) activity.findViewById(R.id.ads_container)).getChildAt(0) instanceof AdView);
    }

    /**
     * Next/prev page within the free count (English name with MainLang 2, its clip played); at the
     * last free page the buy button shows and next stays there with the upgrade toast.
     */
    @Test
    public void nextAndPrevPageWithinTheFreeCount() {
        TestSupport.setting("MainLang", "2");
        SlideFragmentActivity activity = open(2);
        View buy = activity.findViewById(R.id.btn_buy);
        assertEquals(View.GONE, buy.getVisibility());
        // 1.5 s of frames let the opening page's clips run before paging.
        frames(activity, 30);
        activity.findViewById(R.id.btn_next).performClick();
        frames(activity, 20);
        assertEquals(2, pager(activity).getCurrentItem());
        assertEquals(AnimalConfig.animalNames[2][2], name(activity));
        List<Integer> clips = clips();
        // Only the last two clips are compared, because earlier entries belong to page 1's opening
        // playback.
        assertEquals(Arrays.asList(R.raw.en3, R.raw.sound3), clips.subList(clips.size() - 2, clips.size()));
        // Page 2 is the last free index, so the buy button appears there and hides again on page
        // 1.
        assertEquals(View.VISIBLE, buy.getVisibility());

        activity.findViewById(R.id.btn_next).performClick();
        frames(activity, 20);
        // At the last free page next does not move the pager; it shows the upgrade toast instead.
        assertEquals(2, pager(activity).getCurrentItem());
        // The toast uses a custom layout, so its text is read from the toast_text view, not from
        // the plain toast message.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Upgrade the app to the full version. Go to app settings.", toast.getText().toString());

        activity.findViewById(R.id.btn_prev).performClick();
        frames(activity, 20);
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(AnimalConfig.animalNames[1][2], name(activity));
        assertEquals(View.GONE, buy.getVisibility());
    }

    /**
     * Buy -> child lock: a wrong answer opens nothing; the right one starts SettingActivity with
     * OpenBuyPopup "1", which opens BuyActivityHamrahPay at once.
     */
    @Test
    public void buyPassesTheChildLockToTheBuyScreen() {
        SlideFragmentActivity activity = open(2);
        frames(activity, 30);
        activity.findViewById(R.id.btn_next).performClick();
        frames(activity, 20);

        Dialog lock = openLock(activity);
        // \D+ removes every non-digit, leaving the digits of the question that the keypad must
        // type.
        String question = ((TextView) lock.findViewById(R.id.tv_question_code)).getText().toString().replaceAll("\\D+", "");
        // Types an answer that is sure to differ: "110" when the question is "10", otherwise
        // "100".
        type(lock, question.equals("10") ? "110" : "100");
        assertFalse(lock.isShowing());
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());

        lock = openLock(activity);
        question = ((TextView) lock.findViewById(R.id.tv_question_code)).getText().toString().replaceAll("\\D+", "");
        // Typing the question's own digits is the answer the lock accepts.
        type(lock, question);
        assertFalse(lock.isShowing());
        Intent settings = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("1", settings.getStringExtra("OpenBuyPopup"));

        // Starting SettingActivity with OpenBuyPopup "1" must open the buy screen during setup,
        // with no click needed.
        Robolectric.buildActivity(SettingActivity.class, settings).setup();
        Intent buy = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(BuyActivityHamrahPay.class.getName(), buy.getComponent().getClassName());
    }

    private static Dialog openLock(SlideFragmentActivity activity) {
        activity.findViewById(R.id.btn_buy).performClick();
        // The lock dialog is shown after a delay, so 12 frames (600 ms) run before the latest
        // dialog is read.
        frames(activity, 12);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // key0 exists only in the lock keypad, which confirms that the latest dialog is the lock
        // and not some other one.
        assertNotNull(lock.findViewById(R.id.key0));
        return lock;
    }

    private static void type(Dialog lock, String digits) {
        int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '0'..'9' into indexes 0..9; callers pass only digits because
            // non-digits were stripped.
            lock.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** The play en/fa/voice buttons play the en, fa and sound clip of the shown animal. */
    @Test
    public void playButtonsPlayTheirClip() {
        // sound_id 3 opens page 2, whose names sit at animalNames[2].
        SlideFragmentActivity activity = open(3);
        frames(activity, 30);
        activity.findViewById(R.id.btn_play_en).performClick();
        assertEquals(AnimalConfig.animalNames[2][2], name(activity));
        // 15 frames (750 ms) let the 500 ms clip end before the next button is pressed.
        frames(activity, 15);
        activity.findViewById(R.id.btn_play_fa).performClick();
        assertEquals(AnimalConfig.animalNames[2][1], name(activity));
        frames(activity, 15);
        activity.findViewById(R.id.btn_play_voice).performClick();
        List<Integer> clips = clips();
        assertEquals(Arrays.asList(R.raw.en3, R.raw.fa3, R.raw.sound3), clips.subList(clips.size() - 3, clips.size()));
    }

    /** MyViewPager: with touch paging off a swipe does not page, setCurrentItem still does. */
    @Test
    public void swipeDoesNotPageWhenTouchPagingIsOff() {
        SlideFragmentActivity activity = open(2);
        frames(activity, 30);
        MyViewPager pager = pager(activity);
        // With touch paging on, the swipe moves the pager from page 1 to page 2.
        swipeLeft(pager);
        frames(activity, 20);
        assertEquals(2, pager.getCurrentItem());

        pager.setTouchPagingEnabled(false);
        // Jumps back to page 1 without animation, so the following swipe starts from a known page.
        pager.setCurrentItem(1, false);
        frames(activity, 20);
        swipeLeft(pager);
        frames(activity, 20);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // setCurrentItem still changes the page immediately even though touch paging is off.
        assertEquals(0, pager.getCurrentItem());
    }

    private static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        // The swipe runs along the vertical middle; its x points are fractions of the view's
        // width.
        float y = view.getHeight() / 2f;
        // The finger moves from 90 % to 10 % of the width in three steps, a leftward fling that
        // asks for the next page.
        float[] xs = {view.getWidth() * 0.9f, view.getWidth() * 0.8f, view.getWidth() * 0.5f, view.getWidth() * 0.1f};
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Each move is 20 ms after the last, and the up event comes at 100 ms, so the gesture
            // has a definite speed.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }
}
