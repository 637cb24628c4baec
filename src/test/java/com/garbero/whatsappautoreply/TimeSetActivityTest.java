/*
 * Checks the time window screen, which keeps its state in "time_status" as the switch and the from
 * and to hours and minutes joined by commas, such as "true,9,0,17,30". The tests restore a saved
 * window and store valid windows on Save. They check that a start later than the end is refused
 * only while the switch is on, and that Cancel leaves the key unset.
 */
package com.garbero.whatsappautoreply;

import android.widget.Switch;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.garbero.whatsappautoreply.AppHarness.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TimeSetActivityTest {

    /** Sets the switch and both pickers, then presses Save. */
    private static TimeSetActivity save(boolean on, int fromHour, int fromMinute, int toHour, int toMinute) {
        // Each call launches a fresh screen, which reads whatever the previous save stored.
        TimeSetActivity screen = launch(TimeSetActivity.class).get();
        Switch onOff = screen.findViewById(R.id.activity_set_timeSwitchButton);
        // A click toggles the switch and runs its listener, so it is clicked only when its state
        // differs from the one wanted.
        if (onOff.isChecked() != on) {
            onOff.performClick();
        }
        TimePicker from = screen.findViewById(R.id.activity_set_time_fromTimePicker);
        TimePicker to = screen.findViewById(R.id.activity_set_time_toTimePicker);
        from.setHour(fromHour);
        from.setMinute(fromMinute);
        to.setHour(toHour);
        to.setMinute(toMinute);
        screen.findViewById(R.id.activity_set_time_saveButton).performClick();
        return screen;
    }

    @Test
    public void restoresSavedWindow() {
        mainPref().edit().putString("time_status", "true,9,0,17,30").commit();
        TimeSetActivity screen = launch(TimeSetActivity.class).get();

        assertTrue(((Switch) screen.findViewById(R.id.activity_set_timeSwitchButton)).isChecked());
        TimePicker from = screen.findViewById(R.id.activity_set_time_fromTimePicker);
        TimePicker to = screen.findViewById(R.id.activity_set_time_toTimePicker);
        assertEquals(9, from.getHour());
        assertEquals(0, from.getMinute());
        assertEquals(17, to.getHour());
        assertEquals(30, to.getMinute());
    }

    @Test
    public void saveWhileOnStoresWindowAndCloses() {
        TimeSetActivity screen = save(true, 8, 15, 12, 45);
        assertEquals("true,8,15,12,45", mainPref().getString("time_status", null));
        assertTrue(screen.isFinishing());

        // The same hour with a later end minute is accepted: 9:10 to 9:20.
        screen = save(true, 9, 10, 9, 20);
        assertEquals("true,9,10,9,20", mainPref().getString("time_status", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void saveWhileOnRejectsStartLaterThanEnd() {
        // 18:00 to 9:00 would span midnight, and the screen refuses it while on.
        TimeSetActivity laterHour = save(true, 18, 0, 9, 0);
        assertEquals("invalid time", ShadowToast.getTextOfLatestToast());
        assertFalse(laterHour.isFinishing());

        // Clears the first toast so the next assertion sees only the toast from the second save.
        ShadowToast.reset();
        TimeSetActivity laterMinute = save(true, 9, 30, 9, 10);
        assertEquals("invalid time", ShadowToast.getTextOfLatestToast());
        assertFalse(laterMinute.isFinishing());
        assertFalse(mainPref().contains("time_status"));
    }

    @Test
    public void saveWhileOffStoresAsIs() {
        // With the switch off the same reversed times are stored without a check.
        TimeSetActivity screen = save(false, 18, 0, 9, 0);
        assertEquals("false,18,0,9,0", mainPref().getString("time_status", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelClosesWithoutStoring() {
        TimeSetActivity screen = launch(TimeSetActivity.class).get();
        screen.findViewById(R.id.activity_set_time_cancelButton).performClick();

        assertTrue(screen.isFinishing());
        assertFalse(mainPref().contains("time_status"));
    }

    @Test
    public void showsBannerAndBackClosesWithNoInterstitialLoaded() {
        assertBannerShownAndBackCloses(launch(TimeSetActivity.class).get());
    }
}
