/*
 * Exercises AlarmDialog's static entry points on a started game screen and reads back both
 * Robolectric's AlarmManager and the AlarmData preferences. The preferences hold a packed list:
 * COUNT records whose keys end in _0, _1 and so on, which must stay gapless as alarms are
 * cancelled. Each PendingIntent carries the tag as its intent type, with package, key, days and
 * time as extras.
 */
package com.example.alarmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmDialogTest extends AlarmTestBase {

    @Test
    public void setAlarmClockSetsTheNextTimeAndRecordsIt() {
        // A time one minute in the past must be pushed to the same clock time a day later, hence
        // the day added before comparing.
        Calendar passed = minutesFromNow(-1);
        setAlarm("起床", passed, "月木", 1);

        // getNextScheduledAlarm removes the alarm it returns, so the later call sees only the
        // alarm set after it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        passed.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(passed.getTimeInMillis(), alarm.triggerAtTime);
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("起床", sent.getType());
        assertEquals(PKG, sent.getStringExtra("PACKAGE"));
        assertEquals(1, sent.getIntExtra("PRIMARY_KEY", 0));
        assertEquals("月木", sent.getStringExtra("week"));
        assertEquals(passed.get(Calendar.HOUR_OF_DAY), sent.getIntExtra("hour", -1));
        assertEquals(passed.get(Calendar.MINUTE), sent.getIntExtra("minits", -1));
        assertEquals(PKG, data.getString("PACKAGE", null));
        assertEquals("月木", data.getString("WEEK_0", null));
        assertEquals(passed.get(Calendar.HOUR_OF_DAY), data.getInt("HOUR_0", -1));
        assertEquals(passed.get(Calendar.MINUTE), data.getInt("MINITS_0", -1));

        // Two minutes ahead is still today, so that time is used unchanged, and the second record
        // is stored after the first.
        Calendar later = minutesFromNow(2);
        setAlarm("昼", later, "", 2);
        assertEquals(later.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(List.of("起床/1", "昼/2"), stored());
    }

    @Test
    public void setSnoozeSetsAnAlarmMinutesFromNow() {
        long before = System.currentTimeMillis();
        AlarmDialog.setSnooze(activity, PKG, "スヌーズ", 5, 9);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The snooze is counted from the current time: its trigger must fall between five minutes
        // (300000 ms) after the call began and five minutes after it returned.
        assertTrue(alarm.triggerAtTime >= before + 5 * 60_000);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 5 * 60_000);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("SNOOZE", false));
        assertEquals(List.of("スヌーズ/9"), stored());
        // For a snooze, the MINITS slot holds the snooze length, 5, not a clock minute.
        assertEquals(5, data.getInt("MINITS_0", 0));
    }

    @Test
    public void cancelSnoozeDropsOnlyTheSnooze() {
        setAlarm("起床", minutesFromNow(30), "", 1);
        AlarmDialog.setSnooze(activity, PKG, "スヌーズ", 5, 9);

        AlarmDialog.cancelSnooze(activity, PKG, "スヌーズ", 5, 9);

        assertEquals(List.of("起床"), scheduled());
        assertEquals(List.of("起床/1"), stored());
        // No key with the _1 suffix may remain, so the freed slot must be cleared, not merely left
        // beyond COUNT.
        assertTrue(data.getAll().keySet().stream().noneMatch(key -> key.endsWith("_1")));
    }

    @Test
    public void cancelAlarmClockKeepsTheOthersPacked() {
        Calendar second = minutesFromNow(20);
        setAlarm("一", minutesFromNow(10), "", 1);
        AlarmDialog.setAlarmClock(activity, "com.example.other", "二",
                second.get(Calendar.HOUR_OF_DAY), second.get(Calendar.MINUTE), "火", 2);
        setAlarm("三", minutesFromNow(30), "", 3);

        // Removing the first record shifts the others down a slot, so the list stays packed from
        // _0.
        AlarmDialog.cancelAlarmClock(activity, "一", 1);
        assertEquals(List.of("二", "三"), scheduled());
        assertEquals(List.of("二/2", "三/3"), stored());

        // Removing the last record leaves the moved one whole at slot 0, with its own package,
        // days and minute.
        AlarmDialog.cancelAlarmClock(activity, "三", 3);
        assertEquals(List.of("二/2"), stored());
        assertEquals("火", data.getString("WEEK_0", null));
        assertEquals("com.example.other", data.getString("PACKAGE_0", null));
        assertEquals(second.get(Calendar.MINUTE), data.getInt("MINITS_0", -1));
        assertFalse(data.contains("NAME_1"));

        // A key that was never stored changes neither the store nor the scheduled alarms.
        AlarmDialog.cancelAlarmClock(activity, "七", 7);
        assertEquals(List.of("二/2"), stored());
        assertEquals(List.of("二"), scheduled());
    }

    @Test
    public void allAlarmCancelStopsEveryAlarm() {
        setAlarm("一", minutesFromNow(10), "", 1);
        setAlarm("二", minutesFromNow(20), "火", 2);
        AlarmDialog.setSnooze(activity, PKG, "スヌーズ", 5, 9);

        AlarmDialog.allAlarmCancel(activity);

        // After a full cancel nothing would ring and every preference key is gone, including the
        // snooze's. A later cancelSnooze on the empty store must not fail, and a new alarm starts
        // again at slot 0.
        assertEquals(List.of(), scheduled());
        assertTrue(data.getAll().isEmpty());

        AlarmDialog.cancelSnooze(activity, PKG, "スヌーズ", 5, 9);
        setAlarm("三", minutesFromNow(30), "", 3);
        assertEquals(List.of("三/3"), stored());
    }

    @Test
    public void callVibrateVibratesThatLong() {
        AlarmDialog.callVibrate(activity, 300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void openDirViewsTheUrl() {
        AlarmDialog.openDir(activity, "https://example.com/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/news"), started.getData());
    }

    @Test
    public void showToastShowsTheTestMessage() {
        AlarmDialog.showToast(activity);
        assertEquals("メッセージ表示", ShadowToast.getTextOfLatestToast());
    }
}
