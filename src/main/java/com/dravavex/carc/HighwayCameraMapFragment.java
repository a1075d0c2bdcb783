/*
 * Shows highway cameras on a Google map that lives in a child SupportMapFragment, and opens a
 * camera's details when its info window is tapped. The map arrives asynchronously, so onStart only
 * does its setup once mMap is set, and onMapReady replays onStart if the fragment has already
 * started. Setup restores the saved view or a default one, shows a one-time tip and wires the
 * info-window listener. It then loads up to 50 HighwayCamera records nearest the map centre from
 * Parse and draws them as markers. highwayCamerasMarkerMap links each marker to its data, so taps
 * can find the record.
 */
package com.dravavex.carc;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;

/**
 * A fragment containing a map of highway cameras.
 */
public class HighwayCameraMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; onStart, onPause and the refresh item all check it, but
     * fetchHighwayCameras dereferences it directly, so callers must know it is set.
     */
    private GoogleMap mMap;

    /**
     * Null until the first info-window tap, so the first start uses the default view; later starts
     * restore the view saved at the tap.
     */
    private CameraPosition cameraPosition;

    /**
     * Keys are Marker objects of the current map only; each successful fetch rebuilds it and
     * onDestroyView empties it.
     */
    private HashMap<Marker, HighwayCameraData> highwayCamerasMarkerMap;

    public static HighwayCameraMapFragment newInstance() {
        return new HighwayCameraMapFragment();
    }

    public HighwayCameraMapFragment() {
         }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here. With the retained instance it is emptied with each view, since the
        // next view brings a new map without these markers.
        highwayCamerasMarkerMap = new HashMap<Marker, HighwayCameraData>();

        setHasOptionsMenu(true);
        // Keeps this instance and its fields, such as cameraPosition, across configuration
        // changes, so onCreate does not run again for them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =  inflater.inflate(R.layout.fragment_highway_camera_map, container, false);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = new SupportMapFragment();
        // A new map fragment is put into R.id.map for each view, so every view gets its own
        // GoogleMap and onMapReady runs again.
        transaction.replace(R.id.map, mapFragment);
        transaction.commit();

        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The map may not have arrived yet; onMapReady then runs this start again.
        if (mMap == null) return;

        CameraUpdate update;
        // Example: on the first start the camera goes to 38.39819, -119.31540 at zoom 6; after a
        // marker tap and back, the tapped view returns.
        if (cameraPosition == null)
        {
            LatLng hwyCenterNevada = new LatLng(38.39819, -119.31540);
            update = CameraUpdateFactory.newLatLngZoom(hwyCenterNevada, 6);
        }
        else
        {
            update = CameraUpdateFactory.newCameraPosition(cameraPosition);
        }

        // Turned off again in onPause, so the location layer is only active while the fragment is
        // resumed.
        mMap.setMyLocationEnabled(true);
        mMap.moveCamera(update);

        SharedPreferences prefs = getActivity().getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE);
        boolean seenCameraToolTip = prefs.getBoolean("seen_camera_tip", false);
        // The flag is set only in the OK handler, so closing the dialog another way shows the tip
        // again at the next start.
        if (!seenCameraToolTip) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Update Cameras")
               .setMessage("To see more cameras, center the map to your desired area and tap the refresh button.")
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("chp_incidents_shared", Context.MODE_PRIVATE).edit();
                       prefsEditor.putBoolean("seen_camera_tip", true);
                       // commit writes synchronously, so the flag is stored before the handler
                       // returns.
                       prefsEditor.commit();
                   }
               });

            alertDialog.show();
        }

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
        });

        // Set on each start, replacing the previous listener on the same map.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Store the cameraPosition here so we can return to this same position when we hit back.
                cameraPosition = mMap.getCameraPosition();

                // Markers are only created by fetchHighwayCameras, which registers each one here,
                // so a tapped marker maps to its camera record.
                HighwayCameraData highwayCameraData = highwayCamerasMarkerMap.get(marker);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Highway Camera", highwayCameraData.cameraId);

                Intent cameraIntent = new Intent(getActivity(), RoadReportDetailActivity.class);
                cameraIntent.putExtra("com.dravavex.carr.roadreportdata", highwayCameraData);

                try {
                    startActivity(cameraIntent);
                } catch (ActivityNotFoundException e) {
                    System.out.println("Can't start activity" + e.getCause());
                }
            }
        });

        // Fetching only when empty keeps the markers when returning from the detail screen; after
        // a new view the map was emptied, so cameras load again.
        if (highwayCamerasMarkerMap.isEmpty())
        {
            fetchHighwayCameras();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mMap != null)
        {
            mMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.highway_camera_map, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // Before the map has arrived there is nothing to refresh; its start fetches.
            if (mMap != null) fetchHighwayCameras();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Queries Parse for cameras nearest the current map centre, at most 50, on a background
     * thread. On success the callback replaces all markers and map entries. On error it leaves the
     * previous markers and entries as they were.
     */
    public void fetchHighwayCameras()
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("HighwayCamera");

        LatLng cameraLatLng = mMap.getCameraPosition().target;
        query.whereNear("location", new ParseGeoPoint(cameraLatLng.latitude, cameraLatLng.longitude));

        query.setLimit(50);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> highwayCameras, ParseException e) {
                if (e == null)
                {
                    // Clearing the map and the marker map together keeps every key a marker that
                    // is really on the map.
                    mMap.clear();
                    highwayCamerasMarkerMap.clear();

                    for (ParseObject highwayCameraObj : highwayCameras)
                    {
                        HighwayCameraData highwayCamera = new HighwayCameraData(highwayCameraObj);

                        LatLng cameraLatLng = new LatLng(highwayCamera.lat, highwayCamera.lon);
                        Marker marker = mMap.addMarker(new MarkerOptions().title(highwayCamera.Title()).position(cameraLatLng));

                        highwayCamerasMarkerMap.put(marker, highwayCamera);
                    }
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A map that arrives after the fragment has started gets the start's setup now.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        highwayCamerasMarkerMap.clear();
    }
}
