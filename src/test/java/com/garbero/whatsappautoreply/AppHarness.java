package com.garbero.whatsappautoreply;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts screens as the launcher does and seeds what the larger program would have stored. */
public class AppHarness {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences mainPref() {
        return app().getSharedPreferences("main_pref", Context.MODE_PRIVATE);
    }

    /** TinyDB's list format: the items joined with "‚‗‚" in the default preferences. */
    public static void seedMessages(String... entries) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("message_data", String.join("‚‗‚", entries)).commit();
    }

    public static void listenerAccess(boolean given) {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                given ? "com.garbero.whatsappautoreply/com.garbero.whatsappautoreply.auto.MyNotifiService" : "");
    }

    /** Resolves the screen's MAIN/LAUNCHER entry from the manifest and starts it. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        for (ResolveInfo info : app().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(screen.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(screen, main.setClassName(app(), info.activityInfo.name)).setup();
                idle();
                return controller;
            }
        }
        throw new AssertionError(screen.getName() + " has no launcher entry");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ads on a screen: a banner in its slot, and Back closing it with no interstitial shown. */
    public static void assertBannerShownAndBackCloses(Activity screen) {
        ViewGroup banner = screen.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
