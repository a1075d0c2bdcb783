/*
 * Lists highways whose road conditions can be opened, with favorites first. updateRoadConditions
 * rebuilds allRoadConditions: favorites under a "favorites" header, then every highway from the
 * resource arrays under an "all" header. roadConditions is the filtered copy that the list shows.
 * onStart attaches the adapter, opens RoadConditionActivity with name and path extras when a
 * highway row is tapped, and refilters on each search edit. onResume rebuilds the list so
 * favorites changed in the detail screen appear, then reapplies the search text.
 */
package com.dravavex.carc.RoadConditions.ActivitiesFragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dravavex.carc.CARRApplication;
import com.dravavex.carc.Data.RoadReportData;
import com.dravavex.carc.R;
import com.dravavex.carc.RoadConditions.Adapters.RoadConditionsArrayAdapter;
import com.dravavex.carc.RoadConditions.Data.RoadConditionData;
import com.dravavex.carc.RoadConditions.Data.RoadConditionHeaderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoadConditionsFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Holds header rows and highway rows in display order before any search filtering.
     */
    private ArrayList<RoadReportData> allRoadConditions;
    /**
     * The code changes this list in place and then calls notifyDataSetChanged on the adapter built
     * from it, so it is cleared and refilled rather than reassigned.
     */
    private ArrayList<RoadReportData> roadConditions;

    public static RoadConditionsFragment newInstance() {
        return new RoadConditionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allRoadConditions = new ArrayList<RoadReportData>();
        roadConditions = new ArrayList<RoadReportData>();

        // Both lists must exist before this call, since it clears and fills them; it also needs
        // getActivity(), which is available once the fragment is attached.
        updateRoadConditions();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_road_conditions, container, false);
		return (view);
	}

    @Override
    public void onStart() {
    	super.onStart();

    	// getView() returns the layout inflated in onCreateView, which runs before onStart.
    	ListView roadConditionsListView = (ListView)getView().findViewById(R.id.roadConditionsListView);

        roadConditionsListView.setAdapter(new RoadConditionsArrayAdapter(getActivity(), roadConditions));

        roadConditionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            Map<String, Object> params = new HashMap<String, Object>();

            // Taps on header rows do nothing; only RoadConditionData rows open the detail screen.
            if (roadConditions.get(position) instanceof RoadConditionData) {

                RoadConditionData data = (RoadConditionData) roadConditions.get(position);
                params.put("Road Condition", data.highwayName);
           
                Intent intent = new Intent(getActivity(), RoadConditionActivity.class);
                intent.putExtra("com.dravavex.carr.roadconditionpath", data.highwayPath);
                intent.putExtra("com.dravavex.carr.roadconditionname", data.highwayName);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e){
                	System.out.println("Can't start activity" + e.getCause());
                }
            }
            }
        });
        
        EditText editText = (EditText)getView().findViewById(R.id.edittext);
        editText.addTextChangedListener(new TextWatcher() { 
			@Override
			public void afterTextChanged(Editable s) {
				String searchText = s.toString();
				
				roadConditions.clear();
				// An empty search restores the full list, headers included; any other text keeps
				// only matching highway rows and drops the headers.
				if (searchText.equals("")) {
					roadConditions.addAll(allRoadConditions);
				} else {
                    for (int i = 0; i < allRoadConditions.size(); i++) {
                        RoadReportData row = allRoadConditions.get(i);
                        if (row instanceof RoadConditionData) {
                            // The greedy pattern removes everything up to the last dash, so "I-80"
                            // is compared as "80" and a search of "8" matches it.
                            String highwayName = ((RoadConditionData) row).highwayName.replaceFirst(".*-", "");
                            if ((highwayName.startsWith(searchText)) || (highwayName.equals(searchText)))
                                roadConditions.add(allRoadConditions.get(i));
                        }
                    }
				}
				
				((ArrayAdapter)((ListView)getView().findViewById(R.id.roadConditionsListView)).getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				System.out.println("beforeTextChanged: " + s.toString());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("onTextChanged: " + s.toString());
			}
        });
        
    }


    /**
     * Forwards the uri to the listener only when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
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
    public void onResume() {
        super.onResume();

        updateRoadConditions();
        // Setting the search text again filters the rebuilt list and refreshes the view.
        EditText editText = (EditText) getView().findViewById(R.id.edittext);
        // Setting the same text fires afterTextChanged, which refilters the list rebuilt just
        // above.
        editText.setText(editText.getText());
        // Puts the cursor back at the end of the text, since setText would otherwise move it.
        editText.setSelection(editText.length());
    }


    public void updateRoadConditions() {
        CARRApplication appState = ((CARRApplication) (getActivity()
                .getApplication()));

        allRoadConditions.clear();
        roadConditions.clear();

        // if there are favorites, add favorite data
        if (appState.mFavoritedHighways.size() > 0) {
            // The list was just cleared, so index 0 places the favorites header first.
            allRoadConditions.add(0, new RoadConditionHeaderData("favorites"));
            for (int i = 0; i < appState.mFavoritedHighways.size(); i++) {
                String tempHighwayName = appState.mFavoritedHighways.get(i);
                // Favorite paths are matched to names by index, so the two application lists must
                // stay the same length.
                String tempHighwayPath = appState.mFavoritedHighwayPaths.get(i);
                RoadConditionData data = new RoadConditionData(tempHighwayName, tempHighwayPath);
                allRoadConditions.add(data);
            }
        }

        String[] highwayArray = getResources().getStringArray(
                R.array.highways_name);
        // Paths are matched to names by index, so highways_path needs at least as many entries as
        // highways_name.
        String[] highwayPaths = getResources().getStringArray(
                R.array.highways_path);

        allRoadConditions.add(new RoadConditionHeaderData("all"));

        for (int i = 0; i < highwayArray.length; i++) {
            String tempHighwayName = highwayArray[i];
            String tempHighwayPath = highwayPaths[i];
            RoadConditionData data = new RoadConditionData(tempHighwayName, tempHighwayPath);
            allRoadConditions.add(data);
        }

        // The shown list starts unfiltered; onResume applies any search text afterwards.
        roadConditions.addAll(allRoadConditions);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
