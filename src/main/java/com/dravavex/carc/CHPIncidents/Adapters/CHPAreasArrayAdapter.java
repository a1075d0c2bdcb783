package com.dravavex.carc.CHPIncidents.Adapters;

import android.content.Context;

import com.dravavex.carc.Data.RoadReportData;
import com.dravavex.carc.RoadConditions.Adapters.RoadConditionsArrayAdapter;

import java.util.List;

/**
 * CHP area groups and their areas; only the areas can be tapped.
 */
public class CHPAreasArrayAdapter extends RoadConditionsArrayAdapter {
    public CHPAreasArrayAdapter(Context context, List<RoadReportData> rows) {
        super(context, rows);
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == RowType.LIST_ITEM.ordinal();
    }
}
