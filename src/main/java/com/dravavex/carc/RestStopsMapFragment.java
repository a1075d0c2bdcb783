/*
 * Shows every rest stop from Parse on a Google map that lives in a child SupportMapFragment.
 * Tapping a marker's info window opens the stop's details. As with the map, setup in onStart waits
 * for onMapReady, which replays onStart if the fragment has already started. Each setup resets the
 * camera to a fixed view, installs the tap listener and reloads all stops. The loaded stops become
 * markers whose snippet lists the facility abbreviations. restStopsMarkerMap maps each marker back
 * to its RestStopData for the tap handler.
 */
package com.dravavex.carc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;

public class RestStopsMapFragment extends Fragment implements OnMapReadyCallback {

    private OnFragmentInteractionListener mListener;

    private GoogleMap mMap;

    /**
     * Keys are the markers added by the latest successful fetch.
     */
    private HashMap<Marker, RestStopData> restStopsMarkerMap;

    public static RestStopsMapFragment newInstance() {
        return new RestStopsMapFragment();
    }

    public RestStopsMapFragment() {
            // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment is not retained, so the marker map is created fresh with each new
        // instance.
        restStopsMarkerMap = new HashMap<Marker, RestStopData>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_rest_stops_map, container, false);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = new SupportMapFragment();
        transaction.replace(R.id.map, mapFragment);
        transaction.commit();

        mapFragment.getMapAsync(this);

        return rootView;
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
    public void onStart()
    {
        super.onStart();

        // Nothing below runs until the map is ready. A start while mMap is still null sets up no
        // camera, listener or markers; onMapReady then runs this start again.
        if (mMap != null)
        {
            // Unlike the highway camera map, no position is saved, so every start returns to the
            // same view at zoom 6.
            LatLng hwyCenterNevada = new LatLng(38.39819, -119.31540);
            mMap.setMyLocationEnabled(true);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hwyCenterNevada, 6));

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

                @Override
                public void onInfoWindowClick(Marker marker) {

                    // Every marker comes from fetchRestStops, which registers it here, so a tap
                    // finds its stop.
                    RestStopData restStopData = restStopsMarkerMap.get(marker);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Rest Stop", restStopData.restStopName);

                    Intent restStopIntent = new Intent(getActivity(), RoadReportDetailActivity.class);
                    // RestStopData is Parcelable. RoadReportDetailActivity reads this key and
                    // shows the stop in RestStopDetailFragment.
                    restStopIntent.putExtra("com.dravavex.carr.roadreportdata", restStopData);

                    try {
                        startActivity(restStopIntent);
                    } catch (ActivityNotFoundException e) {
                        System.out.println("Can't start activity" + e.getCause());
                    }
                }
            });

            // Runs on every start, so returning from the detail screen reloads all stops.
            fetchRestStops();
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

    public void fetchRestStops()
    {
        // Markers vanish at once, before the query answers. The marker map is only emptied later,
        // when the results arrive successfully.
        mMap.clear();

        // No filter or limit is set here, so Parse's default result limit decides how many stops
        // come back.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("RestStop");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> restStops, ParseException e) {
                if (e == null)
                {

                    restStopsMarkerMap.clear();

                    for (ParseObject restStopObj : restStops)
                    {
                        RestStopData restStop = new RestStopData(restStopObj);

                        LatLng restStopLatLng = new LatLng(restStop.lat, restStop.lon);
                        // The snippet is the facility string from Subtitle, such as "RR W PT ",
                        // shown in the info window under the name.
                        Marker marker = mMap.addMarker(new MarkerOptions().title(restStop.Title()).snippet(restStop.Subtitle()).position(restStopLatLng));
                        restStopsMarkerMap.put(marker, restStop);
                    }

                    System.out.println("done with rs");
               }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap must be set before the replayed onStart, because that start checks it.
        mMap = googleMap;
        // A map that arrives after the fragment has started gets the start's setup now.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) onStart();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
