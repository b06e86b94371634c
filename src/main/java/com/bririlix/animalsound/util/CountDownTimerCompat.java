package com.bririlix.animalsound.util;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * A CountDownTimer that can tell whether its time is up. CountDownTimer's start() and cancel() are
 * final, so the time is counted from construction (callers start the timer right after creating
 * it); callers drop a cancelled timer themselves.
 */
public abstract class CountDownTimerCompat extends CountDownTimer {

    private final long endTime;

    public CountDownTimerCompat(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
    }

    public boolean isFinished() {
        return SystemClock.elapsedRealtime() >= endTime;
    }
}
