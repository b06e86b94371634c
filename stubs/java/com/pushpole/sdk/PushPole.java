// Stand-in for the PushPole push SDK. A plain stand-in written from this app's callers: it sends
// nothing and keeps its state in the SharedPreferences file "pushpole_stub" (keys "initialized",
// "push_id", "topics", "notification_off") so the app's tag choice can be read back.
package com.pushpole.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushPole {

    private PushPole() {
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences("pushpole_stub", Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context context, boolean showDialog) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit().putBoolean("initialized", true);
        if (prefs.getString("push_id", "").length() == 0) {
            editor.putString("push_id", "pid_" + UUID.randomUUID());
        }
        editor.commit();
    }

    public static synchronized boolean isPushPoleInitialized(Context context) {
        return prefs(context).getBoolean("initialized", false);
    }

    /** The push id, or "" before initialize. */
    public static synchronized String getId(Context context) {
        return prefs(context).getString("push_id", "");
    }

    public static synchronized void subscribe(Context context, String topic) {
        SharedPreferences prefs = prefs(context);
        Set<String> topics = new HashSet<String>(prefs.getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).commit();
    }

    public static synchronized void unsubscribe(Context context, String topic) {
        SharedPreferences prefs = prefs(context);
        Set<String> topics = new HashSet<String>(prefs.getStringSet("topics", new HashSet<String>()));
        topics.remove(topic);
        prefs.edit().putStringSet("topics", topics).commit();
    }

    public static synchronized void setNotificationOff(Context context) {
        prefs(context).edit().putBoolean("notification_off", true).commit();
    }
}
