/*
 * Drives MainActivity's road-reports map and list under Robolectric. Each test gets a freshly
 * set-up activity, with the tab fragment's GoogleMap and the incidentsListView held in fields. A
 * first location fix or the refresh menu item loads reports around the camera target into the
 * list, as five header rows each followed by its reports. The map shows markers only for
 * categories switched on by buttons whose choice is kept in shared preferences. Clicking a row or
 * a marker starts RoadReportDetailActivity, and the tests open that captured intent to read the
 * detail's text and its small map's markers.
 */
package com.dravavex.carc;

import static com.dravavex.carc.AppTestSupport.freshDevice;
import static com.dravavex.carc.AppTestSupport.mapOf;
import static com.dravavex.carc.AppTestSupport.simulateLocation;
import static com.dravavex.carc.AppTestSupport.tabFragment;
import static com.dravavex.carc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravavex.carc.Data.RoadReportData;
import com.dravavex.carc.RoadConditions.Data.RoadConditionHeaderData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The road-reports map of the launcher, against the stand-in server's seed data around Sacramento. */
@RunWith(RobolectricTestRunner.class)
public class RoadReportsMapTest {
    private MainActivity activity;
    private GoogleMap map;
    private ListView list;

    @Before
    public void start() {
        freshDevice();
        activity = Robolectric.setupActivity(MainActivity.class);
        map = mapOf(tabFragment(activity), R.id.map);
        list = activity.findViewById(R.id.incidentsListView);
    }

    /**
     * Builds each row through the adapter's getView with no view to reuse, then reads a TextView
     * row through R.id.separator as a header and any other row through R.id.topLeftText.
     */
    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(row instanceof TextView ? R.id.separator : R.id.topLeftText);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Centres on Sacramento at zoom 9 and presses refresh, then waits for exactly 15 rows: 5
     * headers and 10 reports.
     */
    private void loadSacramento() {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.58, -121.49), 9));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitUntil("road reports", () -> list.getAdapter().getCount() == 15);
    }

    @Test
    public void firstLocationFixCentresMapAndLoadsReports() {
        simulateLocation(38.58, -121.49);
        // More than 5 rows means at least one report has arrived beyond the five headers.
        waitUntil("road reports", () -> list.getAdapter().getCount() > 5);
        assertEquals(new LatLng(38.58, -121.49), map.getCameraPosition().target);
        assertEquals(9, map.getCameraPosition().zoom, 0);
        assertTrue(rowTexts().contains("Traffic Hazard"));
        // a later fix does not move the map again
        simulateLocation(34.05, -118.45);
        waitUntil("idle", () -> true);
        assertEquals(new LatLng(38.58, -121.49), map.getCameraPosition().target);
    }

    @Test
    public void refreshLoadsFiveSectionsAroundMapCentre() {
        loadSacramento();
        List<String> rows = rowTexts();
        // Positions follow header then reports: 0, 4, 8, 11 and 13 are headers, leaving 3
        // incidents, 3 cameras, 2 rest stops, 1 chain control and 1 closure.
        assertEquals("CHP Incidents", rows.get(0));
        assertEquals("Highway Cameras", rows.get(4));
        assertEquals("Rest Stops", rows.get(8));
        assertEquals("Chain Control", rows.get(11));
        assertEquals("Road Closures", rows.get(13));
        for (int header : new int[]{0, 4, 8, 11, 13}) {
            assertTrue(list.getAdapter().getItem(header) instanceof RoadConditionHeaderData);
        }
        assertTrue(rows.containsAll(List.of("Traffic Hazard", "US-50 at Howe Ave", "Dunnigan", "R1", "Paving")));
        // The list is limited by distance from the map centre, so this seeded incident from
        // further away is absent.
        assertFalse("Los Angeles is beyond 60 miles", rows.contains("Trfc Collision-1141 Enrt"));
        // only the CHP incidents are shown on the map at first
        waitUntil("incident markers", () -> map.getMarkers().size() == 3);
    }

    @Test
    public void categoryButtonsShowHideMarkersAndPersist() {
        loadSacramento();
        // Zooms to 16 after the load; the marker counts below take one marker for each of the 3
        // incidents and 3 cameras.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.58, -121.49), 16));
        waitUntil("incident markers", () -> map.getMarkers().size() == 3);

        View cameras = activity.findViewById(R.id.highwayCameraButton);
        // Alpha 0.5 marks a hidden category and 1 a shown one, so cameras start hidden.
        assertEquals(0.5f, cameras.getAlpha(), 0);
        cameras.performClick();
        // Showing cameras adds their 3 markers to the 3 incident markers; hiding incidents then
        // leaves the 3 camera markers.
        waitUntil("camera markers", () -> map.getMarkers().size() == 6);
        assertEquals(1f, cameras.getAlpha(), 0);
        activity.findViewById(R.id.chpIncidentsButton).performClick();
        waitUntil("incidents hidden", () -> map.getMarkers().size() == 3);
        assertEquals(0.5f, activity.findViewById(R.id.chpIncidentsButton).getAlpha(), 0);

        // the choice survives a restart of the screen
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1f, restarted.findViewById(R.id.highwayCameraButton).getAlpha(), 0);
        assertEquals(0.5f, restarted.findViewById(R.id.chpIncidentsButton).getAlpha(), 0);
        // The default of false would fail this check if the flag had not been written to
        // chp_incidents_shared.
        assertTrue(restarted.getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE).getBoolean("showHighwayCameras", false));
    }

    @Test
    public void mapListSwitchIsKeptAcrossRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity shown = controller.get();
        // One press shows the list and makes the map INVISIBLE, not GONE.
        shadowOf(shown).clickMenuItem(R.id.action_map_list);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.incidentsListView).getVisibility());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.map).getVisibility());

        Bundle saved = new Bundle();
        // State is saved before destroy and the rebuilt activity is given that bundle, so the list
        // mode is checked after a rebuild from it.
        controller.saveInstanceState(saved).pause().stop().destroy();
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.incidentsListView).getVisibility());
        assertEquals(View.INVISIBLE, recreated.findViewById(R.id.map).getVisibility());

        shadowOf(recreated).clickMenuItem(R.id.action_map_list);
        assertEquals(View.INVISIBLE, recreated.findViewById(R.id.incidentsListView).getVisibility());
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.map).getVisibility());
    }

    /** Opens the detail screen the way the given intent does and returns the text it shows. */
    private String detailText(Intent intent) {
        // Sets up its own detail activity from the captured intent and waits for its report
        // fragment before reading anything.
        RoadReportDetailActivity detail = Robolectric.buildActivity(RoadReportDetailActivity.class, intent).setup().get();
        waitUntil("detail", () -> detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        StringBuilder texts = new StringBuilder(detail.getTitle()).append('\n');
        collect(detail.findViewById(R.id.fragment_container), texts);
        // and the markers on the detail's small map
        for (Fragment child : detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().getFragments()) {
            ((SupportMapFragment) child).getMapAsync(map -> {
                // Every child fragment is cast to SupportMapFragment, and each of its markers adds
                // a line reading marker: and then its title after the view text.
                for (Marker marker : map.getMarkers()) texts.append("marker:").append(marker.getTitle()).append('\n');
            });
        }
        return texts.toString();
    }

    /**
     * Walks depth first in child order, so text comes out in layout order; buttons count too,
     * since Button extends TextView.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void listRowsAndMarkersOpenTheDetailOfEachReportType() {
        loadSacramento();
        // Each expected string must appear as consecutive lines of the detail text, so line order
        // matters, including the marker lines from the small map.
        String[] expected = {"CHP Incident", "Highway Camera", "Facilities", "Chains or snow tires required\nEB I-80 at Colfax\n3\nmarker:R1",
                "Lane Closure \nDue To Paving\nI-80 East\n4 lanes open\nMadison Ave to Greenback Ln\nExpected to end at 12/18/2026 06:00 AM\nmarker:begin\nmarker:end"};
        // Position of the first report under each of the five headers, in the same order as
        // expected.
        int[] firstRows = {1, 5, 9, 12, 14};
        for (int i = 0; i < firstRows.length; i++) {
            RoadReportData row = (RoadReportData) list.getAdapter().getItem(firstRows[i]);
            // A null view still reaches the list's item click handler; the detail intent it starts
            // is read next.
            list.performItemClick(null, firstRows[i], 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(RoadReportDetailActivity.class.getName(), intent.getComponent().getClassName());
            String shown = detailText(intent);
            assertTrue(row.getClass().getSimpleName() + ": " + shown, shown.contains(expected[i]));
        }

        // a tap on an incident's marker
        waitUntil("incident markers", () -> map.getMarkers().size() == 3);
        // The first incident marker's title must show as the value after the Type label and as a
        // marker on the detail's own map.
        Marker marker = map.getMarkers().get(0);
        map.clickMarker(marker);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String detail = detailText(intent);
        assertTrue(detail, detail.contains("Type\n" + marker.getTitle()));
        assertTrue(detail, detail.contains("marker:" + marker.getTitle()));
    }
}
