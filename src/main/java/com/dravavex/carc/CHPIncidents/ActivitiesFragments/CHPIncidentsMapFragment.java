/*
 * Shows nearby road reports (CHP incidents, highway cameras, rest stops, chain control and road
 * closures) on a clustered Google map and in a sectioned list, and manages a driving mode backed
 * by Parse. onCreate loads the per-type show flags and builds one search filter, onCreateView
 * wires the toggle buttons, and onViewCreated sets up the list, restores the map or list choice,
 * shows the intro dialog and asks for the map. Once onMapReady has stored the map and built the
 * cluster manager, the first location fix calls fetchLocationAndCHPIncidents. That method clears
 * every list and asks the "roadReports" cloud function for reports around the camera center. The
 * reply fills the per-type lists, the list that backs the adapter, and the cluster manager for
 * each type whose flag is on; the toggle buttons later add or remove a whole type list and save
 * the flag in the "chp_incidents_shared" preferences.
 */
package com.dravavex.carc.CHPIncidents.ActivitiesFragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dravavex.carc.CHPIncidents.Data.CHPIncidentData;
import com.dravavex.carc.CHPIncidents.Data.CHPIncidentHeaderData;
import com.dravavex.carc.CHPIncidents.Data.OwnIconRendered;
import com.dravavex.carc.CHPIncidents.Data.RoadReportCluster;
import com.dravavex.carc.CHPIncidents.Data.RoadReportFilter;
import com.dravavex.carc.CHPIncidents.Services.DrivingModeUpdateService;
import com.dravavex.carc.ChainControl.Activities.ChainControlAreasActivity;
import com.dravavex.carc.ChainControl.Data.ChainControlData;
import com.dravavex.carc.Data.RoadReportData;
import com.dravavex.carc.HighwayCameraData;
import com.dravavex.carc.R;
import com.dravavex.carc.RestStopData;
import com.dravavex.carc.RoadClosures.Data.RoadClosureData;
import com.dravavex.carc.RoadConditions.ActivitiesFragments.RoadConditionsActivity;
import com.dravavex.carc.RoadConditions.Adapters.RoadConditionsArrayAdapter;
import com.dravavex.carc.RoadReportDetailActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.parse.FunctionCallback;
import com.parse.LocationCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The map comes from getMapAsync in onViewCreated, so every method that touches mMap or
 * mClusterManager must run after onMapReady. fetchLocationAndCHPIncidents checks for this and
 * returns early until then.
 */
public class CHPIncidentsMapFragment extends Fragment implements OnMapReadyCallback  {

    HashMap<String, ArrayList<CHPIncidentData>> areasMap = new HashMap();
    /**
     * Radius setting that starts at 30 and is then set from the "distanceFetch" preference in
     * onCreate and onViewCreated. drivingModeSelected also sets it and stores the chosen value
     * under "navigationDistanceFetch".
     */
    private int distanceFetch = 30;

    private ListView listView;

    /**
     * The close button removes this fragment only when the field is non-null, and onCreate resets
     * it to null.
     */
    private Fragment visibleFragmentDetail;

    /**
     * Search filters sent to the cloud function on every fetch. Index 0 is the filter built in
     * onCreate, and distanceSelected changes its radius.
     */
    private ArrayList<RoadReportFilter> roadReportFilters = new ArrayList(1);

    private RoadConditionsArrayAdapter adapter;

    private Menu mMenu;
    /**
     * Either "MAP" or "LIST", read from the saved state. On a fresh start it stays null, so
     * onViewCreated keeps the visibility set in the layout.
     */
    private String mapOrList;

    private Button mRoadClosuresButton;
    private Button mIncidentsButton;
    private Button mChainControlButton;
    private Button mHighwayCameraButton;
    private Button mRestStopButton;

    /**
     * Each show flag is saved under a key with the same name as the field. A fetch adds a type's
     * items to the cluster manager only while its flag is true.
     */
    private boolean showIncidents;
    private boolean showRoadClosures;
    private boolean showChainControl;
    private boolean showHighwayCameras;
    private boolean showRestStops;

    /**
     * Becomes true after the first retry for a session error and is never reset. Each fragment
     * instance therefore retries at most once.
     */
    private boolean restoredSession = false;
    private boolean zoomedMap;

    /**
     * Factory with no arguments. All state is set up in onCreate from preferences and the saved
     * state.
     */
    public static CHPIncidentsMapFragment newInstance() {
        return new CHPIncidentsMapFragment();
    }
    public CHPIncidentsMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Only one filter is ever built here. Its radius starts at the default below and changes
        // only through distanceSelected.
        RoadReportFilter firstFilter = new RoadReportFilter();
        // Every preference this fragment reads or writes lives in this one private file, so the
        // toggle, dialog and driving-mode keys all share one namespace.
        SharedPreferences prefs = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE);

        // default search radius of about 60 miles, in meters
        firstFilter.mLandmark.mDistance = 96560.6015625;
        // This filter becomes index 0, the entry that distanceSelected reads back with get(0).
        roadReportFilters.add(firstFilter);

        // These collections are created before any view or map exists. The button listeners and
        // the fetch callback work on them in place and assume they are never null.
        this.incidentsMarkerMap = new HashMap();
        this.roadReportsMarkerMap = new HashMap();
        this.chpIncidentsList = new ArrayList<>();
        this.areasMap = new HashMap<>();
        this.incidentsList = new ArrayList<>();
        this.highwayCamerasList = new ArrayList<>();
        this.restStopsList = new ArrayList<>();
        this.chainControlList = new ArrayList<>();
        this.roadClosuresList = new ArrayList<>();
        this.roadReportList = new ArrayList<>();
        this.allRoadReports = new ArrayList<>();


        // When nothing is saved, only CHP incidents are shown and the other four types start
        // hidden.
        this.showIncidents = prefs.getBoolean("showIncidents", true);
        this.showRoadClosures = prefs.getBoolean("showRoadClosures", false);
        this.showChainControl = prefs.getBoolean("showChainControl", false);
        this.showRestStops = prefs.getBoolean("showRestStops", false);
        this.showHighwayCameras = prefs.getBoolean("showHighwayCameras", false);

        // onViewCreated reads this preference again, so the value assigned on the next line holds
        // only until the view is created.
        this.distanceFetch = prefs.getInt("distanceFetch", 30);

        // the stored value is overridden here
       distanceFetch = 1000;



        // The map or list choice is restored only when the fragment is recreated with a saved
        // state.
        if(savedInstanceState != null)  {
            mapOrList = savedInstanceState.getString("MAP_OR_LIST");
        }

        // Starting true allows the "tap refresh" toast the first time the camera moves away from
        // every marker.
        this.shouldShowReloadMessage = true;

        visibleFragmentDetail = null;


    }

    /**
     * Every report from the last fetch, without header rows, in the order of the response.
     */
    private ArrayList<RoadReportData> allRoadReports;
    private ArrayList<RoadReportData> chpIncidentsList;
    /**
     * Per-type lists that keep every fetched item even while its type is hidden, so a toggle can
     * show or hide them without a new fetch.
     */
    private ArrayList<RoadReportCluster> incidentsList;
    private ArrayList<RoadReportCluster> highwayCamerasList;
    private ArrayList<RoadReportCluster> restStopsList;
    private ArrayList<RoadReportCluster> chainControlList;
    private ArrayList<RoadReportCluster> roadClosuresList;
    /**
     * Backing list of the adapter, with a header row before each type's items. The item click
     * handler indexes it by position, so it must be cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<RoadReportData> roadReportList;

    private DrivingModeUpdateService serviceRef;

    private HashMap<Marker, CHPIncidentData> incidentsMarkerMap;
    private HashMap<Marker, Object> roadReportsMarkerMap;
    /**
     * Set true whenever any marker or cluster is in view and false after the toast is shown. The
     * toast therefore appears once each time the view leaves all markers.
     */
    private boolean shouldShowReloadMessage;
    /**
     * Variant that works on plain Marker objects. It sets each marker's visibility directly
     * instead of going through the cluster manager, dims the button to 0.7 rather than 0.5, and
     * saves the flag under key.
     */
    public void showOrHideMarkers(ArrayList<Marker> markers, View button, boolean shouldShow, String key) {
        button.setAlpha(shouldShow? 1.0f : 0.7f);
        for(Marker marker : markers) marker.setVisible(shouldShow);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, shouldShow);
        editor.apply();



    }
    /**
     * Showing adds the whole type list to the cluster manager and hiding removes each item.
     * cluster() then redraws the map with the change. For example, hiding cameras removes every
     * HighwayCameraData item, reclusters, and saves showHighwayCameras as false. If no fetch has
     * run yet the list is empty, so only the button and the saved flag change.
     */
    private void showOrHideMarkers(ArrayList<RoadReportCluster> markers, boolean shouldShow, String key, View button) {
        button.setAlpha(shouldShow? 1.0f : 0.5f);

        if(shouldShow) {
            mClusterManager.addItems(markers);
        } else {
          for(RoadReportCluster marker : markers) mClusterManager.removeItem(marker);
        }
        mClusterManager.cluster();

        // apply() writes in the background. The new flag is read back in onCreate the next time
        // the fragment is created.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, shouldShow);
        editor.apply();



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chpincidents_map, container, false);
        // Without this call the fragment would never get onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        mIncidentsButton = (Button) view.findViewById(R.id.chpIncidentsButton);
        // Full opacity means the type is shown and half opacity means it is hidden. This matches
        // the alpha that showOrHideMarkers sets later.
        mIncidentsButton.setAlpha( this.showIncidents ? 1.0f : 0.5f);
        mIncidentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the call, so the helper gets the new state and also
                // saves it.
                showIncidents = !showIncidents;
                showOrHideMarkers(incidentsList, showIncidents, "showIncidents", v);

            }
        });
        // This button has no show flag. It is always drawn dimmed and opens the road conditions
        // screen instead of toggling markers.
        Button highwaysButton = (Button) view.findViewById(R.id.highwaysButton);
        highwaysButton.setAlpha( .5f);
        highwaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RoadConditionsActivity.class);
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException ex) {
                    // A failed launch is only printed to standard output, and the user sees no
                    // message.
                    System.out.println("Can't start activity" + ex.getCause());
                }

            }
        });


        // Same toggle pattern as the incidents button, applied to roadClosuresList and the
        // "showRoadClosures" key.
        mRoadClosuresButton = (Button) view.findViewById(R.id.roadClosuresButton);
        mRoadClosuresButton.setAlpha( this.showRoadClosures ? 1.0f : 0.5f);
        mRoadClosuresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoadClosures = !showRoadClosures;
                showOrHideMarkers(roadClosuresList, showRoadClosures, "showRoadClosures", v);

            }
        });



        // Same toggle pattern, applied to highwayCamerasList and the "showHighwayCameras" key.
        mHighwayCameraButton = (Button) view.findViewById(R.id.highwayCameraButton);
        mHighwayCameraButton.setAlpha( this.showHighwayCameras ? 1.0f : 0.5f);
        mHighwayCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHighwayCameras = !showHighwayCameras;
                showOrHideMarkers(highwayCamerasList, showHighwayCameras, "showHighwayCameras", v);

            }
        });

        // Same toggle pattern, applied to restStopsList and the "showRestStops" key.
        mRestStopButton = (Button) view.findViewById(R.id.restStopButton);
        mRestStopButton.setAlpha( this.showRestStops ? 1.0f : 0.5f);
        mRestStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestStops = !showRestStops;
                showOrHideMarkers(restStopsList, showRestStops, "showRestStops", v);

            }
        });


        // Same toggle pattern, applied to chainControlList and the "showChainControl" key.
        mChainControlButton =(Button) view.findViewById(R.id.chainControlButton);
        mChainControlButton.setAlpha( this.showChainControl ? 1.0f : 0.5f);
        mChainControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChainControl = !showChainControl;
                showOrHideMarkers(chainControlList, showChainControl, "showChainControl",v);

            }
        });
        // Removes the detail fragment and then hides its container, so the map area is no longer
        // covered.
        Button closeDetail = (Button) view.findViewById(R.id.close);
        closeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(visibleFragmentDetail != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(visibleFragmentDetail).commit();
                    // getView() is not null here because the listener can only fire while this
                    // fragment's view exists.
                    FrameLayout detailContainer = (FrameLayout) getView().findViewById(R.id.fragment_container);
                    detailContainer.setVisibility(View.GONE);
                }

            }
        });


        return view;
    }

    /**
     * Runs after onCreateView, so the views looked up here already exist. It ends by asking for
     * the map, which leads to onMapReady.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.incidentsListView);


        // The adapter keeps a reference to roadReportList. The fetch callback fills that same list
        // and calls notifyDataSetChanged to update the rows.
        if (listView.getAdapter() == null) {
            adapter = new RoadConditionsArrayAdapter(getActivity(),roadReportList);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions match roadReportList one to one because that list backs the
                    // adapter. Rows that are not a RoadReportCluster do nothing when tapped.
                    RoadReportData data = roadReportList.get(position);
                    if(data instanceof RoadReportCluster) {
                        Intent intent = new Intent(getActivity(), RoadReportDetailActivity.class);
                        // The cluster item click in onMapReady uses the same extra key, and the
                        // detail activity receives the report under this key.
                        intent.putExtra("com.dravavex.carr.roadreportdata", (RoadReportCluster)data);
                        try {
                            startActivity(intent);
                        }catch (ActivityNotFoundException ex) {
                            System.out.println("Can't start activity" + ex.getCause());
                        }
                    }
                }
            });
        }


        // The map fragment is nested in this fragment's layout, so it is found through the child
        // fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);



        // The map container is looked up through the activity's view tree with the same id.
        // onSaveInstanceState and the map/list menu item look it up the same way.
        FrameLayout mapContainer = (FrameLayout) getActivity().findViewById(R.id.map);

        // The list and the map are never shown together; one is set visible and the other
        // invisible. An unknown saved value changes neither.
        if(mapOrList != null && mapContainer != null && listView != null) {
            if (mapOrList.equals("MAP")) {
                listView.setVisibility(View.INVISIBLE );
                mapContainer.setVisibility(View.VISIBLE);
            } else if (mapOrList.equals("LIST")) {
                listView.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.INVISIBLE);
            }
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE);
        // Replaces the value assigned in onCreate with the saved preference, or 30 when nothing is
        // saved.
        distanceFetch = prefs.getInt("distanceFetch", 30);

        // In case they haven't seen the welcome screen yet.
        if( ! prefs.getBoolean(getString(R.string.seen_intro), false)) {
            // The dialog has only an OK button. If it is dismissed any other way the flag stays
            // false, and the dialog appears again the next time the view is created.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("What's New")
                    .setMessage("Welcome to the all new California Road Report! Everything is now consolidated to one tab so you can now see all road reports on one map and tap on the icons to see details. The new map view also includes a quick filter button so you can easily show and hide different road report types. \n\nThe state of this app largely depends on your feedback which can be done by providing us with a nice review in the Google Play Store.  Thanks for your support and drive safely! -- Sam")

                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences prefs = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(getString(R.string.seen_intro), true);
                            // commit() writes before returning, so the flag is already stored when
                            // the dialog closes.
                            editor.commit();
                        }
                    });
            builder.show();
        }

        // This is called last so that the list and the visibility are ready before onMapReady can
        // start a fetch.
        mapFragment.getMapAsync(this);

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // "LIST" is saved only when the list is visible and the map is invisible, and any other
        // state saves "MAP". If the list view is not found, nothing is saved and mapOrList stays
        // null on restore.
        ListView listView = (ListView) getActivity().findViewById(R.id.incidentsListView);
        FrameLayout mapContainer = (FrameLayout)getActivity().findViewById(R.id.map);

        if( listView != null ) {
            if (listView.getVisibility() == View.VISIBLE && mapContainer.getVisibility() == View.INVISIBLE) {
                savedInstanceState.putString("MAP_OR_LIST", "LIST");
            } else {
                savedInstanceState.putString("MAP_OR_LIST", "MAP");
            }
        }

        super.onSaveInstanceState(savedInstanceState);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any result that comes back OK runs the location and
        // driving-mode flow below.
        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if(resultCode == Activity.RESULT_OK) {
            // Waits up to 10 seconds for a location. The user's region is decided from the
            // latitude, or set to NorCal when no point comes back.
            ParseGeoPoint.getCurrentLocationInBackground(10000, new LocationCallback() {
                @Override
                public void done(ParseGeoPoint geoPoint, ParseException e) {
                    // latitudes up to 36 count as SoCal
                    if(geoPoint != null) {
                        if(geoPoint.getLatitude() <= 36) {
                            ParseUser.getCurrentUser().put("CaliMode", "SoCal");
                        } else {
                            ParseUser.getCurrentUser().put("CaliMode", "NorCal");
                        }
                    } else {
                        //no valid geopoint, just assume the user is in NorCal
                        ParseUser.getCurrentUser().put("CaliMode", "NorCal");
                    }
                    // false adds the device fields without saving them. The saveInBackground call
                    // that follows then saves them in the same request as CaliMode.
                    setDeviceContextToUserAndSave(false);
                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Runs after the save finishes whether or not it failed, then opens
                            // the driving-mode distance dialog.
                            drivingModeSelected();
                        }
                    });


                }
            });

        }
    }

    /**
     * Writes the device model and manufacturer, the OS release and the app version onto the
     * current user. They are saved only when saveInBackground is true; otherwise the caller must
     * save the user.
     */
    private void setDeviceContextToUserAndSave(boolean saveInBackground) {
        ParseUser.getCurrentUser().put("device", Build.MODEL + " - " + Build.MANUFACTURER);
        ParseUser.getCurrentUser().put("system_version", Build.VERSION.RELEASE);
        ParseUser.getCurrentUser().put("app_version", "3.8.2");
        if(saveInBackground) ParseUser.getCurrentUser().saveInBackground();
    }

    /**
     * Maps the chosen index to a radius in meters on filter 0, saves it as "map_distance" and
     * fetches again.
     */
    private void distanceSelected() {
        // Trigger a distance change
        String[] items = getResources().getStringArray(R.array.distances_array_map);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Distance (miles)")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        RoadReportFilter filter = roadReportFilters.get(0);

                        // These values are miles times 1609.344. For example, index 0 gives 15 ×
                        // 1609.344 = 24140.16, index 2 gives 60 miles, and index 4 gives 500
                        // miles. Any other index leaves the radius as it was, but it is still
                        // saved and refetched.
                        if (which == 0)
                            filter.mLandmark.mDistance = 24140.16;
                        else if (which == 1)
                            filter.mLandmark.mDistance = 48280.32;
                        else if (which == 2)
                            filter.mLandmark.mDistance = 96560.64;
                        else if (which == 3)
                            filter.mLandmark.mDistance = 193121.28;
                        else if (which == 4)
                            filter.mLandmark.mDistance = 804672.0;

                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE).edit();
                        editor.putFloat("map_distance", (float)filter.mLandmark.mDistance);
                        editor.apply();
                        // The fetch serializes roadReportFilters again, so the new radius is in
                        // the next request.
                        fetchLocationAndCHPIncidents();
                    }
                });

        builder.show();

    }

    /**
     * The menu starts with navigation_distances_array2 while navigation mode is on and array1
     * while it is off. In both cases index 0 is handled as the end-or-leave choice in the click
     * handler.
     */
    private void drivingModeSelected () {
        SharedPreferences prefs = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE);
        boolean navigationModeEnabled = prefs.getBoolean("navigationModeEnabled", false);

        String[] items = null;
        if(navigationModeEnabled) {
            items = getActivity().getResources().getStringArray(R.array.navigation_distances_array2);
        } else {
            items = getActivity().getResources().getStringArray(R.array.navigation_distances_array1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Distance (miles)")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is always looked up in navigation_distances_array1,
                        // whichever array was shown. The two arrays must therefore match by
                        // position from index 1 on, and those entries must parse as integers.
                        String[] items1 = getResources().getStringArray(R.array.navigation_distances_array1);
                        SharedPreferences prefs = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE);
                        boolean navigationModeEnabled = prefs.getBoolean("navigationModeEnabled", false);

                        SharedPreferences.Editor editor = prefs.edit();
                        Map dimensions = new HashMap();

                        // Index 0 with navigation on clears the mode, refreshes the alarm and
                        // marks the user as not driving. With navigation off, index 0 logs the
                        // user out.
                        if(which == 0) {
                            if(navigationModeEnabled) {
                                editor.remove("navigationModeEnabled");
                                // commit() writes before returning, so the preference is already
                                // removed when the refresh broadcast goes out.
                                editor.commit();

                                Intent intent = new Intent("com.dravavex.ACTION_REFRESH_INCIDENTS_ALARM");
                                getActivity().sendBroadcast(intent);

                                ParseUser.getCurrentUser().put("driving_mode", false);
                                ParseUser.getCurrentUser().saveInBackground();

                            } else {
                                ParseUser.logOut();
                            }

                        } else {
                            // Example: if items1[which] is "25", then distanceFetch becomes 25 and
                            // "navigationDistanceFetch" is stored as 25.
                            String strValue = items1[which];
                            dimensions.put("Distance",strValue);
                            Integer distance = Integer.parseInt(strValue);
                            if(distance != null) {
                                ParseUser.getCurrentUser().put("driving_mode", true);
                                ParseUser.getCurrentUser().saveInBackground();
                                // "navigationStarted" is set only when the mode is turned on, not
                                // when the distance is changed while it is already on.
                                // "navigationDistanceChanged" is set in both cases.
                                if (!navigationModeEnabled) editor.putBoolean("navigationStarted", true);
                                editor.putBoolean("navigationDistanceChanged", true);
                                distanceFetch = distance.intValue();
                                editor.putInt("navigationDistanceFetch", distanceFetch);
                                editor.putBoolean("navigationModeEnabled", true);
                                editor.commit();

                                // The broadcast is sent after commit(), so the new distance and
                                // mode flags are already stored.
                                Intent intent = new Intent("com.dravavex.ACTION_REFRESH_INCIDENTS_ALARM");
                                getActivity().sendBroadcast(intent);



                                // The navigation tip is shown each time a distance is picked until
                                // the user taps OK, which records seen_driving_tip.
                                if (!prefs.getBoolean(getString(R.string.seen_driving_tip), false)) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Welcome To Navigation Mode")
                                            .setMessage("While in navigation mode nearby CHP incidents will be spoken to you while you drive and can be turned off by taping 'Driving' and then 'End'.")

                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    SharedPreferences prefs = getActivity().getSharedPreferences("chp_incidents_shared", android.content.Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putBoolean(getString(R.string.seen_driving_tip), true);
                                                    editor.commit();
                                                }
                                            });

                                    builder.show();


                                }

                            }
                        }



                    }
                });

        builder.show();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh and the map/list switch return true and handle the item here. Every other branch
        // falls through to the superclass call at the end.
        Map dimensions = new HashMap();

        int id = item.getItemId();
        if ( id == R.id.action_refresh ) {

            dimensions.put("Menu", "Refresh");
            fetchLocationAndCHPIncidents();
            return true;
        } else if ( id == R.id.action_map_list ) {
            // The map/list switch uses the same visibility test as onSaveInstanceState. A visible
            // list turns into the map, and any other state turns into the list.
            ListView listView = (ListView) getActivity().findViewById(R.id.incidentsListView);
            FrameLayout mapContainer = (FrameLayout) getActivity().findViewById(R.id.map);
            if (listView.getVisibility() == View.VISIBLE && mapContainer.getVisibility() == View.INVISIBLE) {
                dimensions.put("Menu", "Map");
                listView.setVisibility(View.INVISIBLE);
                mapContainer.setVisibility(View.VISIBLE);
                // The title and icon name the view the user can switch to next, not the one now
                // showing.
                item.setTitle("List");
                item.setIcon(R.drawable.ic_action_list);
            } else {
                dimensions.put("Menu", "List");
                listView.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.INVISIBLE);
                item.setTitle("Map");
                item.setIcon(R.drawable.ic_action_map);

            }
            return true;
        } else if(id == R.id.chplist_all || id == R.id.chplist_favorites) {
            // left to the superclass
        } else if ( id == R.id.action_driving) {
            // With no signed-in Parse user a sign-in prompt is shown instead of the distance
            // dialog.
            ParseUser currentUser = ParseUser.getCurrentUser();


            if(currentUser == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Please Sign In")
                        .setMessage("Get up to the minute CHP reports while you drive. Driving mode will allow you to hear reported incidents while you drive and only requires a quick sign up to use.")
                        .setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Map dimensions = new HashMap();
                                dimensions.put("selection", "sign in");
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Map dimensions = new HashMap();
                                dimensions.put("selection", "cancel");
                                dialog.cancel();
                            }
                        })
                ;

                builder.show();

            } else {
                drivingModeSelected();
            }
        } else if ( id == R.id.action_list_areas) {
            // no action for this item
        } else if ( id == R.id.chp_notifications) {
            // Each notification settings screen is opened in its own try, so a missing activity
            // only prints to standard output.
            Intent intent = new Intent(getActivity(), CHPAreasActivity.class);
            try {
                startActivity(intent);
            }catch (ActivityNotFoundException ex) {
                System.out.println("Can't start activity" + ex.getCause());
            }
        } else if ( id == R.id.chaincontrol_notifications) {
            Intent intent = new Intent(getActivity(), ChainControlAreasActivity.class);
            try {
                startActivity(intent);
            }catch (ActivityNotFoundException ex) {
                System.out.println("Can't start activity" + ex.getCause());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards the uri only while a listener is set. onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Uses moveCamera, so the move happens at once with no animation. mMap must already be set by
     * onMapReady.
     */
    public void zoomToLocation(LatLng location, int zoomLevel) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
    }

    /**
     * Set only by zoomToCurrentLocation once a location comes back.
     */
    private LatLng currentLocation;
    /**
     * Makes sure only the first my-location fix moves the camera and starts a fetch.
     */
    private boolean gotInitialLocation;
    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored first because the cluster manager, the listeners and
        // fetchLocationAndCHPIncidents all depend on mMap.
        mMap = map;


        // This listener gets fixes only after setMyLocationEnabled(true), which happens below or
        // in onRequestPermissionsResult.
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if( ! gotInitialLocation) {
                    gotInitialLocation = true;

                    LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                    // moveCamera takes effect at once, so the fetch right after it reads the
                    // device location as the camera target and searches around it.
                    zoomToLocation(loc, 9);
                    fetchLocationAndCHPIncidents();

                }
            }
        });

        // The cluster manager is built only once. A later onMapReady reuses it instead of making
        // another one.
        if (mClusterManager == null) {
            mClusterManager = new ClusterManager<>(getContext(), mMap);
            mClusterManager.setRenderer(new OwnIconRendered(getActivity().getApplicationContext(), mMap, mClusterManager));

            // Marker taps go to the cluster manager. The camera listener set here is replaced
            // further down by one that forwards to the cluster manager.
            mMap.setOnCameraChangeListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<RoadReportCluster>() {
                @Override
                public boolean onClusterItemClick(RoadReportCluster item) {

                    if(item instanceof RoadReportCluster) {
                        Intent intent = new Intent(getActivity(), RoadReportDetailActivity.class);
                        intent.putExtra("com.dravavex.carr.roadreportdata", item);
                        try {
                            startActivity(intent);
                        }catch (ActivityNotFoundException ex) {
                            System.out.println("Can't start activity" + ex.getCause());
                        }
                    }
                    // Returning true uses up the tap, so the map's default marker behavior does
                    // not also run.
                    return true;
                }

            });
        }




        // With permission already granted, the my-location layer is turned on now. Otherwise a
        // request is made only when no explanation is needed. Both request calls use
        // MY_LOCATION_REQUEST_CODE, and nothing is requested when an explanation should be shown.
        if ( ContextCompat.checkSelfPermission( getContext(), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {
            mMap.setMyLocationEnabled(true);
        } else if ( ! shouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION ) ) {
            requestPermissions( new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    MY_LOCATION_REQUEST_CODE );
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_LOCATION_REQUEST_CODE);
        }

        // This listener replaces the one set above. It passes each camera change to the cluster
        // manager first, so reclustering on zoom still works.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                mClusterManager.onCameraChange(cameraPosition);

                // nothing to suggest while any marker is still in view
                LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                for(Marker marker : mClusterManager.getMarkerCollection().getMarkers()) {
                    if(latLngBounds.contains(marker.getPosition())) {
                        shouldShowReloadMessage = true;
                        return;
                    }
                }
                for(Marker marker : mClusterManager.getClusterMarkerCollection().getMarkers()) {
                    if(latLngBounds.contains(marker.getPosition())) {
                        shouldShowReloadMessage = true;
                        return;
                    }
                }
                // The toast needs the flag to be true and both marker collections to be non-empty.
                // For example, panning away from all markers shows the toast once, and panning
                // back sets the flag true again.
                if(shouldShowReloadMessage &&
                        mClusterManager.getMarkerCollection().getMarkers().size() > 0 &&
                        mClusterManager.getClusterMarkerCollection().getMarkers().size() > 0){
                    Toast.makeText(getActivity(),"Tap the refresh button to see more road reports." , Toast.LENGTH_LONG).show();
                    shouldShowReloadMessage = false;
                }

            }
        });

    }

    /**
     * Does nothing until the map is ready. It asks Parse for a fine, low-power fix within 20
     * seconds.
     */
    public void zoomToCurrentLocation() {
        if (mMap != null) {

            Criteria criteria = new Criteria();

            criteria.setAccuracy( Criteria.ACCURACY_FINE );
            criteria.setAltitudeRequired( false );
            criteria.setBearingRequired( false );
            criteria.setCostAllowed( true );
            criteria.setPowerRequirement( Criteria.POWER_LOW );

            ParseGeoPoint.getCurrentLocationInBackground(20 * 1000, criteria, new LocationCallback() {
                @Override
                public void done(ParseGeoPoint geoPoint, ParseException e) {


                    if(geoPoint != null) {
                        LatLng loc = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());

                        // Uses the same zoom level of 9 as the first-fix handler in onMapReady.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 9));
                        currentLocation = loc;

                    } else  {
                        // When no point comes back, the camera stays where it is and
                        // currentLocation is left unchanged.
                        System.out.print("didn't get locaiton");

                    }


                }
            });


        }

    }
    /**
     * Both permission request calls in onMapReady use this code, and it is the only code
     * onRequestPermissionsResult handles.
     */
    private static final int MY_LOCATION_REQUEST_CODE = 20;
    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_LOCATION_REQUEST_CODE: {
                // If request is cancelled , the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( getContext(), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {

                    mMap.setMyLocationEnabled(true);
                    // Turning on the layer starts the my-location listener. This call also moves
                    // the camera to a fresh Parse fix.
                    zoomToCurrentLocation();

                }
                break;
            }
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    /**
     * Stays null until onMapReady. The fetch and showOrHideMarkers rely on it being set.
     */
    public ClusterManager<RoadReportCluster> mClusterManager;
    private GoogleMap mMap;
    private OnFragmentInteractionListener mListener;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.chp_incident_map, menu);
        // The inflated menu is kept in mMenu.
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }





    /**
     * Does nothing until both the map and the cluster manager exist. It clears the cluster items,
     * the map overlays and every list in place before fetching, so one refresh never merges with
     * the last.
     */
    public void fetchLocationAndCHPIncidents() {

        if(mClusterManager == null || mMap == null) return;
        mClusterManager.clearItems();
        mMap.clear();
        roadReportsMarkerMap.clear();
        incidentsList.clear();
        chainControlList.clear();
        highwayCamerasList.clear();
        restStopsList.clear();
        roadClosuresList.clear();

        roadReportList.clear();
        allRoadReports.clear();

        // The search center is the camera target, not the device location. Panning and then
        // refreshing searches around the new view.
        LatLng target = mMap.getCameraPosition().target;

        if(target != null) {
            ParseGeoPoint geoPoint = new ParseGeoPoint(target.latitude, target.longitude);
            fetchRoadReportsWithLocation(geoPoint);
        } else {
            // fall back to a fixed default point
            fetchRoadReportsWithLocation(new ParseGeoPoint(37.751158, -122.438171));
        }

    }

    /**
     * Gives every filter that uses the current location this point, turns each filter into a map,
     * and calls the "roadReports" cloud function in the background. The reply is keyed by report
     * type.
     */
    public void fetchRoadReportsWithLocation(ParseGeoPoint geoPoint) {

        Map<String, Object> parameters = new HashMap<String, Object>();
        ArrayList arrayOfFilters = new ArrayList();

        for(RoadReportFilter filter : roadReportFilters) {
            if(filter.mUsesCurrentLocation)
                filter.mLandmark.mCoordinate = geoPoint;
            arrayOfFilters.add(filter.toMap());
        }
        parameters.put("filters", arrayOfFilters);
        // The callback runs later on the callback thread. Any refresh that starts before it
        // finishes will have cleared the same lists this callback fills.
        ParseCloud.callFunctionInBackground("roadReports", parameters, new FunctionCallback<Map<String, ArrayList<ParseObject>>>() {
            @Override
            public void done(Map<String, ArrayList<ParseObject>> allRequests, ParseException e) {
                Map<String, String> dimensions = new HashMap<>();


                if (e == null) {

                    dimensions.put("success", Boolean.TRUE.toString());

                    //retrieve and process the list of incidents
                    ArrayList<ParseObject> chpIncidentObjects = allRequests.get("chpIncidents");
                    // The count logged is the number of CHP incidents only.
                    dimensions.put("count", Integer.valueOf(chpIncidentObjects.size()).toString());
                    // Each type adds a header row to roadReportList before its items, so the list
                    // shows five sections in a fixed order.
                    roadReportList.add(new CHPIncidentHeaderData("CHP Incidents"));
                    for(ParseObject object : chpIncidentObjects) {
                        CHPIncidentData chp = new CHPIncidentData(object);
                        // Distance is measured in meters from the current camera target to the
                        // report.
                        chp.distance = distanceToRoadReport(chp);
                        incidentsList.add(chp);
                        roadReportList.add(chp);
                        allRoadReports.add(chp);
                        // Every item goes into its type list, but it reaches the map only while
                        // its flag is on. A toggle can later add the stored items without a new
                        // fetch.
                        if(showIncidents)
                            mClusterManager.addItem(chp);
                    }


                    // highway cameras
                    ArrayList<ParseObject> highwayCameraObjects = allRequests.get("highwayCameras");

                    roadReportList.add(new CHPIncidentHeaderData("Highway Cameras"));
                    for(ParseObject object : highwayCameraObjects) {
                        HighwayCameraData camera = new HighwayCameraData(object);

                                camera.distance = distanceToRoadReport(camera);
                        highwayCamerasList.add(camera);
                        roadReportList.add(camera);
                        allRoadReports.add(camera);
                        if(showHighwayCameras)
                            mClusterManager.addItem(camera);
                    }


                    // rest stops
                    ArrayList<ParseObject> restStopObjects = allRequests.get("restStops");

                    roadReportList.add(new CHPIncidentHeaderData("Rest Stops"));
                    for(ParseObject object : restStopObjects) {
                        RestStopData restStop = new RestStopData(object);
                                restStop.distance = distanceToRoadReport(restStop);
                        restStopsList.add(restStop);
                        roadReportList.add(restStop);
                        allRoadReports.add(restStop);
                        if(showRestStops)
                            mClusterManager.addItem(restStop);
                    }


                    // chain control
                    ArrayList<ParseObject> chainControlObjects = allRequests.get("chainControl");

                    roadReportList.add(new CHPIncidentHeaderData("Chain Control"));
                    for(ParseObject object : chainControlObjects) {
                        ChainControlData chainControl = new ChainControlData(object);
                                chainControl.distance = distanceToRoadReport(chainControl);
                        chainControlList.add(chainControl);
                        roadReportList.add(chainControl);
                        allRoadReports.add(chainControl);
                        if(showChainControl)
                            mClusterManager.addItem(chainControl);

                    }
                    // road closures
                    ArrayList<ParseObject> roadClosureObjects = allRequests.get("roadClosures");

                    roadReportList.add(new CHPIncidentHeaderData("Road Closures"));
                    for(ParseObject object : roadClosureObjects) {
                        RoadClosureData closure = new RoadClosureData(object);
                                closure.distance = distanceToRoadReport(closure);
                        roadClosuresList.add(closure);
                        roadReportList.add(closure);
                        allRoadReports.add(closure);
                        if(showRoadClosures)
                            mClusterManager.addItem(closure);

                    }

                    // Reclusters once after all five types are added, instead of once per item.
                    mClusterManager.cluster();

                    // The adapter shares roadReportList, so this single notify shows every new
                    // row.
                    if(adapter != null) adapter.notifyDataSetChanged();
                } else {
                    dimensions.put("success", Boolean.FALSE.toString());
                    dimensions.put("error", e.getMessage());


                    // session errors: log out and retry once
                    if(e.getCode() == ParseException.INVALID_SESSION_TOKEN || e.getCode() == ParseException.INVALID_LINKED_SESSION) {
                        ParseUser.logOut();
                        ParseUser.getCurrentUser().saveInBackground();
                        FlurryAgent.logEvent("Restored Session");
                        if(!restoredSession) {
                            restoredSession = true;
                            fetchRoadReportsWithLocation(geoPoint);
                        }
                    }
                }

                // The event is logged for both success and failure, with the dimensions collected
                // in that branch.
                FlurryAgent.logEvent("FetchRoadReports", dimensions);

            }
        });

    }

    /**
     * Returns 0 when the report, its position or the camera target is null. mMap must already be
     * set.
     */
    public float distanceToRoadReport(RoadReportCluster roadReport) {
        if(roadReport == null || roadReport.mPosition == null || mMap.getCameraPosition().target == null) return 0;

        // distanceBetween puts the distance in meters in result[0] and bearings in the later
        // slots. Only the distance is returned.
        float[] result = new float[3];
        Location.distanceBetween(roadReport.mPosition.latitude, roadReport.mPosition.longitude,
                mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, result);
        return result[0];
    }

}
