/*
 * Shows one CHP incident as a fragment: detail rows built in code, optional log sections, a small
 * embedded map with a marker, and a Watch/Un-Watch menu item. The incident is read from the
 * fragment arguments in onCreate and then used by onCreateView and onMapReady, so the host must
 * set those arguments before the fragment is created. onCreateView stacks cells in a vertical
 * layout, adds a map fragment into that same layout and requests the map; onMapReady then sizes
 * the map and centres it on the incident. The menu code reads and edits the current Parse user's
 * subscribedCHPIncidents list, gated on the purchase state of a SubscriptionHandler made in
 * onStart.
 */
package com.dravavex.carc.CHPIncidents.ActivitiesFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravavex.carc.CHPIncidents.Data.CHPIncidentData;
import com.dravavex.carc.CHPIncidents.Data.CHPIncidentLogData;
import com.dravavex.carc.R;
import com.dravavex.carc.Subscription.CARRSubscriptionActivity;
import com.dravavex.carc.Subscription.SubscriptionHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class CHPIncidentDetailActivity extends Fragment implements OnMapReadyCallback {

    /**
     * Set only from the arguments; it stays null when none are passed.
     */
    private CHPIncidentData incident;
    private SubscriptionHandler subscriptionHandler;
    private SupportMapFragment mapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The key must match the one the host used when putting the parcelable into the
            // arguments.
            this.incident = args.getParcelable("com.dravavex.carr.incident");
        }

        getActivity().setTitle("CHP Incident");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.activity_chpincident_detail, container, false);

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.incidentView);

        LinearLayout lView = new LinearLayout(getContext());
        // A view made in code has no id of its own, and the child fragment transaction below needs
        // one to use this layout as the map's container.
        lView.setId(888);
        lView.setOrientation(LinearLayout.VERTICAL);

        TextView detailsLabel = new TextView(getContext());
        detailsLabel.setBackgroundColor(Color.LTGRAY);
        detailsLabel.setText("Details");
        lView.addView(detailsLabel);

        // Each cell is inflated from incident_detail_cell and holds a title and a description.
        View type = setupCell("Type", incident.incidentType);
        lView.addView(type);

        final View loc = setupCell("Location", incident.incidentLocation);
        loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMap();
            }
        });
        lView.addView(loc);

        View time = setupCell("Reported", incident.logTime);
        lView.addView(time);

        // A log section is added only when its list is non-null and non-empty, so a header never
        // appears without rows under it.
        if (incident.incidentLogs != null && incident.incidentLogs.size() > 0) {
            setupLogs("Additional Details", incident.incidentLogs, lView);
        }

        if (incident.officerStatuses != null && incident.officerStatuses.size() > 0) {
            setupLogs("Officer Status", incident.officerStatuses, lView);
        }

        // The map fragment is added after all the rows, so its view is placed below them in lView.
        mapFragment = SupportMapFragment.newInstance();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(lView.getId(), mapFragment);
        ft.commit();
        // onMapReady is called later, once the map is ready, and finishes the map setup there.
        mapFragment.getMapAsync(this);

        scrollView.addView(lView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new handler is made on each start; its listener does nothing, because this fragment
        // only queries itemPurchased.
        this.subscriptionHandler = new SubscriptionHandler(getActivity(), new SubscriptionHandler.SubscriptionListener() {
            @Override
            public void purchaseReady(boolean successful) {

            }

            @Override
            public void purchaseComplete(boolean success) {

            }

            @Override
            public void purchaseHistoryComplete(boolean success, boolean available) {

            }

        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is cleared first, so it shows only the items of this fragment's menu resource.
        menu.clear();
        inflater.inflate(R.menu.chpincident_detail, menu);

        MenuItem item = menu.findItem(R.id.action_chp_details_watch);

        // Without a purchase the title is always Watch; with one, it shows whether this incident's
        // objectId is in the user's list.
        if (this.subscriptionHandler.itemPurchased()) {
            List<String> activeSubscriptions = ParseUser.getCurrentUser().getList("subscribedCHPIncidents");
            if (activeSubscriptions != null && activeSubscriptions.contains(this.incident.objectId)) {
                item.setTitle("Un-Watch");
            } else {
                item.setTitle("Watch");
            }
        } else {
            item.setTitle("Watch");
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_chp_details_watch) {
            if (this.subscriptionHandler.itemPurchased()) {
                List<String> activeSubscriptions = ParseUser.getCurrentUser().getList("subscribedCHPIncidents");
                if (activeSubscriptions != null && activeSubscriptions.contains(this.incident.objectId)) {
                    // removeAll takes a collection, so the single id is wrapped in a list.
                    List<String> toRemove = new ArrayList<String>();
                    toRemove.add(this.incident.objectId);
                    item.setTitle("Watch");
                    ParseUser.getCurrentUser().removeAll("subscribedCHPIncidents", toRemove);
                } else {
                    if (activeSubscriptions == null) {
                        activeSubscriptions = new ArrayList<String>();
                    }
                    // When there is no stored list yet, a new one is started with just this id.
                    activeSubscriptions.add(this.incident.objectId);
                    item.setTitle("Un-Watch");
                    // The whole local list is passed, and entries already stored are not
                    // duplicated. For example, stored [x] plus new id y gives addAllUnique([x,
                    // y]), which leaves [x, y].
                    ParseUser.getCurrentUser().addAllUnique("subscribedCHPIncidents", activeSubscriptions);
                }

                // Both edits change only the local user object until this background save sends
                // them.
                ParseUser.getCurrentUser().saveInBackground();
            } else {
                Intent myIntent = new Intent(getActivity(), CARRSubscriptionActivity.class);
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException anfe) {
                    System.out.println("Can't start activity" + anfe.getCause());
                }
            }
        }

        super.onOptionsItemSelected(item);
        // Every item is reported as handled, not just the watch item.
        return true;
    }

    private void showMap() {

    }

    private void setupLogs(String title, ArrayList<CHPIncidentLogData> logs, LinearLayout layout) {
        TextView footnoteLabel = new TextView(getContext());
        footnoteLabel.setBackgroundColor(Color.LTGRAY);
        footnoteLabel.setText(title);
        layout.addView(footnoteLabel);

        for (CHPIncidentLogData data : logs) {
            // Each log entry becomes one cell, with its time as the title and its details as the
            // description.
            View detail = setupCell(data.time, data.details);
            layout.addView(detail);
        }
    }

    private View setupCell(String title, String description) {
        final LayoutInflater inflater = getLayoutInflater();
        // The cell is inflated with no parent, so it takes its layout params from the LinearLayout
        // it is later added to.
        View rootView = inflater.inflate(R.layout.incident_detail_cell,null);

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        TextView descriptionView = (TextView) rootView.findViewById(R.id.description);

        titleView.setText(title);
        descriptionView.setText(description);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
        // Layout params take pixels, so the map view is 400 pixels tall.
        params.height = 400;
        mapFragment.getView().setLayoutParams(params);
        // Zoom level 13 is centred on the incident's coordinates, and the marker below is placed
        // at the same point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(incident.lat, incident.lon), 13));
        UiSettings settings = googleMap.getUiSettings();
        // With scroll gestures turned off, dragging over the map does not pan it.
        settings.setScrollGesturesEnabled(false);

        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(incident.lat, incident.lon))
                .title(incident.incidentType));
    }
}
