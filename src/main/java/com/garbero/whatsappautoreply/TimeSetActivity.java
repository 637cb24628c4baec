/*
 * Edits the time window during which auto-replies are sent, storing it in the "time_status"
 * preference as "on,fromHour,fromMinute,toHour,toMinute", e.g. "true,9,0,17,30". onCreate restores
 * the switch and both pickers from that text, and saveListener reads them back and writes the
 * string. With the switch on, a window whose start is later than its end is refused with a toast,
 * so an enabled window saved here never crosses midnight; with it off, the picker times are stored
 * unchecked. Hours and minutes are read and set only from API level M up; below that the pickers
 * are left alone and zeros are stored.
 */
package com.garbero.whatsappautoreply;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class TimeSetActivity extends AppCompatActivity {

    Switch onOffSwitch;
    TimePicker fromTimePicker;
    TimePicker toTimePicker;
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_set);

        Objects.requireNonNull(getSupportActionBar()).hide();

        fromTimePicker = findViewById(R.id.activity_set_time_fromTimePicker);
        toTimePicker = findViewById(R.id.activity_set_time_toTimePicker);
        onOffSwitch = findViewById(R.id.activity_set_timeSwitchButton);

        sharedPref = getSharedPreferences("main_pref", Context.MODE_PRIVATE);
        // An empty default means nothing was saved yet, and the pickers keep their own initial
        // time.
        String timeStatus = sharedPref.getString("time_status", "");
        if(!timeStatus.isEmpty()) {
            // Fields are read by position, so their order must match the string built in
            // saveListener and the one parsed by the notification service.
            String[] parts = timeStatus.split(",");
            boolean isOn = Boolean.parseBoolean(parts[0]);
            int fromHour = Integer.parseInt(parts[1]);
            int fromMinute = Integer.parseInt(parts[2]);
            int toHour = Integer.parseInt(parts[3]);
            int toMinute = Integer.parseInt(parts[4]);

            onOffSwitch.setChecked(isOn);
            // setHour and setMinute exist only from API level M; on older devices the saved time
            // is not shown in the pickers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fromTimePicker.setHour(fromHour);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fromTimePicker.setMinute(fromMinute);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                toTimePicker.setHour(toHour);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                toTimePicker.setMinute(toMinute);
            }
        }

        FacebookAds.setBanner(this);
    }

    // the switch's state is read when saving
    public void switchButtonListener(View view) {
    }

    @Override
    public void onBackPressed() {
        // The back navigation runs first; the ad is shown only if it is loaded and not
        // invalidated.
        super.onBackPressed();
        if(!FacebookAds.getInterstitialAd().isAdInvalidated() && FacebookAds.getInterstitialAd().isAdLoaded()) {
            //showing facebook ad
            FacebookAds.getInterstitialAd().show();
        }
    }

    public void saveListener(View view) {
        // Both branches read the same four values; only the branch with the switch on validates
        // them.
        if(onOffSwitch.isChecked()) {
            int fromHour;
            int fromMinute;
            int toHour;
            int toMinute;

            // Below API level M the picker time cannot be read here, so 0 is used, which stores
            // 0:00 for both ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fromHour = fromTimePicker.getHour();
            } else {
                fromHour = 0;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fromMinute = fromTimePicker.getMinute();
            } else {
                fromMinute = 0;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                toHour = toTimePicker.getHour();
            } else {
                toHour = 0;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                toMinute = toTimePicker.getMinute();
            } else {
                toMinute = 0;
            }

            // Hours decide first and minutes are compared only when the hours are equal: 9:45 to
            // 9:30 is refused, 9:45 to 10:00 is saved, and equal times such as 9:30 to 9:30 also
            // pass.
            if(fromHour > toHour) {
                Toast.makeText(this, "invalid time", Toast.LENGTH_SHORT).show();
            }
            else {
                if(fromHour == toHour) {
                    if(fromMinute > toMinute) {
                        Toast.makeText(this, "invalid time", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        String text = onOffSwitch.isChecked() + "," + fromHour + "," + fromMinute + "," + toHour + "," + toMinute;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("time_status", text);
                        // commit writes synchronously, so the window is stored before finish
                        // closes the screen.
                        editor.commit();
                        finish();
                    }
                }
                else {
                    String text = onOffSwitch.isChecked() + "," + fromHour + "," + fromMinute + "," + toHour + "," + toMinute;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("time_status", text);
                    editor.commit();
                    finish();
                }
            }
        }
        else {
            // Turning the feature off still stores the picker times, so the window reappears the
            // next time the screen opens, even when its start is after its end.
            int fromHour;
            int fromMinute;
            int toHour;
            int toMinute;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fromHour = fromTimePicker.getHour();
            } else {
                fromHour = 0;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fromMinute = fromTimePicker.getMinute();
            } else {
                fromMinute = 0;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                toHour = toTimePicker.getHour();
            } else {
                toHour = 0;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                toMinute = toTimePicker.getMinute();
            } else {
                toMinute = 0;
            }

            // The first field is false here, which the notification service reads as time checking
            // switched off.
            String text = onOffSwitch.isChecked() + "," + fromHour + "," + fromMinute + "," + toHour + "," + toMinute;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("time_status", text);
            editor.commit();
            finish();
        }

    }

    public void cancelListener(View view) {
        finish();
    }
}
