/*
 * Runs the notification listener service against chat notifications posted from another package,
 * and checks the replies it sends through each notification's reply action. Each test sets
 * "onoff_status" and sometimes "time_status", posts through post(), then reads the sent text from
 * the broadcasts Robolectric recorded. The cases cover the chosen message, a repeat post straight
 * after a reply, the switch off or no row chosen, and a notification without a reply action. They
 * also cover a sticky restart and the time window, whose clock is moved with pinLocalTime.
 */
package com.garbero.whatsappautoreply.auto;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static com.garbero.whatsappautoreply.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyNotifiServiceTest {

    private static final String REPLY_KEY = "reply_text";

    private final TimeZone savedZone = TimeZone.getDefault();
    private MyNotifiService service;

    @Before
    public void setUp() {
        seedMessages("Away:::I am out", ":::no title", "Busy:::Call me later");
        // as the host does: the listener registered in the manifest, bound under its permission
        ServiceInfo listener = app().getPackageManager().resolveService(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app().getPackageName()), 0).serviceInfo;
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission);
        assertEquals(MyNotifiService.class.getName(), listener.name);
        service = Robolectric.buildService(MyNotifiService.class).create().get();
    }

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so it is put back after pinLocalTime changes it.
        TimeZone.setDefault(savedZone);
    }

    /** Makes the local clock read hour:minute now, through the default time zone's offset. */
    private static void pinLocalTime(int hour, int minute) {
        // Minutes past midnight in UTC right now, from 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % (24 * 60);
        // Brings the gap between the wanted minute and the UTC minute into -720 to 719: for 20:00
        // wanted at 03:00 UTC, (1200 - 180 + 720) mod 1440 is 300, and minus 720 gives -420.
        long offset = Math.floorMod(hour * 60 + minute - utcMinute + 12 * 60, 24 * 60) - 12 * 60;
        long abs = Math.abs(offset);
        // -420 becomes the zone id "GMT-07:00", whose local time is 20:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", abs / 60, abs % 60)));
    }

    /** Posts a chat notification from another app whose reply action broadcasts the typed text. */
    private void post() {
        // The intent is mutable so the reply text that the action adds as a fill-in reaches the
        // broadcast.
        PendingIntent reply = PendingIntent.getBroadcast(app(), 0, new Intent("com.chat.REPLY"), PendingIntent.FLAG_MUTABLE);
        Notification.Action action = new Notification.Action.Builder(null, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder(REPLY_KEY).build()).build();
        Notification notification = new Notification.Builder(app(), "chat").setContentText("hi").addAction(action).build();
        shadowOf(service).addActiveNotification("com.chat", 1, notification);
        // Hands the service the notification just added, as the system does when one is posted.
        service.onNotificationPosted(service.getActiveNotifications()[0]);
    }

    private static List<String> repliesSent() {
        List<String> replies = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            if (results != null) {
                replies.add(results.getCharSequence(REPLY_KEY).toString());
            }
        }
        return replies;
    }

    @Test
    public void repliesWithChosenRowMessageSkippingIncompleteEntries() {
        mainPref().edit().putString("onoff_status", "true,1").commit();
        post();

        assertEquals(List.of("Call me later"), repliesSent());
        // After replying, the service clears the notification.
        assertEquals(0, service.getActiveNotifications().length);
        long sent = mainPref().getLong("last_sent_time", 0);
        // last_sent_time is kept in seconds and lies within a second of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000L - sent) <= 1);
    }

    @Test
    public void secondNotificationWithinTwoSecondsGetsNoReply() {
        mainPref().edit().putString("onoff_status", "true,0").commit();
        post();
        // The second post follows at once, so only one reply is sent.
        post();

        assertEquals(List.of("I am out"), repliesSent());
    }

    @Test
    public void sendsNothingWhenOffOrWithNoMessageChosen() {
        mainPref().edit().putString("onoff_status", "false,0").commit();
        post();
        mainPref().edit().putString("onoff_status", "true,-1").commit();
        post();

        assertEquals(List.of(), repliesSent());
        // Neither post is answered, so both notifications stay active.
        assertEquals(2, service.getActiveNotifications().length);
    }

    @Test
    public void leavesNotificationWithoutReplyActionInPlace() {
        mainPref().edit().putString("onoff_status", "true,0").commit();
        shadowOf(service).addActiveNotification("com.music", 1, new Notification.Builder(app(), "media").setContentText("playing").build());
        service.onNotificationPosted(service.getActiveNotifications()[0]);

        assertEquals(1, service.getActiveNotifications().length);
    }

    @Test
    public void stickyRestartWithNullIntentStillReplies() {
        // A null intent, as on a sticky restart, is accepted, and later posts still get replies.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        mainPref().edit().putString("onoff_status", "true,0").commit();
        post();

        assertEquals(List.of("I am out"), repliesSent());
    }

    @Test
    public void sendsNothingOutsideTheTimeWindow() {
        mainPref().edit().putString("onoff_status", "true,0").putString("time_status", "true,9,0,17,30").commit();
        pinLocalTime(20, 0);
        post();

        assertEquals(List.of(), repliesSent());
    }

    @Test
    public void sameHourWindowRepliesOnlyBetweenItsMinutes() {
        mainPref().edit().putString("onoff_status", "true,0").putString("time_status", "true,9,10,9,20").commit();
        pinLocalTime(9, 45);
        post();
        // 9:45 falls after the 9:10 to 9:20 window, while 9:15 below falls inside it.
        assertEquals(List.of(), repliesSent());

        pinLocalTime(9, 15);
        post();
        assertEquals(List.of("I am out"), repliesSent());
    }
}
