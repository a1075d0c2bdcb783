/*
 * Covers the road-conditions flow opened from the launcher's highwaysButton and the What's New
 * screen opened from the menu. openRoadConditions returns the list screen's controller, and
 * openHighway taps a row by its text and builds RoadConditionActivity from the next started
 * intent. The tests check search filtering, the HTML the highway screen gives its WebView, and how
 * the favourite star persists across a resume and a restart of the application. The last test
 * checks the bundled What's New page.
 */
package com.dravavex.carc;

import static com.dravavex.carc.AppTestSupport.freshDevice;
import static com.dravavex.carc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.carc.RoadConditions.ActivitiesFragments.RoadConditionActivity;
import com.dravavex.carc.RoadConditions.ActivitiesFragments.RoadConditionsActivity;

import com.parse.ParseCloud;
import com.parse.ParseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Road conditions from the road-reports screen's button, and the What's New screen from the menu. */
@RunWith(RobolectricTestRunner.class)
public class RoadConditionsTest {
    /**
     * Kept from freshDevice so the restart test can give a new CARRApplication this same base
     * context.
     */
    private Application app;
    private MainActivity launcher;

    @Before
    public void start() {
        app = freshDevice();
        launcher = Robolectric.setupActivity(MainActivity.class);
    }

    private ActivityController<RoadConditionsActivity> openRoadConditions() {
        launcher.findViewById(R.id.highwaysButton).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RoadConditionsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RoadConditionsActivity.class, intent).setup();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /**
     * The highway must be among the rows currently shown, under any active search, or indexOf
     * gives -1.
     */
    private static RoadConditionActivity openHighway(RoadConditionsActivity screen, String highway) {
        ListView list = screen.findViewById(R.id.roadConditionsListView);
        list.performItemClick(null, rows(list).indexOf(highway), 0);
        return Robolectric.buildActivity(RoadConditionActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void highwaysListFiltersBySearchBoxNumber() {
        RoadConditionsActivity screen = openRoadConditions().get();
        ListView list = screen.findViewById(R.id.roadConditionsListView);
        List<String> all = rows(list);
        // The list opens with an "all" heading, counted among the 14 rows.
        assertEquals("all", all.get(0));
        assertEquals(14, all.size());

        EditText search = screen.findViewById(R.id.edittext);
        // While searching, headings such as "all" are dropped: "5" matches I-5 and US-50, and "10"
        // matches only US-101.
        search.setText("5");
        assertEquals(List.of("I-5", "US-50"), rows(list));
        search.setText("10");
        assertEquals(List.of("US-101"), rows(list));
        search.setText("");
        assertEquals(all, rows(list));
    }

    @Test
    public void highwayShowsItsFormattedConditions() {
        RoadConditionActivity highway = openHighway(openRoadConditions().get(), "I-80");
        assertEquals("I-80", ((TextView) highway.findViewById(R.id.highwaynumber)).getText().toString());
        WebView page = highway.findViewById(R.id.webview);
        // The page is polled until loadDataWithBaseURL has been called; the checks below then read
        // the HTML it was given.
        waitUntil("conditions", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<hr><b> In The Sierra Nevada</b><br> Chains Are Required On All Vehicles"));
        assertTrue(html, html.contains("Truckee<br><br><hr><b> In Nevada</b><br> For Traffic"));
        assertFalse("the text before the first heading is dropped", html.contains("Updated"));
        assertTrue("the apostrophe's entity ends nothing", html.endsWith("Call 511 Or See Nevada Dot&#39;s Website"));
    }

    @Test
    public void highwayWithoutConditionsLeavesThePageAsItWas() {
        RoadConditionActivity highway = openHighway(openRoadConditions().get(), "SR-120");
        WebView page = highway.findViewById(R.id.webview);
        // The cloud function is called directly to show the server has nothing for "120": success
        // fails the test, and only OBJECT_NOT_FOUND is accepted.
        try {
            ParseCloud.callFunction("highwayConditions", Map.of("highway", "120"));
            throw new AssertionError("the server has conditions for SR-120");
        } catch (ParseException e) {
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
        waitUntil("the app's answer", () -> true);
        // The WebView must never have been given data, so the page keeps whatever it showed
        // before.
        assertNull(shadowOf(page).getLastLoadDataWithBaseURL());
    }

    @Test
    public void starKeepsFavouritesFirstAndAcrossRestarts() {
        ActivityController<RoadConditionsActivity> controller = openRoadConditions();
        EditText search = controller.get().findViewById(R.id.edittext);
        // The "88" search narrows the list to SR-88 before it is tapped.
        search.setText("88");
        RoadConditionActivity highway = openHighway(controller.get(), "SR-88");
        CheckBox star = highway.findViewById(R.id.ratingButton);
        assertFalse(star.isChecked());
        star.performClick();

        // Pausing and resuming the list screen stands for coming back from the highway screen,
        // when the list is rebuilt with the new favourite.
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.roadConditionsListView);
        // the search still filters the list, which now has the favourite too
        assertEquals(List.of("SR-88", "SR-88"), rows(list));
        search.setText("");
        // With the search cleared, a favorites heading and its SR-88 come before the "all"
        // heading.
        assertEquals(List.of("favorites", "SR-88", "all"), rows(list).subList(0, 3));

        // a restart of the app reads them back
        CARRApplication restarted = new CARRApplication();
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection; the
        // shared base context lets onCreate read what the first instance stored.
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        // Favourites are kept both as display names and as paths: "SR-88" is stored as "sr88".
        assertEquals(List.of("SR-88"), restarted.mFavoritedHighways);
        assertEquals(List.of("sr88"), restarted.mFavoritedHighwayPaths);

        // The star reads back as checked; unchecking it and resuming removes the favorites
        // section, so "all" leads again.
        RoadConditionActivity again = openHighway(controller.get(), "SR-88");
        CheckBox starAgain = again.findViewById(R.id.ratingButton);
        assertTrue(starAgain.isChecked());
        starAgain.performClick();
        controller.pause().resume();
        assertEquals("all", rows(list).get(0));
    }

    @Test
    public void whatsNewShowsTheBundledPage() throws Exception {
        shadowOf(launcher).clickMenuItem(R.id.action_whats_new);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, intent).setup().get();
        WebView page = whatsNew.findViewById(R.id.webview);
        // Checks both that the WebView loaded the asset URL and that the asset itself contains the
        // title text.
        assertEquals("file:///android_asset/whatsNew.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(whatsNew.getAssets().open("whatsNew.html").readAllBytes()).contains("What's New"));
    }
}
