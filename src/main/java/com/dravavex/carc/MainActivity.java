/*
 * Hosts four map fragments in one container. On first creation it shows the road-reports map, and
 * each tab click replaces the container's fragment with a new instance of the chosen map. The
 * options menu opens What's New; every other item falls through to the superclass.
 */
package com.dravavex.carc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dravavex.carc.CHPIncidents.ActivitiesFragments.CHPIncidentsMapFragment;
import com.dravavex.carc.ChainControl.Fragments.ChainControlMapFragment;

/**
 * The launcher: the road-reports map, with tabs for the highway-camera, rest-stop and
 * chain-control maps, and the What's New screen in the menu.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every tab shares this activity as its listener, and onClick tells them apart by view id.
        findViewById(R.id.tabRoadReports).setOnClickListener(this);
        findViewById(R.id.tabHighwayCameras).setOnClickListener(this);
        findViewById(R.id.tabRestStops).setOnClickListener(this);
        findViewById(R.id.tabChainControl).setOnClickListener(this);

        // A re-created activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showTab(CHPIncidentsMapFragment.newInstance());
        }
    }

    @Override
    public void onClick(View tab) {
        // Any id not matched below, including the road-reports tab's, reaches the last branch.
        int id = tab.getId();
        if (id == R.id.tabHighwayCameras) {
            // Each click builds a new fragment, so choosing the tab already shown reloads its map
            // rather than keeping the old one.
            showTab(HighwayCameraMapFragment.newInstance());
        } else if (id == R.id.tabRestStops) {
            showTab(RestStopsMapFragment.newInstance());
        } else if (id == R.id.tabChainControl) {
            showTab(ChainControlMapFragment.newInstance());
        } else {
            showTab(CHPIncidentsMapFragment.newInstance());
        }
    }

    private void showTab(Fragment fragment) {
        // replace drops the previous tab's fragment, and without the back stack Back does not
        // return to it; commit runs later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning the superclass result lets the inflated menu be shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_whats_new) {
            startActivity(new Intent(this, WhatsNewActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
