/*
 * Represents one highway area that can be subscribed to for chain-control updates. It is built
 * from a map of string fields and draws itself as a checkable list row whose check mark mirrors
 * the subscribed flag.
 */
package com.dravavex.carc.ChainControl.Data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dravavex.carc.ChainControl.Adapters.ChainControlAreasAdapter;
import com.dravavex.carc.Data.RoadReportData;

import java.util.HashMap;

public class ChainControlArea implements RoadReportData {
    public String highway;
    public String highwayName;
    public String channelId;
    public boolean subscribed;

    public ChainControlArea(HashMap<String, String> json) {
        highway = json.get("highway");
        highwayName = json.get("highwayName");
        // The channel id is the highway value behind a fixed prefix, e.g. highway "80" gives
        // "ChainControl-80"; a missing highway yields "ChainControl-null".
        channelId = "ChainControl-" + highway;
    }

    @Override
    public int getViewType() {
        return ChainControlAreasAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        CheckedTextView checkBox;

        // A recycled row is reused as it is, so the text and check state set below are the only
        // things that change between rows.
        if (convertView == null) {
            checkBox = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_checked, null);
        } else {
            checkBox = (CheckedTextView) convertView;
        }

        TextView highwayTextView = checkBox.findViewById(android.R.id.text1);
        // The label is skipped if no view with the text id is found.
        if (highwayTextView != null) highwayTextView.setText(highwayName);
        checkBox.setChecked(subscribed);
        return checkBox;
    }
}
