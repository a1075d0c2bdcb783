/*
 * Shows current chain-control reports as markers on a Google map. Its menu can open the
 * subscription-areas screen or reload the markers. The map comes from a child SupportMapFragment
 * created in onCreateView. onStart and onMapReady meet so that camera setup and the fetch run only
 * once the map exists and the fragment is started. Each fetch clears the map, calls a Parse cloud
 * function that returns a JSON array string, and adds one marker per entry, recording each marker
 * against its report.
 */
package com.dravavex.carc.ChainControl.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.dravavex.carc.ChainControl.Activities.ChainControlAreasActivity;
import com.dravavex.carc.ChainControl.Data.ChainControlData;
import com.dravavex.carc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChainControlMapFragment extends Fragment implements OnMapReadyCallback {
    private GoogleMap mMap;
    /**
     * This map is emptied and refilled on each successful fetch.
     */
    private HashMap<Marker, ChainControlData> chainControlMarkerMap;
    private Menu mMenu;

    private OnFragmentInteractionListener mListener;

    public ChainControlMapFragment() {
        // Required empty public constructor
    }

    public static ChainControlMapFragment newInstance() {
        return new ChainControlMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance, before any view or fetch exists.
        chainControlMarkerMap = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chain_control_map, container, false);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        SupportMapFragment fragment = new SupportMapFragment();
        // The child map fragment replaces the R.id.map placeholder. The commit is asynchronous,
        // but getMapAsync still delivers the map through onMapReady once it is ready.
        transaction.replace(R.id.map, fragment);
        transaction.commit();
        fragment.getMapAsync(this);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Passes the uri to the listener and does nothing when no listener is set.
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
        // Clearing the listener on detach stops calls into an activity the fragment has left.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The map may not have arrived yet; onMapReady then runs this start again.
        if (mMap == null) return;
        // Each start re-centers the camera on this fixed point at zoom 6, so returning to the
        // screen resets the view.
        LatLng position = new LatLng(38.39819, -119.31540);
        // The my-location layer needs location permission at run time; onPause turns it off again.
        mMap.setMyLocationEnabled(true);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 6));

        mMap.setMyLocationEnabled(true);
        fetchChainControl();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The map can still be null if the pause comes before onMapReady.
        if (mMap != null) mMap.setMyLocationEnabled(false);
    }

    public void fetchChainControl() {
        // Markers are removed at once, before the cloud call returns.
        mMap.clear();
        ParseCloud.callFunctionInBackground("highwaysWithChainControl", new HashMap<String, String>(), new FunctionCallback<String>() {
            public void done(String object, ParseException e) {
                // On an error nothing is drawn and the marker map keeps its previous entries.
                if (e == null) {
                    chainControlMarkerMap.clear();
                    try {
                        JSONArray arr = new JSONArray(object);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            ChainControlData chainControlData = new ChainControlData(jsonObject);

                            LatLng position = new LatLng(chainControlData.lat, chainControlData.lon);
                            // For example, route "80", direction "w" and level "R2" give the
                            // marker title "80W - R2".
                            String markerTitle = chainControlData.Title() + " - " + chainControlData.ccLevelID;
                            String snippet = chainControlData.Subtitle();
                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .title(markerTitle)
                                    .snippet(snippet)
                                    .position(position));

                            chainControlMarkerMap.put(marker, chainControlData);
                        }
                    } catch (JSONException e1) {
                        // A malformed array or entry ends the loop, and markers already added stay
                        // on the map.
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chaincontrol_map, menu);
        this.mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Map<String, String> dimensions = new HashMap<String, String>();
        int id = item.getItemId();
        // Opens the areas list as a separate activity; if it cannot be found, the error is printed
        // instead of crashing.
        if (id == R.id.action_chaincontrol_areas) {
            Intent areasIntent = new Intent(getActivity(), ChainControlAreasActivity.class);
            try {
                startActivity(areasIntent);
            } catch (ActivityNotFoundException ex) {
                System.out.println("Can't start activity" + ex.getCause());
            }
        } else if (id == R.id.action_refresh) {
            dimensions.put("Menu", "Refresh");
            // Refresh clears the map and repeats the cloud call, once the map has arrived.
            if (mMap != null) fetchChainControl();
        }

        // Passing the item on lets the host activity handle it too.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A map that arrives after the fragment has started gets the start's setup now.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) onStart();
    }

    /**
     * Host activities implement this to receive the uris sent by onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
