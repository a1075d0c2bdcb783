/*
 * Shows one chain-control report in detail. The report arrives as a Parcelable in the fragment
 * arguments, and its text fields fill the detail layout. A nested map fragment is then centered on
 * the report's coordinates with a single marker. onCreate must load the report before onCreateView
 * and onMapReady read it.
 */
package com.dravavex.carc.ChainControl.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravavex.carc.ChainControl.Data.ChainControlData;
import com.dravavex.carc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ChainControlDetailFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    ChainControlData chainControl;

    public ChainControlDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one the launching code used with putParcelable; the field
            // stays null when no arguments were set.
            chainControl = bundle.getParcelable("com.dravavex.carr.chaincontrol");
        }
        getActivity().setTitle("Chain Control");
    }

    @Override
    public void onStart() {
        super.onStart();

        // The map fragment is found in the layout inflated by onCreateView, so the lookup happens
        // here, and the map is requested again on each start.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.chainControlMap);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chain_control_detail, container, false);
        TextView routeText = (TextView) view.findViewById(R.id.highwayName1);
        routeText.setText(chainControl.routeID);
        TextView levelText = (TextView) view.findViewById(R.id.chainLevel);
        // The level line has the form "<id>: <description>".
        levelText.setText(chainControl.ccLevelID + ": " + chainControl.ccLevelDescription);
        TextView detailsText = (TextView) view.findViewById(R.id.details);
        detailsText.setText(chainControl.locationDescription);
        TextView districtIDText = (TextView) view.findViewById(R.id.districtid);
        districtIDText.setText(chainControl.districtID);
        return view;
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng position = new LatLng(chainControl.lat, chainControl.lon);
        // The zoom is fixed at 13, and with scroll gestures turned off the user cannot pan away
        // from the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.addMarker(new MarkerOptions().position(position).title(chainControl.ccLevelID));

    }
}
