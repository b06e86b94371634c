/*
 * Shows a grid of animal tiles and plays each animal's sound when a tile is tapped. Stored
 * settings control the toolbar, name labels, tile images, repeat, multi-sound and slide mode;
 * every key and value goes through StringCodec. onCreate sets up ads, a background thread that
 * loads sounds, audio focus and the toolbar buttons, and onResume reapplies the stored settings to
 * the grid on each return. A tap plays only if the tile falls within a free count built from
 * purchase state, a store comment and ads. The settings screen sits behind a timed child-lock
 * dialog, and leaving takes a double back press that may pass through a comment prompt or an exit
 * interstitial.
 */
package com.bririlix.animalsound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.refactor.lib.colordialog.PromptDialog;
import com.google.android.gms.ads.MobileAds;
import com.bririlix.animalsound.common.DeviceIdHelper;
import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.LocaleUtil;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends Activity implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Static, so it is shared by every instance for the life of the process. onCreate sets it
     * false at its end, so MainService is started only by the first instance created after the
     * process starts.
     */
    private static boolean firstLaunch = true;
	/** Handler for scheduling UI operations on the main thread. */
	private Handler mainHandler;
	private ImageView menuButton;
	private ImageView multiSoundButton;
	private ImageView slideModeButton;
	private ImageView repeatSoundButton;
	private ImageView settingButton;

	/**
	 * Extra tiles unlocked when the user has ads enabled. applySettings refreshes it from
	 * soundController on every resume.
	 */
	private int bonusSoundCount;
	/**
	 * True during the 2000 ms window after a first back press. The comment dialog's Close button
	 * also sets it, so the next onBackPressed takes the exit path.
	 */
	private boolean exitPressed;
	/**
	 * Set when the store listing was opened from the comment dialog. onResume checks it and calls
	 * onCommentReturned.
	 */
	private boolean commentPending;
	/**
	 * Wall-clock milliseconds when the store listing was opened, used to measure how long the user
	 * stayed away.
	 */
	private long commentStartTime;
	/**
	 * Random two-digit number the lock dialog asks the user to type.
	 */
	private int lockAnswer;

	private Dialog lockDialog;
	private CountDownTimer lockCountDownTimer;
	/**
	 * Digits typed so far in the lock dialog. showLockDialog resets it each time the dialog opens.
	 */
	private String enteredCode;

	//user info
	private SharedPreferences userPrefs;
	/**
	 * Base number of free tiles, before comment and ad bonuses are added.
	 */
	private int freeSoundCount;

	private AdsManager adManager;
	private InterstitialAds interstitialAds;

	/**
	 * Posted 1500 ms after each onResume to show ads. onDestroy removes it so it cannot fire after
	 * teardown.
	 */
	private Runnable resumeRunnable;
	/**
	 * Indexed by tile position (tag minus one). Holds which name column, 1 or 2, each tile
	 * currently shows when ShowName is 4, so a tap can toggle to the other one.
	 */
	private int[] nameChoices;
	/**
	 * Indexed by tile position. Holds which image column, 4 or 5, each tile shows when ImageMode
	 * is 1; onClickItem reads it to crossfade to the other column.
	 */
	private int[] imageChoices;
    private PrefsStore settingsStore;
    private Activity activity;
    private AudioManager audioManager;

	// Helper objects for this activity
	private AppHelper soundController;
	/**
	 * Created in the constructor, but its body calls soundController.initSounds, and
	 * soundController is only assigned in onCreate. The thread therefore must not start before
	 * that assignment. A Thread can be started only once.
	 */
	private Thread soundThread; // load sounds in another thread
    /**
     * Set when the user closes the comment dialog. It suppresses the prompt on later back presses,
     * and the dialog's dismiss listener uses it to continue the exit.
     */
    private boolean commentDismissed;
	/**
	 * True after 000 is typed in the lock dialog. It switches keypad input from the puzzle check
	 * to the device-code check in onClick.
	 */
	private boolean codeUnlocked;

    /**
     * Runs before onCreate, so it only sets up state that needs no Context. Both choice arrays get
     * one slot per row of AnimalConfig.animalItems.
     */
    public MainActivity(){
        mainHandler = new Handler(Looper.getMainLooper());
        exitPressed = false;
		commentPending = false;
		commentStartTime = 0;
		lockAnswer = 0;
		enteredCode = "";
		nameChoices = new int[AnimalConfig.animalItems.length];
		imageChoices = new int[AnimalConfig.animalItems.length];
		activity = this;
        soundThread = new Thread() {
            @Override
            public void run() {
                soundController.initSounds();
            }
        };
        commentDismissed = false;
        codeUnlocked = false;
    }

    /**
     * Reads every display setting and applies it to the toolbar, the toggle icons and each tile.
     * Runs from onResume, so changes made in SettingActivity show up on return. Each animalItems
     * row is used as follows: column 1 is the sound, 2 the image view id, 3 the name view id, and
     * 4 and 5 are the image resources.
     */
    private void applySettings() {
        freeSoundCount = soundController.getFreeItems();
        bonusSoundCount = soundController.getFreeItemsForAds();

		try {
			Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("GridNumColumn"), StringCodec.encode("3"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// A missing ShowMenu key defaults to "1", which shows the full toolbar and hides the
		// single menu button; any other value does the reverse.
		if(StringCodec.decode(settingsStore.getValue(StringCodec.encode("ShowMenu"), StringCodec.encode("1"))).equals("1")){
			findViewById(R.id.main_toolbar).setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.GONE);
		}else{
			findViewById(R.id.main_toolbar).setVisibility(View.GONE);
			menuButton.setVisibility(View.VISIBLE);
		}

		// Each toggle icon mirrors the stored value, and LocaleUtil.isPersian picks the Persian or
		// English drawable.
		if(StringCodec.decode(settingsStore.getValue(StringCodec.encode("RepeatSound"), StringCodec.encode("0"))).equals("0")){
			repeatSoundButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_repeat_sound_disable: R.drawable.i_repeat_sound_disable_en);
		}else{
			repeatSoundButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_repeat_sound: R.drawable.i_repeat_sound_en);
		}

		if(StringCodec.decode(settingsStore.getValue(StringCodec.encode("MultiSound"), StringCodec.encode("0"))).equals("0")){
			multiSoundButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_multi_sound_disable: R.drawable.i_multi_sound_disable_en);
		}else{
			multiSoundButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_multi_sound: R.drawable.i_multi_sound_en);
		}

		if(StringCodec.decode(settingsStore.getValue(StringCodec.encode("SlideMode"), StringCodec.encode("0"))).equals("0")){
			slideModeButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.slide_mode2: R.drawable.slide_mode2_en);
		}else{
			slideModeButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.slide_mode1: R.drawable.slide_mode1_en);
		}

		// Stays 1 when the stored value is not a number, because the exception is caught and the
		// default is kept.
		int showNameValue = 1;
		try {
			showNameValue = Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("ShowName"), StringCodec.encode("1"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		int imageModeValue = 1;
		try {
			imageModeValue = Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("ImageMode"), StringCodec.encode("1"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < AnimalConfig.animalItems.length; i++) {
			int selectedImageResId;
			// Mode 1 picks a random column from randomInRange(4, 5) and records it in
			// imageChoices. Mode 2 always uses column 4, while mode 3 and any unknown value use
			// column 5. imageChoices is updated only in mode 1.
			if (imageModeValue == 1) {
				int imageVariantIndex = AppHelper.randomInRange(4, 5);
				imageChoices[i] = imageVariantIndex;
				selectedImageResId = AnimalConfig.animalItems[i][imageVariantIndex];
			} else if (imageModeValue == 2) {
				selectedImageResId = AnimalConfig.animalItems[i][4];
			} else if (imageModeValue == 3) {
				selectedImageResId = AnimalConfig.animalItems[i][5];
			} else {
				selectedImageResId = AnimalConfig.animalItems[i][5];
			}
			((ImageView)findViewById(AnimalConfig.animalItems[i][2])).setImageResource(selectedImageResId);

			// Any nonzero value makes the label visible first. A value above 4 matches no branch
			// below, so the label keeps its previous text.
			if(showNameValue != 0){
				findViewById(AnimalConfig.animalItems[i][3]).setVisibility(View.VISIBLE);
			}

			// Values 1 to 3 select name column 1 to 3 directly; 0 hides the label.
			if(showNameValue == 0){
				findViewById(AnimalConfig.animalItems[i][3]).setVisibility(View.GONE);
			}else if(showNameValue == 1){
				((TextView)findViewById(AnimalConfig.animalItems[i][3])).setText(AnimalConfig.animalNames[i][1]);
			}else if(showNameValue == 2){
				((TextView)findViewById(AnimalConfig.animalItems[i][3])).setText(AnimalConfig.animalNames[i][2]);
			}else if(showNameValue == 3){
				((TextView)findViewById(AnimalConfig.animalItems[i][3])).setText(AnimalConfig.animalNames[i][3]);
			}else if(showNameValue == 4){
				// Mode 4 starts each tile on a random name column and records it in nameChoices
				// for onClickItem to toggle.
				int nameVariantIndex = AppHelper.randomInRange(1, 2);
				nameChoices[i] = nameVariantIndex;
				((TextView)findViewById(AnimalConfig.animalItems[i][3])).setText(AnimalConfig.animalNames[i][nameVariantIndex]);
			}
        }
    }

    /**
     * Wraps the base context so that view inflation in this activity passes through ViewPump.
     */
    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Audio focus losses are negative (LOSS -1, LOSS_TRANSIENT -2, LOSS_TRANSIENT_CAN_DUCK -3)
        // and gains are positive, so every kind of loss, ducking included, stops all sounds.
        if (focusChange <= 0) {
            soundController.stopSounds();
			Logger.log("AAA","onAudioFocusChange");
        }
    }

	/**
	 * A first press only arms exitPressed for 2000 ms. A second press inside that window either
	 * shows the comment prompt or goes to the exit-ad decision.
	 */
	@Override
	public void onBackPressed() {
		if (exitPressed) {
			final String commentInMarket = StringCodec.decode(settingsStore.getValue(StringCodec.encode("CommentInMarket"), StringCodec.encode("0")));
			final String showSendComment = StringCodec.decode(settingsStore.getValue(StringCodec.encode("ShowSendComment"), StringCodec.encode("0")));
			// The comment prompt appears only if it was not closed in this instance and neither
			// ShowSendComment nor CommentInMarket has been set to "1". exitPressed is cleared so a
			// fresh double press is needed afterwards.
			if(!commentDismissed && showSendComment.equals("0") && commentInMarket.equals("0")){
				showCommentDialog(LocaleUtil.localize("لطفا نظر خود درباره برنامه را در مارکت ثبت کنید.", "Please submit your comment about the app in the Market."));
				exitPressed = false;
				return;
			}
			// The app finishes immediately when the ad interval has not elapsed or exit ads are
			// disabled.
			if(!interstitialAds.isTimeValidToDisplay() || adManager.isNoExitAdsEnabled()){
				finishApp(false);
			}else{
				// When Google exit ads are allowed, any ready ad is shown. Otherwise only a ready
				// ad from a network other than AdMob is shown. Ad id 1 marks an exit ad, and the
				// callbacks in onCreate finish the app when it closes or fails.
				if(!adManager.isNoGoogleExitAdsEnabled()){
					if(interstitialAds.isAdReady()) {
						interstitialAds.showAd(1,"Exit Ads Show","exit_ads_show");
					}else{
						finishApp(false);
					}
				}else{
					if(interstitialAds.isAdReady() && interstitialAds.getCurrentAdType() != AnimalConfig.AdNetwork.AD_GoogleAdMob) {
						interstitialAds.showAd(1, "Exit Ads Show", "exit_ads_show");
					}else{
						finishApp(false);
					}
				}
			}
		} else {
			exitPressed = true;
			soundController.showShortToast(LocaleUtil.localize("برای خروج دوباره کلید بازگشت را بزنید", "Press once again to exit!"), 0);
			// new Handler() binds to the calling thread's looper; onBackPressed runs on the main
			// thread, so the reset runs there too.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exitPressed = false;
				}
			}, 2000);
		}
	}

	/**
	 * Keypad listener for the lock dialog. Each press appends the button's text and refreshes the
	 * answer line. Input then takes one of three paths: device-code mode once unlocked, the 000
	 * switch, or the puzzle check against lockAnswer.
	 */
	@Override
	public void onClick(View view) {
		enteredCode = enteredCode + ((Button)view).getText().toString();
		((TextView)lockDialog.findViewById(R.id.tv_answer)).setText(LocaleUtil.localize("پاسخ: ", "Answer: ") + enteredCode);
		// Builds the device code: "2" followed by the device id, non-digits stripped, cut to five
		// characters. For example, id a1b2c3d4e5 gives 2a1b2c3d4e5, then 212345, then 21234. The
		// leading 2 keeps the code from being empty.
		String deviceId = "2" + DeviceIdHelper.getDeviceId(getApplicationContext());
		deviceId=deviceId.replaceAll("\\D+","");
		if(deviceId.length()>5){
			deviceId =deviceId.substring(0,5);
		}
		// In unlocked mode, the typed digits are compared with the device code encoded twice and
		// stripped to digits. A match stores BuyApp as "Purchase done", which onClickItem treats
		// as every tile unlocked. The method returns either way, so digits keep accumulating
		// without the puzzle checks.
		if(codeUnlocked){
			String deCodeCode = StringCodec.encode(StringCodec.encode(deviceId)).replaceAll("\\D+","");
			if(deCodeCode.equals(enteredCode)){
				lockDialog.cancel();
				if(lockCountDownTimer != null){
					lockCountDownTimer.cancel();
				}
				settingsStore.putValue(StringCodec.encode("BuyApp"), StringCodec.encode("Purchase done"));
				soundController.showShortToast(LocaleUtil.localize("ارتقا برنامه انجام شد.", "App upgrade done."), 1);
			}
			return;
		}
		// Typing 000 stops the countdown, so the dialog stays open while a longer code is entered.
		if(enteredCode.equals("000")){
			codeUnlocked = true;
			enteredCode = "";
			((Button)lockDialog.findViewById(R.id.tv_answer)).setText(LocaleUtil.localize("کد شناسایی: ", "Your code: ") + deviceId);
			if(lockCountDownTimer != null){
				lockCountDownTimer.cancel();
			}
			return;
		}
		try {
			// lockAnswer is at most 99, so a three-digit entry can never match and the dialog
			// closes. For example, with answer 25, typing 1, 2, 3 gives 123, which is above 99 and
			// closes the dialog.
			if(Integer.parseInt(enteredCode) > 99){
				lockDialog.cancel();
				if(lockCountDownTimer != null){
					lockCountDownTimer.cancel();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The comparison is on strings, so 025 does not match 25. A match stops sounds, opens
		// SettingActivity and closes the dialog.
		if(enteredCode.equals(""+lockAnswer)){
            soundController.stopSounds();
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            startActivity(intent);
			
			lockDialog.cancel();
			if(lockCountDownTimer != null){
				lockCountDownTimer.cancel();
			}
		}
	}

	/**
	 * Tap handler for a tile. The view's tag holds the tile's 1-based position; id-1 indexes
	 * animalItems, animalNames and both choice arrays. A non-numeric tag makes parseInt throw.
	 */
	public void onClickItem(final View view) {
		ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(200);
		scale.setRepeatCount(1);
		scale.setRepeatMode(Animation.REVERSE);
		scale.setFillAfter(true);
		view.startAnimation(scale);

		int id = Integer.parseInt(view.getTag().toString());
		final String commentInMarket = StringCodec.decode(settingsStore.getValue(StringCodec.encode("CommentInMarket"), StringCodec.encode("0")));
		
		// The free count is every tile after a purchase. Otherwise it is the base count, plus 3
		// after a store comment, plus the ad bonus when ads are on. For example, base 6 with a
		// comment and a bonus of 4 gives 13, so tile 13 plays and tile 14 is locked.
		int freeSoundsCount = 0;
		final String buyApp = StringCodec.decode(settingsStore.getValue(StringCodec.encode("BuyApp"), StringCodec.encode("0")));
		if(buyApp.equals("Purchase done")){
			freeSoundsCount = AnimalConfig.animalItems.length;
		}else{
			freeSoundsCount = freeSoundCount;
			if(commentInMarket.equals("1")){
				freeSoundsCount += 3;
			}
			if(adManager.isUserShowAds()){
				freeSoundsCount += bonusSoundCount;
			}
		}
		
		if(freeSoundsCount < id){
			// A locked tap wiggles the settings and menu buttons by ±4 degrees for 45 ms,
			// reversing eight times, to point the user toward settings.
			RotateAnimation rotate = new RotateAnimation(4f, -4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(45);
			rotate.setRepeatCount(8);
			rotate.setRepeatMode(Animation.REVERSE);
			rotate.setFillAfter(false);
			settingButton.startAnimation(rotate);
			menuButton.startAnimation(rotate);
			soundController.showCustomToast(LocaleUtil.localize("برنامه را به نسخه کامل ارتقا بده. به تنظیمات برنامه برو.",
                    "Upgrade the app to the full version. Go to app settings."), 0);
			return;
		}
		
		int slideMode = 0;
		try {
			slideMode = Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("SlideMode"), StringCodec.encode("0"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// In slide mode the tap opens SlideFragmentActivity at this tile, passing the 1-based id
		// as sound_id, instead of playing here.
		if(slideMode == 1){
			soundController.stopSounds();
			Intent intent = new Intent(getApplicationContext(), SlideFragmentActivity.class);
			intent.putExtra("sound_id",id);
			startActivity(intent);
			return;
		}
		int showNameValue = 1;
		try {
			showNameValue = Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("ShowName"), StringCodec.encode("1"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int imageModeValue = 1;
		try {
			imageModeValue = Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("ImageMode"), StringCodec.encode("1"))));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Crossfades over 350 ms from the image recorded in imageChoices to the other column. It
		// relies on applySettings having filled imageChoices during the preceding onResume.
		if(imageModeValue == 1){
			int previousImageIndex = imageChoices[id-1];
			int imageVariantIndex = previousImageIndex == 4 ? 5 : 4;
			imageChoices[id-1] = imageVariantIndex;
			Drawable[] layers = new Drawable[2];
			layers[0] = getResources().getDrawable(AnimalConfig.animalItems[id-1][previousImageIndex]);
			layers[1] = getResources().getDrawable(AnimalConfig.animalItems[id-1][imageVariantIndex]);
			TransitionDrawable crossfader = new TransitionDrawable(layers);
			((ImageView)findViewById(AnimalConfig.animalItems[id-1][2])).setImageDrawable(crossfader);
			crossfader.startTransition(350);
		}
		// Toggles the label between name columns 1 and 2 and records the new choice.
		if(showNameValue == 4){
			int nameVariantIndex = nameChoices[id-1];
			nameVariantIndex = nameVariantIndex == 1 ? 2 : 1;
			nameChoices[id-1] = nameVariantIndex;
			((TextView)findViewById(AnimalConfig.animalItems[id-1][3])).setText(AnimalConfig.animalNames[id-1][nameVariantIndex]);
		}
		// Plays the sound in column 1 of the tile's row. The toolbar buttons instead call
		// playSound(1, 1).
		soundController.playSound(AnimalConfig.animalItems[id-1][1], 0);
	}

	/**
	 * The order matters. Ads are prepared before the layout. soundController must exist before
	 * startSoundThread runs initSounds on it. The buttons are wired before any popups are
	 * scheduled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdsManager.prepareActivity(this);
		adManager = new AdsManager(this, getApplicationContext());
		adManager.setAdsTag("main");
		MobileAds.initialize(this, adManager.getAdMobAppId());
		setContentView(R.layout.activity_main);

		// Make the activity fullscreen
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		settingsStore = PrefsStore.from(getApplicationContext());
		// Only on the first launch, MainService is started with force_fetch_setting taken from
		// FetchSettingInStartApp. The default is 1, and an unparsable stored value also forces a
		// fetch.
		if (firstLaunch) { // first time this activity is created
			Logger.log("AAA","isLaunch");
			boolean fetchServerSettings = false;
			try {
				fetchServerSettings = Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("FetchSettingInStartApp"), StringCodec.encode("1")))) == 1;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				fetchServerSettings = true;
			}
			Intent serviceIntent = new Intent(getApplicationContext(), MainService.class);
			serviceIntent.putExtra("force_fetch_setting", fetchServerSettings);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// For Oreo and above, use foreground service
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From API 26 background service starts are restricted, so startForegroundService
				// is required; the service then has to call startForeground shortly after.
				startForegroundService(serviceIntent);
			} else {
				startService(serviceIntent);
			}
		}
		AdManager.setAdFlag("Main Activity",true);
		soundController = new AppHelper(this, getApplicationContext());
		// Get user's profile from shared preferences
		userPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);

		// In the callback, ad id 1 is the exit ad shown by onBackPressed. Its failure finishes at
		// once, and its close finishes after the 800 ms helper delay. Any other id reloads the
		// next in-app ad.
		interstitialAds = new InterstitialAds(this, adManager, 2);
		interstitialAds.setLabels(
				"In App Ads Show",
				"in_app_ads_show",
				"In App Ads Show Preload",
				"in_app_ads_show_preload"
		);
		interstitialAds.setCallback(new InterstitialAds.InterstitialCallback() {
			@Override
			public void onAdShown(int id) {
				Logger.log("AAA","interstitial_ads onOpen : " + interstitialAds.getCurrentAdType());
			}
			@Override
			public void onAdFailed(int id) {
				if(id == 1) {
					Logger.log("AAA","interstitial_ads_exit onFail : " + interstitialAds.getCurrentAdType());
					finishApp(false);
				}else{
					Logger.log("AAA","interstitial_ads onFail : " + interstitialAds.getCurrentAdType());
					interstitialAds.loadAd();
				}
			}
			@Override
			public void onAdClosed(int id) {
				if(id == 1) {
					Logger.log("AAA","interstitial_ads_exit onClose : " + interstitialAds.getCurrentAdType());
					finishApp(true);
				}else{
					Logger.log("AAA","interstitial_ads onClose : " + interstitialAds.getCurrentAdType());
					interstitialAds.loadAd();
				}
			}
			@Override
			public void onAdLoaded(int id) {
				Logger.log("AAA","interstitial_ads onReady : " + interstitialAds.getCurrentAdType());
			}
		});

		// start loading sounds (Worker Thread)
		startSoundThread();
		// request audio focus
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Registers this activity as the focus listener, so onAudioFocusChange stops playback
		// whenever another app takes audio focus.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		menuButton = findViewById(R.id.btn_menu_3line);
		multiSoundButton = findViewById(R.id.btn_multi_sound);
		slideModeButton = findViewById(R.id.btn_slide_mode);
		repeatSoundButton = findViewById(R.id.btn_repeat_sound);
		settingButton = findViewById(R.id.btn_setting);

		// The menu and setting buttons behave the same way: scale animation, click sound, then the
		// lock dialog once the animation ends, about 400 ms after the tap.
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(200);
				scale.setRepeatCount(1);
				scale.setRepeatMode(Animation.REVERSE);
				scale.setFillAfter(true);
				menuButton.startAnimation(scale);
				soundController.playSound(1, 1);
				scale.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						showLockDialog();
					}
				});
			}
		});

		settingButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_setting: R.drawable.i_setting_en);
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(200);
				scale.setRepeatCount(1);
				scale.setRepeatMode(Animation.REVERSE);
				scale.setFillAfter(true);
				settingButton.startAnimation(scale);
				soundController.playSound(1, 1);
				scale.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						showLockDialog();
					}
				});
			}
		});

		// Flips RepeatSound between "0" and "1" along with its icon. Turning it off also stops
		// sounds already playing. Here any value other than "0" counts as on.
		repeatSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(200);
				scale.setRepeatCount(1);
				scale.setRepeatMode(Animation.REVERSE);
				scale.setFillAfter(true);
				repeatSoundButton.startAnimation(scale);
				if(StringCodec.decode(settingsStore.getValue(StringCodec.encode("RepeatSound"), StringCodec.encode("0"))).equals("0")){
					repeatSoundButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_repeat_sound: R.drawable.i_repeat_sound_en);
					settingsStore.putValue(StringCodec.encode("RepeatSound"), StringCodec.encode("1"));
				}else{
					repeatSoundButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_repeat_sound_disable: R.drawable.i_repeat_sound_disable_en);
					settingsStore.putValue(StringCodec.encode("RepeatSound"), StringCodec.encode("0"));
					soundController.stopSounds();
				}
				soundController.playSound(1, 1);
			}
		});

		// Flips MultiSound along with its icon, and turning it off stops current sounds. Unlike
		// the repeat toggle, only "1" counts as on here.
		multiSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(200);
				scale.setRepeatCount(1);
				scale.setRepeatMode(Animation.REVERSE);
				scale.setFillAfter(true);
				multiSoundButton.startAnimation(scale);
				if(StringCodec.decode(settingsStore.getValue(StringCodec.encode("MultiSound"), StringCodec.encode("0"))).equals("1")){
					multiSoundButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_multi_sound_disable: R.drawable.i_multi_sound_disable_en);
					settingsStore.putValue(StringCodec.encode("MultiSound"), StringCodec.encode("0"));
					soundController.stopSounds();
				}else{
					multiSoundButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.i_multi_sound: R.drawable.i_multi_sound_en);
					settingsStore.putValue(StringCodec.encode("MultiSound"), StringCodec.encode("1"));
				}
				soundController.playSound(1, 1);
			}
		});

		slideModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScaleAnimation scale = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(200);
				scale.setRepeatCount(1);
				scale.setRepeatMode(Animation.REVERSE);
				scale.setFillAfter(true);
				slideModeButton.startAnimation(scale);
				if(StringCodec.decode(settingsStore.getValue(StringCodec.encode("SlideMode"), StringCodec.encode("0"))).equals("1")){
					slideModeButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.slide_mode2: R.drawable.slide_mode2_en);
					settingsStore.putValue(StringCodec.encode("SlideMode"), StringCodec.encode("0"));
				}else{
					slideModeButton.setImageResource(LocaleUtil.isPersian() ? R.drawable.slide_mode1: R.drawable.slide_mode1_en);
					settingsStore.putValue(StringCodec.encode("SlideMode"), StringCodec.encode("1"));
				}
				soundController.playSound(1, 1);
			}
		});

		// True when the policy dialog is shown on this launch. It then suppresses the permission
		// rationale and the update popup, so dialogs do not stack.
		boolean skipUpdatePopup = false;

		// A ShowPolicy value of 0, the default when the key is missing, means the policy has not
		// been shown yet.
		if(settingsStore.getLong("ShowPolicy",0) == 0){
			skipUpdatePopup = true;
			soundController.showPolicyDialog();
		}

		if(!skipUpdatePopup){
			if (!AppHelper.hasStoragePermission(this)) {
				AppHelper.showPermissionRationale(this);
			}
		}

		// Launched from update notification
		if (getIntent().hasExtra("fromUpdateNotify") && getIntent().getBooleanExtra("fromUpdateNotify", false)) {
			if(!skipUpdatePopup){
				new Handler().postDelayed(new Runnable(){
					public void run() {
						soundController.showUpdateDialog(MainActivity.this);
					}
				}, 1200);
			}
		} else {
			// show update popup only if not shown in the last 60 minutes
			long lastUpdatePopup = userPrefs.getLong("UpdatePopupLastTime", 0);
			// The update popup is limited to once per 3,600,000 ms (one hour) and appears only if
			// the installed version is lower than the stored latest version. The time is saved
			// before the 1200 ms delayed dialog, so a quick relaunch will not show it twice.
			if (System.currentTimeMillis() - lastUpdatePopup > 60 * 60 * 1000) {
				double appVersion = AppHelper.getVersionNumber();
				double lastVersion = AppHelper.readVersion(getApplicationContext(), settingsStore);
				if (!skipUpdatePopup && (appVersion < lastVersion)) {
					// set the time popup is displayed
					userPrefs.edit().putLong("UpdatePopupLastTime", System.currentTimeMillis()).apply();
					new Handler().postDelayed(new Runnable(){
						public void run() {
							soundController.showUpdateDialog(MainActivity.this);
						}
					}, 1200);
				}
			}
		}

		// The return value of checkVersion is not used here; only its side effect of storing the
		// version code matters.
		checkVersion();
		firstLaunch = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Removes the pending resumeRunnable and releases audio focus, so no ad call or focus callback
	 * reaches the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adManager.stopAds();
		Logger.log("AAA","onDestroy main activity");
		releaseResources();
		audioManager.abandonAudioFocus(this); // release OS audio
		AppHelper.reloadApp();
		mainHandler.removeCallbacks(resumeRunnable);
		interstitialAds.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		adManager.pauseAds();
		interstitialAds.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		interstitialAds.onLaunchedFromHistory();
	}

	/**
	 * Runs on first show and on every return. It reapplies settings and schedules ads 1500 ms
	 * later. A new runnable replaces resumeRunnable each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Logger.log("AAA","onResume main activity");
		adManager.resumeAds();

		// Returning from the store listing after the comment dialog is handled here, before the
		// settings are reapplied.
		if (commentPending) {
			onCommentReturned();
		}

		applySettings();

		resumeRunnable = new Runnable() {
			@Override
			public void run() {
				if (adManager != null) {
					adManager.showAds();
				}
			}
		};
		mainHandler.postDelayed(resumeRunnable, 1500);
		interstitialAds.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.loadAd(this, "YOUR_ANALYTICS_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("AAA","onStop main activity");
		adManager.stopAds();
		AdManager.showBanner(this);
	}

	/**
	 * Decides whether the user really left a comment. The away time uses integer seconds, so 2,900
	 * ms counts as 2. Under 3 seconds, ShowSendComment goes back to "0" so the prompt can appear
	 * again.
	 */
	void onCommentReturned(){
		commentPending = false;
		int time = (int)((System.currentTimeMillis() - commentStartTime) / 1000);
		if(time < 3){
			settingsStore.putValue(StringCodec.encode("ShowSendComment"), StringCodec.encode("0"));
			return;
		}
		// The first qualifying return sets ShowSendComment and CommentInMarket to "1". onClickItem
		// then adds 3 free tiles, and a toast announces it unless the app is already purchased.
		if(StringCodec.decode(settingsStore.getValue(StringCodec.encode("CommentInMarket"), StringCodec.encode("0"))).equals("0")){
			settingsStore.putValue(StringCodec.encode("ShowSendComment"), StringCodec.encode("1"));
			settingsStore.putValue(StringCodec.encode("CommentInMarket"), StringCodec.encode("1"));
			if(!StringCodec.decode(settingsStore.getValue(StringCodec.encode("BuyApp"), StringCodec.encode("0"))).equals("Purchase done")){
				soundController.showCustomToast(LocaleUtil.localize("چند صدای دیگه هم براتون باز شد", "Other voices opened for you"), 1);
				soundController.playSound(1, 1);
			}
		}
	}
	
	/**
	 * Returns 0 and stores 56 when VersionCode is missing, returns 1 and stores 56 when it is
	 * below 56, and otherwise returns 0 and leaves it unchanged.
	 */
	int checkVersion() {
		int savedVersionCode = Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("VersionCode"), StringCodec.encode("0"))));
		
		if (savedVersionCode == 0) { // first time user
			settingsStore.putValue(StringCodec.encode("VersionCode"), StringCodec.encode("56"));
			return 0;

		} else if (savedVersionCode < 56) { // updating from older version
			// save latest version code
			settingsStore.putValue(StringCodec.encode("VersionCode"), StringCodec.encode("56"));
			return 1;
		}
		return 0;
	}
	/**
	 * Thread.start may be called only once. A second call throws IllegalThreadStateException.
	 */
	public void startSoundThread() {
		soundThread.start();
	}
	/**
	 * With showHelper true, it shows a closing toast, blocks touches and finishes after 800 ms so
	 * the toast is seen. Otherwise it finishes at once.
	 */
	void finishApp(boolean showHelper) {
		if(showHelper){
			soundController.showShortToast(LocaleUtil.localize("در حال خروج...", "Closing app ..."), 0);
			AppHelper.disableActivityTouch(this);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 800);
		}else{
			finish();
		}
	}
	
	public void releaseResources() {
	}
	
	/**
	 * Builds a full-screen transparent child-lock dialog with a fresh random puzzle and wires the
	 * ten digit keys to this activity's onClick. A 7100 ms countdown cancels the dialog if the
	 * user is too slow. The cancel and dismiss listeners stop the timer however the dialog closes.
	 */
	public void showLockDialog() {
		lockDialog = new Dialog(this);
		lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lockDialog.setContentView(R.layout.baby_lock_popup);
        lockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lockDialog.setCancelable(true);
        lockDialog.setCanceledOnTouchOutside(true);
        // full-size layout params copied from the dialog window
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(lockDialog.getWindow().getAttributes());
        // These full-size parameters are applied after show(), once the dialog's window is in use.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lockDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
            }
        });
        lockDialog.show();
        lockDialog.getWindow().setAttributes(lp);
        lockDialog.findViewById(R.id.box_info).setLayoutDirection(LocaleUtil.isPersian() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		((TextView)lockDialog.findViewById(R.id.tv_title)).setText(LocaleUtil.localize("قفل کودک", "Child Lock"));
		((TextView)lockDialog.findViewById(R.id.tv_question_code)).setText(LocaleUtil.localize("عدد 25 را وارد کنید", "Enter the number 25"));
		((TextView)lockDialog.findViewById(R.id.tv_info)).setText(LocaleUtil.localize("ورود رمزدار برای پیشگیری از تغییر ناخواسته در تنظیمات برنامه توسط کودکان شما است :)",
                "Encrypted login to prevent unwanted changes in the settings of the program by your children :)"));
		// generate puzzle
		lockAnswer = AppHelper.randomInRange(10, 99);
		// Resets input and device-code mode so each opening starts a new attempt.
		enteredCode = "";
		codeUnlocked = false;
		

		((TextView)lockDialog.findViewById(R.id.tv_question_code)).setText(AppHelper.trimTrailingNewlines(Html.fromHtml(LocaleUtil.localize("<p>عدد <b><font color='#008000'>"+ lockAnswer + "</font></b> را وارد کنید</p>",
				"<p>Enter the value <b><font color='#008000'>"+ lockAnswer + "</font></b></p>"))));
		((TextView)lockDialog.findViewById(R.id.tv_answer)).setText(LocaleUtil.localize("پاسخ: ", "Answer: ") + enteredCode);
		// Final, so the timer's callbacks can write the remaining seconds into it.
		final TextView countDownView = lockDialog.findViewById(R.id.tv_count_down);
        Button b = lockDialog.findViewById(R.id.key0);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key1);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key2);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key3);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key4);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key5);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key6);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key7);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key8);
        b.setOnClickListener(this);
        b = lockDialog.findViewById(R.id.key9);
        b.setOnClickListener(this);
		// Cancel and dismiss each stop the timer, so it cannot keep ticking after the dialog is
		// gone.
		lockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if(lockCountDownTimer != null){
					lockCountDownTimer.cancel();
				}
			}
		});
		lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(lockCountDownTimer != null){
					lockCountDownTimer.cancel();
				}
			}
		});
		// Stops any previous timer before replacing it, so an older countdown cannot cancel this
		// new dialog.
		if(lockCountDownTimer != null){
			lockCountDownTimer.cancel();
		}
		// The extra 100 ms makes the first tick, which arrives with about 7100 ms left, show 7;
		// the display then counts down toward 0.
		lockCountDownTimer = new CountDownTimer(7100, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if(lockDialog != null){
					countDownView.setText(""+ (int)(millisUntilFinished / 1000));
				}
			}
			@Override
			public void onFinish() {
				countDownView.setText("0");
				// Cancels only while the activity is not finishing and the dialog is still
				// showing, because the timer can outlive either.
				if(!isFinishing() && lockDialog != null && lockDialog.isShowing()){
					lockDialog.cancel();
				}
			}
		};
		lockCountDownTimer.start();
	}
	
	/**
	 * Asks the user to rate the app. Submit opens the store listing and marks a pending comment.
	 * Close sets exitPressed and commentDismissed, and the dismiss listener then re-enters
	 * onBackPressed, which skips the prompt and takes the exit-ad path.
	 */
	public void showCommentDialog(String title) {
		PromptDialog pDialog = new PromptDialog(this);
		pDialog.setDialogType(0);
		pDialog.setAnimationEnable(true);
		pDialog.setTitleText(LocaleUtil.localize("نظرتون چیه؟", "Leave a comment"));
		pDialog.setContentText(title);
		pDialog.setIconResource(R.mipmap.ic_star);
		pDialog.setContentMaxLines(5);
		pDialog.setPositiveListener(LocaleUtil.localize("ثبت نظر", "Submit"), true, new PromptDialog.OnPositiveListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				// ShowSendComment is set before the store opens so the prompt stops appearing.
				// onCommentReturned resets it if the user comes back in under 3 seconds.
				settingsStore.putValue(StringCodec.encode("ShowSendComment"), StringCodec.encode("1"));
				commentPending = true;
				// If the store cannot be opened, pending is cleared and the user is told no market
				// app is installed.
				boolean opened = soundController.openStoreListing();
				if (opened) {
					commentStartTime = System.currentTimeMillis();
					commentPending = true;
				} else {
					commentPending = false;
					soundController.showShortToast(LocaleUtil.localize("مارکت نصب نمی باشد.", "Market is not installed."), 1);
				}
				dialog.dismiss();
			}
		});
		pDialog.setNegativeListener(LocaleUtil.localize("خروج", "Close"), new PromptDialog.OnNegativeListener() {
			@Override
			public void onClick(PromptDialog dialog) {
                exitPressed = true;
                commentDismissed = true;
                dialog.dismiss();
			}
		});
		// Also fires after Submit, but commentDismissed is still false then, so no exit follows.
		pDialog.setDismissListener(new PromptDialog.OnDismissListener() {
			@Override
			public void onDismiss() {
                if (commentDismissed) {
                    onBackPressed();
                }
			}
		});
		pDialog.show();
		AdManager.setAdFlag("Comment_Popup",true);
	}
}
