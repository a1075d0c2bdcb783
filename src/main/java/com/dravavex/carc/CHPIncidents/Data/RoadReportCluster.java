package com.dravavex.carc.CHPIncidents.Data;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavex.carc.Data.RoadReportData;
import com.dravavex.carc.R;
import com.dravavex.carc.RoadConditions.Adapters.RoadConditionsArrayAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Base of the five road report types: a clustered map marker (icon, position, title, snippet) and
 * a list row (icon and four texts, the top-left one in the icon colour), passed to the detail
 * screen as a Parcelable. distance is in meters from the map centre.
 */
public abstract class RoadReportCluster implements ClusterItem, RoadReportData, Parcelable {
    public int mIconId;
    public int mIconColor;
    public LatLng mPosition;
    public String mTitle;
    public String mSnippet;

    public String topLeftText;
    public String middleLeftText;
    public String bottomLeftText;
    public String topRightText;
    public RoadConditionsArrayAdapter.RowType rowType = RoadConditionsArrayAdapter.RowType.LIST_ITEM;

    public float distance;

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public int getViewType() {
        return rowType.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.road_report_cell, null);
        ((ImageView) view.findViewById(R.id.roadReportIcon)).setImageResource(mIconId);
        TextView topLeft = (TextView) view.findViewById(R.id.topLeftText);
        topLeft.setText(topLeftText);
        topLeft.setTextColor(mIconColor);
        ((TextView) view.findViewById(R.id.middleLeftText)).setText(middleLeftText);
        ((TextView) view.findViewById(R.id.bottomLeftText)).setText(bottomLeftText);
        ((TextView) view.findViewById(R.id.topRightText)).setText(topRightText);
        return view;
    }
}
