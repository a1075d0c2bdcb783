/*
 * Holds one end of a road closure, read from a loosely typed map or restored from a Parcel. The
 * map constructor copies each known key only when its value has the expected Java type. Missing or
 * differently typed entries leave the field at 0, 0.0 or null instead of throwing. writeToParcel
 * and the private Parcel constructor must keep the same field order.
 */
package com.dravavex.carc.RoadClosures.Data;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseGeoPoint;

import java.util.Map;

public class RoadClosureLocation implements Parcelable {

    public int district;
    public String locationName;
    public String nearbyPlace;
    public double elevation;
    public String direction;
    public String county;
    public String route;
    public String routeSuffix;
    public String postmilePrefix;
    public double postmile;
    public double alignment;
    public double milepost;
    public ParseGeoPoint coordinate;

    /**
     * The map itself must be non-null; each value is fetched once for the type test and again for
     * the cast.
     */
    public RoadClosureLocation(Map<String,Object> location) {
        Object item = location.get("district");
        if (item instanceof  Integer)
            district = (int) location.get("district");
        item = location.get("locationName");
        if (item instanceof String)
            locationName = (String) location.get("locationName");
        item = location.get("nearbyPlace");
        if (item instanceof String)
            nearbyPlace = (String) location.get("nearbyPlace");
        // The geo point sits under the key "location"; RoadClosureData takes its marker position
        // from it.
        item = location.get("location");
        if (item instanceof  ParseGeoPoint)
            coordinate = (ParseGeoPoint) location.get("location");
        item = location.get("elevation");
        // Elevation is accepted only as an Integer and widened to double, so 120 becomes 120.0,
        // while a Double value is ignored.
        if (item instanceof Integer)
            elevation = (Integer) location.get("elevation");
        item = location.get("direction");
        if (item instanceof String)
            direction = (String) location.get("direction");
        item = location.get("county");
        if (item instanceof String)
            county = (String) location.get("county");
        item = location.get("route");
        if (item instanceof String)
            route = (String) location.get("route");
        item = location.get("routeSuffix");
        if (item instanceof String)
            routeSuffix = (String) location.get("routeSuffix");
        // The key is spelled "postMilePrefix" with a capital M, unlike the field.
        item = location.get("postMilePrefix");
        if (item instanceof String)
            postmilePrefix = (String) location.get("postMilePrefix");
        item = location.get("postmile");
        // These three accept only Double, so a whole number stored as an Integer leaves the field
        // at 0.0.
        if (item instanceof Double)
            postmile = (Double) location.get("postmile");
        item = location.get("alignment");
        if (item instanceof Double)
            alignment = (Double) location.get("alignment");
        item = location.get("milepost");
        if (item instanceof Double)
            milepost = (Double) location.get("milepost");

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(district);
        out.writeString(locationName);
        out.writeString(nearbyPlace);
        out.writeDouble(elevation);
        out.writeString(direction);
        out.writeString(county);
        out.writeString(route);
        out.writeString(routeSuffix);
        out.writeString(postmilePrefix);
        out.writeDouble(postmile);
        out.writeDouble(alignment);
        out.writeDouble(milepost);
        // The geo point is nested as a Parcelable and may be null; writeParcelable records the
        // null so the read side gets null back.
        out.writeParcelable(coordinate, flags);
    }

    public static final Parcelable.Creator<RoadClosureLocation> CREATOR = new Parcelable.Creator<RoadClosureLocation>() {
        @Override
        public RoadClosureLocation createFromParcel(Parcel in) {
            return new RoadClosureLocation(in);
        }

        @Override
        public RoadClosureLocation[] newArray(int size) {
            return new RoadClosureLocation[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    private RoadClosureLocation(Parcel in) {
        district = in.readInt();
        locationName = in.readString();
        nearbyPlace = in.readString();
        elevation = in.readDouble();
        direction = in.readString();
        county = in.readString();
        route = in.readString();
        routeSuffix = in.readString();
        postmilePrefix = in.readString();
        postmile = in.readDouble();
        alignment = in.readDouble();
        milepost = in.readDouble();
        coordinate = in.readParcelable(ParseGeoPoint.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
