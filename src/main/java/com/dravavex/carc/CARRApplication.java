/*
 * Starts the Parse client when the process starts, using the application id, client key and server
 * URL read from the manifest meta-data, and turns on automatic anonymous users. It then loads the
 * saved favourite highways into two lists that are kept aligned by index. The static context it
 * stores is read by other classes, such as the report data classes that resolve their icon
 * colours, so onCreate must run before them. Adding or removing a favourite changes both lists at
 * the same index and writes both back to the "favorites" preferences as JSON arrays.
 */
package com.dravavex.carc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.parse.Parse;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Connects Parse to the server named in the manifest settings and keeps the favourite highways.
 * mFavoritedHighways and mFavoritedHighwayPaths are parallel lists, kept across restarts.
 */
public class CARRApplication extends Application {
    /**
     * Set in onCreate; it reads as null before then.
     */
    private static Context context;

    public ArrayList<String> mFavoritedHighways = new ArrayList<String>();
    public ArrayList<String> mFavoritedHighwayPaths = new ArrayList<String>();

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        try {
            // The manifest must declare meta-data, and the three com.parse entries below supply
            // every Parse setting.
            Bundle settings = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(settings.getString("com.parse.APPLICATION_ID"))
                    .clientKey(settings.getString("com.parse.CLIENT_KEY"))
                    .server(settings.getString("com.parse.SERVER_URL"))
                    .build());
        } catch (PackageManager.NameNotFoundException e) {
            // The package being looked up is this app's own, so the checked exception is only
            // rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
        // Anonymous users: ParseUser.getCurrentUser() is never null.
        ParseUser.enableAutomaticUser();

        SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        try {
            // A missing key reads as "[]", so the first launch starts with no favourites.
            JSONArray names = new JSONArray(prefs.getString("highwayNames", "[]"));
            JSONArray paths = new JSONArray(prefs.getString("highwayPaths", "[]"));
            // The loop counts names and reads paths at the same index, relying on both arrays
            // having been saved together by saveFavorites.
            for (int i = 0; i < names.length(); i++) {
                mFavoritedHighways.add(names.getString(i));
                mFavoritedHighwayPaths.add(paths.getString(i));
            }
        } catch (JSONException e) {
            // A malformed saved value is only logged; the entries read before it stay loaded.
            e.printStackTrace();
        }
    }

    public void addHighwayToFavorites(String highwayName, String highwayPath) {
        // Duplicates are judged by name only, so a known name with a different path is ignored and
        // nothing is saved.
        if (!mFavoritedHighways.contains(highwayName)) {
            mFavoritedHighways.add(highwayName);
            mFavoritedHighwayPaths.add(highwayPath);
            saveFavorites();
        }
    }

    public void removeHighwayFromFavorites(String highwayName, String highwayPath) {
        // The first index of the name removes the path at that same index too, so the lists stay
        // paired; an unknown name gives -1 and changes nothing.
        int index = mFavoritedHighways.indexOf(highwayName);
        if (index >= 0) {
            mFavoritedHighways.remove(index);
            mFavoritedHighwayPaths.remove(index);
            saveFavorites();
        }
    }

    /**
     * Both arrays go into one edit so they are stored together; apply writes to disk in the
     * background.
     */
    private void saveFavorites() {
        getSharedPreferences("favorites", Context.MODE_PRIVATE).edit()
                .putString("highwayNames", new JSONArray(mFavoritedHighways).toString())
                .putString("highwayPaths", new JSONArray(mFavoritedHighwayPaths).toString())
                .apply();
    }
}
