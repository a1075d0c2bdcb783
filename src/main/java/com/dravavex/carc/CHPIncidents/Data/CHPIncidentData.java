/*
 * Holds one CHP incident, read from a Parse object or rebuilt from a Parcel, and derives the
 * marker and list-row texts that RoadReportCluster displays. Both constructors end by calling
 * setDisplayFields, so a parcelled copy displays exactly like the original. writeToParcel and the
 * Parcel constructor must keep the same field order, including the two nested log lists.
 */
package com.dravavex.carc.CHPIncidents.Data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.dravavex.carc.CARRApplication;
import com.dravavex.carc.R;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;

/**
 * A CHP incident from a "CHPIncident" Parse object whose logDetails and officerStatuses lists of
 * CHPIncidentLog objects were included in the fetch, or from a Parcel.
 */
public class CHPIncidentData extends RoadReportCluster implements Parcelable {
    public String objectId;
    public String incidentType;
    public String incidentLocation;
    public String logTime;
    public String area;
    public double lat = 0;
    public double lon = 0;
    public ArrayList<CHPIncidentLogData> incidentLogs;
    public ArrayList<CHPIncidentLogData> officerStatuses;

    /**
     * The location geo point must be present because its coordinates are read directly. logDetails
     * and officerStatuses may be absent, in which case fromList gives empty lists.
     */
    public CHPIncidentData(ParseObject object) {
        objectId = object.getObjectId();
        incidentType = object.getString("incidentType");
        incidentLocation = object.getString("incidentLocation");
        logTime = object.getString("logTime");
        area = object.getString("area");
        ParseGeoPoint location = object.getParseGeoPoint("location");
        lat = location.getLatitude();
        lon = location.getLongitude();
        incidentLogs = CHPIncidentLogData.fromList(object.<ParseObject>getList("logDetails"));
        officerStatuses = CHPIncidentLogData.fromList(object.<ParseObject>getList("officerStatuses"));
        setDisplayFields();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    private CHPIncidentData(Parcel in) {
        objectId = in.readString();
        incidentType = in.readString();
        incidentLocation = in.readString();
        logTime = in.readString();
        area = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        incidentLogs = in.createTypedArrayList(CHPIncidentLogData.CREATOR);
        officerStatuses = in.createTypedArrayList(CHPIncidentLogData.CREATOR);
        setDisplayFields();
    }

    /** The marker and list row fields, from the incident's own fields. */
    private void setDisplayFields() {
        mIconId = R.drawable.chp_incident;
        // Depends on CARRApplication.onCreate having already stored the static context.
        mIconColor = ContextCompat.getColor(CARRApplication.getContext(), R.color.incidentBlue);
        mPosition = new LatLng(lat, lon);
        mTitle = incidentType;
        mSnippet = incidentLocation;
        topLeftText = incidentType;
        middleLeftText = incidentLocation;
        bottomLeftText = area;
        // logTime is shown exactly as the server sent it, with no parsing.
        topRightText = logTime;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(objectId);
        out.writeString(incidentType);
        out.writeString(incidentLocation);
        out.writeString(logTime);
        out.writeString(area);
        out.writeDouble(lat);
        out.writeDouble(lon);
        // Lists from either constructor are never null, so they come back as lists (possibly
        // empty) through CHPIncidentLogData.CREATOR.
        out.writeTypedList(incidentLogs);
        out.writeTypedList(officerStatuses);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Used by Parcel and Bundle readers to rebuild incidents, for example when an incident is
     * passed to the detail screen.
     */
    public static final Parcelable.Creator<CHPIncidentData> CREATOR = new Parcelable.Creator<CHPIncidentData>() {
        public CHPIncidentData createFromParcel(Parcel in) {
            return new CHPIncidentData(in);
        }

        public CHPIncidentData[] newArray(int size) {
            return new CHPIncidentData[size];
        }
    };
}
