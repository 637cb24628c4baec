/*
 * Lets the user turn auto-reply on or off and pick which stored reply message is used, saving both
 * to the "onoff_status" preference as text such as "true,3" (switch state, comma, row position).
 * onCreate reads that preference first so that feedArray can mark the saved row before the adapter
 * is built on the shared statuses list. Row taps then move the single check mark and record
 * selectedMessage. Turning the switch on without notification-listener access opens the system
 * settings, and onResume unchecks the switch while access is still missing. The row position
 * stored here is the index the notification service later reads.
 */
package com.garbero.whatsappautoreply;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garbero.whatsappautoreply.adapters.OnOffAdapter;
import com.garbero.whatsappautoreply.model.Status;
import com.garbero.whatsappautoreply.utils.TinyDB;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class OnAndOffActivity extends AppCompatActivity implements OnOffAdapter.ItemClickListener {

    /**
     * Rows shown by the adapter; the adapter keeps this same list, so changes made here appear
     * once notifyDataSetChanged is called.
     */
    ArrayList<Status> statuses = new ArrayList<>();
    OnOffAdapter adapter;
    Switch onOffSwitch;
    SharedPreferences sharedPref;

    /**
     * Row position of the chosen reply, or -1 when none is chosen; saving with the switch on is
     * refused while it is -1.
     */
    int selectedMessage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_and_off);

        Objects.requireNonNull(getSupportActionBar()).hide();

        onOffSwitch = findViewById(R.id.activity_on_off_onOffSwitchButton);

        sharedPref = getSharedPreferences("main_pref", Context.MODE_PRIVATE);
        // The saved value has the form "isOn,position", e.g. "true,2" gives a checked switch with
        // row 2 preselected; the empty default leaves the switch as laid out and the position at
        // -1.
        String onOffStatus = sharedPref.getString("onoff_status", "");
        if(!onOffStatus.isEmpty()) {
            String[] parts = onOffStatus.split(",");
            boolean isOn = Boolean.parseBoolean(parts[0]);
            selectedMessage = Integer.parseInt(parts[1]);

            onOffSwitch.setChecked(isOn);
        }

        // Must run before the adapter is created so the list already holds its rows and the saved
        // check mark.
        feedArray(selectedMessage);

        RecyclerView recyclerView = findViewById(R.id.activity_on_off_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OnOffAdapter(this, statuses);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));


        // Only a click that turns the switch on while access is missing opens the listener
        // settings; the switch stays checked, and onResume unchecks it on return if access was
        // still not granted.
        onOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNotificationAccessGiven()) {
                    if (onOffSwitch.isChecked()) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                    }
                }
            }
        });

        FacebookAds.setBanner(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //check if permission is given
        if(!isNotificationAccessGiven()) {
                onOffSwitch.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The back navigation runs first, so the ad is shown only if it is loaded and not
        // invalidated.
        super.onBackPressed();
        if(!FacebookAds.getInterstitialAd().isAdInvalidated() && FacebookAds.getInterstitialAd().isAdLoaded()) {
            //showing facebook ad
            FacebookAds.getInterstitialAd().show();
        }
    }

    private boolean isNotificationAccessGiven() {

        boolean isNotificationListenerEnabled = false;
        // Access counts as given when any enabled listener package name contains this app's
        // package name.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);

        for (String packageName : packageNames) {
            if (packageName.contains(getPackageName())) {
                isNotificationListenerEnabled = true;
            }
        }

        return isNotificationListenerEnabled;
    }

    /**
     * Builds one row for each stored "title:::message" entry. Entries without exactly two
     * non-empty parts are skipped, and the service skips the same ones before it reads the
     * chosen position.
     */
    public void feedArray(int selectedMessage) {
        TinyDB tinyDB = new TinyDB(this);
        ArrayList<String> textList = tinyDB.getListString("message_data");

        for(int i = 0; i < textList.size(); i++) {
            String[] parts = textList.get(i).split(":::");
            if (parts.length == 2) {
                if(!parts[0].isEmpty() && !parts[1].isEmpty()) {

                    Status status = new Status(parts[0], parts[1], false);
                    statuses.add(status);
                }
            }
        }

        // The saved position counts only the rows kept by the filter above, not every stored
        // entry.
        if(selectedMessage > -1) {
            statuses.get(selectedMessage).isChecked = true;
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // Clearing every row first leaves exactly one row checked after a tap, like a radio group.
        for(int i = 0; i < statuses.size(); i++) {
            statuses.get(i).isChecked = false;
        }

        statuses.get(position).isChecked = true;

        adapter.notifyDataSetChanged();

        // Kept in memory only; nothing is stored until saveListener runs.
        selectedMessage = position;
    }

    public void cancelListener(View view) {
        finish();
    }

    public void saveListener(View view) {

        // With the switch on, saving needs a chosen row; with it off, the current position is
        // stored with false, e.g. "false,-1".
        if(onOffSwitch.isChecked()) {
            if(selectedMessage > -1) {
                String text = onOffSwitch.isChecked() + "," + selectedMessage;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("onoff_status", text);
                // commit writes synchronously, so the value is stored before finish closes the
                // screen.
                editor.commit();
                finish();
            }
            else {
                Toast.makeText(this, "please select some message", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            String text = onOffSwitch.isChecked() + "," + selectedMessage;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("onoff_status", text);
            editor.commit();
            finish();
        }

    }
}
