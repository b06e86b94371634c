/*
 * Shows the upgrade and support purchase screen and drives its payment checks. Each buy button,
 * the "already bought" button and a resumed pending SKU all go through runPaymentCheck. On a
 * worker thread it first asks the payment server how much has been paid for this device. After
 * that it either restores purchases by probing reserve ids per SKU, or opens a browser on an
 * encrypted payment URL. Results hop to the UI thread through mainHandler, and showResult records
 * the purchase in prefs. pendingSku links a browser launch to the next onResume, which re-checks
 * that SKU in pending mode.
 */
package com.bririlix.animalsound;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bririlix.animalsound.common.DeviceIdHelper;
import com.bririlix.animalsound.common.PaymentClient;
import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.AesCipher;
import com.bririlix.animalsound.util.LocaleUtil;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;
import com.bririlix.animalsound.view.AutoResizeTextView;
import com.pushpole.sdk.PushPole;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivityHamrahPay extends AppCompatActivity {

	Activity activity = this;

	AppHelper payHelper;
	private PrefsStore prefs;

	TextView statusView;

	/**
	 * SKU to re-check on resume. It comes from the "sku" extra or is set after the payment chooser
	 * opens; only launchPayGateway clears it.
	 */
	String pendingSku = null;

	/**
	 * Bound to the main looper so results computed on the worker thread touch views only on the UI
	 * thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * At most one wait dialog; null means none is showing, and dismissWaitDialog resets it so the
	 * next check builds a fresh one.
	 */
	ProgressDialog progressDialog = null;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with ViewPump so inflated views pass through its interceptors.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log("AAA", "onActivityResult  " + requestCode + "   resultCode=" + resultCode);

		// Result code 0 is RESULT_CANCELED, so a cancelled child activity is ignored before any
		// request code is checked.
		if (resultCode == 0)
			return;

		// Only request 1001 is handled; its sku, device_id and pay_code extras go to verification,
		// and a null data intent is dropped with no status shown.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String sku = data.getStringExtra("sku");
					String deviceId = data.getStringExtra("device_id");
					String payCode = data.getStringExtra("pay_code");
					verifyActivityResult(sku, deviceId, payCode);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_activity_hamrahpay);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// setLayoutDirection needs API 17; direction 1 is right-to-left for Persian and 0 is
		// left-to-right otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ViewGroup viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
			viewGroup.setLayoutDirection(LocaleUtil.isPersian() ? 1 : 0);
		}

		prefs = PrefsStore.getInstance(getApplicationContext());
		// Created before the listeners below because the help button calls into it.
		payHelper = new AppHelper(this, getApplicationContext());

		((TextView) findViewById(R.id.tv_title)).setText(LocaleUtil.localize("ارتقا و حمایت", "Buy and Support"));
		((TextView) findViewById(R.id.tv_main_text)).setText(LocaleUtil.localize("همین حالا با ارتقا به نسخه کامل از همه امکانات برنامه بهره مند شوید!", "Benefit from all the features of the program now by upgrading to the full version!"));
		((TextView) findViewById(R.id.tv_buy_text2)).setText(LocaleUtil.localize("همچنین در صورت تمایل جهت کمک به توسعه این مجموعه از برنامه ها می توانید بسته حمایتی مورد نظر خود را انتخاب و پرداخت نمایید.\nبا امید به افزایش هرچه بیشتر سطح فکری کودکان دلبندتان، از همراهی شما متشکریم.", "Also, if you want to help develop this type of program, you can select and pay for the support package you want.\nHoping to increase the intellectual level of your beloved children as much as possible. Thank you for your accompaniment."));
		((TextView) findViewById(R.id.tv_buy_desc)).setText(LocaleUtil.localize("با انتخاب بسته حمایتی ارتقا برنامه و حذف تبلیغات هم صورت می گیرد.", "By selecting the support package, the program will be upgraded and the ads will be removed."));
		((TextView) findViewById(R.id.tv_buy)).setText(LocaleUtil.localize("ارتقا برنامه", "Buy App"));
		((TextView) findViewById(R.id.tv_buy_check)).setText(LocaleUtil.localize("قبلا خریده ام", "Buy Check"));

		// The status line stays hidden until the first showResult makes it visible.
		statusView = (TextView) findViewById(R.id.tv_status);
		statusView.setVisibility(View.GONE);
		statusView.setText("");

		// Prices are stored under encoded keys and decoded on read, with the encoded literal as
		// the default; a stored "-1" hides that tier below.
		String buyPrice2 = StringCodec.decode(prefs.getString(StringCodec.encode("BuyPrice2"), StringCodec.encode("4000")));
		String buyPrice3 = StringCodec.decode(prefs.getString(StringCodec.encode("BuyPrice3"), StringCodec.encode("5000")));
		String buyPrice4 = StringCodec.decode(prefs.getString(StringCodec.encode("BuyPrice4"), StringCodec.encode("10000")));
		String buyPrice5 = StringCodec.decode(prefs.getString(StringCodec.encode("BuyPrice5"), StringCodec.encode("20000")));

		((AutoResizeTextView) findViewById(R.id.tv_buy2)).setText(LocaleUtil.isPersian() ? ("بسته حمایتی " + buyPrice2 + " تومانی") : (buyPrice2 + " Tomans support"));
		((AutoResizeTextView) findViewById(R.id.tv_buy3)).setText(LocaleUtil.isPersian() ? ("بسته حمایتی " + buyPrice3 + " تومانی") : (buyPrice3 + " Tomans support"));
		((AutoResizeTextView) findViewById(R.id.tv_buy4)).setText(LocaleUtil.isPersian() ? ("بسته حمایتی " + buyPrice4 + " تومانی") : (buyPrice4 + " Tomans support"));
		((AutoResizeTextView) findViewById(R.id.tv_buy5)).setText(LocaleUtil.isPersian() ? ("بسته حمایتی " + buyPrice5 + " تومانی") : (buyPrice5 + " Tomans support"));

		ImageView buttonBack = (ImageView) findViewById(R.id.btn_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageView buttonHelp = (ImageView) findViewById(R.id.btn_help);
		buttonHelp.setVisibility(LocaleUtil.isPersian() ? View.VISIBLE : View.INVISIBLE);
		buttonHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payHelper.showBuyHelpDialog();
			}
		});

		LinearLayout buttonBuyCheck = (LinearLayout) findViewById(R.id.btn_buy_check);
		buttonBuyCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log("AAA", "check buy");
				checkPurchase();
			}
		});

		LinearLayout buttonBuy = (LinearLayout) findViewById(R.id.btn_buy);
		buttonBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log("AAA", "buy 1");
				// Each button passes its own fixed SKU; this first tier has no price check and is
				// always shown.
				startPayment("hp_58a031ae3e9ec773330980");
			}
		});

		LinearLayout buttonBuy2 = (LinearLayout) findViewById(R.id.btn_buy2);
		// A hidden tier still gets its listener, but a GONE view cannot be tapped.
		if (buyPrice2.equals("-1"))
			buttonBuy2.setVisibility(View.GONE);
		buttonBuy2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log("AAA", "buy 2");
				startPayment("hp_58a031db40c1c808878102");
			}
		});

		LinearLayout buttonBuy3 = (LinearLayout) findViewById(R.id.btn_buy3);
		if (buyPrice3.equals("-1"))
			buttonBuy3.setVisibility(View.GONE);
		buttonBuy3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log("AAA", "buy 3");
				startPayment("hp_58a031f2e9ffd455512307");
			}
		});

		LinearLayout buttonBuy4 = (LinearLayout) findViewById(R.id.btn_buy4);
		if (buyPrice4.equals("-1"))
			buttonBuy4.setVisibility(View.GONE);
		buttonBuy4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log("AAA", "buy 4");
				startPayment("hp_58a03211827b3389857237");
			}
		});

		LinearLayout buttonBuy5 = (LinearLayout) findViewById(R.id.btn_buy5);
		if (buyPrice5.equals("-1"))
			buttonBuy5.setVisibility(View.GONE);
		buttonBuy5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.log("AAA", "buy 5");
				startPayment("hp_58a0322c4dd98076586088");
			}
		});

		AdManager.setAdFlag("HamrahPay Buy Activity", Boolean.TRUE);

		// Only "sku" is acted on: it sets pendingSku, so the first onResume runs a pending check
		// for it. The other two extras are just logged.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Logger.log("AAA", "list:" + extras.getString("doctype"));
			Logger.log("AAA", "list:" + extras.getString("doctypefy"));
			if (extras.getString("sku") != null)
				pendingSku = extras.getString("sku");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.loadAd(this, "YOUR_API_KEY");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume while pendingSku is set, including the first one after onCreate. A
		// pending check never reaches launchPayGateway, so the SKU stays set and each later resume
		// checks again.
		if (pendingSku != null)
			resumePayment(pendingSku);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		AdManager.showBanner(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The three entry points differ only in the flags passed: restore uses (null, true, false),
	 * resume uses (sku, false, true) and buy uses (sku, false, false).
	 */
	private void checkPurchase() {
		runPaymentCheck(null, true, false);
	}

	private void resumePayment(String sku) {
		runPaymentCheck(sku, false, true);
	}

	private void startPayment(String sku) {
		runPaymentCheck(sku, false, false);
	}

	/**
	 * Shown when runPaymentCheck lacks the phone-state permission; OK cancels the dialog and asks
	 * for that permission.
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
		builder.setTitle(LocaleUtil.localize("نیاز به دسترسی", "Requires access"));
		builder.setMessage(LocaleUtil.localize("برای پرداخت به اجازه شما نیاز است. با کمک این دسترسی برای شما پرداخت و بازیابی خریدها ممکن میشود.", "You need your permission to pay. With the help of this access, it is possible for you to pay and recover purchases."));
		builder.setPositiveButton(LocaleUtil.localize("باشه", "OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				AppHelper.requestPhoneStatePermission(BuyActivityHamrahPay.this);
			}
		});
		builder.show();
	}

	/**
	 * Failures carry no pay code, so showResult writes no purchase config for them.
	 */
	private void postFailure(int status, String message) {
		postResult(status, message, null);
	}

	/**
	 * Blocks the calling thread on DecodeTask.get() while it decodes the pay code. Interruption or
	 * a task exception is only printed, so the status line stays unchanged.
	 */
	private void verifyActivityResult(String sku, String deviceId, String payCode) {
		try {
			// Argument order is payCode, sku, deviceId.
			String result = new DecodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payCode, sku, deviceId).get();
			if (result == null) {
				postFailure(-1, LocaleUtil.localize("خطای نامشخص!", "Unspecified error!"));
			} else {
				if (result.equals("SUCCESSFUL_PAYMENT")) {
					// Only "SUCCESSFUL_PAYMENT" counts as success, and it passes payCode on so it
					// is stored in the purchase config.
					postResult(1, LocaleUtil.localize("پرداخت با موفقیت انجام شد.", "Payment was successful."), payCode);
				} else {
					// Maps the server codes TRY_AGAIN, BAD_PARAMETERS and INVALID_TRANSACTION to
					// their own messages; any other string gets the generic error.
					postFailure(-1, result.equals("TRY_AGAIN") ? LocaleUtil.localize("خطایی در ثبت تراکنش به وجود امده است . لطفا مجدد تلاش بفرمایید.", "There was an error registering the transaction. Please try again.") : result.equals("BAD_PARAMETERS") ? LocaleUtil.localize("کد پرداخت صحیح نمی باشد!", "Payment code is incorrect!") : result.equals("INVALID_TRANSACTION") ? LocaleUtil.localize("تراکنش معتبر نبوده و یا توسط کاربر لغو شده است.", "The transaction is not valid or canceled by the user.") : LocaleUtil.localize("خطای نامشخص!", "Unspecified error!"));
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server about one SKU, first with the primary device id and then with the alternate
	 * one, and returns the first reserve_id longer than 3 characters. Called from the worker
	 * thread in runPaymentCheck, where each .get() blocks that thread. For example, a reserve_id
	 * of "ab" is not accepted, and the second id is tried.
	 */
	String findReserveId(String sku) {
		Logger.log("AAA", "check_before_paid sku:" + sku);
		String reserve_id = null;
		String result1 = null;
		String result2 = null;

		try {

			String deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());
			result1 = new StringFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sku, deviceId).get();
			Logger.log("AAA", "Result 1:" + result1);

			try {
				JSONObject jsonObject = new JSONObject(result1);
				String status = null;
				if (jsonObject.has("status"))
					status = jsonObject.getString("status");
				if (jsonObject.has("reserve_id")) {
					reserve_id = jsonObject.getString("reserve_id");
					if (reserve_id != null && reserve_id.length() > 3)
						return reserve_id;
				}
				// These early returns compare the whole response text, not the status field, to
				// the two codes.
				if (status != null && (result1.equals("BEFORE_PAID") || result1.equals("SUCCESSFUL_PAYMENT")))
					return reserve_id;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Second attempt with the alternate device id. reserve_id is reset so a short value
			// from the first reply cannot be returned here.
			deviceId = DeviceIdHelper.getDeviceId2(getApplicationContext());
			result2 = new StringFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sku, deviceId).get();
			Logger.log("AAA", "Result 2:" + result2);

			reserve_id = null;
			try {
				JSONObject jsonObject = new JSONObject(result2);
				String status = null;
				if (jsonObject.has("status"))
					status = jsonObject.getString("status");
				if (jsonObject.has("reserve_id")) {
					reserve_id = jsonObject.getString("reserve_id");
					if (reserve_id != null && reserve_id.length() > 3)
						return reserve_id;
				}
				// A reply with a status but no accepted reserve_id ends the search with null; a
				// parse failure or a missing status falls through to the final null.
				if (status != null) {
					if (result2.equals("BEFORE_PAID") || result2.equals("SUCCESSFUL_PAYMENT")) {
						return reserve_id;
					} else
						return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds the payment request, encrypts it and opens it in a browser the user picks. It returns
	 * 1 on every path, including after an exception.
	 */
	int launchPayGateway(String sku, String reserveId) {
		// Cleared first so that an exception before the chooser opens leaves no SKU for onResume
		// to re-check.
		pendingSku = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tag", "buy_request");
			params.put("sku", "" + sku);
			params.put("reserve_id", "");
			// The device_id field takes the reserveId argument; runPaymentCheck passes its device
			// id there, while reserve_id is sent empty.
			params.put("device_id", "" + reserveId);
			params.put("brand", "" + Build.BRAND);
			params.put("model", "" + Build.MODEL);
			params.put("sdk", "" + Build.VERSION.SDK_INT);
			params.put("market", "google");
			params.put("package_name", "" + getPackageName());
			params.put("app_ver_name", "" + AppHelper.getVersionName(this));
			params.put("app_ver_code", "56");

			// The seed and base URL come from prefs under encoded keys, with the encoded literals
			// as fallbacks.
			String seed = StringCodec.decode(prefs.getString(StringCodec.encode("PaySeed"), StringCodec.encode("YOUR_PAY_SEED_00")));
			String payUrl = StringCodec.decode(prefs.getString(StringCodec.encode("PayUrl"), StringCodec.encode("https://pay.example/pay/index.php")));

			String q = PaymentClient.buildQuery(params);
			String q2 = AesCipher.encrypt(q, seed);
			Logger.log("AAA", "AES_Cipher encrypt=" + q2);
			// Decrypts the ciphertext again only so the round trip can be logged; the decrypted
			// text is not used.
			String q3 = AesCipher.decrypt(q2, seed);
			Logger.log("AAA", "AES_Cipher decrypt=" + q3);
			// Base64 without padding or line breaks, then '=', '/' and '+' become '-', '_' and '.'
			// before URL encoding. For example, "a+b/c" is sent as "a.b_c".
			String queryString = Base64.encodeToString(q2.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
			String url = payUrl + "?d=" + (String) PaymentClient.urlEncode(queryString.replace("=", "-").replace("/", "_").replace("+", "."));
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(Intent.createChooser(i, LocaleUtil.localize("انتخاب مرورگر برای پرداخت", "Browser selection")));
			// Set only after the chooser starts, so returning from the browser triggers a pending
			// check in onResume.
			pendingSku = sku;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * Shared path for buying, restoring and re-checking. It stops with a toast when there is no
	 * network. Otherwise it needs the phone-state permission, unless the app targets SDK 29 or
	 * higher and the device runs below Android 10; for example, target 29 on API 28 proceeds
	 * without it. The server work runs on a new thread, with a wait dialog shown from the calling
	 * thread.
	 */
	void runPaymentCheck(String sku, boolean isCheckPurchase, boolean isCheckPending) {
		if (!RemoteHelper.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), LocaleUtil.localize("شما به اینترنت متصل نمی باشید.", "You are not connected to the internet."), Toast.LENGTH_LONG).show();
			return;
		}

		boolean buy_old_permission = (AppHelper.getTargetSdkVersion(this) >= 29 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				|| AppHelper.hasPhoneStatePermission(this);

		if (buy_old_permission) {
			showWaitDialog();
			new Thread(new Runnable() {
				public void run() {
					int res = 0;
					String deviceId = DeviceIdHelper.getDeviceId(getApplicationContext());

					try {
						Logger.log("AAA", "PayStatToServer pay_check device_id1: " + deviceId);

						// A positive total from the server is success by itself, reported with
						// "server" as the pay code.
						res = PaymentClient.fetchTotalPaid(BuyActivityHamrahPay.this, deviceId, sku);
						Logger.log("AAA", "total_pay=" + res);

						if (res > 0) {
							postResult(res, LocaleUtil.localize("پرداخت با موفقیت تایید شد.", "Payment confirmed."), "server");
							dismissWaitDialog();
							return;
						}
						// Pending mode ends here: a zero total after returning from the browser is
						// reported as no valid transaction.
						if (isCheckPending) {
							postFailure(-1, LocaleUtil.localize("تراکنش معتبری شناسایی نشد.", "No valid transaction detected."));
							dismissWaitDialog();
							return;
						}
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}

					if (isCheckPurchase) {
						// Restore by probing only runs when the stored flag decodes to 1, which is
						// also the default.
						String encryptString = StringCodec.decode(prefs.getString(StringCodec.encode("HamrahpayCheck"), StringCodec.encode("1")));
						if (Integer.parseInt(encryptString) == 1) {
							String id = null;
							for (String paid_sku : AnimalConfig.settingsKeys) {
								id = findReserveId(paid_sku);
								if (id != null && id.length() > 3) {
									res++;
									PaymentClient.registerPurchase(BuyActivityHamrahPay.this, deviceId, paid_sku, id);
								}
								// This check is inside the loop, so the first SKU with a reserve
								// id is registered and reported, and the rest are not probed.
								if (res > 0) {
									postResult(res, LocaleUtil.localize("پرداخت با موفقیت تایید شد.", "Payment confirmed."), id);
									dismissWaitDialog();
									return;
								}
							}
						}

						postFailure(-1, LocaleUtil.localize("تراکنش معتبری شناسایی نشد.", "No valid transaction were detected."));
					} else if (launchPayGateway(sku, deviceId) < 0) {
						return;
					}

					// Reached by the restore-failure and buy paths; the early returns above
					// dismiss the dialog themselves.
					dismissWaitDialog();
				}
			}).start();
		} else {
			showPermissionDialog();
		}
	}

	/**
	 * Reuses an existing dialog. Above KitKat the default theme is used; older versions get a
	 * windowless style.
	 */
	void showWaitDialog() {
		if (progressDialog == null) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
				progressDialog = new ProgressDialog(this);
			else
				progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyleNoWindow);
			progressDialog.setMessage(LocaleUtil.localize("لطفا چند لحظه صبر کنید...", "please wait a moment..."));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Safe to call from any thread because it only posts showResult to the main looper; payCode
	 * may be null.
	 */
	void postResult(final int count, final String message, final String payCode) {
		Runnable r = new Runnable() {
			public void run() {
				showResult(count, message, payCode);
			}
		};
		mainHandler.post(r);

	}

	/**
	 * A count of 1 or more marks the app as bought. It stores the encoded "BuyApp" flag, shows
	 * green text, passes the pay code with a fixed sku label to StartupHelper.setupConfig and
	 * turns push notifications off. A count of -1 shows red text, and any other value such as 0
	 * shows gray. An empty message falls back to a default for each case. For example, a server
	 * total of 2 counts as success.
	 */
	void showResult(int count, String message, String payCode) {
		if (message == null)
			message = "";
		statusView.setVisibility(View.VISIBLE);

		if (count >= 1) {
			prefs.putString(StringCodec.encode("BuyApp"), StringCodec.encode("Purchase done"));
			statusView.setText(message.length() > 0 ? message : LocaleUtil.localize("نسخه طلایی فعال است.", "The full version is active."));
			statusView.setTextColor(Color.parseColor("#199414"));

			JSONObject config = new JSONObject();
			try {
				config.put("pay_code", payCode);
				config.put("sku", "hamrahpay");
				config.put("purchase", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StartupHelper.setupConfig(config);

			PushPole.setNotificationOff(this);
		} else if (count == -1) {
			statusView.setText(message.length() > 0 ? message : LocaleUtil.localize("بررسی ناموفق", "Unsuccessful!"));
			statusView.setTextColor(Color.RED);
		} else {
			statusView.setText(message.length() > 0 ? message : LocaleUtil.localize("خریدی صورت نگرفته!", "No Purchase!"));
			statusView.setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * Posted to the same handler as postResult, so when both are called in order the result is
	 * shown before the dialog closes.
	 */
	void dismissWaitDialog() {
		Runnable r = new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		mainHandler.post(r);
	}

}
