/*
 * Holds one highway entry and draws it as a single-line list row that shows only the highway name,
 * reusing a recycled row when one is given.
 */
package com.dravavex.carc.RoadConditions.Data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravavex.carc.Data.RoadReportData;
import com.dravavex.carc.RoadConditions.Adapters.RoadConditionsArrayAdapter;

public class RoadConditionData implements RoadReportData {
    public final String highwayName;
    public final String highwayPath;

    public RoadConditionData(String highwayName, String highwayPath) {
        this.highwayName = highwayName;
        this.highwayPath = highwayPath;
    }

    @Override
    public int getViewType() {
        // Returning the LIST_ITEM ordinal means ListView only recycles plain rows into this item,
        // never header rows.
        return RoadConditionsArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // A recycled view comes from the same view type, so it is built from simple_list_item_1
        // and has text1; the null check still covers any other layout.
        if (convertView == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        } else {
            view = convertView;
        }
        TextView text = view.findViewById(android.R.id.text1);
        if( text != null) {
            text.setText(highwayName);
        }
        return view;
    }
}
