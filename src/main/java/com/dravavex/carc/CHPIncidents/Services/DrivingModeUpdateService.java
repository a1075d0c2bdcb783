/*
 * Runs one spoken driving-mode cycle each time the service is started. It reads the fetch radius
 * from the "chp_incidents_shared" preferences and waits for text-to-speech to initialise. While
 * driving mode is on, it announces one-shot state flags, then speaks the CHP incidents that Parse
 * finds near the current location. While it is off, it announces the stop, clears the user's
 * incidents and cancels the alarm. When the utterance tagged "lastUtterance" finishes, the
 * completion listener sets a five-minute alarm and stops the service, so DrivingModeAlarmReceiver
 * starts the next cycle.
 */
package com.dravavex.carc.CHPIncidents.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.LocationCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;

public class DrivingModeUpdateService extends Service implements
        TextToSpeech.OnInitListener{

    @Override
    public void onCreate() {
        // The broadcast intent is built the same way with request code 0 on every creation, so the
        // PendingIntent that a later instance cancels matches the one an earlier instance set.
        super.onCreate();

        // get the AlarmManager instance
        this.alarmManager =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // create a PendingIntent that will perform a broadcast
        Intent alarmIntent = new Intent(
                DrivingModeAlarmReceiver.ACTION_REFRESH_INCIDENTS_ALARM);
        // and create a PendingIntent for it and save it for later
        this.alarmIntent =
                PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        // Initialisation is asynchronous and reports to onInit on this service; until then
        // onStartCommand skips the update.
        mTts = new TextToSpeech(getApplicationContext(), this);
        // Only the utterance id "lastUtterance" ends a cycle, and fetchCHPIncidents attaches it to
        // exactly one utterance per outcome.
        mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                Log.d("","done uttering"+utteranceId);
                if(utteranceId.equals("lastUtterance")){
                    Log.d("","last utternace");
                    SharedPreferences preferences =
                            getApplicationContext().getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE);
                    // The preference is checked again here, so a cycle finishing after driving
                    // mode was turned off sets no new alarm.
                    if(preferences.getBoolean("navigationModeEnabled", false)) {
                        // Uses drivingModeRefreshTime, so the next cycle starts 300000 ms (five
                        // minutes) after the last utterance completes.
                        setAlarmForNextUpdate(DrivingModeUpdateService.this.drivingModeRefreshTime);
                        stopSelf();
                    }
                }
            }
        });
    }

    private void updateNavigationState() {
        // Flushes any speech still queued from an earlier start before queuing this cycle's
        // announcements.
        mTts.stop();
        SharedPreferences preferences =
                getApplicationContext().getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE);


        if (preferences.getBoolean("navigationModeEnabled",false)) {
            // "navigationStarted" and "navigationDistanceChanged" are one-shot flags; removing and
            // committing each after speaking means it is announced only on the first cycle after
            // it was set.
            if (preferences.getBoolean("navigationStarted",false)) {
                mTts.speak("driving mode enabled", TextToSpeech.QUEUE_ADD, null);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("navigationStarted");
                editor.commit();
            }
            if (preferences.getBoolean("navigationDistanceChanged",false)) {
                mTts.speak("checking for CHP incidents within " + this.distanceFetch + " miles", TextToSpeech.QUEUE_ADD, null);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("navigationDistanceChanged");
                editor.commit();
            }

            fetchCHPIncidents();

        } else {
            mTts.speak("driving mode stopped", TextToSpeech.QUEUE_ADD, null);
            // Clears the "incidents" field on the current Parse user and saves it asynchronously.
            ParseUser.getCurrentUser().remove("incidents");
            ParseUser.getCurrentUser().saveInBackground();
            // Without this cancel, a pending alarm would start the service again after driving
            // mode ended.
            alarmManager.cancel(alarmIntent);
            this.stopSelf();
        }
    }

    /**
     * Speaks each CHP incident within distanceFetch miles of the device, or that there are none.
     * The last utterance carries the id "lastUtterance", which re-arms the alarm.
     */
        public void fetchCHPIncidents() {
        // Speech parameters carrying the utterance id that the completion listener in onCreate
        // waits for.
        final HashMap<String, String> lastUtterance = new HashMap<String, String>();
        lastUtterance.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "lastUtterance");
        // The location request times out after 30 * 1000 = 30000 ms; a timeout or failure arrives
        // as a null geoPoint.
        ParseGeoPoint.getCurrentLocationInBackground(30 * 1000, new LocationCallback() {
            @Override
            public void done(ParseGeoPoint geoPoint, ParseException e) {
                if (geoPoint == null) {
                    mTts.speak("your location is not available", TextToSpeech.QUEUE_ADD, lastUtterance);
                    return;
                }
                ParseQuery<ParseObject> query = ParseQuery.getQuery("CHPIncident");
                // The radius is distanceFetch miles, as read in onStartCommand (15 when the
                // preference is absent).
                query.whereWithinMiles("location", geoPoint, distanceFetch);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> incidents, ParseException e) {
                        if (e != null) {
                            mTts.speak("CHP incidents are not available", TextToSpeech.QUEUE_ADD, lastUtterance);
                            return;
                        }
                        if (incidents.isEmpty()) {
                            mTts.speak("no CHP incidents within " + distanceFetch + " miles", TextToSpeech.QUEUE_ADD, lastUtterance);
                            return;
                        }
                        // Every incident is queued in order, and only the last one carries the id.
                        // With three results, only index 2 gets lastUtterance, so the alarm is
                        // re-armed after all three have been spoken.
                        for (int i = 0; i < incidents.size(); i++) {
                            ParseObject incident = incidents.get(i);
                            mTts.speak(incident.getString("incidentType") + " at " + incident.getString("incidentLocation"), TextToSpeech.QUEUE_ADD,
                                    i == incidents.size() - 1 ? lastUtterance : null);
                        }
                    }
                });
            }
        });
        }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences =
                getApplicationContext().getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE);
        // Read on every start, so a changed radius applies from the next cycle; if TTS is not
        // ready yet, onInit runs the update later with this value.
        this.distanceFetch = preferences.getInt("navigationDistanceFetch", 15);

        if(this.mTtsInitialized) {
            updateNavigationState();
        }

        // The system does not recreate the service after killing it, because the alarm restarts it.
        return START_NOT_STICKY;
    }

    /**
     * Sets a one-shot alarm, so every cycle must call this again to keep driving mode running.
     */
    public void setAlarmForNextUpdate(long updateInterval) {

        // alarm triggers this many milliseconds from now
        long triggerAtMillis = SystemClock.elapsedRealtime() + updateInterval;

        // ELAPSED_REALTIME_WAKEUP counts from boot, is unaffected by wall-clock changes, and wakes
        // the device to deliver the broadcast.
        this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerAtMillis,
                this.alarmIntent);
    }

    /**
     * Writes the device model and manufacturer, the OS release and a fixed app version string onto
     * the current Parse user; it saves them only when saveInBackground is true.
     */
    private void setDeviceContextToUserAndSave(boolean saveInBackground) {
        //get device name
        String deviceName = Build.MODEL + " - " + Build.MANUFACTURER;
        //save device name
        ParseUser.getCurrentUser().put("device", deviceName);
        //save system version
        ParseUser.getCurrentUser().put("system_version", Build.VERSION.RELEASE);
        //save app version
        ParseUser.getCurrentUser().put("app_version", "3.8.2");
        if (saveInBackground) {
            //save in background
            ParseUser.getCurrentUser().saveInBackground();
        }
    }

    // Binder given to clients
    private final IBinder binder = new MyBinder();
    // Class used for the client Binder.
    public class MyBinder extends Binder {
        /**
         * Returns the running service instance, so a bound client can call its public methods such
         * as fetchCHPIncidents.
         */
        public DrivingModeUpdateService getService() {
            // Return this instance so clients can call public methods
            return DrivingModeUpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onInit(int status) {
        Log.d("", "TTSService onInit: " + String.valueOf(status));
        if (status == TextToSpeech.SUCCESS) {
            this.mTtsInitialized = true;
            updateNavigationState();
        }else{
            // On failure the flag stays false, so no announcement, fetch or alarm happens in this
            // instance.
            Log.d("", "failed to initialize");
        }

    }

    @Override
    public void onDestroy() {
        Log.d("", "onDestory");
        super.onDestroy();
        // A cycle stops after its last utterance, so its engine is released here. At the end of
        // driving mode the engine is left to finish saying "driving mode stopped".
        if (getApplicationContext().getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE).getBoolean("navigationModeEnabled", false)) {
            mTts.shutdown();
        }
    }

    /**
     * Fetch radius in miles, used both for the query and in the spoken text.
     */
    private int distanceFetch;
    /**
     * 5 * 60 * 1000 = 300000 ms between the end of one cycle and the start of the next.
     */
    private long drivingModeRefreshTime = 5 * 60 * 1000; //5 minutes
    private long initialDrivingModeRefreshTime = 10 * 1000; //10 seconds;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    TextToSpeech mTts;
    /**
     * Set to true only after onInit reports SUCCESS.
     */
    private boolean mTtsInitialized;
    public static String TAG = "DRIVING_MODE_UPDATE_SERVICE";

}
