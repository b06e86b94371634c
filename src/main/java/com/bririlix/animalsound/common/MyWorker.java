/*
 * Runs a background settings check through androidx.work, with several time gates so frequent
 * triggers don't start repeated fetches. startManual enqueues a one-time run with
 * force_fetch_setting set. doWork reads that flag and applies a three-minute gap kept in
 * SharedPreferences. It then applies a two-minute gap and day/uptime windows kept in the c_2
 * config, records the new check markers and starts an X1.c_2 task unless one is still running.
 * Every path returns the same r_2 result.
 */
package com.bririlix.animalsound.common;

import I1.e;

import Y1.c_2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.i_2;
import androidx.work.k_2;
import androidx.work.r_2;
import androidx.work.s_2;
import androidx.work.w_2;
import androidx.work.x_2;

import com.bririlix.animalsound.D0_2;

import d0.a_2;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import y0.m_2;
import y0.q_2;

public class MyWorker extends Worker {
    public c_2 config;
    public X1.c_2 task=null;

    /**
     * Unique work named MyManualWorker with REPLACE lets a new manual request take the place of
     * one still queued under that name. The forced flag lets it skip the three-minute and
     * day/uptime gates, but not the D0_2 or two-minute checks.
     */
    public static void startManual(ContextWrapper context) {
        Map<String, Object> input = new HashMap<>();
        input.put("force_fetch_setting", true);
        i_2 data = new i_2(input);
        i_2.c(data);
        w_2 myWork = new w_2(MyWorker.class, 0);
        myWork.c.e_2 = data;
        x_2 myWorkRequest = (x_2) myWork.a();

        new m_2(q_2.W(context.getApplicationContext()),
                "MyManualWorker", k_2.REPLACE, Collections.singletonList(myWorkRequest))
                .F();
    }



    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
    @Override
    public final s_2 doWork() {

        Object value = getInputData().a.get("force_fetch_setting");
        // Missing or non-Boolean input counts as false, so runs without input data are not forced.
        boolean forceFetchSetting = value instanceof Boolean ? (Boolean) value : false;

        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        long timeLastRun = sharedPrefs.getLong("last_run_time", 0);
        long now = System.currentTimeMillis();
        // A missing last_run_time defaults to 0, which makes the gap huge, so a first run passes
        // the three-minute check.
        int secondsSinceRun = (int) ((now - timeLastRun) / 1000.0);

        if (!forceFetchSetting && secondsSinceRun <= 3*60) return new r_2(i_2.c);

        // The time is saved before the later gates can return, so even a run that stops at the
        // next checks restarts the three-minute wait.
        sharedPrefs.edit().putLong("last_run_time",now).apply();

        if (D0_2.g() == -1) return new r_2(i_2.c);


        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);

        if (this.config == null) {
            this.config = c_2.b(getApplicationContext());
        }
        long updateCheckTime = Long.parseLong (X1.c_2.b(this.config.h(X1.c_2.c("UpdateCheckTime"), X1.c_2.c("0"))));
        int lastDayCheckTime = a_2.d("0", this.config, X1.c_2.c("LastDayCheckTime"));
        long short_time_error_control = Long.parseLong(X1.c_2.b(this.config.h(X1.c_2.c("short_time_error_control"), X1.c_2.c("0"))));
        // For example, a marker written 90 s ago gives 90000, inside 0..120000, so the run ends. A
        // marker in the future gives a negative difference and does not block.
        if(System.currentTimeMillis()-short_time_error_control>=0&&System.currentTimeMillis()-short_time_error_control<=1000*60*2)return new r_2(i_2.c);
        // For example, a last check on day 100 keeps this window open through day 102. On day 103
        // the sum 102 is below the current day, so the fetch proceeds without the uptime test.
        if (!forceFetchSetting && updateCheckTime != 0 && lastDayCheckTime + 2 >= currentDay)
        {
            long elapsed = System.currentTimeMillis() - updateCheckTime;
            // Stays 0 when the stored value isn't a number, which the limit below treats as the
            // 12-hour default.
            long upTime = 0;
            try {
                upTime = Long.parseLong(X1.c_2.b(this.config.h(X1.c_2.c("UpTime"), X1.c_2.c("0"))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // UpTime dalam menit; di bawah 10 dipakai batas 12 jam
            if (elapsed <= (upTime >= 10 ? upTime * 60000L : 43200000L)) return new r_2(i_2.c);
        }
        // Both markers are written before the task starts, so another run within two minutes stops
        // at the short_time_error_control check.
        this.config.j(X1.c_2.c("short_time_error_control"), X1.c_2.c("" + System.currentTimeMillis()));
        this.config.j(X1.c_2.c("LastDayCheckTime"), X1.c_2.c("" + currentDay));

        // A new task is created only when none exists or the last one has finished, so overlapping
        // runs don't start a second one.
        if (this.task == null || this.task.getStatus() == AsyncTask.Status.FINISHED) {
            e shortTimeErrorHandler = new e(18);
            X1.c_2 utilityTask = new X1.c_2(getApplicationContext(), 2, shortTimeErrorHandler);
            this.task = utilityTask;
            utilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        return new r_2(i_2.c);
    }}
