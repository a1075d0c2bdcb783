/*
 * Drives the launcher's highway-camera, rest-stop and chain-control tabs through their Google Maps
 * views, polling with waitUntil for markers the app loads in the background. openTab clicks a tab
 * and returns the map inside the current tab fragment. openedDetail turns the launcher's next
 * started intent into a running RoadReportDetailActivity. Each test gets a new controller and
 * launcher from start, and the camera test points launcher at the recreated activity.
 */
package com.dravavex.carc;

import static com.dravavex.carc.AppTestSupport.freshDevice;
import static com.dravavex.carc.AppTestSupport.mapOf;
import static com.dravavex.carc.AppTestSupport.tabFragment;
import static com.dravavex.carc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravavex.carc.ChainControl.Activities.ChainControlAreasActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The launcher's highway-camera, rest-stop and chain-control map tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * The controller is kept so a test can recreate the activity, after which launcher must be
     * reassigned to the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity launcher;

    @Before
    public void start() {
        freshDevice();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        launcher = controller.get();
    }

    /**
     * The tab fragment's view has to exist before mapOf can look up R.id.map inside it, so the
     * wait comes first.
     */
    private GoogleMap openTab(int tabId) {
        launcher.findViewById(tabId).performClick();
        waitUntil("tab", () -> tabFragment(launcher).getView() != null);
        return mapOf(tabFragment(launcher), R.id.map);
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    /**
     * Returns the first marker with that title, or fails the test naming the title instead of
     * returning null.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        throw new AssertionError("no marker " + title);
    }

    /**
     * getNextStartedActivity takes the intent off the launcher's queue, so each call sees a newer
     * one. The detail counts as ready once its fragment_container holds a fragment.
     */
    private RoadReportDetailActivity openedDetail() {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RoadReportDetailActivity.class.getName(), intent.getComponent().getClassName());
        RoadReportDetailActivity detail = Robolectric.buildActivity(RoadReportDetailActivity.class, intent).setup().get();
        waitUntil("detail", () -> detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return detail;
    }

    @Test
    public void highwayCamerasShowTipNearestCamerasAndDetail() {
        GoogleMap map = openTab(R.id.tabHighwayCameras);
        // The first visit shows the Update Cameras tip, and its OK is expected to set
        // seen_camera_tip, which is polled rather than read once.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Cameras", shadowOf(tip).getTitle().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("tip seen", () -> launcher.getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE).getBoolean("seen_camera_tip", false));

        waitUntil("cameras", () -> map.getMarkers().size() == 4);
        // nearest the map centre first
        assertEquals("I-80 at Colfax", titles(map).get(0));

        // Centring near 34.07, -118.47 and refreshing must bring the I-405 camera to the front
        // while still showing four, so the refresh queries around the new centre.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.07, -118.47), 10));
        shadowOf(launcher).clickMenuItem(R.id.action_refresh);
        waitUntil("cameras around the new centre", () -> "I-405 at Sunset Blvd".equals(titles(map).get(0)));
        assertEquals(4, map.getMarkers().size());

        // Clicking the info window, not the marker itself, is what starts the detail screen.
        map.clickInfoWindow(marker(map, "US-50 at Howe Ave"));
        RoadReportDetailActivity detail = openedDetail();
        assertEquals("Highway Camera", detail.getTitle().toString());
        assertEquals("US-50 at Howe Ave", ((TextView) detail.findViewById(R.id.cameraTitle)).getText().toString());

        // a rotation keeps the fragment, whose new map gets the cameras again
        Fragment cameras = tabFragment(launcher);
        // recreate() replaces the activity, and the same fragment object must come back attached
        // to the new one.
        launcher = controller.recreate().get();
        assertSame(cameras, tabFragment(launcher));
        // mapOf on the retained fragment reaches the map in its new view, which must be given all
        // four markers again.
        GoogleMap rotated = mapOf(cameras, R.id.map);
        waitUntil("cameras on the new map", () -> rotated.getMarkers().size() == 4);
    }

    @Test
    public void restStopsShowAllStopsAndTheirFacilities() {
        GoogleMap map = openTab(R.id.tabRestStops);
        // The snippet lists facility codes, each followed by a space, including the last.
        waitUntil("rest stops", () -> map.getMarkers().size() == 3);
        assertEquals("RR W PT HC FV PA ", marker(map, "Dunnigan").getSnippet());

        map.clickInfoWindow(marker(map, "Gold Run"));
        RoadReportDetailActivity detail = openedDetail();
        // The scroll view's only child holds one TextView per row: the name, then route and
        // direction, then a row expected in red. Facility rows follow, with a check mark after
        // each facility the stop has.
        ViewGroup rows = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.restStopScrollView)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        assertEquals("Gold Run", texts.get(0));
        assertEquals("I-80 East", texts.get(1));
        assertEquals(Color.RED, ((TextView) rows.getChildAt(2)).getCurrentTextColor());
        assertTrue(texts.contains("Rest Room (RR)   \u2713"));
        assertTrue(texts.contains("Water (W)"));
        assertTrue(texts.contains("Pet Area (PA)   \u2713"));
    }

    @Test
    public void chainControlShowsSignsRefreshesAndOpensAreas() {
        GoogleMap map = openTab(R.id.tabChainControl);
        waitUntil("signs", () -> map.getMarkers().size() == 2);
        assertTrue(titles(map).containsAll(List.of("80E - R1", "50E - R2")));
        assertEquals("EB I-80 at Colfax", marker(map, "80E - R1").getSnippet());
        assertEquals(new LatLng(39.0990, -120.9530), marker(map, "80E - R1").getPosition());

        // One marker object is kept so the wait can tell that refresh replaced the markers: the
        // count is back to two but that object is gone.
        Marker before = map.getMarkers().get(0);
        shadowOf(launcher).clickMenuItem(R.id.action_refresh);
        waitUntil("reloaded", () -> map.getMarkers().size() == 2 && !map.getMarkers().contains(before));

        // Opening the areas screen from the menu must leave the map's markers in place.
        shadowOf(launcher).clickMenuItem(R.id.action_chaincontrol_areas);
        assertEquals(ChainControlAreasActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertFalse(map.getMarkers().isEmpty());
    }
}
