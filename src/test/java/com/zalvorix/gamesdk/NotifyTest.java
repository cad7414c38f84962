/*
 * Tests Notify, which takes a text of daily messages and shows them as notifications. Init splits
 * that text into messages at ';', into fields at '+', and into key and value at ':'. It stores
 * each message's fields in the SharedPreferences file named DailyNotify plus the id, and sets a
 * daily repeating alarm whose request code is the id plus 10000. Clear and ClearAll cancel those
 * alarms. onReceive reads a stored message back by id and posts a notification only when its day,
 * times, section and content all allow it.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.hookplayer.CheckActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private Activity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;

    /**
     * Each test gets a new activity and the alarm and notification managers it sees, so alarms and
     * notifications from one test never show in the next.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    /** The trigger time of each alarm, by its request code (message id + 10000). */
    private Map<Integer, Long> alarmTimes() {
        // A second alarm with the same request code would replace the first in this map, so use
        // scheduled().size() to count alarms.
        Map<Integer, Long> times = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled())
            times.put(shadowOf(alarm.operation).getRequestCode(), alarm.getTriggerAtMs());
        return times;
    }

    /**
     * Gives the next moment at that clock time: today if it has not passed yet, otherwise
     * tomorrow. At 21:00, nextDue(20, 0, 0) is tomorrow at 20:00 and nextDue(22, 0, 0) is today at
     * 22:00. The result must match the time Notify computes, so both use the default time zone.
     */
    private static long nextDue(int hour, int minute, int second) {
        Calendar due = Calendar.getInstance();
        due.set(Calendar.HOUR_OF_DAY, hour);
        due.set(Calendar.MINUTE, minute);
        due.set(Calendar.SECOND, second);
        due.set(Calendar.MILLISECOND, 0);
        if (due.getTimeInMillis() < System.currentTimeMillis())
            due.add(Calendar.DAY_OF_YEAR, 1);
        return due.getTimeInMillis();
    }

    @Test
    public void initStoresEachMessageAndSchedulesItForItsNextTime() {
        // In the day field, day numbers are joined by '-'. In time, endTime and section, the parts
        // are joined by '-' as well, for example 8-30-0 for 08:30:00.
        Notify.Init(activity, "id:1+title:Quà sáng+day:1-2-3+content:Vào nhận quà+time:8-30-0+endTime:22-0-0+section:1-2"
                + ";id:2+title:Boss+day:0-6+content:Boss xuất hiện+time:20-0-0");
        // Runs the work posted to the main looper so the preferences and alarms exist before the
        // checks.
        AppTestCase.idle();

        SharedPreferences first = activity.getSharedPreferences("DailyNotify1", 0);
        assertEquals("Quà sáng", first.getString("title", ""));
        assertEquals("1-2-3", first.getString("day", ""));
        assertEquals("8-30-0", first.getString("time", ""));
        assertEquals("22-0-0", first.getString("endTime", ""));
        assertEquals("1-2", first.getString("section", ""));
        assertEquals("Boss xuất hiện", activity.getSharedPreferences("DailyNotify2", 0).getString("content", ""));
        Map<Integer, Long> expected = new TreeMap<>();
        // The keys are message id 1 and message id 2, each plus 10000.
        expected.put(10001, nextDue(8, 30, 0));
        expected.put(10002, nextDue(20, 0, 0));
        assertEquals(expected, alarmTimes());
        // Any alarm will do here, because every alarm the test expects fires an intent at Notify.
        Intent fired = shadowOf(scheduled().get(0).operation).getSavedIntent();
        assertEquals(Notify.class.getName(), fired.getComponent().getClassName());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled())
            assertEquals("repeats daily", AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Given again without an end time or section, the message loses the old ones.
        Notify.Init(activity, "id:1+title:Quà sáng+day:1-2-3+content:Vào nhận quà+time:8-30-0");
        AppTestCase.idle();
        assertEquals("", first.getString("endTime", ""));
        assertEquals("", first.getString("section", ""));
    }

    @Test
    public void malformedMessageStopsTheParsingAndEarlierOnesStayScheduled() {
        // Message 4 has a title field with no ':' and no value. Parsing stops there, so message 3
        // is stored and scheduled, but message 5 is neither.
        Notify.Init(activity, "id:3+title:A+day:1+content:B+time:9-0-0;id:4+title;id:5+title:C+day:2+content:D+time:10-0-0");
        AppTestCase.idle();

        assertEquals(Collections.singleton(10003), alarmTimes().keySet());
        assertEquals("B", activity.getSharedPreferences("DailyNotify3", 0).getString("content", ""));
        assertEquals("", activity.getSharedPreferences("DailyNotify5", 0).getString("content", ""));
    }

    @Test
    public void clearAndClearAllCancelTheAlarms() {
        Notify.Init(activity, "id:1+title:A+day:1+content:B+time:9-0-0;id:2+title:C+day:2+content:D+time:10-0-0"
                + ";id:3+title:E+day:3+content:F+time:11-0-0");
        AppTestCase.idle();
        assertEquals(3, scheduled().size());

        // The ids to clear are joined by '+'. Only the alarms for messages 1 and 3 are cancelled,
        // so 10002 remains.
        Notify.Clear(activity, "1+3");
        assertEquals(Collections.singleton(10002), alarmTimes().keySet());

        Notify.ClearAll(activity);
        assertTrue(scheduled().isEmpty());
    }

    /**
     * Writes a message as Init would store it, so onReceive can be tested on its own. commit
     * writes before returning, so the receive that follows sees the values.
     */
    private void store(int id, String day, String time, String endTime, String section, String content) {
        activity.getSharedPreferences("DailyNotify" + id, 0).edit()
                .putString("title", "Quà").putString("content", content).putString("day", day)
                .putString("time", time).putString("endTime", endTime).putString("section", section).commit();
    }

    private Notification receive(int id) {
        // Does what the alarm would do: it calls onReceive with the message id as the "id" extra.
        // The shadow gives null when no notification was posted under that id.
        new Notify().onReceive(activity, new Intent(activity, Notify.class).putExtra("id", id));
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void receivedMessageShowsOnlyOnItsDaysInsideItsTimes() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6 with
        // Sunday as 0. On a Wednesday, today is 3 and otherDays becomes "0-1-2-4-5-6".
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String otherDays = "";
        for (int day = 0; day < 7; day++)
            if (day != today)
                otherDays += (otherDays.isEmpty() ? "" : "-") + day;
        String now = String.valueOf(System.currentTimeMillis());

        // The section is a range in epoch milliseconds, from 0 to one hour from now, so the
        // current time falls inside it. The times 0-0-0 to 23-59-59 cover the whole day.
        store(1, today + "", "0-0-0", "23-59-59", "0-" + (Long.parseLong(now) + 3600000L), "Vào nhận quà");
        Notification shown = receive(1);
        assertEquals("Quà", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vào nhận quà", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CheckActivity.class.getName(), opens.getComponent().getClassName());

        store(2, today + "", "0-0-0", "23-59-59", "", "");
        assertNull("empty content", receive(2));
        store(3, otherDays, "0-0-0", "23-59-59", "", "Vào nhận quà");
        assertNull("day not listed", receive(3));
        // An end time of 0-0-0 is midnight, so every later moment of the day falls after it.
        store(4, today + "", "0-0-0", "0-0-0", "", "Vào nhận quà");
        assertNull("after the end time", receive(4));
        // This section ends one second after the epoch, so the current time falls outside it.
        store(5, today + "", "0-0-0", "23-59-59", "0-1000", "Vào nhận quà");
        assertNull("outside the section", receive(5));

        // A message given without a time has no start time.
        Notify.Init(activity, "id:6+title:Quà+day:" + today + "+content:Cả ngày");
        AppTestCase.idle();
        assertEquals("Cả ngày", receive(6).extras.getString(Notification.EXTRA_TEXT));
    }
}
