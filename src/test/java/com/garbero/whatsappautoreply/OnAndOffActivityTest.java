/*
 * Drives the on/off screen and checks which stored messages become rows, how the saved choice and
 * switch come back from "onoff_status", and how taps move the single check. It also checks what
 * Save, Cancel and Back leave behind. The status is the switch state and the chosen row's index
 * joined by a comma, such as "true,1". Only Save writes it, and a missing key means no row is
 * chosen.
 */
package com.garbero.whatsappautoreply;

import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.garbero.whatsappautoreply.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnAndOffActivityTest {

    @Before
    public void seed() {
        // Each entry is a title and a message joined by ":::"; the middle one has an empty title,
        // so only Away and Busy become rows.
        seedMessages("Away:::I am out", ":::no title", "Busy:::Call me later");
        // Access is given by default so a saved "on" shows as on; the settings test takes it away
        // again.
        listenerAccess(true);
    }

    private static RecyclerView rows(OnAndOffActivity screen) {
        return screen.findViewById(R.id.activity_on_off_recyclerview);
    }

    private static CheckBox checkBox(OnAndOffActivity screen, int row) {
        return rows(screen).getChildAt(row).findViewById(R.id.recyclerView_row_checkBox);
    }

    @Test
    public void listsStoredMessagesSkippingIncompleteOnesAndRestoresSavedChoice() {
        mainPref().edit().putString("onoff_status", "true,1").commit();
        OnAndOffActivity screen = launch(OnAndOffActivity.class).get();

        // Three stored entries give two rows, so index 1 is Busy, the third stored entry.
        assertEquals(2, rows(screen).getChildCount());
        TextView title = rows(screen).getChildAt(1).findViewById(R.id.recyclerView_row_titleTextView);
        TextView detail = rows(screen).getChildAt(1).findViewById(R.id.recyclerView_row_detailTextView);
        assertEquals("Busy", title.getText().toString());
        assertEquals("Call me later", detail.getText().toString());
        assertFalse(checkBox(screen, 0).isChecked());
        assertTrue(checkBox(screen, 1).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.activity_on_off_onOffSwitchButton)).isChecked());
    }

    @Test
    public void clickOnRowOrOnItsCheckboxChecksThatRowAlone() {
        mainPref().edit().putString("onoff_status", "true,1").commit();
        OnAndOffActivity screen = launch(OnAndOffActivity.class).get();

        rows(screen).getChildAt(0).performClick();
        // a double tap: the second click lands before the rows are laid out again
        rows(screen).getChildAt(0).performClick();
        // Runs the main looper's pending work so the checks reflect both clicks; row 0 ends
        // checked, so a second tap on a chosen row keeps it rather than clearing it.
        idle();
        assertTrue(checkBox(screen, 0).isChecked());
        assertFalse(checkBox(screen, 1).isChecked());

        // A tap on the checkbox itself moves the choice as a row tap does, clearing row 0.
        checkBox(screen, 1).performClick();
        idle();
        assertFalse(checkBox(screen, 0).isChecked());
        assertTrue(checkBox(screen, 1).isChecked());
    }

    @Test
    public void switchOnWithoutListenerAccessOpensSettingsAndIsOffAgainOnReturn() {
        listenerAccess(false);
        // The saved state says on, yet without access the switch starts off.
        mainPref().edit().putString("onoff_status", "true,0").commit();
        ActivityController<OnAndOffActivity> controller = launch(OnAndOffActivity.class);
        Switch onOff = controller.get().findViewById(R.id.activity_on_off_onOffSwitchButton);
        assertFalse(onOff.isChecked());

        // Trying to turn it on starts the system's notification listener settings instead.
        onOff.performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Pause and resume stand for coming back from settings with access still not given, so the
        // switch stays off.
        controller.pause().resume();
        assertFalse(onOff.isChecked());
    }

    @Test
    public void saveStoresSwitchAndChoiceAndCloses() {
        OnAndOffActivity on = launch(OnAndOffActivity.class).get();
        ((Switch) on.findViewById(R.id.activity_on_off_onOffSwitchButton)).setChecked(true);
        rows(on).getChildAt(1).performClick();
        on.findViewById(R.id.activity_on_off_saveButton).performClick();
        assertEquals("true,1", mainPref().getString("onoff_status", null));
        assertTrue(on.isFinishing());

        // A fresh launch reads the "true,1" just saved, so row 1 is still chosen, and turning the
        // switch off keeps that index in "false,1".
        OnAndOffActivity off = launch(OnAndOffActivity.class).get();
        ((Switch) off.findViewById(R.id.activity_on_off_onOffSwitchButton)).setChecked(false);
        off.findViewById(R.id.activity_on_off_saveButton).performClick();
        assertEquals("false,1", mainPref().getString("onoff_status", null));
        assertTrue(off.isFinishing());
    }

    @Test
    public void saveWhenOnWithoutChoiceWarnsAndStays() {
        // With no stored status no row is checked, which Save refuses while the switch is on.
        OnAndOffActivity screen = launch(OnAndOffActivity.class).get();
        ((Switch) screen.findViewById(R.id.activity_on_off_onOffSwitchButton)).setChecked(true);
        screen.findViewById(R.id.activity_on_off_saveButton).performClick();

        assertEquals("please select some message", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(mainPref().contains("onoff_status"));
    }

    @Test
    public void cancelClosesWithoutStoring() {
        OnAndOffActivity screen = launch(OnAndOffActivity.class).get();
        rows(screen).getChildAt(0).performClick();
        screen.findViewById(R.id.activity_on_off_cancelButton).performClick();

        assertTrue(screen.isFinishing());
        assertFalse(mainPref().contains("onoff_status"));
    }

    @Test
    public void showsBannerAndBackClosesWithNoInterstitialLoaded() {
        assertBannerShownAndBackCloses(launch(OnAndOffActivity.class).get());
    }
}
