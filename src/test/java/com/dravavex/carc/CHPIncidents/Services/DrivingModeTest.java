/*
 * Drives driving mode through the launcher's menu on a Robolectric device. A distance is picked
 * from a dialog, the started DrivingModeUpdateService is built and run by hand with its
 * text-to-speech engine marked ready, and a location fix in Sacramento lets it fetch and speak
 * nearby incidents. The tests check the spoken phrases, the saved preferences, the five-minute
 * alarm left for the next cycle, and what the first list item does with driving mode on or off.
 * Each test starts from freshDevice, so Parse and billing state from an earlier test does not
 * carry over.
 */
package com.dravavex.carc.CHPIncidents.Services;

import static com.dravavex.carc.AppTestSupport.freshDevice;
import static com.dravavex.carc.AppTestSupport.simulateLocation;
import static com.dravavex.carc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.dravavex.carc.MainActivity;
import com.dravavex.carc.R;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/** Driving mode from the road-reports menu: the alarm, the service and what it speaks. */
@RunWith(RobolectricTestRunner.class)
public class DrivingModeTest {
    private Application app;
    private MainActivity activity;
    private SharedPreferences prefs;
    private ServiceController<DrivingModeUpdateService> service;

    @Before
    public void start() {
        // freshDevice re-runs the application's onCreate and grants location permission before the
        // activity is built, so the activity starts with Parse ready.
        app = freshDevice();
        activity = Robolectric.setupActivity(MainActivity.class);
        // The file where driving mode keeps its distance, its enabled flag and its tip flag.
        prefs = app.getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE);
    }

    /** Driving menu item, then the distance list's item. */
    private void pickDrivingItem(int which) {
        shadowOf(activity).clickMenuItem(R.id.action_driving);
        AlertDialog distances = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the dialog is the distance list before clicking an item by position.
        assertEquals("Distance (miles)", shadowOf(distances).getTitle().toString());
        shadowOf(distances).clickOnItem(which);
        // The always-true condition makes waitUntil idle the main looper once, so the work posted
        // by the click runs before returning.
        waitUntil("menu choice", () -> true);
    }

    /** The broadcast reached DrivingModeAlarmReceiver, which started the service: run it as the host would. */
    private ShadowTextToSpeech runStartedService() {
        // Robolectric records startService calls instead of running them; this takes the oldest
        // call not yet taken and checks that it targets the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DrivingModeUpdateService.class.getName(), started.getComponent().getClassName());
        // Creates the service, then calls onStartCommand with flags 0 and start id 1, as the
        // system would.
        service = Robolectric.buildService(DrivingModeUpdateService.class, started).create().startCommand(0, 1);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric's engine is told by hand that initialisation succeeded, which lets the
        // service begin speaking.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void drivingModeSpeaksNearbyIncidentsRearmsAndEnds() throws Exception {
        // With driving off, position 2 is the 15-mile choice, as the preference check below
        // confirms.
        pickDrivingItem(2);
        assertEquals(15, prefs.getInt("navigationDistanceFetch", 0));
        assertTrue(prefs.getBoolean("navigationModeEnabled", false));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome To Navigation Mode", shadowOf(tip).getTitle().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tip's positive button sets the seen flag, and the wait lets that write land.
        waitUntil("tip seen", () -> prefs.getBoolean("seen_driving_tip", false));

        ShadowTextToSpeech tts = runStartedService();
        // The fix is given after the service is running, so the service's location request
        // receives it.
        simulateLocation(38.58, -121.49);
        // Five phrases: the two announcements, then three more for the incidents near this fix.
        waitUntil("incidents spoken", () -> tts.getSpokenTextList().size() == 5);
        List<String> spoken = tts.getSpokenTextList();
        assertEquals("driving mode enabled", spoken.get(0));
        assertEquals("checking for CHP incidents within 15 miles", spoken.get(1));
        assertTrue(spoken.contains("Traffic Hazard at I5 S / Florin Rd"));
        assertFalse("Los Angeles is not near", spoken.toString().contains("I405"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitUntil("alarm after the last utterance", () -> alarms.peekNextScheduledAlarm() != null);
        // The trigger is expected five minutes after the current elapsed time, within one second.
        // For example, 10,000 ms now gives 310,000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
        // the cycle stopped itself, and its engine goes with it
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Destroys the service the way the host would after it stops itself; the engine shutdown
        // is checked after this.
        service.destroy();
        assertTrue(tts.isShutdown());

        // the alarm fires: the next cycle makes no announcements again
        alarms.peekNextScheduledAlarm().operation.send();
        waitUntil("alarm broadcast", () -> true);
        ShadowTextToSpeech next = runStartedService();
        simulateLocation(38.58, -121.49);
        // Two fewer phrases than the first cycle, and "driving mode enabled" is not among them.
        waitUntil("incidents spoken", () -> next.getSpokenTextList().size() == 3);
        assertFalse(next.getSpokenTextList().contains("driving mode enabled"));

        // With driving on, position 0 is the End item, so this turns driving mode off and starts
        // one last service run.
        pickDrivingItem(0);
        assertFalse(prefs.getBoolean("navigationModeEnabled", false));
        ShadowTextToSpeech stopping = runStartedService();
        waitUntil("stop", () -> !stopping.getSpokenTextList().isEmpty());
        assertEquals(List.of("driving mode stopped"), stopping.getSpokenTextList());
        // The stopping run leaves no alarm scheduled, so no further cycle follows.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void distanceChangeWhileDrivingIsAnnouncedOnce() {
        // With driving off, position 1 is the 5-mile choice.
        pickDrivingItem(1);
        ShadowTextToSpeech first = runStartedService();
        assertEquals(List.of("driving mode enabled", "checking for CHP incidents within 5 miles"), first.getSpokenTextList());

        // while driving the list shows "End" first; the same position picks the same distance
        pickDrivingItem(3);
        // The new distance is saved before the next service run reads it.
        assertEquals(30, prefs.getInt("navigationDistanceFetch", 0));
        ShadowTextToSpeech changed = runStartedService();
        // Only the distance phrase is spoken; "driving mode enabled" belongs to the first run
        // alone.
        assertEquals(List.of("checking for CHP incidents within 30 miles"), changed.getSpokenTextList());

        // far from every incident: saying so is the last utterance, which re-arms the alarm
        simulateLocation(36.0, -123.0);
        // Two phrases: the distance announcement, then the message that none was found.
        waitUntil("none spoken", () -> changed.getSpokenTextList().size() == 2);
        assertEquals("no CHP incidents within 30 miles", changed.getSpokenTextList().get(1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitUntil("alarm", () -> alarms.peekNextScheduledAlarm() != null);
    }

    @Test
    public void firstItemLogsOutWhenNotDriving() {
        // A current user already exists because the application enables automatic anonymous users.
        ParseUser before = ParseUser.getCurrentUser();
        pickDrivingItem(0);
        // A different current-user object shows that the logout happened and a new anonymous user
        // took its place.
        assertNotSame(before, ParseUser.getCurrentUser());
        // With driving off, picking the first item queues no service start.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
