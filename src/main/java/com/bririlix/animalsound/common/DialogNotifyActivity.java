/*
 * Shows a themed dialog built from a push payload passed in the jsonPayload intent extra. The
 * dialog settings sit in a JSON string nested as custom, then a, then a. onCreate parses that
 * chain into dialogData and closes at once if it is missing or malformed. It then picks the
 * layout, colours, texts, picture and visibility from its keys. The go button, and the whole box
 * when dialogBoxClick is 1, forward the settings, payload and install fields to the MyHandleIntent
 * service and close the dialog. A notification ringtone plays once per dialog, with soundPlayed
 * surviving recreation through the saved state, and AdManager shows an interstitial on start and a
 * banner on stop.
 */
package com.bririlix.animalsound.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlix.animalsound.AdManager;
import com.bririlix.animalsound.AppHelper;
import com.bririlix.animalsound.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogNotifyActivity extends Activity {

	/**
	 * The install flag and file path come from intent extras and are passed unchanged to the
	 * handler service; openedFromNotification goes out as notificationOpenedRESTCall.
	 */
	boolean openedFromNotification, dialogInstall = false; String installUrlFile = "";
	/**
	 * picFitPercent is the picture width as a percent of the screen width minus 22dp; picUrlFile
	 * is a local file path read from the intent.
	 */
	int picFitPercent; String picUrlFile = "";
	Typeface typeface;
	JSONObject payload;
	JSONObject dialogData;
	String defaultUrl;
	/**
	 * Keeps the ringtone to one play per dialog and is restored from the saved state when the
	 * activity is recreated.
	 */
	boolean soundPlayed = false;
	
	void closeDialog() {
		// overridePendingTransition right after finish makes the dialog fade out.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
	}
	
	/**
	 * Reached only from click listeners that onCreate sets after dialogData is found, and finding
	 * it needs payload to have parsed, so neither toString call here sees null.
	 */
	void launchHandleService() {
        Intent intent = new Intent(getApplicationContext(), MyHandleIntent.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("dialogInstall", dialogInstall);
	    intent.putExtra("installUrlFile", installUrlFile);
	    intent.putExtra("notificationOpenedRESTCall", openedFromNotification);
	    intent.putExtra("receivedResult", dialogData.toString());
	    intent.putExtra("defaultUrl", defaultUrl);
	    intent.putExtra("OneSignal", true);

        intent.putExtra("jsonPayload", payload.toString());
        intent.putExtra("OneSignal", true);

	    startService(intent);
		closeDialog();
	}
	
	void playNotificationSound() {
		// The flag is set before playing, so a failed play is not retried.
		if (soundPlayed) return;
		
		soundPlayed = true;
		
		boolean playSound = true;
		// Sound stays on unless playSound or dialogPlaySound is "0", ignoring case; either key
		// alone turns it off.
		if (dialogData != null)
		{
			if ((dialogData.has("playSound")) && (dialogData.optString("playSound", "").equalsIgnoreCase("0")))
				playSound = false;
			
			if ((dialogData != null)&&(dialogData.has("dialogPlaySound"))&&(dialogData.optString("dialogPlaySound","").equalsIgnoreCase("0")))
				playSound = false;
		}
		
		if (playSound)
		{
	    	// A null Ringtone or a failure while playing is caught and only logged.
	    	try {
	    		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
	            r.play();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
	}


	@Override
    public void onBackPressed() {
		// Back closes the dialog only when dialogBackBtn is "1"; otherwise the press is ignored.
		if ((dialogData.has("dialogBackBtn"))&&(dialogData.optString("dialogBackBtn", "").equalsIgnoreCase("1")))
			super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // On an API 26 device, when AppHelper.targetsSdkAbove26 is true, orientation is left
        // unspecified; everywhere else it is locked to portrait.
        if ((AppHelper.targetsSdkAbove26()) &&
                (Build.VERSION.SDK_INT == 26))
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
		
        if (intent.hasExtra("dialogInstall")) dialogInstall = intent.getBooleanExtra("dialogInstall", false);
		
		if (intent.hasExtra("installUrlFile")) installUrlFile = intent.getStringExtra("installUrlFile");

		if (intent.hasExtra("picUrlFile")) picUrlFile = intent.getStringExtra("picUrlFile");		

        // The payload nests JSON inside strings. Its custom value is a JSON string whose u is the
        // default URL and whose a is another JSON string; the a key of that inner object holds the
        // dialog settings.
        if (intent.hasExtra("jsonPayload")) {
            String jsonString = intent.getStringExtra("jsonPayload");
            try {
                payload = new JSONObject(jsonString);

                if (payload.has("custom")) {
                    JSONObject custom = new JSONObject(payload.optString("custom"));
                    if (custom.has("u"))        defaultUrl = custom.optString("u", null);

                    if (custom.has("a")) {
                        JSONObject additionalData = new JSONObject(custom.optString("a", ""));
                        if (additionalData.has("a")) {
                            dialogData = new JSONObject(additionalData.optString("a", ""));
                        }
                    }
                }

            }
            catch (JSONException e) {
                // Malformed JSON at any level closes the dialog and ends onCreate.
                e.printStackTrace();
                closeDialog();
                return;
            }
        }
        // This also catches a missing jsonPayload extra, or a payload without custom, a, or the
        // inner a.
        if ((dialogData == null)) {
            closeDialog();
            return;
        }

		if ((dialogData.has("wakeScreen") && (dialogData.optString("wakeScreen", "").equalsIgnoreCase("1"))))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);			

		// A dialogTheme of 2 picks the second layout with square corners; any other value, a
		// non-number or a missing key gives theme 1.
		int theme, contentView;
        contentView = R.layout.dialog_notify_activity;
		if (dialogData.has("dialogTheme")) {
			try {
				theme = Integer.parseInt(dialogData.optString("dialogTheme", "1"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				theme = 1;
			}
			if (theme == 2)	{
                contentView = R.layout.dialog_notify_activity2;
			}
			else {
				contentView = R.layout.dialog_notify_activity;
			}
		} else theme = 1;
		setContentView(contentView);
		
		// The loaded font is applied to all four text views.
		typeface = AppHelper.loadFont(this, "PYekan.ttf");		
		
		LinearLayout llInside = findViewById(R.id.inside_box);
		LinearLayout titleBox = findViewById(R.id.title_box);		
		TextView tvTitle1 = findViewById(R.id.title1);
		TextView tvTitle2 = findViewById(R.id.title2);
		TextView tvText = findViewById(R.id.text);
		TextView tvGo = findViewById(R.id.go);
		ImageView imgPicture = findViewById(R.id.pic);
		ImageView imgClose = findViewById(R.id.close);

		tvTitle1.setTypeface(typeface);
		tvTitle2.setTypeface(typeface);
		tvText.setTypeface(typeface);
		tvGo.setTypeface(typeface);

		// Colours are hex digits without a leading '#'. Any value that Color.parseColor rejects
		// falls back to bc104d, while six digits (RRGGBB) or eight (AARRGGBB) pass.
		String BtnColor = "bc104d";
		String TitleColor = "bc104d";
		if (dialogData.has("dialogThemeColorBtn"))
			BtnColor = dialogData.optString("dialogThemeColorBtn", "bc104d");	
		try {
			Color.parseColor("#" + BtnColor);
		}
		catch (Exception e) {
			e.printStackTrace();
			BtnColor = "bc104d";
		}	
		if (dialogData.has("dialogThemeColorTitle"))
			TitleColor = dialogData.optString("dialogThemeColorTitle", "bc104d");	
		try {
			Color.parseColor("#" + TitleColor);
		}
		catch (Exception e) {
			e.printStackTrace();
			TitleColor = "bc104d";
		}

		// Rounded Button		
		GradientDrawable shapePressed   = new GradientDrawable();
		GradientDrawable shapeEnable    = new GradientDrawable();
		StateListDrawable shapeSelector = new StateListDrawable(); 
		// Rounded Title
		GradientDrawable shapeTitle     = new GradientDrawable();
		int titlePX; float normalRadius;
		
	  	//If Theme 2 no rounded edge but theme 1 have rounded edge
		if (theme != 2) {
			// Theme 1 only: the radius is 3dp in pixels, for example density 2.0 gives 6px.
			// setCornerRadii rounds just the title's top corners, and the button gets all four.
			shapeTitle.setCornerRadius(1);
		    float scale = getResources().getDisplayMetrics().density;
			titlePX = (int) (3 * scale);

			normalRadius = titlePX;
		    // Round the title's top corners and the button
			shapeTitle.setCornerRadii(new float[]{titlePX, titlePX, titlePX, titlePX, 0, 0, 0, 0});
			shapeEnable.setCornerRadius(normalRadius);
			shapePressed.setCornerRadius(normalRadius);
		}
	    // Title Theme Color
		shapeTitle.setColor(Color.parseColor("#" + TitleColor));
		titleBox.setBackgroundDrawable(shapeTitle);
	    // Button Theme Color
		shapeEnable.setColor(Color.parseColor("#" + BtnColor));
		// The pressed state takes alpha 0xDD, about 87% opacity, in place of any alpha the colour
		// gives.
		shapePressed.setColor(Color.parseColor("#DD" + BtnColor.substring(BtnColor.length() - 6)));

		// Pressed is added first because StateListDrawable uses the first matching state, and a
		// pressed button is also enabled.
		shapeSelector.addState(new int[]{android.R.attr.state_pressed}, shapePressed);
		shapeSelector.addState(new int[]{android.R.attr.state_enabled}, shapeEnable);

		tvGo.setBackgroundDrawable(shapeSelector);		
		
		// Each text field shows only when its key holds a non-empty string; otherwise its view is
		// emptied and hidden.
		if ((dialogData.has("myTitle"))&&(dialogData.optString("myTitle", "").length() > 0))
			tvTitle2.setText(dialogData.optString("myTitle", ""));
		else {
			tvTitle2.setText("");
			tvTitle2.setVisibility(View.GONE);
		}
		if ((dialogData.has("myAlert"))&&(dialogData.optString("myAlert", "").length() > 0)) {
			tvText.setText(dialogData.optString("myAlert", ""));

	    	// An unrecognised gravity word leaves the layout's own gravity in place.
	    	if ((dialogData.has("myAlertGravity"))&&(dialogData.optString("myAlertGravity", "").length() > 0)) {
	    		String gravity = dialogData.optString("myAlertGravity", "");
	    		if (gravity.equalsIgnoreCase("left"))
		    		tvText.setGravity(Gravity.LEFT);
	    		else if (gravity.equalsIgnoreCase("right")) {
		    		tvText.setGravity(Gravity.RIGHT);	    			
	    		} else if (gravity.equalsIgnoreCase("center")) {
		    		tvText.setGravity(Gravity.CENTER);	    			
	    		}
	    	}

		} else {
			tvText.setText("");
			tvText.setVisibility(View.GONE);
		}

		// With no button text, the whole button row is hidden, so only the close icon or a box
		// click can leave the dialog.
		if ((dialogData.has("dialogClickBtn"))&&(dialogData.optString("dialogClickBtn", "").length() > 0))
			tvGo.setText(dialogData.optString("dialogClickBtn", ""));	
		else {
			tvGo.setText("");
			LinearLayout llGo = findViewById(R.id.go_box);
			llGo.setVisibility(View.GONE);
		}

		// When there is no dialogTitle and dialogExitBtn is "0", the title bar is hidden entirely,
		// which also hides myTitle.
		if ((dialogData.has("dialogTitle"))&&(dialogData.optString("dialogTitle", "").length() > 0))
			tvTitle1.setText(dialogData.optString("dialogTitle", ""));
		else {
			tvTitle1.setText("");
			if ((dialogData.has("dialogExitBtn"))&&(dialogData.optString("dialogExitBtn", "").equalsIgnoreCase("0"))) {
				LinearLayout llTitle = findViewById(R.id.title_box);
				llTitle.setVisibility(View.GONE);
			}
		}		
		
		// The else below pairs with this if, so a missing key or a non-number both give 100.
		if (dialogData.has("picFitPercent"))				
		try {
			picFitPercent = Integer.parseInt(dialogData.optString("picFitPercent", ""));
		} catch (NumberFormatException e) {
			picFitPercent = 100;
			e.printStackTrace();
		}
		else picFitPercent = 100;
		
		// A path of three characters or fewer counts as no picture.
		if ((picUrlFile == null) || (picUrlFile.length() <= 3))
	    	imgPicture.setVisibility(View.GONE);
		else {
			imgPicture.setVisibility(View.VISIBLE);
			imgPicture.setImageURI(Uri.parse(picUrlFile));

    		// Sizing is posted so it runs after layout, and only the image bounds are decoded. The
    		// width becomes picFitPercent of (screen width minus 22dp), and the height keeps the
    		// image ratio. For example, with a 1080px screen, dpToPx(22) giving 66 and a fit of
    		// 50, the width is 507, and a 400x300 image then gets height 380.
    		llInside.post(new Runnable() {				 	
				@Override
						public void run() {
						    BitmapFactory.Options options = new BitmapFactory.Options();

						    // Turn on inJustDecodeBounds so decodeFile will only return the image bounds information.
						    options.inJustDecodeBounds = true;
						    
						    String filePath = (new File(picUrlFile)).getAbsolutePath();
					    	
						    BitmapFactory.decodeFile(filePath, options);
						    
						    int height = options.outHeight;
						    int width = options.outWidth;
							int[] screenDimensions = AppHelper.screenDimensions(getApplicationContext());
						    int cellWidth = (int)((screenDimensions[0] - AppHelper.dpToPx(22)) * ((float)picFitPercent / 100));
						    int cellHeight = cellWidth * height / width;
						    ViewGroup.LayoutParams lp = imgPicture.getLayoutParams();
						    lp.width = cellWidth;
						    lp.height = cellHeight;
						    imgPicture.setLayoutParams(lp);
						 }						   
				});			
		}

		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		if ((dialogData.has("dialogExitBtn"))&&(dialogData.optString("dialogExitBtn", "").equalsIgnoreCase("0")))
			imgClose.setVisibility(View.INVISIBLE);
		else
			imgClose.setVisibility(View.VISIBLE);
	
		// Listeners
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeDialog();
			}
		});
			
		tvGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				launchHandleService();
			}
		});

		// A click anywhere in the box acts as the go button only when dialogBoxClick is "1".
		if ((dialogData.has("dialogBoxClick"))&&(dialogData.optString("dialogBoxClick", "").equalsIgnoreCase("1")))
		llInside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				launchHandleService();
			}
		});
		
		
		// Restoring the flag before playing stops a rotation from playing the sound again.
		if (savedInstanceState != null)
			soundPlayed = savedInstanceState.getBoolean("playOnce");
		
		playNotificationSound();	
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("playOnce", soundPlayed);
	}
	
	
	/**
	 * Each start shows an interstitial, and each stop shows a banner through AdManager.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.showInterstitial(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		AdManager.showBanner(this);
	}

}
