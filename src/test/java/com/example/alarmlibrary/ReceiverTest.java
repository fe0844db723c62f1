/*
 * Drives Receiver by firing alarms set through AlarmDialog, then checks which activity it starts,
 * what it schedules again and what stays stored. An alarm for an installed package starts that
 * package's launcher activity, and a weekday alarm does so only on a listed day. A boot broadcast
 * rebuilds every stored alarm from the AlarmData preferences.
 */
package com.example.alarmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest extends AlarmTestBase {
    /**
     * The activity expected to start when an alarm for PKG rings.
     */
    private static final ComponentName LAUNCHER = new ComponentName(PKG, UnityFirstActivity.class.getName());

    /** AlarmManager delivers the alarm tagged so; returns the activity that was started, if any. */
    private Intent ring(String tag) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (tag.equals(shadowOf(alarm.operation).getSavedIntent().getType())) {
                // Every alarm carrying the tag fires, not just the first one found.
                alarms.fireAlarm(alarm);
            }
        }
        // Idling the main looper lets the broadcast reach Receiver before the started activity is
        // read. The result is null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private List<Long> times() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    @Test
    public void anEverydayAlarmStartsThePackageAndIsSetAgain() {
        Calendar at = minutesFromNow(-1);
        setAlarm("毎日", at, "", 1);

        assertEquals(LAUNCHER, ring("毎日").getComponent());

        // Rung a minute late, the every-day alarm must be set once more for the same time tomorrow
        // and keep its record. The wake lock must have been taken once and released.
        at.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(List.of(at.getTimeInMillis()), times());
        assertEquals(List.of("毎日/1"), stored());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
    }

    @Test
    public void aWeekdayAlarmStartsThePackageOnlyOnItsDays() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String days = "日月火水木金土";
        // The day string is indexed by Calendar.DAY_OF_WEEK, which counts Sunday as 1. today - 1
        // picks today's character, and today % 7 picks tomorrow's, wrapping Saturday (7) to index
        // 0.
        setAlarm("今日", minutesFromNow(-1), days.substring(today - 1, today), 1);
        setAlarm("明日", minutesFromNow(-1), days.substring(today % 7, today % 7 + 1), 2);

        assertNull(ring("明日"));
        assertEquals(LAUNCHER, ring("今日").getComponent());
        // Both alarms are still scheduled afterwards. They are sorted because their order is not
        // what is tested.
        assertEquals(List.of("今日", "明日"), scheduled().stream().sorted().toList());
    }

    @Test
    public void aSnoozeStartsThePackageWhateverTheDay() {
        AlarmDialog.setSnooze(activity, PKG, "スヌーズ", 5, 9);
        assertEquals(LAUNCHER, ring("スヌーズ").getComponent());
    }

    @Test
    public void anAlarmForAMissingPackageToasts() {
        AlarmDialog.setAlarmClock(activity, "com.example.absent", "起床", 6, 0, "", 1);
        assertNull(ring("起床"));
        assertEquals("対象のアプリがありません", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootSetsEveryStoredAlarmAgain() {
        Calendar first = minutesFromNow(10);
        Calendar second = minutesFromNow(20);
        setAlarm("一", first, "", 1);
        AlarmDialog.setAlarmClock(activity, "com.example.other", "二",
                second.get(Calendar.HOUR_OF_DAY), second.get(Calendar.MINUTE), "土日", 2);
        AlarmDialog.setSnooze(activity, PKG, "スヌーズ", 5, 9);
        // getNextScheduledAlarm removes what it returns, so the loop drains every alarm.
        while (alarms.getNextScheduledAlarm() != null) {
            // a reboot empties AlarmManager
        }

        // Taken before the broadcast, so the re-set snooze can be checked as at least five minutes
        // after boot.
        long booted = System.currentTimeMillis();
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, times().size());
        assertTrue(times().containsAll(List.of(first.getTimeInMillis(), second.getTimeInMillis())));
        assertEquals(List.of("一/1", "二/2", "スヌーズ/9"), stored());
        assertEquals("土日", data.getString("WEEK_1", null));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            // Each re-set alarm keeps its own package, and the snooze comes back as a snooze
            // counted from boot.
            assertEquals("二".equals(sent.getType()) ? "com.example.other" : PKG, sent.getStringExtra("PACKAGE"));
            if ("スヌーズ".equals(sent.getType())) {
                assertTrue(sent.getBooleanExtra("SNOOZE", false));
                assertTrue(alarm.triggerAtTime >= booted + 5 * 60_000);
            }
        }
    }
}
