/*
 * Checks the launcher's first start: once setup is done and the main looper has run its queued
 * work, each road-report button and the map are visible. The newest dialog is the What's New
 * intro, and its OK button stores seen_intro in the chp_incidents_shared preferences.
 */
package com.dravavex.carc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsRoadReportsMapButtonsAndIntroUntilOk() {
        AppTestSupport.freshDevice();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper runs work posted during setup, so the views and the latest dialog
        // are checked after it has run.
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : new int[]{R.id.chpIncidentsButton, R.id.roadClosuresButton, R.id.chainControlButton,
                R.id.highwayCameraButton, R.id.restStopButton, R.id.highwaysButton}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map).getVisibility());

        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's New", shadowOf(intro).getTitle().toString());
        // The preference is read only after the click and another idle, so any work the OK handler
        // posted has run.
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE).getBoolean("seen_intro", false));
    }
}
