/*
 * Backs a ListView of road reports in which each item builds its own row. The adapter only looks
 * items up by position and hands both the view-type choice and the inflation to the item, so
 * header rows and list rows can be mixed in one list and recycled separately.
 */
package com.dravavex.carc.RoadConditions.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravavex.carc.Data.RoadReportData;

import java.util.List;

public class RoadConditionsArrayAdapter extends ArrayAdapter<RoadReportData> {
    private LayoutInflater mInflater;
    /**
     * The ordinals of these constants are the view-type ids that items return, so getViewTypeCount
     * stays in step with whatever items report.
     */
    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    public RoadConditionsArrayAdapter(Context context, List<RoadReportData> nameList) {
        super(context, 0, nameList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        RoadReportData item = getItem(position);
        if (item != null) {
            return item.getViewType();
        }
        // An item that is missing falls back to type 0, the LIST_ITEM ordinal.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoadReportData item = getItem(position);
        if( item != null) {
            return item.getView(mInflater, convertView);
        }
        return null;
    }
}
