/*
 * Holds one highway camera, read from a Parse object or rebuilt from a Parcel. Both constructors
 * call setDisplayFields last to fill the marker and list-row fields. The list row shows the camera
 * name, highway and camera id. Writing to and reading from the Parcel must keep the same six-field
 * order.
 */
package com.dravavex.carc;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.dravavex.carc.CHPIncidents.Data.RoadReportCluster;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * A highway camera from a "HighwayCamera" Parse object or from a Parcel.
 */
public class HighwayCameraData extends RoadReportCluster implements Parcelable {
    public String cameraId;
    public String cameraName;
    public String highway;
    public String imageUrl;
    public double lat = 0;
    public double lon = 0;

    /**
     * The location geo point is required because its coordinates are read directly; the string
     * fields may be null if the object lacks them.
     */
    public HighwayCameraData(ParseObject object) {
        cameraId = object.getString("cameraId");
        cameraName = object.getString("name");
        highway = object.getString("highway");
        imageUrl = object.getString("imageUrl");
        ParseGeoPoint location = object.getParseGeoPoint("location");
        lat = location.getLatitude();
        lon = location.getLongitude();
        setDisplayFields();
    }

    /**
     * Mirrors writeToParcel: four strings, then latitude and longitude.
     */
    private HighwayCameraData(Parcel in) {
        cameraId = in.readString();
        cameraName = in.readString();
        highway = in.readString();
        imageUrl = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        setDisplayFields();
    }

    private void setDisplayFields() {
        mIconId = R.drawable.highway_camera;
        mIconColor = ContextCompat.getColor(CARRApplication.getContext(), R.color.cameraPurple);
        mPosition = new LatLng(lat, lon);
        // Title() is also what the detail fragment shows, so the marker and the detail screen show
        // the same name.
        mTitle = Title();
        mSnippet = highway;
        topLeftText = cameraName;
        middleLeftText = highway;
        // topRightText is left unset, so the row's right-hand text shows empty.
        bottomLeftText = cameraId;
    }

    public String Title() {
        return cameraName;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cameraId);
        out.writeString(cameraName);
        out.writeString(highway);
        out.writeString(imageUrl);
        out.writeDouble(lat);
        // imageUrl travels with the camera so the detail fragment can load it without another
        // fetch.
        out.writeDouble(lon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HighwayCameraData> CREATOR = new Parcelable.Creator<HighwayCameraData>() {
        public HighwayCameraData createFromParcel(Parcel in) {
            return new HighwayCameraData(in);
        }

        public HighwayCameraData[] newArray(int size) {
            return new HighwayCameraData[size];
        }
    };
}
