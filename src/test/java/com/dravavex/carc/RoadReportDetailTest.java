package com.dravavex.carc;

import static com.dravavex.carc.AppTestSupport.freshDevice;
import static com.dravavex.carc.AppTestSupport.purchaseSubscription;
import static com.dravavex.carc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavex.carc.RoadClosures.Data.RoadClosureData;
import com.dravavex.carc.Subscription.CARRSubscriptionActivity;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Report links and the CHP incident's Watch item, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoadReportDetailTest {

    @Before
    public void start() {
        freshDevice();
    }

    /**
     * Returns the objectId of the first record of className whose key equals value; getFirst
     * throws ParseException when nothing matches, which fails the calling test.
     */
    private static String objectId(String className, String key, String value) throws ParseException {
        return ParseQuery.getQuery(className).whereEqualTo(key, value).getFirst().getObjectId();
    }

    private static Intent link(String className, String objectId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("carc://roadreport?class=" + className + "&objectId=" + objectId));
    }

    private static RoadReportDetailActivity openLink(String className, String objectId) {
        return openDetail(link(className, objectId)).get();
    }

    /**
     * setup runs create, start, resume and visible; the wait then polls until a fragment is in
     * fragment_container, so callers can read the report's views as soon as this returns.
     */
    private static ActivityController<RoadReportDetailActivity> openDetail(Intent intent) {
        ActivityController<RoadReportDetailActivity> controller = Robolectric.buildActivity(RoadReportDetailActivity.class, intent).setup();
        waitUntil("report", () -> controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return controller;
    }

    @Test
    public void chpIncidentLinkShowsTheIncidentWithLogsAndStatuses() throws ParseException {
        RoadReportDetailActivity detail = openLink("CHPIncident", objectId("CHPIncident", "incidentType", "Trfc Collision-No Inj"));
        String shown = texts(detail);
        // Each string must occur somewhere in the joined text from texts; passing it as the
        // assertion message names the one that is missing.
        for (String text : new String[]{"CHP Incident", "Trfc Collision-No Inj", "I80 E / Madison Ave", "7:42 AM",
                "Additional Details", "2 VEHS BLKG #2 LN", "Officer Status", "Unit At Scene"}) {
            assertTrue(text, shown.contains(text));
        }
    }

    @Test
    public void chainControlLinkShowsTheSign() throws ParseException {
        // Keeps the controller so the same activity can be stopped and restarted below.
        ActivityController<RoadReportDetailActivity> controller = openDetail(link("ChainControl", objectId("ChainControl", "ccsign_id", "50-E-1")));
        RoadReportDetailActivity detail = controller.get();
        assertEquals("R2: Chains required except 4WD with snow tires", ((TextView) detail.findViewById(R.id.chainLevel)).getText().toString());
        assertEquals("EB US-50 at Twin Bridges", ((TextView) detail.findViewById(R.id.details)).getText().toString());

        // back from another app: still one detail
        controller.pause().stop().restart().start().resume();
        waitUntil("restarted", () -> true);
        // One child in the container shows the restart did not add a second detail view.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void closureWhoseEndHasNoPointShowsItsDetails() throws ParseException {
        ParseObject closure = ParseQuery.getQuery("RoadClosure").whereEqualTo("closureID", "C3-1001").getFirst();
        // Edits a copy of endLocation without its location entry, then puts the copy back on the
        // closure.
        Map<String, Object> end = new HashMap<>(closure.<Object>getMap("endLocation"));
        end.remove("location");
        closure.put("endLocation", end);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoadReportDetailActivity.class);
        // The closure goes in as an extra rather than a link, so the edited object, not a new
        // query result, is what the screen is given.
        intent.putExtra("com.dravavex.carr.roadreportdata", new RoadClosureData(closure));
        RoadReportDetailActivity detail = openDetail(intent).get();
        assertEquals("Madison Ave to Greenback Ln", ((TextView) detail.findViewById(R.id.closureOrigin)).getText().toString());
    }

    /**
     * Joins the title with the text of each row under incidentView's first child: a TextView row
     * adds its own text, and a row with a title view adds the title and then its description.
     */
    private static String texts(RoadReportDetailActivity detail) {
        StringBuilder out = new StringBuilder(detail.getTitle()).append('\n');
        android.view.ViewGroup scroll = detail.findViewById(R.id.incidentView);
        android.view.ViewGroup rows = (android.view.ViewGroup) scroll.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView) out.append(((TextView) rows.getChildAt(i)).getText()).append('\n');
            TextView title = rows.getChildAt(i).findViewById(R.id.title);
            TextView description = rows.getChildAt(i).findViewById(R.id.description);
            if (title != null) out.append(title.getText()).append('\n').append(description.getText()).append('\n');
        }
        return out.toString();
    }

    /**
     * Null until Robolectric has recorded the options menu, which is why the tests wait on it
     * before clicking.
     */
    private static MenuItem watchItem(RoadReportDetailActivity detail) {
        return shadowOf(detail).getOptionsMenu().findItem(R.id.action_chp_details_watch);
    }

    @Test
    public void purchaserWatchesAndUnwatchesTheIncident() throws ParseException {
        purchaseSubscription();
        String id = objectId("CHPIncident", "incidentType", "Traffic Hazard");
        RoadReportDetailActivity detail = openLink("CHPIncident", id);
        waitUntil("menu", () -> watchItem(detail) != null);

        shadowOf(detail).clickMenuItem(R.id.action_chp_details_watch);
        List<String> watched = ParseUser.getCurrentUser().getList("subscribedCHPIncidents");
        assertTrue(watched.contains(id));
        // Rebuilds the menu so the item title follows the watched state: Un-Watch while the id is
        // listed, Watch otherwise.
        detail.invalidateOptionsMenu();
        waitUntil("menu", () -> true);
        assertEquals("Un-Watch", watchItem(detail).getTitle().toString());

        shadowOf(detail).clickMenuItem(R.id.action_chp_details_watch);
        assertFalse(ParseUser.getCurrentUser().<String>getList("subscribedCHPIncidents").contains(id));
        detail.invalidateOptionsMenu();
        waitUntil("menu", () -> true);
        assertEquals("Watch", watchItem(detail).getTitle().toString());
        // Neither click started another activity, so the purchaser never reached the subscription
        // screen.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void nonPurchaserIsSentToTheSubscriptionScreen() throws ParseException {
        String id = objectId("CHPIncident", "incidentType", "Hit and Run No Injuries");
        RoadReportDetailActivity detail = openLink("CHPIncident", id);
        waitUntil("menu", () -> watchItem(detail) != null);
        shadowOf(detail).clickMenuItem(R.id.action_chp_details_watch);
        assertEquals(CARRSubscriptionActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        List<String> watched = ParseUser.getCurrentUser().getList("subscribedCHPIncidents");
        // A fresh user may have no list at all, so null also counts as not watching.
        assertTrue(watched == null || !watched.contains(id));
    }
}
