/*
 * Keeps itself scheduled and runs a settings fetch only when several time gates allow it. Each
 * start shows the foreground notification, arms the next wake-up (a job on API 21 and up, an alarm
 * before that), and then calls fetchSettings. fetchSettings either stops the service early or
 * starts a StringCodec task whose finish callback stops it. Most gates read timestamps kept in
 * PrefsStore, so they survive the service being recreated; lastFetchTime lives only in this
 * instance.
 */
package com.bririlix.animalsound;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.bririlix.animalsound.common.StringCodec;
import com.bririlix.animalsound.util.Logger;
import com.bririlix.animalsound.util.PrefsStore;

import java.util.Calendar;

public class MainService extends Service {

    private int counter;

    /**
     * 2,100 s, which is 35 minutes. It is used as both the job latency and deadline and as the
     * alarm delay.
     */
    static int jobIntervalSeconds = 60 * 35;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("AAA", "onCreate service & startForeground " + counter);
        // Uses the same id 101 and channel as onStartCommand.
        AppHelper.showForegroundNotification(this, 101, "my_channel_main_service", "Default Channel");
    }

    @Override
    public void onDestroy() {
        Logger.log("AAA", "onDestroy service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("AAA", "onStartCommand");
        AppHelper.showForegroundNotification(this, 101, "my_channel_main_service", "Default Channel");
        boolean from_job_service = false;
        boolean force_reload_data = false;
        boolean force_fetch_setting = false;
        if (intent != null) {
            // Each flag is false when the intent is null (as on a START_STICKY restart) or the
            // extra is missing. from_job_service and force_reload_data are only logged.
            from_job_service = intent.hasExtra("from_job_service") ? intent.getBooleanExtra("from_job_service", false) : false;
            force_reload_data = intent.hasExtra("force_reload_data") ? intent.getBooleanExtra("force_reload_data", false) : false;
            force_fetch_setting = intent.hasExtra("force_fetch_setting") ? intent.getBooleanExtra("force_fetch_setting", false) : false;
        }
        Logger.log("AAA", "from_job_service=" + from_job_service + "   force_fetch_setting=" + force_fetch_setting + "   force_reload_data=" + force_reload_data);

        // The next wake-up is armed before fetchSettings, so the chain continues even when the
        // fetch stops early.
        setAlarm();

        fetchSettings(force_fetch_setting);

        return Service.START_STICKY;
    }

    /**
     * Cancels job 110118 if it is pending, then schedules it again as a persisted job whose
     * latency and deadline are both 2,100,000 ms. Scheduler errors are only printed.
     */
    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            try {
                for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                    if (jobInfo.getId() == 110118) {
                        jobScheduler.cancel(110118);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ComponentName serviceComponent = new ComponentName(context.getApplicationContext(), MainJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(110118, serviceComponent);
        builder.setMinimumLatency(jobIntervalSeconds * 1000); // wait at least
        builder.setOverrideDeadline(jobIntervalSeconds * 1000); // maximum delay
        builder.setPersisted(true);
        builder.setRequiresCharging(false);

        if (jobScheduler != null) {
            try {
                jobScheduler.schedule(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kept in memory only. A new service instance starts at 0, so its first call never hits the
     * three-minute gate.
     */
    long lastFetchTime = 0;
    StringCodec fetchTask;
    private PrefsStore settingsStore;

    /**
     * The gates run in this order: the in-memory three-minute gate, network, the stored
     * five-minute gate, the day and interval gate, and a task already running. Every early exit
     * calls stopService.
     */
    private void fetchSettings(boolean force_fetch_setting) {
        Logger.log("AAA", "force_fetch_setting = " + force_fetch_setting);

        // Unless forced, fetch at most once every three minutes
        if (!force_fetch_setting && ((int) ((double) (System.currentTimeMillis() - lastFetchTime) / 1000) <= 3 * 60)) {
            stopService();
            return;
        }
        // Set before the network check, so an offline attempt also starts the three-minute wait.
        lastFetchTime = System.currentTimeMillis();

        if (getNetworkState() == 0) {
            stopService();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        if (settingsStore == null) {
            settingsStore = PrefsStore.get(getApplicationContext());
        }
        // Values are decoded and parsed as numbers; a malformed stored value throws
        // NumberFormatException out of this method.
        long lastUpdateCheckTime = Long.parseLong(StringCodec.decode(settingsStore.getValue(StringCodec.encode("UpdateCheckTime"), StringCodec.encode("0"))));
        int dayCheckDate = Integer.parseInt(StringCodec.decode(settingsStore.getValue(StringCodec.encode("LastDayCheckTime"), StringCodec.encode("0"))));
        long shortTimeErrorControl = Long.parseLong(StringCodec.decode(settingsStore.getValue(StringCodec.encode("short_time_error_control"), StringCodec.encode("0"))));

        // True when the last attempt was over 5 minutes ago. The default "0" always passes.
        boolean short_time_error_control = (System.currentTimeMillis() - shortTimeErrorControl) > 5 * 60 * 1000;
        if (!short_time_error_control) {
            stopService();
            return;
        }

        // A non-forced call skips only when a check time is already stored, the stored day plus 2
        // is at least today, and the time since the check is within getUpdateInterval. Example:
        // stored day 100, today 101, last check 2 h ago with the 12 h default means skip. On day
        // 103 the fetch goes ahead whatever the elapsed time.
        if (!force_fetch_setting && lastUpdateCheckTime != 0) {
            dayCheckDate = dayCheckDate + 2;
            if ((dayCheckDate >= day) && (System.currentTimeMillis() - lastUpdateCheckTime) <= getUpdateInterval()) {
                stopService();
                return;
            }
        }

        Logger.log("AAA", "fetch setting...");
        // Both values are written before the task starts, so even a failed fetch blocks retries
        // for 5 minutes. UpdateCheckTime is not written here.
        settingsStore.setValue(StringCodec.encode("short_time_error_control"), StringCodec.encode("" + System.currentTimeMillis()));
        settingsStore.setValue(StringCodec.encode("LastDayCheckTime"), StringCodec.encode("" + day));

        // Only one task runs at a time; a start that finds one still running stops at once.
        if (fetchTask != null && fetchTask.getStatus() != AsyncTask.Status.FINISHED) {
            stopService();
            return;
        }

        fetchTask = new StringCodec(getApplicationContext(), null, null, 2, new StringCodec.Callback() {
            @Override
            public void onFinish() {
                Logger.log("AAA", "updateFetcher process Finish");

                stopService();
            }
        });

        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of on the default
        // serial executor.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        Logger.log("AAA", "fetch setting run");
    }

    /**
     * Returns 1 for an active network that is connected or connecting. Otherwise, including when
     * there is no ConnectivityManager, it returns 0.
     */
    public int getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The stored UpTime value is multiplied by 60,000 ms, so 30 gives 1,800,000 ms. Values under
     * 10, or a value that cannot be parsed, give 12 h (43,200,000 ms).
     */
    long getUpdateInterval() {
        long uptimeHour = 0;
        try {
            uptimeHour = Long.parseLong(StringCodec.decode(settingsStore.getValue(StringCodec.encode("UpTime"), StringCodec.encode("0"))));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (uptimeHour >= 10) {
            return uptimeHour * 60 * 1000;
        } else {
            return (long) 12 * 60 * 60 * 1000;
        }
    }

    /**
     * Before API 21 this sets an RTC_WAKEUP alarm 35 minutes ahead. It uses request code 1024 with
     * FLAG_UPDATE_CURRENT, so repeated calls replace the one pending alarm rather than adding
     * more.
     */
    public void setAlarm() {
        Logger.log("AAA", "setAlarm service AnimalSound");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleJob(App.getInstance().getApplicationContext());
        } else {
            AlarmManager alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(App.getInstance().getApplicationContext(), MainService.class);
            alarmIntent.putExtra("from_job_service", true);
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getService(App.getInstance(), 1024, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + jobIntervalSeconds * 1000, pendingIntent);
            }
        }
    }

    /**
     * On API 26 and up, stopForeground(true) removes the notification before stopSelf.
     */
    public void stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        stopSelf();
    }

}
