/*
 * Models one chain-control sign report. It extends the road-report cluster base so it can serve as
 * a map item and a list row. An instance can be filled from a JSON object, a Parse object or a
 * Parcel. Only the Parse constructor also sets the inherited icon, color, position, title, snippet
 * and row texts; the JSON constructor sets the report fields alone. writeToParcel and the private
 * Parcel constructor share one field order, which CREATOR relies on when it rebuilds instances
 * passed between screens.
 */
package com.dravavex.carc.ChainControl.Data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.dravavex.carc.CARRApplication;
import com.dravavex.carc.CHPIncidents.Data.RoadReportCluster;
import com.dravavex.carc.R;
import com.dravavex.carc.RoadConditions.Adapters.RoadConditionsArrayAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ChainControlData extends RoadReportCluster implements Parcelable {
    public String districtID;
    public String ccSignID;
    public String ccSignGroup;
    public String signNumber;
    public String countyID;
    public String routeID;
    public String direction;
    public String postmile;
    public String absPostmile;
    public String locationDescription;
    public String landmarkDescription;
    /**
     * The coordinates start at 0 and stay there if JSON parsing stops before the lat and lng keys
     * are read.
     */
    public double lat = 0;
    public double lon = 0;
    public String ccLevelID;
    public String ccLevelDescription;

    public String created;
    public String effective;

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding or moving a field in one
     * without the other shifts every later value.
     */
    private ChainControlData(Parcel in) {
        districtID = in.readString();
        ccSignID = in.readString();
        ccSignGroup = in.readString();
        signNumber = in.readString();
        countyID = in.readString();
        routeID = in.readString();
        direction = in.readString();
        postmile = in.readString();
        absPostmile = in.readString();
        locationDescription = in.readString();
        landmarkDescription = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        // The inherited title and snippet travel in the parcel between the coordinates and the
        // level id.
        this.mTitle = in.readString();
        this.mSnippet = in.readString();
        ccLevelID = in.readString();
        ccLevelDescription = in.readString();
        created = in.readString();
        effective = in.readString();
    }

    public ChainControlData(JSONObject json) {
        // JSONObject getString and getDouble throw on a missing key, so the first absent key ends
        // loading and every later field keeps its default.
        try {
            districtID = json.getString("district_id");
            ccSignID = json.getString("ccsign_id");
            ccSignGroup = json.getString("ccsign_group");
            signNumber = json.getString("sign_number");
            countyID = json.getString("county_id");
            routeID = json.getString("route_id");
            direction = json.getString("direction");
            postmile = json.getString("postmile");
            absPostmile = json.getString("abspostmile");
            locationDescription = json.getString("location_description");
            landmarkDescription = json.getString("landmark_description");
            // Longitude comes from the key "lng" here, while the Parse constructor reads both
            // coordinates from a geo point.
            lat = json.getDouble("lat");
            lon = json.getDouble("lng");
            ccLevelID = json.getString("cclevel_id");
            ccLevelDescription = json.getString("cclevel_id_description");
            created = json.getString("created");
            effective = json.getString("effective");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ChainControlData(ParseObject object) {
        mIconId = R.drawable.tire;
        mIconColor = ContextCompat.getColor(CARRApplication.getContext(),R.color.orangeRed);
        districtID = object.getString("district_id");
        ccSignID = object.getString("ccsign_id");
        ccSignGroup = object.getString("ccsign_group");
        signNumber = object.getString("sign_number");
        countyID = object.getString("county_id");
        routeID = object.getString("route_id");
        direction = object.getString("direction");
        postmile = object.getString("postmile");
        absPostmile = object.getString("abspostmile");
        locationDescription = object.getString("location_description");
        landmarkDescription = object.getString("landmark_description");
        // The "location" field must hold a geo point, because both coordinates are read from it
        // directly.
        ParseGeoPoint location = object.getParseGeoPoint("location");
        lat = location.getLatitude();
        lon = location.getLongitude();
        mPosition = new LatLng(lat, lon);
        // The title joins the route with the upper-cased direction, e.g. route "80" and direction
        // "w" give "80W"; direction must not be null.
        mTitle = routeID + direction.toUpperCase();
        mSnippet = locationDescription;

        ccLevelID = object.getString("cclevel_id");
        ccLevelDescription = object.getString("cclevel_id_description");

        created = object.getString("created");
        effective = object.getString("effective");

        // In the list row, the level id goes top-left, the location in the middle, the route
        // bottom-left and the effective value top-right; the row type selects the list-item
        // layout.
        this.topLeftText = ccLevelID;
        this.middleLeftText = this.locationDescription;
        this.bottomLeftText = this.routeID;
        this.topRightText = effective;
        this.rowType = RoadConditionsArrayAdapter.RowType.LIST_ITEM;
    }

    /**
     * Builds the same string as mTitle from the current fields, so it also works for objects built
     * from JSON, which do not set mTitle.
     */
    public String Title() {
        return routeID + direction.toUpperCase();
    }

    public String Subtitle() {
        return this.locationDescription;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(districtID);
        out.writeString(ccSignID);
        out.writeString(ccSignGroup);
        out.writeString(signNumber);
        out.writeString(countyID);
        out.writeString(routeID);
        out.writeString(direction);
        out.writeString(postmile);
        out.writeString(absPostmile);
        out.writeString(locationDescription);
        out.writeString(landmarkDescription);
        out.writeDouble(lat);
        out.writeDouble(lon);
        // The title and snippet are written here so they survive the round trip through the Parcel
        // constructor.
        out.writeString(mTitle);
        out.writeString(mSnippet);
        out.writeString(ccLevelID);
        out.writeString(ccLevelDescription);
        out.writeString(created);
        out.writeString(effective);
    }

    public static final Parcelable.Creator<ChainControlData> CREATOR
            = new Parcelable.Creator<ChainControlData>() {
        public ChainControlData createFromParcel(Parcel in) {
            return new ChainControlData(in);
        }

        public ChainControlData[] newArray(int size) {
            return new ChainControlData[size];
        }
    };

    /**
     * No file descriptors are written, so the contents flag is 0.
     */
    public int describeContents() {
        return 0;
    }
}
