package com.example.alarmlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import com.unity3d.player.UnityPlayer;

/**
 * The start: does the host's part. Robolectric starts UnityFirstActivity as Unity's player would,
 * then a game script sets an alarm for the app's own package and Robolectric's AlarmManager rings it.
 * Run it with: mvn -B test -Dtest=AlarmExample
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmExample {

    @Test
    public void setAnAlarmAndLetItRing() {
        Robolectric.buildActivity(UnityFirstActivity.class).setup();
        Activity game = UnityPlayer.currentActivity;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));

        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 1);
        ShadowAlarmManager.setAutoSchedule(true);
        AlarmDialog.setAlarmClock(game, game.getPackageName(), "起床",
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), "", 1);
        // only this alarm is rung: the one that Receiver sets again when it rings waits
        ShadowAlarmManager.setAutoSchedule(false);
        long time = alarms.peekNextScheduledAlarm().triggerAtTime;
        System.out.println("alarm set for " + new Date(time));

        // Robolectric's AlarmManager counts an alarm's time on its own clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time));
        System.out.println("Receiver started " + shadowOf(game.getApplication()).getNextStartedActivity().getComponent());
    }
}
