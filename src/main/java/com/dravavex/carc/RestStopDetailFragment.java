/*
 * Shows one rest stop's details as text views that are built in code inside a ScrollView. The stop
 * comes from the fragment arguments in onCreate, and onCreateView reads it right away. The
 * arguments therefore have to carry the stop under the expected key before the view is created.
 * Each facility is listed on its own line, with a check mark when the stop has it.
 */
package com.dravavex.carc;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A fragment for showing the details of a specific rest stop.
 */
public class RestStopDetailFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Set only from the arguments in onCreate; updateScrollView dereferences it, so it must be
     * non-null by onCreateView.
     */
    RestStopData restStop;

    public static RestStopDetailFragment newInstance() {
        return new RestStopDetailFragment();
    }

    public RestStopDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            // Same key RoadReportDetailActivity puts the stop under.
            restStop = args.getParcelable("com.dravavex.carr.reststop");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_rest_stop_detail, container, false);
        // onCreate has already run here, so restStop is available to build the rows.
        updateScrollView(view);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    public void updateScrollView(View view)
    {
        ScrollView sv = (ScrollView) view.findViewById(R.id.restStopScrollView);
        // A ScrollView may hold only one direct child, so old content is removed before the new
        // layout is added.
        sv.removeAllViews();

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);

        // Add each item to the linear layout
        TextView title = new TextView(getActivity());
        title.setText(restStop.restStopName);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        linearLayout.addView(title);

        TextView highwayNumber = new TextView(getActivity());
        highwayNumber.setText(restStop.highwayNumber + " " + restStop.directionString);
        highwayNumber.setTextSize(17);
        highwayNumber.setTextColor(Color.BLACK);
        linearLayout.addView(highwayNumber);

        TextView status = new TextView(getActivity());
        // The trailing newline leaves a blank line before the facilities heading.
        status.setText(restStop.status + "\n");
        status.setTextSize(17);
        // A closed stop shows its status text in red.
        status.setTextColor(restStop.isOpen ? Color.BLACK : Color.RED);
        linearLayout.addView(status);

        TextView facilities = new TextView(getActivity());
        facilities.setText("Facilities: ");
        facilities.setTextSize(20);
        facilities.setTextColor(Color.BLACK);
        linearLayout.addView(facilities);

        // The abbreviations in parentheses match the keys RestStopData.Subtitle puts in map
        // snippets.
        linearLayout.addView(setupFacilityText("Rest Room (RR)", restStop.hasRestRoom));
        linearLayout.addView(setupFacilityText("Water (W)", restStop.hasWater));
        linearLayout.addView(setupFacilityText("Picnic Tables (PT)", restStop.hasPicnicTables));
        linearLayout.addView(setupFacilityText("Phone (P)", restStop.hasPhone));
        linearLayout.addView(setupFacilityText("Handicapped Access (HC)", restStop.hasHandiCappedAccess));
        linearLayout.addView(setupFacilityText("RV Station (RV)", restStop.hasRVStation));
        linearLayout.addView(setupFacilityText("Food Vending (FV)", restStop.hasFoodVending));
        linearLayout.addView(setupFacilityText("Pet Area (PA)", restStop.hasPetArea));
        linearLayout.addView(setupFacilityText("Cigarette Ashtray Dump (CA)", restStop.hasCigaretteAshtrayDump));

        sv.addView(linearLayout);
    }

    /**
     * Appends three spaces and a check mark when the facility exists. Example: ("Water (W)", true)
     * shows "Water (W)   ✓", and false shows just "Water (W)".
     */
    private TextView setupFacilityText(String text, Boolean hasFacility)
    {
        TextView facility = new TextView(getActivity());
        facility.setText(hasFacility ? text + "   \u2713" : text);
        facility.setTextSize(17);
        facility.setTextColor(Color.BLACK);

        return facility;
    }

    /**
     * Forwards to mListener only when it is non-null; onDetach sets it back to null.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
