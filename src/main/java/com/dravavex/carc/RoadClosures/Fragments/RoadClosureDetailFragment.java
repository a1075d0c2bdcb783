/*
 * Shows the details of one road closure passed in through the fragment arguments. Text views show
 * the title, route, lane count, end points and expected end time, and a small map sits alongside
 * them. The closure is read in onCreate, the text is filled in onCreateView, and the map is
 * requested in onStart once the child map fragment exists. When the map is ready, it is centered
 * between the two closure ends with a marker on each, and a load callback is registered.
 */
package com.dravavex.carc.RoadClosures.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravavex.carc.R;
import com.dravavex.carc.RoadClosures.Data.RoadClosureData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class RoadClosureDetailFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    /**
     * Set in onCreate from the arguments, and every later callback dereferences it. The fragment
     * must therefore be created with a closure under the key used there.
     */
    RoadClosureData roadClosure;
    GoogleMap mMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            roadClosure = args.getParcelable("com.dravavex.carr.roadclosure");
        }
        getActivity().setTitle("Road Closure");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_road_closure_detail, container, false);
        TextView closureTitle = (TextView) view.findViewById(R.id.closureTitle);
        // Example: facility "A", type "Full" and work "Paving" give "A Full Closure " followed by
        // a line break and then "Due To Paving".
        String title = roadClosure.facility + " " + roadClosure.typeOfClosure + " Closure " + "\nDue To " + roadClosure.typeOfWork;
        closureTitle.setText(title);
        TextView highway = (TextView) view.findViewById(R.id.highway);
        highway.setText(roadClosure.routeId + " " + roadClosure.direction);
        TextView lanesOpen = (TextView) view.findViewById(R.id.lanesOpen);
        // Example: 3 gives "3 lanes open", 1 gives "1 lane open", and 0 or a negative count gives
        // "lanes open unknown".
        String laneText = roadClosure.totalExistingLanes > 0 ? roadClosure.totalExistingLanes + (roadClosure.totalExistingLanes > 1 ? " lanes open" : " lane open") : "lanes open unknown";
        lanesOpen.setText(laneText);
        // When either end is missing, the origin line keeps whatever text the layout gives it.
        if (roadClosure.beginClosure != null && roadClosure.endClosure != null) {
            TextView closureOrigin = (TextView) view.findViewById(R.id.closureOrigin);
            closureOrigin.setText(roadClosure.beginClosure.locationName + " to " + roadClosure.endClosure.locationName);
        }
        if (roadClosure.closureEndDate != null) {
            // Shown as a 12-hour time with an AM/PM marker in Pacific time, whatever the device's
            // own zone is.
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            df.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            String endDate = df.format(roadClosure.closureEndDate);
            TextView closureEndDate = (TextView) view.findViewById(R.id.closureEndDate);
            closureEndDate.setText("Expected to end at " + endDate);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map is a child fragment of the inflated layout, so it can be found only after
        // onCreateView. If the layout lacks it, no map is requested.
        SupportMapFragment closureMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.closureMap);
        if (closureMapFragment != null) {
            closureMapFragment.getMapAsync(this);
        }
    }

    private View setupCell(String title, String description) {
        View view = getLayoutInflater().inflate(R.layout.incident_detail_cell, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
        titleTextView.setText(title);
        descriptionTextView.setText(description);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both ends need a point to be shown; without them the map stays as it is.
        if (roadClosure.beginClosure == null || roadClosure.endClosure == null
                || roadClosure.beginClosure.coordinate == null || roadClosure.endClosure.coordinate == null) return;
        LatLng endLocation = new LatLng(roadClosure.endClosure.coordinate.getLatitude(), roadClosure.endClosure.coordinate.getLongitude());
        LatLng beginLocation = new LatLng(roadClosure.beginClosure.coordinate.getLatitude(), roadClosure.beginClosure.coordinate.getLongitude());
        LatLngBounds.Builder builder = LatLngBounds.builder().include(beginLocation).include(endLocation);
        LatLngBounds bounds =  builder.build();
        // The camera centers on the midpoint of the two ends at a fixed zoom of 11 rather than
        // fitting the bounds, so ends far apart may lie off screen.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 11));
        // Scrolling is turned off so the view stays on the closure; zoom gestures are left
        // unchanged here.
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.addMarker(new MarkerOptions().position(beginLocation).title("begin"));
        googleMap.addMarker(new MarkerOptions().position(endLocation).title("end"));
        mMap = googleMap;
        mMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        // This callback is registered only after onMapReady's null checks pass, so both
        // coordinates are present here.
        LatLng endLocation = new LatLng(roadClosure.endClosure.coordinate.getLatitude(), roadClosure.endClosure.coordinate.getLongitude());
        LatLng beginLocation = new LatLng(roadClosure.beginClosure.coordinate.getLatitude(), roadClosure.beginClosure.coordinate.getLongitude());
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(beginLocation);
        builder.include(endLocation);
        builder.build();
    }
}
