/*
 * Runs when the scheduler fires job 110118. It starts MainService with from_job_service set (a
 * foreground start on API 26 and up), marks the job done without a retry, and schedules the next
 * run through MainService.scheduleJob, so each run arms the next.
 */
package com.bririlix.animalsound;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.bririlix.animalsound.util.Logger;

public class MainJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.log("AAA", "onStartJob");

        Intent intent = new Intent(getApplicationContext(), MainService.class).putExtra("from_job_service", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(intent);
        } else {
            getApplicationContext().startService(intent);
        }

        jobFinished(params, false);

        MainService.scheduleJob(getApplicationContext());

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.log("AAA", "onStopJob");
        return true;
    }
}
