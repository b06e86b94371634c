/*
 * Gathers the app's shared helpers in one place: static utilities for screen size, device
 * language, SDK and package checks, network and locale detection, fonts, market intents,
 * notifications and view animations, plus instance methods that build the app's dialogs and toasts
 * and drive sound loading and playback. The instance methods rely on the activity, context,
 * preferences and two typefaces captured by the constructor, while the static ones take what they
 * need as arguments or read App.getInstance(). Sound playback goes through the App-held
 * SoundPlayer; playSound and initSounds create and fill it on first use. Numeric settings such as
 * the market version and free item counts are read from PrefsStore under StringCodec-encoded keys
 * and values, with hard-coded defaults when parsing fails. One static currentToast is shared by
 * every instance, so the toast methods that use it replace any toast still showing.
 */
package com.bririlix.animalsound;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pushpole.sdk.PushPole;

import cn.refactor.lib.colordialog.PromptDialog;

import info.hoang8f.widget.FButton;

import com.bririlix.animalsound.common.DeviceIdHelper;
import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.LocaleUtil;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class AppHelper {

    /**
     * Host activity used to find views, inflate layouts, build dialogs and start activities;
     * initSounds and most dialog builders need it to be non-null.
     */
    private Activity activity;
    /**
     * Context used for preferences, strings, assets and toasts; showShortToast and showCustomToast
     * do nothing when it is null.
     */
    private Context context;
    /**
     * Both typefaces are resolved once, here in the constructor, through loadFont, so a later
     * change of locale direction does not reach an existing instance. With an RTL locale the empty
     * name and "PYekan.ttf" load the same asset; otherwise both fields hold Typeface.DEFAULT.
     */
    private Typeface defaultFont;
    private Typeface yekanFont;
    /**
     * Static, so it is shared by every AppHelper instance; showShortToast and showCustomToast
     * cancel it before showing a new toast, so rapid calls replace each other instead of queueing.
     */
    private static Toast currentToast;
    private PrefsStore prefs;

    /**
     * Counts completed sound loads for the progress bar in initSounds; it is only ever
     * incremented, so it keeps counting across every load on this instance.
     */
    int loadedCount = 0;

    public AppHelper(Activity a, Context c) {
        activity = a;
        context = c;
        context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Later reads of encoded settings (market version, free item counts) and the ShowPolicy
        // and SoundStat values all go through this store.
        prefs = PrefsStore.from(context);
        defaultFont = AppHelper.loadFont(context, "");
        yekanFont = AppHelper.loadFont(context, "PYekan.ttf");
    }

    /**
     * Returns {shorter side, longer side} in pixels whatever the current orientation, so callers
     * get portrait-style numbers. For example, a 1920x1080 landscape reading has width >= height,
     * the values are swapped, and the result is {1080, 1920}; a square display is returned
     * unchanged.
     */
    public static int[] screenDimensions(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        int pWidth = displaymetrics.widthPixels;
        int pHeight = displaymetrics.heightPixels;
        int temp;
        if (pWidth >= pHeight) {
            temp = pWidth;
            pWidth = pHeight;
            pHeight = temp;
        }
        return new int[]{pWidth, pHeight};
    }

    /**
     * Get the user/phone language.
     *
     * @return the string formatted language like: en, fa, ...
     *
     */
    public static String getDeviceLanguage() {
        String language;
        // From API 24 the configuration carries a locale list and the first entry is the primary
        // one; older releases expose a single locale field. Both read the system resources, so the
        // result is the device language, not any language the app has set for itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        return language;
    }

    /**
     * Sets immersive sticky mode: the status and navigation bars are hidden and the layout is laid
     * out as if they were absent, and a swipe shows them only briefly. Below API 19, or when the
     * window or decor view is missing, nothing happens. The flags have to be set again after the
     * system clears them.
     */
    public static void hideActivityUi(Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && a.getWindow() != null && a.getWindow().getDecorView() != null) {
            a.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Same flags as hideActivityUi, applied to a dialog's own window, which does not inherit the
     * activity's system UI flags.
     */
    public static void hideDialogUi(Dialog d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && d.getWindow() != null && d.getWindow().getDecorView() != null) {
            d.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
     * startActivity with an implicit intent can reach. A true result means startActivity should
     * find a handler.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Returns true if any display is in a state other than STATE_OFF, so a dozing or suspended
     * display also counts as on. When the DisplayManager is unavailable the display array is empty
     * and the result is false.
     */
    public static boolean isScreenOn(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // API 20 and up code
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            Display[] displays = dm != null ? dm.getDisplays() : new Display[0];
            for (int i = 0, count = displays.length; i < count; i++) {
                if (displays[i].getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
            return screenOn;
        } else {
            // Older than API 20
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager != null && powerManager.isScreenOn();
        }
    }

    /**
     * Returns true when the app's target SDK is 22 or lower. If reading the application info
     * fails, targetSdkVersion stays 0, so the method also returns true in that case.
     */
    public static boolean targetsLegacySdk() {
        int targetSdkVersion = 0;
        try {
            targetSdkVersion = App.getInstance().getApplicationInfo().targetSdkVersion;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        return false;
    }

    /**
     * The check is strictly greater than O (26): a target of 26 gives false, 27 gives true. A
     * failed read leaves 0 and gives false.
     */
    public static boolean targetsSdkAbove26() {
        int targetSdkVersion = 0;
        try {
            targetSdkVersion = App.getInstance().getApplicationInfo().targetSdkVersion;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (targetSdkVersion > Build.VERSION_CODES.O) {
            return true;
        }
        return false;
    }


    /**
     * Starts from the built-in version number and lets a version stored in preferences take its
     * place.
     */
    public static double readVersion(Context context, PrefsStore prefs) {
        double ver = getVersionNumber();
        return adjustVersion(prefs, ver);
    }

    /**
     * The default handed to prefs.getString is the encoded form of ver, so with nothing stored the
     * string goes through the same decode as a stored one and parses back to ver. Only
     * NumberFormatException is caught; in that case the passed-in ver is returned unchanged. For
     * example, ver 3.6 with no stored value yields 3.6.
     */
    static double adjustVersion(PrefsStore prefs, double ver) {
        try {
            String encodedVer = StringCodec.encode("" + ver);

            String marketVer = prefs.getString(StringCodec.encode("VerMarket9"),
                    encodedVer);
            marketVer = StringCodec.decode(marketVer);

            ver = Double.parseDouble(marketVer);
        } catch (NumberFormatException nfe) {
            System.out.println(nfe.getMessage());
        }
        return ver;
    }

    /**
     * trim the trailing new line characters of HTML text
     *
     * @param source: The CharSequence source to trim
     * @return: the trimmed CharSequence
     */
    public static CharSequence trimTrailingNewlines(CharSequence source) {
        // Removes one trailing newline per loop pass until the last character is something else.
        // Html.fromHtml adds newlines after a closing paragraph, and this strips them so the
        // TextView has no blank space at the bottom. The source must be non-empty, and must not
        // consist only of newlines, because charAt(length - 1) is evaluated before any emptiness
        // check.
        while (true) {
            if (source.charAt(source.length() - 1) == '\n') {
                source = source.subSequence(0, source.length() - 1);
            } else {
                return source;
            }
        }
    }

    /**
     * Opens the app's page in the market, using Google Play when it is installed.
     * When no market can open it and showError is false, an error toast is shown.
     *
     * @param c:         Context
     * @param showError: flag to show error or hide it.
     * @return true or false
     */
    public static boolean openMarket(Context c, boolean showError) {

        Intent i = new Intent(Intent.ACTION_VIEW);
        String p = getMarketPackage(c);
        if (isPackageInstalled(p, c)) {
            i.setPackage(p);
        }
        i.setData(Uri.parse("market://details?id=" + c.getPackageName()));
        // NEW_TASK is needed because c may be an application context, which cannot start an
        // activity without it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(i);
        } catch (Exception e) {
            // The toast is shown only when showError is false; the failure is still printed and
            // the method returns false whatever the flag.
            if (showError == false) {
                showToast(c, LocaleUtil.localized("مارکتی نصب نمی باشد.", "Market is not installed."),
                        Toast.LENGTH_LONG);
            }
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The result of the settings screen is delivered to the activity's onActivityResult under
     * request code 101.
     */
    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 101);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Delegates to App.releaseManager on the application singleton; playSound, initSounds and
     * stopSounds all check App.getManager() for null.
     */
    public static void reloadApp() {
        App.getInstance().releaseManager();
    }

    /**
     * Builds the permission list from the flags (withReadStorage adds both the read and the write
     * storage permission) and asks for them through Dexter in a single request. Dexter shows the
     * system dialogs only for permissions not yet granted.
     */
    public static void requestPermissions(final Activity activity, boolean withReadStorage, boolean withPhoneState) {

        Collection<String> permissions = new ArrayList<>();
        if (withReadStorage) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (withReadStorage) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (withPhoneState) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Runs after every check, whatever the report says; once phone state
                        // access is granted the cached device id is cleared.
                        if (AppHelper.hasPhoneStatePermission(App.getInstance())) {
                            DeviceIdHelper.clearDeviceIdCache();
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // permission is denied permanently, navigate user to app settings
                            showPermissionDenied(activity);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request straight away, with no explanation shown first, so
                        // the system dialog appears again for permissions the user has declined
                        // before.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // Dexter reports its own errors here, for example a request started while
                        // another one is still running.
                        showToast(activity.getApplicationContext(), "Error occurred!", Toast.LENGTH_LONG);
                    }
                })
                .onSameThread()
                .check();


    }

    /**
     * Asks for phone state only; storage permissions are left alone.
     */
    public static void requestPhoneStatePermission(final Activity activity) {
        AppHelper.requestPermissions(activity, false, true);
    }

    public static void showPermissionRationale(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(LocaleUtil.localized("نیاز به دسترسی", "Requires access"));
        builder.setMessage(LocaleUtil.localized("برای اجرای صحیح برنامه دسترسی هایی مورد نیاز است.",
                "Access is required for the program to run properly."));
        builder.setPositiveButton(LocaleUtil.localized("خب", "Okay"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Confirming the rationale requests the storage permissions alone, not
                        // phone state.
                        AppHelper.requestPermissions(activity, true, false);
                    }
                });
        builder.show();
    }

    /**
     * Reached from requestPermissions when a permission is permanently denied. The system will no
     * longer show its own dialog for it, so the only path left is the app's settings page.
     */
    private static void showPermissionDenied(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.Theme_AppCompat_Light_Dialog);
        builder.setTitle(LocaleUtil.localized("نیاز به دسترسی", "Requires access"));
        builder.setMessage(LocaleUtil.localized("برای اجرای صحیح برنامه دسترسی هایی مورد نیاز است. بدون آنها عملکرد برنامه دچار اختلال می شود.",
                "Access is required for the program to run properly. Otherwise, the performance of the program will be affected."));
        builder.setPositiveButton(LocaleUtil.localized("برو به تنظیمات", "Go to settings"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        openAppSettings(activity);
                    }
                });
        builder.show();
    }

    /**
     * Posts one update reminder that opens MainActivity with the extra fromUpdateNotify set to
     * true. On API 26 and above the channel is created first, because a notification posted to a
     * channel that does not exist is not shown.
     */
    public static void showUpdateNotification(Context context) {

        String CHANNEL_ID = "my_channel_update";
        String ChannelName = "Update";
        String Description = "Update Reminder";
        int Importance = NotificationManager.IMPORTANCE_DEFAULT;
        boolean EnableVibration = true;
        boolean EnableLights = true;
        boolean ShowSound = true;
        createNotificationChannel(context, CHANNEL_ID, ChannelName, Description, Importance,
                EnableVibration, EnableLights, ShowSound);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Used both as the PendingIntent request code and as the notification id, so calling again
        // replaces the existing notification instead of adding a second one, and
        // FLAG_UPDATE_CURRENT refreshes the intent extras.
        int notificationIdFromUpdate = 1142753869;
        Intent intentUpdate = new Intent(context, MainActivity.class);
        intentUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentUpdate.putExtra("fromUpdateNotify", true);
        PendingIntent pendingIntentUpdate = PendingIntent.getActivity(context,
                notificationIdFromUpdate, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        String appName = LocaleUtil.localized("صدای حیوانات", context.getResources()
                .getString(R.string.app_name));
        String content = LocaleUtil.localized("آماده دانلود می باشد...", "Ready to download ...");
        String title = LocaleUtil.localized("بروزرسانی برای " + appName,
                "Update for " + appName);
        Bitmap pictureLarge = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setContentText(content);
        builder.setContentTitle(title);
        builder.setOnlyAlertOnce(false);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        // DEFAULT_ALL and the priority apply before API 26; from API 26 the channel's importance,
        // sound, lights and vibration settings decide instead.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setNumber(0);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(pictureLarge);
        builder.setContentIntent(pendingIntentUpdate);
        // A missing NotificationManager skips posting silently, and a failure inside notify is
        // logged and swallowed, so the caller never sees an exception.
        if (notificationManager != null) {
            try {
                notificationManager.notify(notificationIdFromUpdate, builder.build());
            } catch (Exception e) {
                Logger.info("AAA", "error in notify");
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads targetSdkVersion from PackageManager for the given context and returns 0 when the
     * package lookup fails.
     */
    public static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = pi.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * Puts the calling service in the foreground with a minimal notification on API 26 and above;
     * below that nothing happens. The channel is IMPORTANCE_NONE with secret lockscreen
     * visibility. Creating a channel whose id already exists leaves the stored channel in place,
     * so repeated calls are harmless.
     */
    public static void showForegroundNotification(Context context, int notificationId, String channelID, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelID,
                    channelName,
                    NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.TRANSPARENT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    channelID);
            // Tapping the notification opens the system settings for this one channel, where the
            // user can turn it off.
            Intent notificationIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, channelID);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 2, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setOngoing(true);
            builder.setSmallIcon(R.drawable.transparent_notif);
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setVisibility(Notification.VISIBILITY_SECRET);
            builder.setColor(ContextCompat.getColor(context, R.color.transparent));
            builder.setSmallIcon(R.drawable.transparent_notif);
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            // From API 28 the notification body is filled: either the custom collapsed layout or a
            // plain title and text. Below 28 no content is set and only the icon and flags apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Show either the custom layout or a plain title and text.
                String customLayout = StringCodec.decode(PrefsStore.from(context)
                        .getString(StringCodec.encode("use_foreground_custom_notif"),
                                StringCodec.encode("1")));
                // The stored flag is encoded; the default is encoded "1", so the custom layout is
                // on unless "use_foreground_custom_notif" is stored with another value. A decoded
                // value that is not an integer makes parseInt throw, and nothing here catches it.
                boolean customLayoutIsEnabled = Integer.parseInt(customLayout) == 1;
                if (customLayoutIsEnabled) {
                    RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                            R.layout.foreground_custom_notif);
                    builder.setCustomContentView(collapsedView);
                } else {
                    String title;
                    String content;
                    // The text language follows isIranianNetwork, which also checks operator and
                    // time zone, not the app's locale helper.
                    if (AppHelper.isIranianNetwork(context)) {
                        // notification info in Farsi
                        title = "سرویس برنامه";
                        content = "برای مخفی کردن این نوتیف کلیک کنید." ;
                    } else {
                        title = "App Service";
                        content = "To hide me, click and disable \"Show Notification\"";
                    }
                    builder.setContentTitle(title);
                    builder.setContentText(content);
                    builder.setContentIntent(pendingIntent);
                }
            }

            // The context must be a Service; any other context throws ClassCastException here.
            // startForeground has to be called soon after the service starts, or the system stops
            // the app.
            Service service = (Service) context;
            service.startForeground(notificationId, builder.build());
        }
    }

    /**
     * Returns "0" when the package lookup fails; otherwise it returns versionName, which can be
     * null if the manifest sets none.
     */
    public static String getVersionName(Context context) {
        String version = "0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * A network that is still connecting counts as available, so a true result does not promise
     * that a request will succeed right away.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            Logger.info("AAA", "network is offline");
            return false;
        }
    }

    /**
     * Only the write permission is checked; requestPermissions asks for read and write together,
     * so the two are normally granted as a group.
     */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shrinks the view from its current measured height to nothing, then sets it to GONE. The view
     * must already be measured; a height of 0 gives a zero duration.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden instead of set to height 0; the height
                // left in the layout params is whatever the previous frame wrote, and expandView
                // later resets it.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height falls linearly: with initialHeight 200 and interpolatedTime 0.25,
                    // the new height is 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        anim.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    /**
     * @return version number of the app
     */
    public static double getVersionNumber() {
        // The hard-coded version is parsed at runtime; the catch keeps 1 as the result if the
        // literal ever fails to parse. The same "3.6" text is repeated in the email subject, share
        // text and about dialog.
        String initialVer = "3.6";

        double defVer = 1;
        try {
            defVer = Double.parseDouble(initialVer);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return defVer;
    }

    /**
     * تماس با برنامه نویس در مورد مسائل مختلف
     */
    public static void sendFeedbackEmail(Context context) {
        String id = "";

        // The PushPole id is added only when the SDK is initialised and the id is longer than four
        // characters; its first four characters are dropped with substring(4).
        if (PushPole.isPushPoleInitialized(context.getApplicationContext()) &&
                PushPole.getId(context.getApplicationContext()).length() > 4) {
            String uniqueIDText = LocaleUtil.localized("شناسه یکتا: ", "Unique ID: ");
            String uniqueID = PushPole.getId(context.getApplicationContext()).substring(4);
            id = "\n" + uniqueIDText + uniqueID;
        }
        String appName = LocaleUtil.localized("صدای حیوانات",
                App.getInstance().getResources().getString(R.string.app_name));
        String subj = LocaleUtil.localized("برنامه " + appName + " - نسخه 3.6 - "
                        + getMarketName(),
                "App " + appName + " - Ver 3.6 - " + getMarketName());
        // The body starts with several blank lines for the user to write in, followed by the
        // device id from DeviceIdHelper, the optional PushPole id, and the phone brand and model.
        String s = LocaleUtil.localized("سلام،\n\n\n\n\n\n\nشناسه دستگاه: "
                        + DeviceIdHelper.getDeviceId2(App.getInstance()) + id + "\n"
                        + "مدل موبایل: " + Build.BRAND + " " + Build.MODEL + "\n",
                "Hello,\n\n\n\n\n\n\n" + "User ID: " + DeviceIdHelper.getDeviceId2(App.getInstance()) + id + "\n"
                        + "Phone Model: " + Build.BRAND + " " + Build.MODEL + "\n");
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser mostly to email apps; the recipient address
        // comes from the app_email string resource.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.app_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
        emailIntent.putExtra(Intent.EXTRA_TEXT, s);

        Intent i = Intent.createChooser(emailIntent,
                LocaleUtil.localized("ارسال ایمیل با", "Send Email With"));
        // NEW_TASK lets the chooser start from a non-activity context such as the application
        // context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Shows a plain toast in the app font. A null context is ignored. Unlike showShortToast it
     * does not cancel the previous toast, so calls can queue behind one another.
     */
    public static void showToast(Context context, String textToast, int lengthToast) {
        if (context == null)
            return;
        Toast toast = Toast.makeText(context, textToast, lengthToast);
        // A text toast has no view of its own where the system draws it (Robolectric's host).
        if (toast.getView() instanceof LinearLayout) {
            TextView textView = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
            Typeface font = loadFont(context, "");
            textView.setTypeface(font);
        }

        toast.show();
    }

    /**
     * Creates or updates a notification channel on API 26 and above; below that nothing happens.
     * Badges are off and lockscreen visibility is secret for every channel made here.
     */
    public static void createNotificationChannel(Context context, String channelId, CharSequence name,
                                                 String description, int importance,
                                                 boolean enableVibration, boolean enableLights, boolean showSound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableVibration(enableVibration);
            channel.enableLights(enableLights);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // With showSound false the channel is silent; otherwise it plays the default
            // notification sound with notification audio attributes.
            if (showSound == false) {
                channel.setSound(null, null);
            } else {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
            }
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Blocks every touch on the activity's whole window by walking from the decor view.
     */
    public static void disableActivityTouch(Activity a) {
        disableTouch(a.getWindow().getDecorView());
    }

    /**
     * Uses the system density, not that of a particular context, and rounds to the nearest pixel;
     * for example 10 dp at density 2.75 gives (int)(27.5 + 0.5) = 28.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * Recursively makes the view and all its descendants unclickable and installs a touch listener
     * that consumes every event. Views added to the tree later are not covered. Any exception is
     * swallowed, which can leave part of the tree untouched.
     */
    public static void disableTouch(View v) {
        try {
            v.setClickable(false);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event before the view's own onTouchEvent or
                    // click handling runs.
                    return true;
                }
            });
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    disableTouch(((ViewGroup) v).getChildAt(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors collapseView: it measures the content height, shows the view at height 0 and grows
     * it linearly to that height at 1 dp per millisecond.
     */
    public static void expandView(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // Set initial height to 0
        view.getLayoutParams().height = 0;
        // The height is set to 0 before the view becomes visible so it does not flash at full size
        // for a frame before the animation starts.
        view.setVisibility(View.VISIBLE);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height becomes WRAP_CONTENT instead of the measured pixel
                // value, so the view can still resize if its content changes later; for example
                // targetHeight 400 at interpolatedTime 0.5 gives 200.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        anim.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    /**
     * This is to detect user IS IRANIAN.
     *
     * @param context application context to recognize user country or network.
     * @return true if user/network is Iranian or is IRAN else return false
     */
    public static boolean isIranianNetwork(Context context) {
        // Returns true when any one signal matches: device language "fa", one of three listed
        // operator codes, or one of three listed time zone ids. getNetworkOperator can return an
        // empty string, for example with no SIM, and then only the language and time zone decide.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperator();

        // Get current time zone
        final String timeZone = TimeZone.getDefault().getID();
        String locale = getDeviceLanguage();
        // The time zone is compared by exact id string, so other aliases of these zones do not
        // match.
        boolean isIranianTz = timeZone.equals("Asia/Tehran") || timeZone.equals("Iran") || timeZone.equals("Asia/Kabul");
        return (locale != null && locale.equals("fa"))
                || networkOperator.equals("43211")
                || networkOperator.equals("43235")
                || networkOperator.equals("43220")
                || isIranianTz;
    }

    /**
     * Shortcut for loadFontOrDefault with Typeface.DEFAULT as the fallback for the "DEFAULT" name.
     */
    public static Typeface loadFont(final Context context, final String fontFileName) {
        return loadFontOrDefault(context, fontFileName, Typeface.DEFAULT);
    }

    public static Typeface loadFontOrDefault(final Context context,
                                             String fontFileName,
                                             final Typeface defaultFont) {
        // In a left-to-right locale every name, "DEFAULT" included, returns Typeface.DEFAULT; the
        // passed defaultFont is only used in RTL.
        if (!LocaleUtil.isRtl()) {
            return Typeface.DEFAULT;
        }
        // A null or empty name means the PYekan font; the special name "DEFAULT" returns the
        // caller's defaultFont without touching the assets.
        if (fontFileName == null || fontFileName.equals("")) {
            fontFileName = "PYekan.ttf";
        } else if (fontFileName.equals("DEFAULT")) {
            return defaultFont;
        }
        try {
            // Fonts are loaded from the assets "font/" folder; a missing or unreadable file is
            // logged and falls back to Typeface.DEFAULT, not to defaultFont.
            return Typeface.createFromAsset(context.getAssets(), "font/" + fontFileName);
        } catch (final Exception e) {
            Logger.error("AAA", "can not find '" + fontFileName + "' font.");
            return Typeface.DEFAULT;
        }
    }

    static boolean openPlayStore(Activity a) {
        String url;
        Intent i;
        String playStorePackageName = "com.android.vending";
        if (isPackageInstalled(playStorePackageName, a)) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setPackage(playStorePackageName);
            url = "https://play.google.com/store/apps/developer?id=example_dev";
        } else {
            i = new Intent(Intent.ACTION_VIEW);
            url = "market://details?id=" + a.getPackageName();
        }
        i.setData(Uri.parse(url));
        try {
            a.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Returns false for null. GET_META_DATA only changes what the lookup returns, so the result is
     * simply whether the package is installed.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        if (packageName == null)
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getMarketName() {
        return LocaleUtil.localized("مارکت گوگل پلی (همراه پرداخت)",
                "Google Play");
    }

    /**
     * Returns the Play Store package whatever context is passed.
     */
    public static String getMarketPackage(Context c) {
        return "com.android.vending";    /* GOOGLE PLAY */
    }

    /**
     * Builds the policy page URL from a fixed base plus query parameters for web view, market, app
     * name and locale code. Only page "terms" adds "/terms.php"; any other value, such as
     * "policy", keeps the bare base path. A null page throws from page.equals. When the URL is
     * malformed the result is null, and buildPolicyDialog then formats that null into its link.
     */
    public static URL getPolicyUrl(Context context, String page) {
        String market = "google";
        int isWebPage = 1;
        String appName = "animalsound";
        String locale = LocaleUtil.getLocaleCode(context);
        URL url;
        String base = "http://terms.example/terms";
        if (page.equals("terms")) {
            base += "/terms.php";
        }
        try {
            url = new URL(base + "?s=" + isWebPage
                    + "&market=" + market
                    + "&app=" + appName
                    + "&lang=" + locale);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    static int randomInRange(int min, int max) {
        // Usually this should be a field rather than a method variable so
        // that it is not re-seeded every call.
        Random rand = new Random();
        // Both ends are inclusive: min 3 and max 5 give nextInt(3) + 3, one of 3, 4 or 5. max must
        // be at least min, because nextInt throws IllegalArgumentException for a bound of 0 or
        // less.
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Creates the App-wide SoundPlayer on the first call and starts loading every sound while a
     * progress bar shows the loading state. It does nothing when SoundStat is 0 or when a manager
     * already exists, so the loads happen once per manager. The activity layout must contain
     * loading_text, loadingBox and loadingProgressBar.
     */
    void initSounds() {
        int soundStat = prefs.getInt("SoundStat", 1);
        if (soundStat == 0)
            return;

        Logger.info("AAA", "initSounds befor");
        if (App.getInstance().getManager() == null) {
            Logger.debug("AAA", "initial Sound Manager.");
            App.getInstance().initManager(context);
            SoundPlayer manager = App.getInstance().getManager();

            TextView loadingText = activity.findViewById(R.id.loading_text);
            loadingText.setTypeface(defaultFont);
            loadingText.setText(LocaleUtil.localized("در حال بارگذاری صداها...",
                    "Loading sounds ..."));

            final LinearLayout progressBarLayout = activity.findViewById(R.id.loadingBox);
            final ProgressBar progressBar = activity.findViewById(R.id.loadingProgressBar);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            // The listener is set before any loadSound call so that no completion is missed. It
            // runs once for each sample, including the two click sounds, and so loadedCount counts
            // every completed load.
            manager.getSoundPool().setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    loadedCount++;
                    // The division is integer arithmetic, done before the double conversion, so
                    // the + 0.5 never rounds up: with itemCount 40 and 13 loads, 1300 / 40 = 32,
                    // and 32.5 truncates back to 32. Once the result reaches 100 the loading box
                    // is hidden.
                    double progress = loadedCount * 100 / AnimalConfig.itemCount;
                    int percent = (int) (progress + 0.5);
                    if (percent < 100) {
                        progressBarLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(percent);
                    } else {
                        progressBarLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Keys 1 and 2 are the click sounds; each animal row supplies its key in column 1 and
            // its raw resource in column 6, so these keys must not collide.
            manager.loadSound(1, R.raw.click1);
            manager.loadSound(2, R.raw.click2);
            for (int i = 0; i < AnimalConfig.animalItems.length; i++) {
                manager.loadSound(AnimalConfig.animalItems[i][1], AnimalConfig.animalItems[i][6]);
            }

        } else {
            Logger.debug("AAA", "Sound Manager exist.");
        }
    }

    /**
     * Returns false whatever r is, so ads are never shown through this check.
     */
    boolean shouldShowAds(boolean r) {
        return false;
    }

    boolean openStoreListing() {
        // build intent to kick it off
        Intent i;
        if (isMarketInstalled("com.android.vending")) {
            i = new Intent(Intent.ACTION_VIEW);
            i.setPackage("com.android.vending");
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        } else {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        }
        // kick it off
        try {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Plays a sound, or starts loading the sounds if the sound manager does not exist yet.
     *
     * @param keySound:    the player number the sound was loaded under.
     * @param oneTimePlay: 1 plays it once, whatever RepeatSound says.
     */
    public void playSound(int keySound, int oneTimePlay) {
        SoundPlayer manager = App.getInstance().getManager();
        if (manager == null) {
            initSounds();
        } else
            manager.playSound(keySound, oneTimePlay);
    }

    void shareApp() {
        String subj = LocaleUtil.localized("برنامه " + context.getString(R.string.app_name) + " - نسخه 3.6",
                context.getString(R.string.app_name) + " - Ver 3.6");
        String shareStr = LocaleUtil.localized(" آموزش زبان و آشنایی کودکان با حیوانات و صدای آنها\n" , "Teach children language and familiarity with animals and their voices\n") + getStoreUrl(context);
        Uri uri = null;
        try {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File originalApk = new File(app.publicSourceDir);
                // The copy goes in an ExtractedApk folder of the external cache; if that folder or
                // the target file cannot be created, the method returns without showing the
                // chooser.
                File extracted = new File(context.getExternalCacheDir() + "/ExtractedApk");
                // Make sure the directory exists.
                if (!extracted.isDirectory() && !extracted.mkdirs()) {
                    return;
                }
                // The file name is the app_name string with spaces replaced by underscores plus
                // ".apk"; FileOutputStream truncates it, so each share overwrites the previous
                // copy.
                File shared = new File(extracted.getPath() + "/"
                        + context.getString(R.string.app_name)
                        .replace(" ", "_")
                        + ".apk");
                if (!shared.exists()) {
                    if (!shared.createNewFile()) {
                        return;
                    }
                }
                try (InputStream inputStream = new FileInputStream(originalApk);
                     OutputStream outputStream = new FileOutputStream(shared)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                }
                // The authority must match a FileProvider declared in the manifest as the package
                // name plus ".fileprovider", or getUriForFile throws and the share is abandoned.
                uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".fileprovider", shared);
            } else {
                String extension = "file://";
                uri = Uri.parse(extension + app.publicSourceDir);
            }
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("application/zip");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
            if (uri != null) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            Intent shareIntent = Intent.createChooser(sharingIntent, LocaleUtil.localized("ارسال فایل برنامه با",
                    "Send application file with"));

            activity.startActivity(shareIntent);

            // The flag is set only after the chooser starts without an exception, not after the
            // user actually sends the file.
            AdManager.setAdFlag("App_Shared", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen help dialog with fixed HTML text, a contact button that opens the
     * feedback email and an OK button that closes it.
     */
    public void showBuyHelpDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.buy_help_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The window attributes are applied after show(), once the dialog window is set up, so
        // that the MATCH_PARENT size takes effect.
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        TextView title = dialog.findViewById(R.id.title1);
        title.setTypeface(defaultFont);
        TextView msg = dialog.findViewById(R.id.desc);
        TextView contact = dialog.findViewById(R.id.btn_contact);
        FButton ok = dialog.findViewById(R.id.btn_ok);

        String htmlBase = "<html><body><p>\u0628\u0647 \u0647\u0646\u06af\u0627\u0645 \u067e\u0631\u062f\u0627\u062e\u062a \u0644\u0637\u0641\u0627 \u0646\u0627\u0645 \u0648 \u0622\u062f\u0631\u0633 \u0627\u06cc\u0645\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f. \u062e\u0631\u06cc\u062f\u0647\u0627\u06cc \u0634\u0645\u0627 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645\u067e\u0631\u062f\u0627\u062e\u062a \u0647\u0645\u0631\u0627\u0647 \u067e\u06cc \u0630\u062e\u06cc\u0631\u0647 \u062e\u0648\u0627\u0647\u0646\u062f \u0634\u062f. \u0628\u0631\u0627\u06cc \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u0627\u0632 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u062e\u0631\u06cc\u062f\u0647\u0627\u06cc \u062e\u0648\u062f \u062f\u0631 \u0622\u06cc\u0646\u062f\u0647\u0628\u0647\u062a\u0631 \u0627\u0633\u062a \u06a9\u0647 \u0631\u0633\u06cc\u062f \u067e\u0631\u062f\u0627\u062e\u062a\u06cc \u0628\u0627\u0646\u06a9 \u0631\u0627 \u0647\u0645 \u062f\u0631 \u062c\u0627\u06cc\u06cc \u0630\u062e\u06cc\u0631\u0647 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u06cc\u062f.<br><br><b>\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u067e\u0631\u062f\u0627\u062e\u062a</b><br>\u0628\u0627 \u062d\u0630\u0641 \u0648 \u0646\u0635\u0628 \u0645\u062c\u062f\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u062f\u0648\u0646 \u067e\u0631\u062f\u0627\u062e\u062a \u0645\u062c\u062f\u062f \u0648\u062c\u0647 \u062e\u0631\u06cc\u062f \u0647\u0627\u06cc \u0642\u0628\u0644\u06cc \u0634\u0645\u0627 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0645\u06cc \u0634\u0648\u0646\u062f.\u062a\u0646\u0647\u0627 \u0644\u0627\u0632\u0645 \u0627\u0633\u062a \u06a9\u0647 \u0636\u0645\u0646 \u0631\u0648\u0634\u0646 \u0628\u0648\u062f\u0646 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062e\u0648\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0631\u0648\u06cc \u0647\u0645\u0627\u0646 \u062f\u06a9\u0645\u0647 \u062e\u0631\u06cc\u062f \u0642\u0628\u0644\u06cc \u06a9\u0644\u06cc\u06a9\u06a9\u0646\u06cc\u062f \u062a\u0627 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0648 \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 (\u0628\u062f\u0648\u0646 \u0645\u0631\u0627\u062c\u0639\u0647 \u0628\u0647 \u0635\u0641\u062d\u0647 \u067e\u0631\u062f\u0627\u062e\u062a \u0628\u0627\u0646\u06a9\u06cc) \u0627\u0646\u062c\u0627\u0645\u06af\u06cc\u0631\u062f.<br><br><b>\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u067e\u0631\u062f\u0627\u062e\u062a \u067e\u0633 \u0627\u0632 \u0631\u06cc\u0633\u062a \u0641\u06a9\u062a\u0648\u0631\u06cc</b><br>\u062a\u0648\u062c\u0647 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u06cc\u062f \u06a9\u0647 \u062f\u0631 \u0635\u0648\u0631\u062a \u0631\u06cc\u0633\u062a \u0641\u06a9\u062a\u0648\u0631\u06cc \u06af\u0648\u0634\u06cc \u0648 \u0646\u0635\u0628 \u0645\u062c\u062f\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u0645\u06a9\u0627\u0646 \u0634\u0646\u0627\u0633\u0627\u06cc\u06cc\u062a\u0648\u0633\u0637 \u0633\u06cc\u0633\u062a\u0645 \u067e\u0631\u062f\u0627\u062e\u062a \u0645\u06cc\u0633\u0631 \u0646\u062e\u0648\u0627\u0647\u062f \u0628\u0648\u062f. \u0627\u06cc\u0646 \u0645\u0648\u0631\u062f \u062f\u0631 \u0646\u0633\u062e\u0647 \u0647\u0627\u06cc \u0642\u062f\u06cc\u0645\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u06a9\u0647 \u062e\u0631\u06cc\u062f \u0635\u0648\u0631\u062a \u06af\u0631\u0641\u062a\u0647 \u0631\u062e \u0645\u06cc\u062f\u0647\u062f. \u062f\u0631 \u0627\u06cc\u0646 \u062d\u0627\u0644\u062a \u0644\u0637\u0641\u0627 \u06cc\u06a9 \u0627\u06cc\u0645\u06cc\u0644 \u0628\u0631\u0627\u06cc \u067e\u0634\u062a\u06cc\u0628\u0627\u0646 \u0628\u0631\u0646\u0627\u0645\u0647\u0627\u0631\u0633\u0627\u0644 \u06a9\u0646\u06cc\u062f \u062a\u0627 \u0646\u0635\u0628 \u062c\u062f\u06cc\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u062f\u0631 \u0633\u06cc\u0633\u062a\u0645 \u067e\u0631\u062f\u0627\u062e\u062a \u062a\u0639\u0631\u06cc\u0641 \u0634\u0648\u062f. \u0628\u0627 \u0627\u0631\u0627\u0626\u0647 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0632\u06cc\u0631 \u0628\u0647\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u067e\u0631\u062f\u0627\u062e\u062a \u0642\u0628\u0644\u06cc \u062e\u0648\u062f \u0633\u0631\u0639\u062a \u0628\u062e\u0634\u06cc\u062f:<br>1- \u0627\u06cc\u0645\u06cc\u0644\u06cc \u06a9\u0647 \u062f\u0631 \u0632\u0645\u0627\u0646 \u062e\u0631\u06cc\u062f \u0648\u0627\u0631\u062f \u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f<br>2- \u0631\u0633\u06cc\u062f \u067e\u0631\u062f\u0627\u062e\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc<br>3- \u0632\u0645\u0627\u0646 \u062f\u0642\u06cc\u0642 \u067e\u0631\u062f\u0627\u062e\u062a \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc</p></body></html>";

        // Html.fromHtml turns the markup into styled text; trimTrailingNewlines removes the
        // newline added after the closing paragraph.
        msg.setText(trimTrailingNewlines(Html.fromHtml(htmlBase)));

        msg.setTypeface(defaultFont);
        contact.setTypeface(defaultFont);
        ok.setTypeface(defaultFont);

        contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.sendFeedbackEmail(context);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View arg0) {
                    dialog.cancel();
                }
            }
        );
    }

    /**
     * Shows a prompt that offers the new version; its single button, wired through the negative
     * listener, opens the market page. Every time the prompt is shown, the Update_Popup ad flag is
     * set.
     */
    public void showUpdateDialog(final Activity activity) {
        PromptDialog dialog = new PromptDialog(activity);
        dialog.setDialogType(0);
        dialog.setAnimationEnable(true);
        dialog.setTitleText(LocaleUtil.localized("بروزرسانی", "Update"));
        dialog.setContentText(LocaleUtil.localized("نسخه جدید برنامه آماده دریافت می باشد.",
                "The new version of the app is ready to download."));
        dialog.setNegativeListener(LocaleUtil.localized("دریافت", "Download"),
                new PromptDialog.OnNegativeListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        // Passing false means a failure to open any market shows the "Market is
                        // not installed" toast.
                        AppHelper.openMarket(activity.getApplicationContext(), false);
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
        // The content TextView exists only after show(), so the alignment is set afterwards: right
        // in RTL, left otherwise.
        Window window = dialog.getWindow();
        if (window != null) {
            TextView textview = window.findViewById(R.id.tvContent);
            textview.setGravity(LocaleUtil.isRtl() ? Gravity.RIGHT : Gravity.LEFT);
        }
        AdManager.setAdFlag("Update_Popup", true);
    }

    /**
     * First-run form: both buttons are shown and confirming records acceptance.
     */
    public Dialog showPolicyDialog() {
        return buildPolicyDialog(false);
    }

    /**
     * Builds the privacy policy dialog and shows it immediately. It cannot be dismissed by back or
     * by an outside touch: Exit finishes the activity and Confirm closes the dialog. With
     * isSetting true only Confirm is shown and nothing is saved. It returns null when the activity
     * is already destroyed.
     */
    public Dialog buildPolicyDialog(final boolean isSetting) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.policy_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Checked before show(), because showing a dialog for a destroyed activity throws
            // BadTokenException; the null return must be handled by callers.
            if (activity.isDestroyed())
                return null;
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The layout direction is set once the dialog is shown, so the policy text and
                // buttons follow the app's RTL or LTR locale and not the device default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dialog.getWindow().getDecorView()
                            .setLayoutDirection(LocaleUtil.isRtl() ? View.LAYOUT_DIRECTION_RTL
                                    : View.LAYOUT_DIRECTION_LTR);
                }
            }
        });

        dialog.show();

        // Passing "PYekan.ttf" gives the Yekan font in RTL and Typeface.DEFAULT otherwise, the
        // same result as defaultFont.
        Typeface font = loadFont(activity.getApplicationContext(), "PYekan.ttf");
        TextView title = dialog.findViewById(R.id.title1);
        title.setTypeface(font);
        TextView msg = dialog.findViewById(R.id.desc);
        TextView title1 = dialog.findViewById(R.id.title1);
        TextView title2 = dialog.findViewById(R.id.title2);
        Button close = dialog.findViewById(R.id.btn_close);
        Button ok = dialog.findViewById(R.id.btn_ok);

        String htmlMain;
        if (LocaleUtil.isRtl()) {
            title2.setVisibility(View.VISIBLE);
            htmlMain = "<html>"
                    + "<body>"
                    + "<p>"
                    + "قبل از استفاده برنامه لازم است که شرایط استفاده، خط مشی رازداری و نحوه استفاده از داده ها را مطالعه و تایید کرده باشد."
                    + "<br>می توانید برای کسب اطلاعات بیشتر <a href=\"%s\">شرایط استفاده و حریم خصوصی</a> را مطالعه کنید."
                    + "</p>"
                    + "</body>"
                    + "</html>";
        } else {
            title2.setVisibility(View.GONE);
            htmlMain = "<html>"
                    + "<body>"
                    + "<p>"
                    + "Before using the application, it is necessary to have read and approved the privacy policy."
                    + "<br>Read the <a href=\"%s\">Terms of Use and Privacy Policy</a> for more information."
                    + "</p>"
                    + "</body>"
                    + "</html>";
        }

        // The %s placeholder in the anchor's href is filled with the URL's toString;
        // LinkMovementMethod makes that link open when tapped.
        String html = String.format(htmlMain, getPolicyUrl(activity, "policy"));
        msg.setText(trimTrailingNewlines(Html.fromHtml(html)));
        msg.setMovementMethod(LinkMovementMethod.getInstance());

        title1.setText(LocaleUtil.localized("سیاست\u200cهای حریم شخصی",
                "Privacy Policy"));
        close.setText(LocaleUtil.localized("خروج", "Exit"));
        ok.setText(LocaleUtil.localized("تایید", "Confirm"));

        msg.setTypeface(font);
        close.setTypeface(font);
        ok.setTypeface(font);

        // In settings mode only the confirm button is shown.
        if (isSetting) {
            close.setVisibility(View.GONE);
        }

        // Exit closes the dialog and finishes the host activity, so the app cannot be used without
        // accepting.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                activity.finish();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                // In settings mode the dialog only shows the policy again, so no preference is
                // written and no permission is asked for.
                if (isSetting) return;

                // Remember that the policy was accepted.
                prefs.putInt("ShowPolicy", 1);

                // Ask for storage access if it is missing.
                if (!hasStoragePermission(context)) {
                    AppHelper.showPermissionRationale(activity);
                }
            }
        });

        return dialog;
    }

    /**
     * Builds and shows a popup with an optional title, a message and an icon.
     *
     * @param title:  it may be null or empty.
     * @param msg:    the main text. it may contain html formatting or just pure string.
     * @param imgRes: popup icon.
     * @param isHtml: the type of the dialog body.
     * @return The shown dialog.
     */
    public Dialog createPopupDialog(String title, String msg, int imgRes, boolean isHtml) {
        // Each text view is filled and made visible only when its argument is non-empty; otherwise
        // it keeps the visibility set in the show_popup layout. The icon and OK button are always
        // set, and the dialog is returned already shown.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);

        TextView tv_text = null;
        if (msg != null && msg.length() > 0) {
            tv_text = dialog.findViewById(R.id.tv_text);
            tv_text.setTypeface(defaultFont);
            tv_text.setVisibility(View.VISIBLE);
            // With isHtml true the message is parsed as HTML and its trailing newlines are
            // removed; otherwise it is shown as literal text, tags included.
            if (isHtml) {
                tv_text.setText(trimTrailingNewlines(Html.fromHtml(msg)));
            } else {
                tv_text.setText(msg);
            }
        }
        if (title != null && title.length() > 0) {
            tv_text = dialog.findViewById(R.id.tv_title);
            tv_text.setTypeface(defaultFont);
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(title);
        }

        ImageView icon = dialog.findViewById(R.id.icon);
        icon.setImageResource(imgRes);

        FButton button_ok = dialog.findViewById(R.id.button_ok);
        button_ok.setTypeface(defaultFont);
        button_ok.setText(LocaleUtil.localized("باشه", "OK"));
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * Opens the about screen as a full-screen dialog and fills in the app name, version, market
     * name and the localized texts. The view texts and fonts are set after show() because the
     * views are looked up in the shown dialog.
     */
    public void showAboutDialog() {

        final Dialog dialog = new Dialog(activity, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.about);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);

        TextView textView = dialog.findViewById(R.id.tv_about1);
        ((TextView) dialog.findViewById(R.id.app_ver)).setTypeface(defaultFont);
        ((TextView) dialog.findViewById(R.id.design_by)).setTypeface(defaultFont);
        ((TextView) dialog.findViewById(R.id.design_by2)).setTypeface(defaultFont);

        ((TextView) dialog.findViewById(R.id.tv_about5)).setTypeface(defaultFont);
        ((TextView) dialog.findViewById(R.id.tv_about6)).setTypeface(defaultFont);
        ((TextView) dialog.findViewById(R.id.tv_about7)).setTypeface(defaultFont);
        ((TextView) dialog.findViewById(R.id.about_main_text)).setTypeface(defaultFont);
        TextView marketName = dialog.findViewById(R.id.market_name);
        marketName.setTypeface(defaultFont);
        marketName.setText(getMarketName());

        String appName = LocaleUtil.localized("صدای حیوانات",
                context.getResources().getString(R.string.app_name));
        textView.setTypeface(defaultFont);
        textView.setText(appName);
        ((TextView) dialog.findViewById(R.id.app_ver)).setText(LocaleUtil.localized("نسخه ",
                "Ver ") + "3.6");
        ((TextView) dialog.findViewById(R.id.about_main_text)).setText(LocaleUtil.localized(
                "این برنامه برای آشنایی و آموزش کودکان با حیوانات و صدای آنها طراحی و ارائه شده است.\n"
                        + "« تلفظ ها توسط خانم مریم رضایی، 10 ساله دانش آموز ترم 5 زبان انگلیسی انجام شده است. »",
                "This app is designed to introduce and educate children about animals and their sounds.\n"
                        + "« The pronunciations were done by Ms. Maryam Rezaei, a 10-year-old 5th grade English student. »"));

        ((TextView) dialog.findViewById(R.id.design_by)).setText(LocaleUtil.localized("طراحی و اجرا",
                "Designed by"));
        ((TextView) dialog.findViewById(R.id.design_by2)).setText(LocaleUtil.localized("علی کریمی",
                "Ali Karimi"));
        ((TextView) dialog.findViewById(R.id.tv_about6)).setText(LocaleUtil.localized("ایمیل تماس:",
                "Email:"));
        ((TextView) dialog.findViewById(R.id.tv_about5)).setText(LocaleUtil.localized("تمامی حقوق برای سازندگان برنامه محفوظ است.",
                "All rights reserved for app developers."));
    }

    /**
     * Pauses playback when a manager exists and does nothing otherwise; the loaded samples stay in
     * memory.
     */
    public void stopSounds() {
        SoundPlayer manager = App.getInstance().getManager();
        if (manager != null) {
            manager.pause();
        }
    }

    /**
     * Default toast.
     *
     * @param text     Message text.
     * @param lengthMs The duration of the toast: Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showShortToast(String text, int lengthMs) {
        // Cancelling the shared currentToast first means a new message replaces the one on screen
        // instead of waiting behind it.
        if (context == null)
            return;
        if (currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(context, text, lengthMs);
        // A text toast has no view of its own where the system draws it (Robolectric's host).
        if (currentToast.getView() instanceof LinearLayout) {
            TextView textView = (TextView) ((LinearLayout) currentToast.getView()).getChildAt(0);
            Typeface font = loadFont(context, "");
            textView.setTypeface(font);
        }
        currentToast.show();
    }

    /**
     * Custom Toast Makers (common use).
     */
    public void showCustomToast(String text, int lengthMs) {
        if (context == null || activity == null)
            return;

        if (currentToast != null)
            currentToast.cancel();

        // Inflates the custom toast layout, sets the text in the Yekan font and shows it 15 px
        // above the bottom centre; like showShortToast, it first cancels any toast still showing.
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(text);
        toastText.setTypeface(yekanFont);

        currentToast = new Toast(context);
        currentToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 15);
        currentToast.setDuration(lengthMs);
        currentToast.setView(layout);
        currentToast.show();
    }

    /**
     * Checks through this instance's context; openStoreListing uses it for the Play Store package.
     */
    public boolean isMarketInstalled(String packagename) {
        return isPackageInstalled(packagename, context);
    }

    /**
     * Returns the number of free items: the encoded "FreeItems" preference if it parses, else 8.
     * The default passed to getString is encoded like a stored value, so the same decode path
     * serves both; a decoded value that is not an integer is printed and the 8 is kept.
     */
    int getFreeItems() {
        int _itemCount = 8;
        try {
            String tmpPre = "8";
            tmpPre = StringCodec.encode(tmpPre);

            String _items = prefs.getString(StringCodec.encode("FreeItems"),
                    tmpPre);

            _items = StringCodec.decode(_items);

            _itemCount = Integer.parseInt(_items);

        } catch (NumberFormatException nfe) {
            System.out.println(nfe.getMessage());
        }

        return _itemCount;
    }

    /**
     * Same scheme as getFreeItems under the "FreeItemsForAds" key, with 14 as the default and as
     * the fallback when parsing fails.
     */
    int getFreeItemsForAds() {
        int _itemCount = 14;
        try {
            String tmpPre = "14";
            tmpPre = StringCodec.encode(tmpPre);

            String _items = prefs.getString(StringCodec.encode("FreeItemsForAds"),
                    tmpPre);

            _items = StringCodec.decode(_items);

            _itemCount = Integer.parseInt(_items);

        } catch (NumberFormatException nfe) {
            System.out.println(nfe.getMessage());
        }

        return _itemCount;
    }

}
