/*
 * Shared setup for the alarm tests. Before each test it starts the game activity and keeps handles
 * on Robolectric's AlarmManager shadow and the AlarmData preferences. Its helpers set an alarm on
 * a whole minute and list what is stored and what would still ring.
 */
package com.example.alarmlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import com.unity3d.player.UnityPlayer;

/** Starts the game screen, as a game script finds it, and reads back the alarms. */
public abstract class AlarmTestBase {
    static final String PKG = "com.example.alarmlibrary";

    Activity activity;
    ShadowAlarmManager alarms;
    SharedPreferences data;

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityFirstActivity.class).setup();
        // Read from UnityPlayer.currentActivity, which the activity sets in onCreate, the same way
        // a game script reaches it.
        activity = UnityPlayer.currentActivity;
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        data = activity.getSharedPreferences("AlarmData", Context.MODE_PRIVATE);
    }

    /** The time that is minutes from now, on the minute. */
    static Calendar minutesFromNow(int minutes) {
        // Seconds and milliseconds are zeroed because setAlarmClock is passed only hour and
        // minute, so expected trigger times fall on the minute.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    void setAlarm(String tag, Calendar at, String week, int key) {
        AlarmDialog.setAlarmClock(activity, PKG, tag, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), week, key);
    }

    List<String> stored() {
        List<String> names = new ArrayList<>();
        for (int j = 0; j < data.getInt("COUNT", 0); j++) {
            // Each record reads as name/key, for example 起床/1; a slot with no entries would read
            // null/-1.
            names.add(data.getString("NAME_" + j, null) + "/" + data.getInt("PRIMARY_KEY_" + j, -1));
        }
        return names;
    }

    /** The tags of the alarms that would still ring: a cancelled PendingIntent delivers nothing. */
    List<String> scheduled() {
        List<String> types = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (!shadowOf(alarm.operation).isCanceled()) {
                types.add(shadowOf(alarm.operation).getSavedIntent().getType());
            }
        }
        return types;
    }
}
