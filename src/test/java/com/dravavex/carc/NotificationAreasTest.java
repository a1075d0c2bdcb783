/*
 * Exercises the CHP and chain-control notification-area screens opened from the launcher's menu,
 * checking their lists, search filtering and how a row tap depends on a purchase. For a purchaser,
 * a tap toggles a push channel on the current ParseInstallation, and the test confirms this by
 * fetching the installation's channels back from the server. For a non-purchaser, a tap starts
 * CARRSubscriptionActivity instead, and returnTo replays coming back to the screen and waits for
 * its list to be fetched again. Each test starts from freshDevice with a new launcher.
 */
package com.dravavex.carc;

import static com.dravavex.carc.AppTestSupport.freshDevice;
import static com.dravavex.carc.AppTestSupport.purchaseSubscription;
import static com.dravavex.carc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.carc.CHPIncidents.ActivitiesFragments.CHPAreasActivity;
import com.dravavex.carc.CHPIncidents.Data.CHPIncidentArea;
import com.dravavex.carc.CHPIncidents.Data.CHPIncidentAreaGroup;
import com.dravavex.carc.ChainControl.Activities.ChainControlAreasActivity;
import com.dravavex.carc.Subscription.CARRSubscriptionActivity;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** CHP and chain control notification areas, from the road-reports menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAreasTest {
    private MainActivity launcher;

    @Before
    public void start() {
        freshDevice();
        launcher = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Returns a controller already through setup, so callers can later drive the screen's
     * lifecycle themselves.
     */
    private <T extends Activity> ActivityController<T> openFromMenu(int itemId, Class<T> screen) {
        shadowOf(launcher).clickMenuItem(itemId);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Back from the subscription screen, the screen starts again and fetches its list anew. */
    private static void returnTo(ActivityController<?> screen, ListView list) {
        // The last item is compared by identity, so the wait ends once a reload has put a
        // different object there, even with equal text. The list must already hold rows, since an
        // empty adapter makes the index -1.
        Object last = list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        // pause, stop, restart, start and resume is the lifecycle an activity goes through when
        // the user returns to it from another screen.
        screen.pause().stop().restart().start().resume();
        waitUntil("list fetched again", () -> list.getAdapter().getItem(list.getAdapter().getCount() - 1) != last);
    }

    /**
     * Each row is rendered with getView and its text compared; the first match wins, and no match
     * fails the test naming the text.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) return i;
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean checked(ListView list, String text) {
        // The check state is read from a freshly rendered row view, so it reflects the adapter's
        // state rather than a view on screen.
        return ((CheckedTextView) list.getAdapter().getView(rowOf(list, text), null, list)).isChecked();
    }

    /**
     * fetch() blocks and reloads the installation from the server, so this shows what was saved
     * there; a missing channels list counts as empty.
     */
    private static List<String> channelsOnServer() throws ParseException {
        List<String> channels = ParseInstallation.getCurrentInstallation().fetch().getList("channels");
        return channels != null ? channels : new ArrayList<String>();
    }

    /** A purchaser's first tap on the row subscribes to its channel on the server, the second unsubscribes. */
    private static void tapSubscribesThenUnsubscribes(ListView list, String row, String channel) throws ParseException {
        // The check mark is awaited before the server is asked, then the same row is tapped again
        // to undo the subscription.
        list.performItemClick(null, rowOf(list, row), 0);
        waitUntil("subscribed", () -> checked(list, row));
        assertTrue(channelsOnServer().contains(channel));
        list.performItemClick(null, rowOf(list, row), 0);
        waitUntil("unsubscribed", () -> !checked(list, row));
        assertFalse(channelsOnServer().contains(channel));
    }

    @Test
    public void chpAreasShowGroupsAndPurchaserTogglesAreaChannel() throws ParseException {
        purchaseSubscription();
        // A non-null objectId shows the installation holding CHP-Oakland has been saved, so the
        // screen should open with Oakland already checked.
        ParsePush.subscribeInBackground("CHP-Oakland");
        waitUntil("saved channel", () -> ParseInstallation.getCurrentInstallation().getObjectId() != null);

        CHPAreasActivity areas = openFromMenu(R.id.chp_notifications, CHPAreasActivity.class).get();
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CHP Notifications", shadowOf(intro).getTitle().toString());
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("intro seen", () -> areas.getSharedPreferences("chp_areas_shared", Context.MODE_PRIVATE).getBoolean("seen_intro", false));

        ListView list = areas.findViewById(R.id.chpAreasListView);
        // Eight rows in all, group headings and their areas together.
        waitUntil("areas", () -> list.getAdapter().getCount() == 8);
        // each heading is followed by its own areas
        for (int i = 0; i < list.getAdapter().getCount(); ) {
            CHPIncidentAreaGroup group = (CHPIncidentAreaGroup) list.getAdapter().getItem(i);
            assertFalse(list.getAdapter().isEnabled(i));
            for (CHPIncidentArea area : group.areas) assertTrue(list.getAdapter().getItem(++i) == area);
            i++;
        }
        waitUntil("subscribed area checked", () -> checked(list, "Oakland"));
        assertFalse(checked(list, "North Sacramento"));

        tapSubscribesThenUnsubscribes(list, "North Sacramento", "CHP-NorthSacramento");
        // Toggling North Sacramento must leave the channel saved before the screen opened.
        assertTrue(channelsOnServer().contains("CHP-Oakland"));
    }

    @Test
    public void nonPurchaserTapOnAreaOpensSubscriptionScreen() {
        ActivityController<CHPAreasActivity> screen = openFromMenu(R.id.chp_notifications, CHPAreasActivity.class);
        CHPAreasActivity areas = screen.get();
        ListView list = areas.findViewById(R.id.chpAreasListView);
        waitUntil("areas", () -> list.getAdapter().getCount() == 8);
        // Without purchaseSubscription, the tap starts the subscription screen and the row stays
        // unchecked.
        list.performItemClick(null, rowOf(list, "Golden Gate"), 0);
        assertEquals(CARRSubscriptionActivity.class.getName(), shadowOf(areas).getNextStartedActivity().getComponent().getClassName());
        assertFalse(checked(list, "Golden Gate"));
        returnTo(screen, list);
        // After the refetch the list again holds eight rows, not the old ones plus new.
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void chainControlAreasFilterBySearchAndPurchaserSubscribes() throws ParseException {
        purchaseSubscription();
        ChainControlAreasActivity areas = openFromMenu(R.id.chaincontrol_notifications, ChainControlAreasActivity.class).get();
        ListView list = areas.findViewById(R.id.chainControlAreaList);
        waitUntil("highways", () -> list.getAdapter().getCount() == 4);

        EditText search = areas.findViewById(R.id.edittext);
        // Filtering happens at once, with no wait: "8" keeps I-80 and SR-88, "39" keeps US-395,
        // and an empty search restores all four.
        search.setText("8");
        assertEquals(2, list.getAdapter().getCount());
        rowOf(list, "I-80");
        rowOf(list, "SR-88");
        search.setText("39");
        assertEquals(1, list.getAdapter().getCount());
        rowOf(list, "US-395");
        search.setText("");
        assertEquals(4, list.getAdapter().getCount());

        tapSubscribesThenUnsubscribes(list, "I-80", "ChainControl-80");
    }

    @Test
    public void nonPurchaserTapOnHighwayOpensSubscriptionScreen() {
        ActivityController<ChainControlAreasActivity> screen = openFromMenu(R.id.chaincontrol_notifications, ChainControlAreasActivity.class);
        ChainControlAreasActivity areas = screen.get();
        ListView list = areas.findViewById(R.id.chainControlAreaList);
        waitUntil("highways", () -> list.getAdapter().getCount() == 4);
        ((EditText) areas.findViewById(R.id.edittext)).setText("8");
        list.performItemClick(null, rowOf(list, "I-80"), 0);
        assertEquals(CARRSubscriptionActivity.class.getName(), shadowOf(areas).getNextStartedActivity().getComponent().getClassName());
        // back with the search still typed: each match once
        returnTo(screen, list);
        assertEquals(2, list.getAdapter().getCount());
    }
}
