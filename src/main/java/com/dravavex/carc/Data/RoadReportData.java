/*
 * Contract for items that supply their own list row view and view type.
 */
package com.dravavex.carc.Data;

import android.view.LayoutInflater;
import android.view.View;

public interface RoadReportData {
    View getView(LayoutInflater layoutInflater, View v);
    int getViewType();
}
