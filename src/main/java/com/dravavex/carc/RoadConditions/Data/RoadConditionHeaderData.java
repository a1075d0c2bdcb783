/*
 * Holds a section title and draws it as a non-interactive header row from the
 * road_conditions_header layout, whose separator text view shows the title.
 */
package com.dravavex.carc.RoadConditions.Data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravavex.carc.Data.RoadReportData;
import com.dravavex.carc.R;
import com.dravavex.carc.RoadConditions.Adapters.RoadConditionsArrayAdapter;

public class RoadConditionHeaderData implements RoadReportData {
    private final String name;

    public RoadConditionHeaderData(String name) {
        this.name = name;
    }

    @Override
    public int getViewType() {
        // The HEADER_ITEM ordinal keeps header views apart from list rows during recycling, so a
        // header is only ever rebound into another header.
        return RoadConditionsArrayAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.road_conditions_header, null);
        } else {
            view = convertView;
        }
        // Disable click or longpress listeners
        view.setEnabled(false);
        view.setOnClickListener(null);
        // If the layout has no separator view, the row is left as inflated instead of failing.
        TextView separator = view.findViewById(R.id.separator);
        if( separator != null) {
            separator.setText(name);
        }
        return view;
    }
}
