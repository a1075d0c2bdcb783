/*
 * Lists CHP notification areas under their group headers and lets a user with a purchase turn push
 * updates on or off for each area. Each start builds the list view and adapter and creates a
 * SubscriptionHandler. When that handler reports ready, fetchAreas calls the chpAreas cloud
 * function, refills the group and flattened lists, and then calls updateSubscribedChannels. That
 * method reads the installation's channels, marks the subscribed areas and refreshes the adapter.
 * A tap subscribes or unsubscribes through ParsePush and re-syncs, or opens the subscription
 * screen when there is no purchase.
 */
package com.dravavex.carc.CHPIncidents.ActivitiesFragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravavex.carc.CHPIncidents.Adapters.CHPAreasArrayAdapter;
import com.dravavex.carc.CHPIncidents.Data.CHPIncidentArea;
import com.dravavex.carc.CHPIncidents.Data.CHPIncidentAreaGroup;
import com.dravavex.carc.Data.RoadReportData;
import com.dravavex.carc.R;
import com.dravavex.carc.Subscription.CARRSubscriptionActivity;
import com.dravavex.carc.Subscription.SubscriptionHandler;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CHPAreasActivity extends AppCompatActivity {

    /**
     * Groups as built from the cloud result, each holding its own areas; updateSubscribedChannels
     * walks these to set the subscribed flags.
     */
    ArrayList<CHPIncidentAreaGroup> mAreaGroups;
    /**
     * Backing list of the adapter: each group followed directly by its areas, so a list position
     * indexes straight into it. For example, group A with areas a1 and a2 and group B with b1 give
     * [A, a1, a2, B, b1].
     */
    ArrayList<RoadReportData> mAreaGroupsFlattened;
    CHPAreasArrayAdapter mArrayAdapter;
    /**
     * Channel names of the current installation; null until the first updateSubscribedChannels
     * callback, so a purchased tap before then takes the subscribe branch.
     */
    List<String> subscribedChannels;
    private SubscriptionHandler subscriptionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("CHP Notifications");
        setContentView(R.layout.activity_chpincident_areas);

        // Both lists are created once here and later only cleared and refilled, so the adapter
        // built in onStart keeps pointing at the same instances.
        this.mAreaGroups = new ArrayList<CHPIncidentAreaGroup>();
        this.mAreaGroupsFlattened = new ArrayList<RoadReportData>();

    }

    @Override
    protected void onStart() {
        super.onStart();

        ListView lv = (ListView) findViewById(R.id.chpAreasListView);
        // A new adapter and click listener are made on every start, both over the same flattened
        // list.
        mArrayAdapter = new CHPAreasArrayAdapter(this, this.mAreaGroupsFlattened);
        lv.setAdapter(mArrayAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CHPIncidentArea selectedItem = (CHPIncidentArea) mAreaGroupsFlattened.get(position);

                // subscriptionHandler is assigned further down in this same onStart, before any
                // tap can be delivered to this listener.
                if (subscriptionHandler.itemPurchased()) {
                    // The cached channel list decides the direction: if the area's channel is
                    // already in it, unsubscribe, otherwise subscribe.
                    if (subscribedChannels != null && subscribedChannels.contains(selectedItem.channelId)) {
                        ParsePush.unsubscribeInBackground(selectedItem.channelId, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // Runs whether or not e is set; the local flag changes and the
                                // channel list is then re-read from the installation.
                                selectedItem.subscribed = false;
                                updateSubscribedChannels();
                            }
                        });
                    } else {
                        ParsePush.subscribeInBackground(selectedItem.channelId, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                selectedItem.subscribed = true;
                                updateSubscribedChannels();
                            }
                        });
                    }

                } else {
                    // Without a purchase, a tap on any row opens the subscription screen instead
                    // of changing channels.
                    Intent myIntent = new Intent(getBaseContext(), CARRSubscriptionActivity.class);
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException anfe) {
                        System.out.println("Can't start activity" + anfe.getCause());
                    }
                }
            }
        });

        this.subscriptionHandler = new SubscriptionHandler(this, new SubscriptionHandler.SubscriptionListener() {
            @Override
            public void purchaseReady(boolean successful) {
                // The areas are fetched whatever the successful flag says, once the handler
                // reports ready.
                fetchAreas();
            }

            @Override
            public void purchaseComplete(boolean success) {

            }

            @Override
            public void purchaseHistoryComplete(boolean success, boolean available) {

            }
        });

        // The intro dialog appears on every start until its OK button stores the flag.
        SharedPreferences sharedPreferences = getSharedPreferences("chp_areas_shared", Context.MODE_PRIVATE);
        boolean sawIntro = sharedPreferences.getBoolean(getString(R.string.seen_intro), false);
        if (!sawIntro) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("CHP Notifications")
                    .setMessage("Tap all areas you would like to receive CHP updates from.  Updates will be received by push notification.  Tap the area again to disable updates.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences sharedPreferences = getSharedPreferences("chp_areas_shared", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean(getString(R.string.seen_intro), true);
                            // commit writes synchronously, so the next start already sees the flag
                            // as true and skips the dialog.
                            editor.commit();
                        }
                    });

            alertDialog.show();
        }
    }

    private void updateSubscribedChannels() {
        ParseInstallation.getCurrentInstallation().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject install, ParseException e) {
                // The channels are read from the current installation even when the fetch reported
                // an error.
                subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
                if (subscribedChannels != null) {
                    for (CHPIncidentAreaGroup group : mAreaGroups) {
                        for (CHPIncidentArea area : group.areas) {
                            // This only ever sets flags to true; an area missing from the list
                            // keeps whatever value it had.
                            if (subscribedChannels.contains(area.channelId)) {
                                area.subscribed = true;
                            }
                        }
                    }
                    // The view is refreshed only when a channels list exists; a null list leaves
                    // both the flags and the view as they were.
                    mArrayAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void fetchAreas() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The device's installation id is the only parameter sent to the chpAreas cloud function.
        params.put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId());
        ParseCloud.callFunctionInBackground("chpAreas", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> data, ParseException e) {
                // On error the lists and the view keep their previous contents.
                if (e == null) {
                    // Each start fetches again, so the lists are refilled rather than added to.
                    mAreaGroups.clear();
                    mAreaGroupsFlattened.clear();
                    // Each key becomes a group name, and its value is cast to that group's list of
                    // areas; group order follows the HashMap's key iteration, which is not fixed.
                    Set<String> keys = data.keySet();
                    for (String currentKey : keys) {
                        ArrayList<CHPIncidentArea> areas = (ArrayList<CHPIncidentArea>) data.get(currentKey);
                        CHPIncidentAreaGroup group = new CHPIncidentAreaGroup(currentKey, areas);
                        mAreaGroups.add(group);

                        mAreaGroupsFlattened.add(group);
                        mAreaGroupsFlattened.addAll(group.areas);
                    }

                    mArrayAdapter.notifyDataSetChanged();

                    // Runs only after the lists are filled, because its loop walks mAreaGroups.
                    updateSubscribedChannels();
                }
            }
        });
    }
}
