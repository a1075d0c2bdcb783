/*
 * Hosts the detail fragment for a single road report and picks the fragment class from the
 * report's runtime type. A VIEW intent carries an objectId and a class name in its URI query; the
 * matching Parse object is fetched in the background and wrapped as CHPIncidentData or
 * ChainControlData. Any other intent takes the report from the intent extras instead.
 * updateFragment runs from onStart when a report is already set, and from the fetch callback once
 * the object arrives.
 */
package com.dravavex.carc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravavex.carc.CHPIncidents.ActivitiesFragments.CHPIncidentDetailActivity;
import com.dravavex.carc.CHPIncidents.Data.CHPIncidentData;
import com.dravavex.carc.CHPIncidents.Data.RoadReportCluster;
import com.dravavex.carc.ChainControl.Data.ChainControlData;
import com.dravavex.carc.ChainControl.Fragments.ChainControlDetailFragment;
import com.dravavex.carc.RoadClosures.Data.RoadClosureData;
import com.dravavex.carc.RoadClosures.Fragments.RoadClosureDetailFragment;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class RoadReportDetailActivity extends AppCompatActivity {

    /**
     * Null until it is taken from the extras or fetched; onStart shows a fragment only when it is
     * non-null.
     */
    RoadReportCluster roadReport;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.road_report_detail_activity);

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri data = intent.getData();
            // For example, a URI whose query is class=ChainControl&objectId=abc takes the
            // ChainControl branch and fetches the object with id abc.
            final String objectId = data.getQueryParameter("objectId");
            final String className = data.getQueryParameter("class");
            // Any class name other than the two matched here starts no fetch and leaves roadReport
            // null.
            if ("CHPIncident".equals(className)) {
                ParseQuery query = ParseQuery.getQuery("CHPIncident");
                // include loads the logDetails and officerStatuses pointers together with the
                // incident, so CHPIncidentData gets them from this one query.
                query.include("logDetails");
                query.include("officerStatuses");
                query.getInBackground(objectId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        // On error roadReport stays unset and no fragment is shown.
                        if (e == null) {
                            RoadReportDetailActivity.this.roadReport = new CHPIncidentData(parseObject);
                            RoadReportDetailActivity.this.updateFragment();
                        }
                    }
                });
            } else if ("ChainControl".equals(className)) {
                ParseQuery query = ParseQuery.getQuery("ChainControl");
                query.getInBackground(objectId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if (e == null) {
                            RoadReportDetailActivity.this.roadReport = new ChainControlData(parseObject);
                            RoadReportDetailActivity.this.updateFragment();
                        }
                    }
                });
            }

        } else {
            // Get the report passed in the intent extras
            Bundle extras = getIntent().getExtras();

            // The key argument here must match that used in the other activity
            if (extras == null) {
                this.roadReport = null;
            } else {
                // Whatever object is stored under this key is cast to RoadReportCluster.
                this.roadReport = (RoadReportCluster) extras.get("com.dravavex.carr.roadreportdata");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // For a VIEW intent roadReport is set only inside the fetch callback, and that callback
        // calls updateFragment itself.
        if (this.roadReport != null) {
            this.updateFragment();
        }
    }

    /**
     * Picks the fragment and the argument key from the report's runtime type. Each key must match
     * the one its fragment reads; for example, CHPIncidentDetailActivity reads
     * "com.dravavex.carr.incident".
     */
    private void updateFragment() {
        Bundle args;
        Fragment frag = null;

        // The checks run in order, and the first type that matches picks the fragment.
        if (this.roadReport instanceof CHPIncidentData) {
            args = new Bundle();
            args.putParcelable("com.dravavex.carr.incident", this.roadReport);
            frag = new CHPIncidentDetailActivity();
            frag.setArguments(args);
        } else if (this.roadReport instanceof HighwayCameraData) {
            args = new Bundle();
            args.putParcelable("com.dravavex.carr.highwaycamera", this.roadReport);
            frag = new HighwayCameraDetailActivity();
            frag.setArguments(args);
        } else if (this.roadReport instanceof RestStopData) {
            args = new Bundle();
            args.putParcelable("com.dravavex.carr.reststop", this.roadReport);
            frag = new RestStopDetailFragment();
            frag.setArguments(args);
        } else if (this.roadReport instanceof ChainControlData) {
            args = new Bundle();
            args.putParcelable("com.dravavex.carr.chaincontrol", this.roadReport);
            frag = new ChainControlDetailFragment();
            frag.setArguments(args);
        } else if (this.roadReport instanceof RoadClosureData) {
            args = new Bundle();
            args.putParcelable("com.dravavex.carr.roadclosure", this.roadReport);
            frag = new RoadClosureDetailFragment();
            frag.setArguments(args);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces the fragment of an earlier start, or of the activity before it was re-created.
        ft.replace(R.id.fragment_container, frag);
        ft.commit();
    }
}
