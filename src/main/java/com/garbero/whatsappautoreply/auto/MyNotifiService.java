/*
 * Listens for posted notifications and answers them with the chosen stored message through the
 * notification's quick-reply action. For each notification it rereads the "onoff_status" and
 * "time_status" preferences written by the two settings screens. It replies only when auto-reply
 * is on, a message is chosen, and, if the time window is enabled, the current time falls inside
 * it. A reply also needs at least two seconds since the last one, whose time in epoch seconds is
 * kept in "last_sent_time". A notification that offers a reply action is cancelled just before the
 * reply is sent.
 */
package com.garbero.whatsappautoreply.auto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import com.garbero.whatsappautoreply.model.Action;
import com.garbero.whatsappautoreply.utils.TinyDB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class MyNotifiService extends NotificationListenerService {

    public static final String TAG = "ReplyDebug";

    private String nMessage;
    private String data;
    private BufferedWriter bw;
    private SimpleDateFormat sdf;

    private MyHandler handler = new MyHandler();

    /**
     * Set in onStartCommand and again on each posted notification, before dualCheckerShouldSend
     * reads it.
     */
    SharedPreferences sharedPref;

    /**
     * These are fields, so when "onoff_status" is empty the values from an earlier notification
     * stay in effect.
     */
    int selectedMessage = -1;
    boolean isOn = false;

    // shows the text carried by a message as a toast on the main thread
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message object must be a String; any other type makes this cast throw
            // ClassCastException.
            String text = (String) msg.obj;
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ServiceDebug", "Service is started-----");

        sharedPref = getApplicationContext().getSharedPreferences("main_pref", Context.MODE_PRIVATE);
        // A restart of the sticky service passes a null intent, which carries no data.
        data = intent != null ? intent.getStringExtra("data") : null;

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        Log.i(TAG,"onNotificationRemoved");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i(TAG, "inside onNotificationPosted");

        // The message list is reread for each notification, so edits made on the settings screens
        // apply without restarting the service.
        TinyDB tinyDB = new TinyDB(this.getApplicationContext());
        ArrayList<String> textList = tinyDB.getListString("message_data");

        // The -1 values remain only when no window was saved; timeOn is then false, so they are
        // never passed on.
        int fromHour = -1, fromMinute = -1, toHour = -1, toMinute = -1;

        boolean timeOn = false;

        sharedPref = getApplicationContext().getSharedPreferences("main_pref", Context.MODE_PRIVATE);

        String onOffStatus = sharedPref.getString("onoff_status", "");
        String timeStatus = sharedPref.getString("time_status", "");

        if(!timeStatus.isEmpty()) {
            Log.i(TAG, "time status = " + timeStatus);
            // Same field order as the time screen writes: on flag, then start hour and minute,
            // then end hour and minute.
            String[] parts = timeStatus.split(",");

            timeOn = Boolean.parseBoolean(parts[0]);
            fromHour = Integer.parseInt(parts[1]);
            fromMinute = Integer.parseInt(parts[2]);
            toHour = Integer.parseInt(parts[3]);
            toMinute = Integer.parseInt(parts[4]);
        }

        if(!onOffStatus.isEmpty()) {
            String[] parts = onOffStatus.split(",");
            isOn = Boolean.parseBoolean(parts[0]);
            selectedMessage = Integer.parseInt(parts[1]);
        }

        // A position of -1 blocks replies even with the switch stored as on.
        if(isOn && selectedMessage > -1) {
            Log.i(TAG, "isOn && selectedMessage > -1");
            //this is the case where app is on and a specific message is selected
            if(timeOn) {
                Log.i(TAG, "time is on");
                //checking time
                boolean isBetween = isTimeBetween(fromHour, fromMinute, toHour, toMinute);
                if(isBetween) {
                    Log.i(TAG, "isTimeBetween is true");
                    sendBefittingReply(textList, sbn);
                }
                else {
                    Log.i(TAG, "isTimeBetween is false");
                }
            }
            else {
                Log.i(TAG, "time is off");
                //just reply it
                sendBefittingReply(textList, sbn);
            }
        }

    }

    /**
     * The filtering below removes entries from textList itself, so the caller's list is trimmed in
     * place before the chosen row is read.
     */
    public void sendBefittingReply(ArrayList<String> textList, StatusBarNotification sbn) {
        //check whether it should be replied, using dual safety
        if(dualCheckerShouldSend()) {
            // The stored index is a row position: skip the entries the on/off screen shows no row for.
            for (Iterator<String> it = textList.iterator(); it.hasNext(); ) {
                String[] row = it.next().split(":::");
                if (row.length != 2 || row[0].isEmpty() || row[1].isEmpty()) {
                    it.remove();
                }
            }
            // selectedMessage indexes the filtered list: stored entries [bad, A:::x, B:::y] become
            // [A:::x, B:::y], and position 1 sends "y".
            String rep = textList.get(selectedMessage);
            String[] parts = rep.split(":::");

            // After the filter these checks always pass; the reply text is the part after ":::".
            if (parts.length == 2) {
                if(!parts[0].isEmpty() && !parts[1].isEmpty()) {

                    String reply = parts[1];

                    // A null action means the notification offers no quick reply, so nothing is
                    // sent or recorded.
                    Action action = NotificationUtils.getQuickReplyAction(sbn.getNotification(), getPackageName());

                    if (action != null) {
                        //cancel the notification first; one without a reply action is left in place
                        cancelNotification(sbn.getKey());

                        try {
                            action.sendReply(getApplicationContext(), reply);

                            //saving the epoch time of the time this last operation was done
                            if(sharedPref != null) {
                                //save the time
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Stored in seconds, the same unit dualCheckerShouldSend compares,
                                // and only after a send succeeds.
                                editor.putLong("last_sent_time", System.currentTimeMillis()/1000L );
                                editor.commit();
                            }

                        } catch (PendingIntent.CanceledException e) {
                            // A cancelled PendingIntent leaves last_sent_time unchanged, so the
                            // next notification may try again at once.
                            Log.i(TAG, "CRAP " + e.toString());
                        }
                    }

                }
            }
        }
    }

    // replies only when at least two seconds separate now from the last sent reply
    boolean dualCheckerShouldSend() {

        boolean shouldSend = false;

        // Whole epoch seconds are compared: with last = 100, current 101 gives a gap of 1 and no
        // reply, while 102 gives a reply. A stored time ahead of the clock also needs a two-second
        // gap, and with nothing stored last is 0, so any real clock passes.
        long current = System.currentTimeMillis()/1000L;
        long last = sharedPref.getLong("last_sent_time", 0);

        long diff;

        if(current == last) {
            shouldSend = false;
        }
        else if(current > last) {

            diff = current - last;

            if(diff >= 2) {
                shouldSend = true;
            }

        }
        else if(last > current) {

            diff = last - current;

            if(diff >= 2) {
                shouldSend = true;
            }

        }

        return shouldSend;
    }

    /**
     * The start and end minutes are exclusive. For a 9:00 to 17:30 window, 9:00 gives false, 9:01
     * gives true, and 17:30 gives false. When the start and end hour are the same, both minute
     * checks apply.
     */
    boolean isTimeBetween(int fromHour, int fromMinute, int toHour, int toMinute) {
        // Uses the device's default time zone and the 24-hour HOUR_OF_DAY field, matching the 0 to
        // 23 hours the time pickers store.
        Calendar c = Calendar.getInstance();

        int currentMinute = c.get(Calendar.MINUTE);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        boolean isBetween = false;

        Log.i(TAG, fromHour + ":" + fromMinute + " :: " + toHour + ":" + toMinute + " :: " + currentHour + ":" + currentMinute);

        // Hours outside the range fail at once, so a window whose end hour is before its start
        // hour matches no time. A window within one hour, e.g. 9:10 to 9:40, accepts 9:11 through
        // 9:39.
        if (currentHour >= fromHour && currentHour <= toHour) {
            if(currentHour == fromHour) {
                // When the window ends in a later hour, currentHour < toHour lets the end-minute
                // check be skipped.
                if(currentMinute > fromMinute && (currentHour < toHour || currentMinute < toMinute)) {
                    isBetween = true;
                }
            }
            else if(currentHour == toHour) {
                if(currentMinute < toMinute) {
                    isBetween = true;
                }
            }
            else {
                isBetween = true;
            }

        }

        return isBetween;
    }

    private void writeData(String s) {
        try {
            // The text goes between blank lines, and closing the writer means init must open it
            // again before another write.
            bw.newLine();
            bw.write(s);
            bw.newLine();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // The file is opened in append mode so earlier records stay; on IOException bw is left
            // unassigned.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFile(),true)));
        } catch (IOException e) {
            Log.d("ServiceDebug", "BufferedWriter Initialization error");
        }
        Log.d("ServiceDebug","Initialization Successful");
    }

    private File newFile() {
        // Creates the ANotification folder in external storage if needed, ignoring mkdir's result;
        // the record.txt path inside it is returned without creating the file.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "ANotification");
        file.mkdir();

        String path = Environment.getExternalStorageDirectory() + File.separator
                + "ANotification" + File.separator + "record" + ".txt";

        File currentFile = new File(path);

        return currentFile;
    }

    /**
     * Ignores every message it receives.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

}
