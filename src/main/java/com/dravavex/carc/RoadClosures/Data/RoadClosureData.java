/*
 * Builds one road-closure record from a Parse object and fills the marker and list-row fields it
 * inherits from RoadReportCluster, so the same object can be placed on a map and shown as a list
 * item. The begin and end location maps each become a RoadClosureLocation, and the begin point
 * supplies the marker position. writeToParcel and the private Parcel constructor are a pair that
 * must write and read the same fields in the same order. objectId, coordinate and the inherited
 * display fields are not part of that pair.
 */
package com.dravavex.carc.RoadClosures.Data;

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

import java.util.Date;

public class RoadClosureData  extends RoadReportCluster implements Parcelable {
    public String closureId;
    public Date closureStartDate;
    public Date closureEndDate;
    public String closureStartDateString;
    public String closureStartTimeString;
    public String closureEndTimeString;
    public String closureEndDateString;
    public String closureRequestDate;
    public int logNumber;
    public String index;
    public int lanesClosed;
    public int totalExistingLanes;
    public String typeOfClosure;
    public String typeOfWork;
    public int estimatedDelay;
    public String facility;
    public String routeId;
    public String direction;
    public RoadClosureLocation beginClosure;
    public RoadClosureLocation endClosure;
    public String objectId;
    public ParseGeoPoint coordinate;

    /**
     * Preconditions: both location maps must be present, the begin location must carry a geo
     * point, and typeOfClosure must be non-null. Otherwise the location, position or icon steps
     * below throw a NullPointerException.
     */
    public RoadClosureData(ParseObject item) {
        mIconColor = ContextCompat.getColor(CARRApplication.getContext(), R.color.orangeRed);
        objectId = item.getObjectId();
        closureEndDate = item.getDate("closureEndDate");
        closureStartDate = item.getDate("closureStartDate");
        closureRequestDate = item.getString("closureRequestDate");
        closureStartDateString = item.getString("closureStartDateString");
        closureStartTimeString = item.getString("closureStartTimeString");
        closureEndDateString = item.getString("closureEndDateString");
        closureEndTimeString = item.getString("closureEndTimeString");
        closureId = item.getString("closureID");
        estimatedDelay = item.getInt("estimatedDelay");
        facility = item.getString("facility");
        index = item.getString("index");
        lanesClosed = item.getInt("lanesClosed");
        logNumber = item.getInt("logNumber");
        totalExistingLanes = item.getInt("totalExistingLanes");
        typeOfClosure = item.getString("typeOfClosure");
        typeOfWork = item.getString("typeOfWork");

        routeId = item.getString("routeId");
        direction = item.getString("trafficFlowDirection");

        beginClosure = new RoadClosureLocation(item.getMap("beginLocation"));
        endClosure = new RoadClosureLocation(item.getMap("endLocation"));
        // The begin point serves as this record's single coordinate; the end point is kept only
        // inside endClosure.
        coordinate = beginClosure.coordinate;

        mPosition = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
        // Computed after lanesClosed and typeOfClosure are set, because calloutTitle reads both.
        mTitle = calloutTitle();
        mSnippet = beginClosure.locationName;

        topLeftText = typeOfWork;
        middleLeftText = beginClosure.locationName;
        bottomLeftText = routeId;
        topRightText = Integer.toString(lanesClosed) + " lanes closed";

        rowType = RoadConditionsArrayAdapter.RowType.LIST_ITEM;
        // The match ignores case, so "Full" or "FULL" picks the road-closed icon, and any other
        // closure type picks the gray pylon.
        mIconId = (typeOfClosure.equalsIgnoreCase("full") ? R.drawable.road_closed : R.drawable.pylongray);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Dates travel as epoch milliseconds, end first and then start, and the Parcel constructor
        // reads them back in that order. Both dates must be non-null here.
        out.writeLong(closureEndDate.getTime());
        out.writeLong(closureStartDate.getTime());
        out.writeString(closureRequestDate);
        out.writeString(closureStartDateString);
        out.writeString(closureStartTimeString);
        out.writeString(closureEndDateString);
        out.writeString(closureEndTimeString);
        out.writeString(closureId);
        out.writeInt(estimatedDelay);
        out.writeString(facility);
        out.writeString(index);
        out.writeInt(lanesClosed);
        out.writeInt(logNumber);
        out.writeInt(totalExistingLanes);
        out.writeString(typeOfClosure);
        out.writeString(typeOfWork);
        out.writeString(routeId);
        out.writeString(direction);
        // Nested locations are written in RoadClosureLocation's own parcel format and are read
        // back with its class loader.
        out.writeParcelable(beginClosure, flags);
        out.writeParcelable(endClosure, flags);
    }

    public static final Parcelable.Creator<RoadClosureData> CREATOR = new Parcelable.Creator<RoadClosureData>() {
        @Override
        public RoadClosureData createFromParcel(Parcel in) {
            return new RoadClosureData(in);
        }

        @Override
        public RoadClosureData[] newArray(int size) {
            return new RoadClosureData[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field; adding or reordering a field in one without the other
     * shifts every later read.
     */
    private RoadClosureData(Parcel in) {
        closureEndDate = new Date(in.readLong());
        closureStartDate = new Date(in.readLong());
        closureRequestDate = in.readString();
        closureStartDateString = in.readString();
        closureStartTimeString = in.readString();
        closureEndDateString = in.readString();
        closureEndTimeString = in.readString();
        closureId = in.readString();
        estimatedDelay = in.readInt();
        facility = in.readString();
        index = in.readString();
        lanesClosed = in.readInt();
        logNumber = in.readInt();
        totalExistingLanes = in.readInt();
        typeOfClosure = in.readString();
        typeOfWork = in.readString();
        routeId = in.readString();
        direction = in.readString();
        beginClosure = in.readParcelable(RoadClosureLocation.class.getClassLoader());
        endClosure = in.readParcelable(RoadClosureLocation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the marker title from the closure type and lane count. For example, "Full closure | 2
     * lanes closed", or "Full closure | 1 lane closed" for one lane, or just "Full closure" when
     * lanesClosed is 0 or negative.
     */
    public String calloutTitle() {
        String title = typeOfClosure + " closure";
        if (lanesClosed > 0) {
            String laneWord = (lanesClosed == 1) ? " lane " : " lanes ";
            title += " | " + lanesClosed + laneWord + "closed";
        }
        return title;
    }
}
