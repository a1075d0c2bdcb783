/*
 * Shows a list of chain-control rows by having each item report its own view type and build its
 * own view, so the adapter only passes along the shared inflater.
 */
package com.dravavex.carc.ChainControl.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravavex.carc.ChainControl.Data.ChainControlArea;

import java.util.List;

public class ChainControlAreasAdapter extends ArrayAdapter<ChainControlArea> {
    private LayoutInflater mInflater;

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    public ChainControlAreasAdapter(Context context, List<ChainControlArea> objects) {
        // The layout resource is 0 because getView never uses ArrayAdapter's own inflation.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Each item's view type must be an ordinal below this count, which comes from the RowType
        // constants, or list view recycling breaks.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView);
    }
}
