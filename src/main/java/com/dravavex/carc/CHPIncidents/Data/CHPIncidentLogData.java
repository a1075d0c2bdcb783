/*
 * Holds one time/details pair from an incident's log, built from a Parse object or a Parcel.
 * CHPIncidentData parcels its two log lists through this class's CREATOR.
 */
package com.dravavex.carc.CHPIncidents.Data;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One timed entry of a CHP incident's log or officer statuses (a CHPIncidentLog object).
 */
public class CHPIncidentLogData implements Parcelable {
    public String time;
    public String details;

    public CHPIncidentLogData(ParseObject log) {
        time = log.getString("time");
        details = log.getString("details");
    }

    /** The entries of an included list of CHPIncidentLog objects; an absent list gives none. */
    public static ArrayList<CHPIncidentLogData> fromList(List<ParseObject> logs) {
        // Always returns a new list, never null, so callers can iterate it or write it to a Parcel
        // without a check.
        ArrayList<CHPIncidentLogData> entries = new ArrayList<CHPIncidentLogData>();
        if (logs != null) {
            for (ParseObject log : logs) entries.add(new CHPIncidentLogData(log));
        }
        return entries;
    }

    /**
     * Same order as writeToParcel: time first, then details.
     */
    private CHPIncidentLogData(Parcel in) {
        time = in.readString();
        details = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(time);
        out.writeString(details);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CHPIncidentLogData> CREATOR = new Parcelable.Creator<CHPIncidentLogData>() {
        public CHPIncidentLogData createFromParcel(Parcel in) {
            return new CHPIncidentLogData(in);
        }

        public CHPIncidentLogData[] newArray(int size) {
            return new CHPIncidentLogData[size];
        }
    };
}
