/*
 * Replaces the clustering library's default marker for a single report with the report's own
 * drawable, title and snippet. Clusters of several items keep the library's default look.
 */
package com.dravavex.carc.CHPIncidents.Data;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each road report with its own icon, title and snippet.
 */
public class OwnIconRendered extends DefaultClusterRenderer<RoadReportCluster> {
    public OwnIconRendered(Context context, GoogleMap map, ClusterManager<RoadReportCluster> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(RoadReportCluster item, MarkerOptions markerOptions) {
        // mIconId is passed straight to fromResource, so it must name a bitmap drawable.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.mIconId))
                .title(item.mTitle)
                .snippet(item.mSnippet);
    }
}
