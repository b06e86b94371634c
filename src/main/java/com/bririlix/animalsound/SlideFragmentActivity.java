/*
 * Shows a swipeable, landscape slideshow of animal pictures in which each page plays its clips and
 * shows the animal's name, with a few pages free until the app is upgraded. onCreate works out how
 * many pages are unlocked from stored preference flags. It then wires a ViewPager, the control
 * buttons and a page listener. Each time the pager settles, the listener refreshes the name, the
 * visible buttons, the buy button and the sound chain run by playSound. A child-lock keypad dialog
 * sits in front of the settings screen and of an upgrade code. Interstitial and banner ads follow
 * the activity lifecycle, and an exit interstitial can run before the screen closes.
 */
package com.bririlix.animalsound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.bririlix.animalsound.common.DeviceIdHelper;
import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.LocaleUtil;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;
import com.bririlix.animalsound.view.OutlineTextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SlideFragmentActivity extends FragmentActivity implements AudioManager.OnAudioFocusChangeListener, View.OnClickListener {
    /**
     * Main-thread handler used only to delay showAdsRunnable after onResume; onDestroy removes the
     * pending callback from it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RelativeLayout controlBox;
    private boolean purchased = false;
    private ImageView nextButton;
    /**
     * One-based animal id taken from the launching intent; pager positions and animalNames rows
     * use currentSoundId - 1.
     */
    private int currentSoundId = 1;
    private ImageView prevButton;
    /**
     * 1 selects column 1 of animalNames and clip column 8; any other value selects column 2 and
     * clip column 7.
     */
    private int language = 1;
    private Typeface typeface;
    private ImageView buyButton;
    /**
     * Records whether the buy button's fade-in or pulse has started, so updateBuyButton neither
     * restarts the pulse on each page nor hides a button that was never shown.
     */
    private int buyState = View.GONE;
    /**
     * Number of unlocked pages; the pager adapter returns it as its count, so locked animals have
     * no pages at all.
     */
    private int soundCount = 0;
    /**
     * Blocks repeated prev/next taps while a page change is in flight. It is cleared when the
     * pager goes idle, when the next button's press animation ends, when a clip completes, or when
     * updateBuyButton reaches the last unlocked page.
     */
    private boolean navigating = false;
    private InterstitialAds interstitialAds;
    private SliderPagerAdapter mAdapter;
    private LinearLayout faBox;
    private LinearLayout voiceBox;
    private LinearLayout enBox;
    /**
     * Recreated on every onResume and kept here so that onDestroy can remove the pending post.
     */
    private Runnable showAdsRunnable = null;
    private AppHelper app;
    private PrefsStore preferences;
    private MyViewPager mPager;
    private AdsManager ad;
    private long startTime;
    /**
     * Holds this activity so the anonymous ad and dialog listeners can pass it on without
     * qualifying this.
     */
    private Activity activity = this;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Reached from onBackPressed and from the exit interstitial's close and fail callbacks; every
     * path ends in finish().
     */
    void finishActivity(boolean showAds) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("AAA", "onCreate Fragment activity");
        AdsManager.prepareActivity(this);
        ad = new AdsManager(this, getApplicationContext());
        ad.setAdsTag("slider");
        MobileAds.initialize(this, ad.getAdMobAppId());
        setContentView(R.layout.slide_view_pager);
        AdManager.setAdFlag("Slider Activity", true);
        Intent mIntent = getIntent();
        if (mIntent.hasExtra("sound_id")) {
            currentSoundId = mIntent.getIntExtra("sound_id", 1);
            // Ids outside 1..animalItems.length fall back to the first animal; this keeps the
            // index math below in bounds.
            if (currentSoundId <= 0 || currentSoundId > AnimalConfig.animalItems.length) {
                currentSoundId = 1;
            }
        }
        typeface = AppHelper.loadFont(this.getApplicationContext(), "PNasrAban.ttf");
        app = new AppHelper(this, this.getApplicationContext());
        preferences = PrefsStore.getInstance(this.getApplicationContext());
        startTime = System.currentTimeMillis();
        interstitialAds = new InterstitialAds(activity, ad, 2);
        interstitialAds.setLabels("In App Ads Show", "in_app_ads_show", "In App Ads Show Preload", "in_app_ads_show_preload");
        // Ad type 1 is the exit ad shown from onBackPressed, so its close or failure ends the
        // activity. Any other type just loads the next ad.
        interstitialAds.setCallback(new InterstitialAds.InterstitialCallback() {
            @Override
            public void onAdLoaded(int adType) {
                Logger.log("AAA", "interstitial_ads onReady : " + interstitialAds.getCurrentAdType());
            }

            @Override
            public void onAdShown(int adType) {
                Logger.log("AAA", "interstitial_ads onOpen : " + interstitialAds.getCurrentAdType());
            }

            @Override
            public void onAdClosed(int adType) {
                if (adType == 1) {
                    Logger.log("AAA", "interstitial_ads_exit onClose : " + interstitialAds.getCurrentAdType());
                    finishActivity(true);
                } else {
                    Logger.log("AAA", "interstitial_ads onClose : " + interstitialAds.getCurrentAdType());
                    interstitialAds.loadAd();
                }
            }

            @Override
            public void onAdFailed(int adType) {
                if (adType == 1) {
                    Logger.log("AAA", "interstitial_ads_exit onFail : " + interstitialAds.getCurrentAdType());
                    finishActivity(false);
                } else {
                    Logger.log("AAA", "interstitial_ads onFail : " + interstitialAds.getCurrentAdType());
                    interstitialAds.loadAd();
                }
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested for the music stream; onAudioFocusChange pauses playback when it is
        // lost, and onDestroy abandons it.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        preferences.put(StringCodec.encode("MultiSound"), StringCodec.encode("0"));

        // The stored flag is compared after decoding; only an exact match counts as purchased and
        // unlocks every animal.
        if (StringCodec.decode(preferences.get(StringCodec.encode("BuyApp"), StringCodec.encode("0"))).equals("Purchase done")) {
            purchased = true;
            soundCount = AnimalConfig.animalItems.length;
        } else {
            purchased = false;
            // Free allowance is the base free items, plus the ads bonus when the user sees ads,
            // plus 3 when the comment flag decodes to "1", capped at the item count. For example,
            // 5 + 3 + 3 = 11 pages, or the full length if that is smaller.
            soundCount = app.getFreeItems();
            if (ad.isUserShowAds()) {
                soundCount += app.getFreeItemsForAds();
            }
            String isComment = StringCodec.decode(preferences.get(StringCodec.encode("CommentInMarket"), StringCodec.encode("0")));
            Logger.log("AAA", "CommentInMarket=" + isComment);
            if (isComment.equals("1")) {
                soundCount += 3;
            }
            if (soundCount > AnimalConfig.animalItems.length) {
                soundCount = AnimalConfig.animalItems.length;
            }
        }
        Logger.log("AAA", "mCount=" + soundCount);
        try {
            // A stored value that cannot be parsed falls back to 1, so the first-name column is
            // used.
            language = Integer.parseInt(StringCodec.decode(preferences.get(StringCodec.encode("MainLang"), StringCodec.encode("1"))));
        } catch (NumberFormatException e) {
            language = 1;
            e.printStackTrace();
        }
        faBox = findViewById(R.id.box_btn_play_fa);
        voiceBox = findViewById(R.id.box_btn_play_voice);
        enBox = findViewById(R.id.box_btn_play_en);
        buyButton = findViewById(R.id.btn_buy);
        buyButton.setVisibility(View.GONE);
        buyState = View.GONE;
        prevButton = findViewById(R.id.btn_prev);
        nextButton = findViewById(R.id.btn_next);
        controlBox = findViewById(R.id.slider_control_box);
        final LinearLayout oneShotBox = findViewById(R.id.one_shot_control_box);
        final LinearLayout arrowBox = findViewById(R.id.arrow_box);
        final TextSwitcher animalName = findViewById(R.id.animal_name);
        // Declare the in and out animations and initialize them
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // set the animation type to TextSwitcher
        animalName.setInAnimation(in);
        animalName.setOutAnimation(out);
        // Each view the switcher creates gets the outline style and the font loaded above. Its
        // text colour is parsed from the stored NameColor, which holds an encoded integer colour
        // and defaults to the red given here.
        animalName.setFactory(new TextSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                OutlineTextView textView = new OutlineTextView(SlideFragmentActivity.this);
                textView.setGravity(Gravity.LEFT);
                textView.setTextSize(36);
                textView.setStrokeWidth(5);
                textView.setStrokeColor(Color.parseColor("#ffffff"));

                textView.setPadding(6, 0, 6, 0);
                textView.setTypeface(typeface);

                textView.setTextColor(Integer.parseInt(StringCodec.decode(preferences.get(StringCodec.encode("NameColor"), StringCodec.encode("" + Color.parseColor("#db3a3a"))))));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                textView.setLayoutParams(params);
                return textView;
            }
        });

        mediaPlayer = new MediaPlayer();
        // Instantiating PagerAdapter
        mAdapter = new SliderPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setTouchPagingEnabled(true);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(currentSoundId - 1);
        animalName.setCurrentText(language == 1 ? AnimalConfig.animalNames[currentSoundId - 1][1] : AnimalConfig.animalNames[currentSoundId - 1][2]);
        oneShotBox.setVisibility(View.VISIBLE);
        controlBox.setVisibility(View.VISIBLE);
        arrowBox.setVisibility(View.VISIBLE);
        app.stopSounds();
        // Posting defers the first clip until the view hierarchy has been laid out. Language 1
        // plays column 8 and then 6; otherwise 7 and then 6.
        controlBox.post(new Runnable() {
            @Override
            public void run() {
                playSound(currentSoundId - 1, language == 1 ? 8 : 7, 6);
            }
        });
        Animation fadeInAni = new AlphaAnimation(0.0f, 1.0f);
        fadeInAni.setInterpolator(new DecelerateInterpolator());
        fadeInAni.setDuration(200);
        // controlsState stays -1 while the initial fade runs, so single taps are ignored until the
        // controls are fully shown.
        fadeInAni.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                controlsState = 0;
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
                controlsState = -1;
            }
        });
        oneShotBox.startAnimation(fadeInAni);

        ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.log("AAA", "onPageScrollStateChanged :: state=" + state + "   currentItem=" + mPager.getCurrentItem());
                // Once the pager settles, the name, the prev/next buttons, the clip buttons and
                // the buy button are refreshed and the page's clip chain restarts. All three
                // control groups fade back in; the arrows come last, after a 950 ms offset.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    navigating = false;
                    int position = mPager.getCurrentItem();
                    animalName.setCurrentText(language == 1 ? AnimalConfig.animalNames[position][1] : AnimalConfig.animalNames[position][2]);
                    Logger.log("AAA", "mPager.getCurrentItem()==" + mPager.getCurrentItem());
                    prevButton.clearAnimation();
                    nextButton.clearAnimation();
                    if (mPager.getCurrentItem() == 0) {
                        prevButton.setVisibility(View.GONE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                    }
                    updateButtonVisibility(position);

                    app.stopSounds();
                    // The adapter's setPrimaryItem keeps this reference on the fragment now in
                    // front, so the picture animation runs on the visible page.
                    SlideFragment currentFragment = (SlideFragment) mAdapter.getCurrentFragment();
                    currentFragment.animatePicture();
                    updateBuyButton(position);
                    playSound(position, language == 1 ? 8 : 7, 6);

                    controlBox.setVisibility(View.VISIBLE);
                    oneShotBox.setVisibility(View.VISIBLE);
                    arrowBox.setVisibility(View.VISIBLE);
                    Animation fadeInAni = new AlphaAnimation(0.0f, 1.0f);
                    Animation fadeInAni2 = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAni.setInterpolator(new DecelerateInterpolator());
                    fadeInAni.setDuration(200);
                    fadeInAni.setStartOffset(350);
                    controlBox.startAnimation(fadeInAni);
                    oneShotBox.startAnimation(fadeInAni);
                    fadeInAni2.setDuration(350);
                    fadeInAni2.setStartOffset(950);
                    fadeInAni2.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(final Animation animation) {
                            controlsState = 0;
                        }

                        public void onAnimationRepeat(final Animation animation) {
                        }

                        public void onAnimationStart(final Animation animation) {
                            controlsState = -1;
                        }
                    });
                    arrowBox.startAnimation(fadeInAni2);
                } else {
                    // Dragging and settling each report a state change; this guard runs the
                    // fade-out only once per swipe.
                    if (controlBox.getVisibility() == View.GONE) {
                        return;
                    }
                    controlBox.setVisibility(View.GONE);
                    oneShotBox.setVisibility(View.GONE);
                    arrowBox.setVisibility(View.GONE);

                    Animation fadeOutAni = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAni.setInterpolator(new AccelerateInterpolator());
                    fadeOutAni.setDuration(200);
                    fadeOutAni.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(final Animation animation) {
                            controlsState = -1; // controlBox is gone
                        }

                        public void onAnimationRepeat(final Animation animation) {
                        }

                        public void onAnimationStart(final Animation animation) {
                            controlsState = -1;
                        }
                    });
                    controlBox.startAnimation(fadeOutAni);
                    oneShotBox.startAnimation(fadeOutAni);
                    arrowBox.startAnimation(fadeOutAni);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int page) {
                Logger.log("AAA", "onPageScrollStateChanged :: page=" + page);
            }
        };
        mPager.setOnPageChangeListener(mPageChangeListener);
        final ImageView closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The close button shrinks to nothing, and only when that animation ends are the
                // sounds stopped and the back handling run. So the exit interstitial check in
                // onBackPressed still applies.
                ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(350);
                scale.setRepeatCount(0);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setFillAfter(true);

                closeButton.startAnimation(scale);
                scale.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(final Animation animation) {
                        app.stopSounds();
                        SlideFragmentActivity.this.onBackPressed();
                    }

                    public void onAnimationRepeat(final Animation animation) {
                    }

                    public void onAnimationStart(final Animation animation) {
                    }
                });
            }
        });
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this, new SingleTapListener());
        // Touches are fed to the tap detector but false is returned, so the ViewPager still
        // receives them for swiping.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ScaleAnimation scale = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                scale.setRepeatCount(1);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setFillAfter(true);
                buyButton.startAnimation(scale);
                scale.setAnimationListener(new Animation.AnimationListener() {
                    // The keypad dialog opens only after the press animation has played both ways,
                    // 2 × 200 ms.
                    public void onAnimationEnd(final Animation animation) {
                        showChildLockDialog();
                    }

                    public void onAnimationRepeat(final Animation animation) {
                    }

                    public void onAnimationStart(final Animation animation) {
                    }
                });
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (navigating) {
                    return;
                }
                navigating = true;
                ScaleAnimation scale = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                scale.setRepeatCount(1);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setFillAfter(true);
                prevButton.startAnimation(scale);
                // On the first page there is no earlier item; navigating is released at once so
                // later taps are not blocked.
                int prevItem = mPager.getCurrentItem() - 1;
                if (prevItem < 0) {
                    navigating = false;
                    return;
                }
                mPager.setCurrentItem(prevItem, true);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Logger.log("AAA", "btn_next OnClick");
                if (navigating) {
                    return;
                }
                navigating = true;
                ScaleAnimation scale = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                scale.setRepeatCount(1);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setFillAfter(true);
                nextButton.startAnimation(scale);
                scale.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(final Animation animation) {
                        navigating = false;
                    }

                    public void onAnimationRepeat(final Animation animation) {
                    }

                    public void onAnimationStart(final Animation animation) {
                    }
                });
                // The target is clamped to the last item. Without a purchase it cannot go past the
                // unlocked range: with soundCount 5 on position 4, nextItem 5 meets soundCount <=
                // nextItem, so the pager stays on 4 and a toast is shown.
                int nextItem = mPager.getCurrentItem() + 1;
                if (nextItem >= AnimalConfig.animalItems.length) {
                    nextItem = AnimalConfig.animalItems.length - 1;
                }

                if (!purchased && soundCount <= nextItem) {
                    nextItem = mPager.getCurrentItem();
                    app.showCustomToast(LocaleUtil.select(
                            "برنامه را به نسخه کامل ارتقا بده. به تنظیمات برنامه برو.",
                            "Upgrade the app to the full version. Go to app settings."
                    ), Toast.LENGTH_SHORT);
                }
                Logger.log("AAA", "nextItem=" + nextItem + "   CurrentItem=" + mPager.getCurrentItem());
                mPager.setCurrentItem(nextItem, true);
            }
        });
        final ImageView playEnBtn = findViewById(R.id.btn_play_en);
        playEnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ScaleAnimation scale = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                scale.setRepeatCount(1);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setFillAfter(true);
                playEnBtn.startAnimation(scale);
                // The fa, en and voice buttons each replay one clip for the current page with
                // nextColumn -1, so no follow-up clip is chained. Fa and en also switch the shown
                // name to that language.
                int clickPosition = mPager.getCurrentItem();
                animalName.setText(AnimalConfig.animalNames[clickPosition][2]); // name en
                app.stopSounds();
                SlideFragment currentFragment = (SlideFragment) mAdapter.getCurrentFragment();
                currentFragment.animatePicture();
                playSound(clickPosition, 7, -1);
            }
        });
        ImageView playFaButton = findViewById(R.id.btn_play_fa);
        playFaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ScaleAnimation scale = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                scale.setRepeatCount(1);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setFillAfter(true);
                playFaButton.startAnimation(scale);
                int clickPosition = mPager.getCurrentItem();
                animalName.setText(AnimalConfig.animalNames[clickPosition][1]); // name fa
                app.stopSounds();
                SlideFragment currentFragment = (SlideFragment) mAdapter.getCurrentFragment();
                currentFragment.animatePicture();
                playSound(clickPosition, 8, -1);
            }
        });
        ImageView playVoiceButton = findViewById(R.id.btn_play_voice);
        playVoiceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ScaleAnimation scale = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                scale.setRepeatCount(1);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setFillAfter(true);
                playVoiceButton.startAnimation(scale);
                int clickPosition = mPager.getCurrentItem();
                app.stopSounds();
                SlideFragment currentFragment = (SlideFragment) mAdapter.getCurrentFragment();
                currentFragment.animatePicture();
                playSound(clickPosition, 6, -1);
            }
        });
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss codes in AudioManager are negative and gains are positive, so this branch
        // handles every kind of loss, transient or not.
        if (focusChange <= 0) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                Logger.log("AAA", "onAudioFocusChange");
            }
            app.stopSounds();
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // The exit ad is shown only when the ad helper allows a display now, the screen has been
        // open at least getSliderBackPressPeriod seconds, and an ad is loaded. Otherwise the
        // activity finishes at once.
        if (interstitialAds.isTimeValidToDisplay() && startTime > 1.3789937E12F && ((currentTime - startTime) / 1000.0) >= ad.getSliderBackPressPeriod() &&
                interstitialAds.isAdReady()) {
            interstitialAds.showAd(1, "Exit Ads Show", "exit_ads_show");
        } else {
            finishActivity(false);
        }
    }

    @Override
    public void onClick(final View v) {
        answerCode = answerCode + ((Button) v).getText().toString();
        ((Button) childLockDialog.findViewById(R.id.tv_answer)).setText(LocaleUtil.select("پاسخ: ", "Answer: ") + answerCode);
        // The device number is "2" followed by the digits of the device id, trimmed to 5
        // characters. For example, an id "a1b2c3d4" gives "21234".
        String deviceID = ("2" + DeviceIdHelper.getDeviceId(getApplicationContext())).replaceAll("\\D+", ""); // get numbers only
        if (deviceID.length() > 5) deviceID = deviceID.substring(0, 5);
        if (codeEncoded) {
            if (StringCodec.encode(StringCodec.encode(deviceID)).replaceAll("\\D+", "").equals(answerCode)) {
                childLockDialog.cancel();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                preferences.put(StringCodec.encode("BuyApp"), StringCodec.encode("Purchase done"));
                app.showShortToast(LocaleUtil.select("ارتقا برنامه انجام شد.", "App upgrade done."), Toast.LENGTH_LONG);
            }
            return;
        }
        // This check must come before the parse below, because "000" parses to 0 and would
        // otherwise be treated as an ordinary short answer.
        if (answerCode.equals("000")) {
            codeEncoded = true;
            answerCode = "";
            ((Button) childLockDialog.findViewById(R.id.tv_answer)).setText(LocaleUtil.select("کد شناسایی: ", "Your code: ") + deviceID);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            return;
        }
        try {
            // Three digits always exceed 99, so a wrong two-digit answer such as 43 for lockAnswer
            // 42 is only closed after a third key press.
            if (Integer.parseInt(answerCode) > 99) {
                childLockDialog.cancel();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        } catch (NumberFormatException ignored) {
            ignored.printStackTrace();
        }
        if (answerCode.equals("" + lockAnswer)) {
            // stop music
            app.stopSounds();
            Intent intent = new Intent(this.getApplicationContext(), SettingActivity.class);
            intent.putExtra("OpenBuyPopup", "1");
            startActivity(intent);
            childLockDialog.cancel();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    // Media player control
    private MediaPlayer mediaPlayer; //hold control object
    private AudioManager audioManager;

    /**
     * Plays the clip at animalItems[row][column] and, on completion, the clip at nextColumn when
     * that is not -1. An empty-resource column is skipped straight to nextColumn. A request
     * matching the clip still playing is ignored until its completion listener resets playingRow
     * and playingColumn.
     */
    private void playSound(final int row, final int column, final int nextColumn) {
        try {
            if (R.raw.empty == AnimalConfig.animalItems[row][column]) {
                if (nextColumn != -1) {
                    playSound(row, nextColumn, -1);
                }
                return;
            }
            if ((playingRow == row && playingColumn == column)) {
                Logger.log("AAA", "Wating in player!");
                return;
            }
            playingRow = row;
            playingColumn = column;
            // The old player is stopped and released before a new one is created, so only one clip
            // plays through this field at a time.
            releasePlayer();
            mediaPlayer = MediaPlayer.create(this, AnimalConfig.animalItems[row][column]);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.log("AAA", "onCompletion Player ");
                    playingRow = -1;
                    playingColumn = -1;
                    navigating = false;
                    if (nextColumn != -1) {
                        playSound(row, nextColumn, -1);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves mediaPlayer null afterwards, which the null check in onAudioFocusChange relies on.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Columns 8, 7 and 6 feed the fa, en and voice buttons; a box is hidden when its clip is
     * R.raw.empty. It is called only when the pager settles.
     */
    private void updateButtonVisibility(int position) {
        if (R.raw.empty == AnimalConfig.animalItems[position][8]) {
            faBox.setVisibility(View.GONE);
        } else {
            faBox.setVisibility(View.VISIBLE);
        }
        if (R.raw.empty == AnimalConfig.animalItems[position][7]) {
            enBox.setVisibility(View.GONE);
        } else {
            enBox.setVisibility(View.VISIBLE);
        }
        if (R.raw.empty == AnimalConfig.animalItems[position][6]) {
            Logger.log("AAA", "btn_play_voice INVISIBLE");
            voiceBox.setVisibility(View.GONE);
        } else {
            voiceBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Frees the player, gives up audio focus and drops a pending delayed showAds call so that it
     * cannot run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("AAA", "onDestroy slide activity");
        releasePlayer();
        audioManager.abandonAudioFocus(this);
        handler.removeCallbacks(showAdsRunnable);
        interstitialAds.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    private Dialog childLockDialog;
    private String answerCode = "";
    private boolean codeEncoded = false;
    private CountDownTimer countDownTimer;
    private int lockAnswer = 0;


    /**
     * Builds a full-screen keypad dialog that asks for a random two-digit number and closes itself
     * after about seven seconds. The window size is prepared before show() and applied after it.
     * Both cancel and dismiss stop the timer, and dismiss hides the system UI again.
     */
    private void showChildLockDialog() {
        childLockDialog = new Dialog(this);
        childLockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        childLockDialog.setContentView(R.layout.baby_lock_popup);
        childLockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        childLockDialog.setCancelable(true);
        childLockDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(childLockDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        AppHelper.hideDialogUi(childLockDialog);
        childLockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog2) {
            }
        });
        childLockDialog.show();
        childLockDialog.getWindow().setAttributes(params);
        LinearLayout boxInfo = childLockDialog.findViewById(R.id.box_info);
        boxInfo.setLayoutDirection(LocaleUtil.isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        ((TextView) childLockDialog.findViewById(R.id.tv_title)).setText(LocaleUtil.select("قفل کودک", "Child Lock"));
        ((TextView) childLockDialog.findViewById(R.id.tv_question_code)).setText(LocaleUtil.select("عدد 25 را وارد کنید", "Enter the number 25"));
        ((TextView) childLockDialog.findViewById(R.id.tv_info)).setText(LocaleUtil.select("ورود رمزدار برای پیشگیری از تغییر ناخواسته در تنظیمات برنامه توسط کودکان شما است :)", "Encrypted login to prevent unwanted changes in the settings of the program by your children :)"));

        // Resetting answerCode and codeEncoded here ensures each opening starts a fresh answer in
        // question mode; the fixed question text set above is then replaced by the random one.
        lockAnswer = AppHelper.randomInRange(10, 99);
        answerCode = "";
        codeEncoded = false;
        CharSequence question = AppHelper.trimTrailingNewlines(Html.fromHtml(LocaleUtil.select("<p>عدد <b><font color='#008000'>" + lockAnswer + "</font></b> را وارد کنید</p>",
                "<p>Enter the value <b><font color='#008000'>" + lockAnswer + "</font></b></p>")));
        ((TextView) childLockDialog.findViewById(R.id.tv_question_code)).setText(question);
        ((TextView) childLockDialog.findViewById(R.id.tv_answer)).setText(LocaleUtil.select("پاسخ: ", "Answer: ") + answerCode);
        final TextView countDownView = childLockDialog.findViewById(R.id.tv_count_down);
        childLockDialog.findViewById(R.id.key0).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key1).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key2).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key3).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key4).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key5).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key6).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key7).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key8).setOnClickListener(this);
        childLockDialog.findViewById(R.id.key9).setOnClickListener(this);
        childLockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        childLockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        AppHelper.hideActivityUi(activity);
                    }
                });
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 7100 ms with 1000 ms ticks: the first tick reads 7100/1000 = 7, and the extra 100 ms
        // keeps it from starting at 6. onFinish writes 0 and cancels the dialog if it is still
        // showing.
        countDownTimer = new CountDownTimer(1000 * 7 + 100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (childLockDialog != null) {
                    countDownView.setText("" + (int) (millisUntilFinished / 1000));
                }
            }
            @Override
            public void onFinish() {
                countDownView.setText("0");
                if (!isFinishing() && childLockDialog != null && childLockDialog.isShowing()) {
                    childLockDialog.cancel();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * On the last unlocked page, where position + 1 >= soundCount (for example position 7 with
     * soundCount 8), the buy button fades in and then pulses forever. Leaving that page hides it
     * again. Purchased users never see it.
     */
    private void updateBuyButton(int position) {
        Logger.log("AAA", "currentItem=" + position + "     mCount=" + soundCount);
        if (purchased == true) {
            return;
        }
        // navigating is cleared here as well, since next taps on the last unlocked page keep the
        // pager on the same item.
        if (position + 1 >= soundCount) {
            navigating = false;
            if (buyState == View.VISIBLE) {
                return;
            }
            buyState = View.GONE;
            buyButton.clearAnimation();
            buyButton.setVisibility(View.VISIBLE);
            Animation fadeInAni1 = new AlphaAnimation(0.0f, 1.0f);
            fadeInAni1.setInterpolator(new DecelerateInterpolator());
            fadeInAni1.setDuration(300);
            fadeInAni1.setStartOffset(200);
            fadeInAni1.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(final Animation animation) {
                    ScaleAnimation scale = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(900);
                    scale.setRepeatCount(Animation.INFINITE);
                    scale.setRepeatMode(Animation.REVERSE);
                    scale.setFillAfter(true);
                    scale.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(final Animation animation) {
                        }
                        public void onAnimationRepeat(final Animation animation) {
                        }
                        public void onAnimationStart(final Animation animation) {
                            buyState = View.VISIBLE;
                        }
                    });
                    buyButton.startAnimation(scale);
                }
                public void onAnimationRepeat(final Animation animation) {
                }
                public void onAnimationStart(final Animation animation) {
                    buyState = View.VISIBLE;
                }
            });
            buyButton.startAnimation(fadeInAni1);
        } else {
            if (buyState != View.VISIBLE) {
                return;
            }
            buyState = View.GONE;
            buyButton.clearAnimation();
            buyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ad.pauseAds();
        interstitialAds.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        interstitialAds.onLaunchedFromHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("AAA", "onResume slider activity");
        // Landscape is requested on each resume rather than only once in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AppHelper.hideActivityUi(this);
        ad.resumeAds();
        showAdsRunnable = new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    ad.showAds();
                }
            }
        };
        // Banner ads are shown 1.5 s after resume; the runnable checks ad for null before using
        // it.
        handler.postDelayed(showAdsRunnable, 1500);
        interstitialAds.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.loadAd(this, "YOUR_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ad.stopAds();
        AdManager.showBanner(this);
    }

    /**
     * Page count follows soundCount, so locked animals get no page. setPrimaryItem records the
     * fragment in front, and getCurrentFragment returns it for the picture animation.
     */
    class SliderPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private Fragment mCurrentFragment;
        public SliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return soundCount;
        }
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
        @Override
        public Fragment getItem(int position) {
            return SlideFragment.newInstance(position);
        }
        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }

    private int playingRow = -1;
    private int playingColumn = -1;
    /**
     * Besides 0 and -1, the tap listener stores View.GONE (8) to mean the control box is hidden
     * and can be faded back in.
     */
    private int controlsState; // 0 is currently enable, -1 is disable
    /**
     * A confirmed single tap toggles the control box: from 0 it fades out and ends in View.GONE,
     * and from View.GONE it fades in and ends in 0. While an animation runs the state is -1 and
     * taps are ignored. Returning false leaves the touch to the pager.
     */
    class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controlsState == -1) {
                return false;
            }
            if (controlsState == 0) {
                controlBox.setVisibility(View.GONE);
                Animation fadeOutAni = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAni.setInterpolator(new DecelerateInterpolator());
                fadeOutAni.setDuration(300);
                fadeOutAni.setStartOffset(0);
                fadeOutAni.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(final Animation animation) {
                        controlsState = View.GONE;
                    }

                    public void onAnimationRepeat(final Animation animation) {
                    }

                    public void onAnimationStart(final Animation animation) {
                        controlsState = -1;
                    }
                });
                controlBox.startAnimation(fadeOutAni);
            }
            if (controlsState == View.GONE) {
                controlBox.setVisibility(View.VISIBLE);

                Animation fadeInAni1 = new AlphaAnimation(0.0f, 1.0f);
                fadeInAni1.setInterpolator(new DecelerateInterpolator());
                fadeInAni1.setDuration(300);
                fadeInAni1.setStartOffset(0);
                fadeInAni1.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(final Animation animation) {
                        controlsState = 0;
                    }

                    public void onAnimationRepeat(final Animation animation) {
                    }

                    public void onAnimationStart(final Animation animation) {
                        controlsState = -1; //animation start
                    }
                });
                controlBox.startAnimation(fadeInAni1);
            }
            return false;
        }
    }

}
