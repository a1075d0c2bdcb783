/*
 * Holds one rest stop, built from a Parse "RestStop" object, and fills the RoadReportCluster
 * fields used for map markers and list rows. The class is Parcelable, so it can travel in an
 * Intent extra. writeToParcel and the private Parcel constructor must use the same field order.
 * Subtitle turns the facility flags into a short string of abbreviations.
 */
package com.dravavex.carc;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.dravavex.carc.CHPIncidents.Data.RoadReportCluster;
import com.dravavex.carc.RoadConditions.Adapters.RoadConditionsArrayAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;

public class RestStopData extends RoadReportCluster implements Parcelable {
    public String restStopName;
    public double lat = 0;
    public double lon = 0;

    // Abbreviations for the facilities listed in the subtitle.
    public static String RestRoomKey = "RR";
    public static String WaterKey ="W";
    public static String PicnicTablesKey = "PT";
    public static String PhoneKey = "P";
    public static String HandiCappedAccessKey = "HC";
    public static String RVStationKey = "RV";
    public static String FoodVendingKey = "FV";
    public static String PetAreaKey = "PA";
    public static String CigaretteAshtrayDumpKey = "CA";

    String highwayNumber;
    String status;
    RestStopDirection direction;
    String directionString;
    boolean isOpen;

    boolean hasRestRoom;
    boolean hasWater;
    boolean hasPicnicTables;
    boolean hasPhone;
    boolean hasHandiCappedAccess;
    boolean hasRVStation;
    boolean hasFoodVending;
    boolean hasPetArea;
    boolean hasCigaretteAshtrayDump;

    /**
     * Stored in a parcel by name(), so renaming a constant breaks reading older parcels back with
     * valueOf.
     */
    public enum RestStopDirection
    {
        North, East, South, West, NorthSouth, EastWest, Unknown
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so both methods must change
     * together. Only those fields come back; the RoadReportCluster fields set by the ParseObject
     * constructor keep their defaults here.
     */
    private RestStopData(Parcel in) {
        restStopName = in.readString();
        highwayNumber = in.readString();
        status = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a constant; writeToParcel
        // writes name(), so a normal round trip matches.
        direction = RestStopDirection.valueOf(in.readString());
        directionString = in.readString();

        // Booleans travel as ints: 1 reads back as true, any other value as false.
        hasRestRoom = (in.readInt()) == 1;
        hasWater = (in.readInt()) == 1;
        hasPicnicTables = (in.readInt()) == 1;
        hasPhone = (in.readInt()) == 1;
        hasHandiCappedAccess = (in.readInt()) == 1;
        hasRVStation = (in.readInt()) == 1;
        hasFoodVending = (in.readInt()) == 1;
        hasPetArea = (in.readInt()) == 1;
        hasCigaretteAshtrayDump = (in.readInt()) == 1;
        isOpen = (in.readInt()) == 1;

        lat = in.readDouble();
        lon = in.readDouble();
    }

    public RestStopData(ParseObject restStopObject)
    {
        mIconId = R.drawable.picnicbench;
        mIconColor = ContextCompat.getColor(CARRApplication.getContext(), R.color.darkOrange);
        restStopName = restStopObject.getString("name");

        // Coordinates are kept in Parse as strings; Double.parseDouble throws
        // NumberFormatException for text that is not a number.
        lat = Double.parseDouble(restStopObject.getString("latitude"));
        lon = Double.parseDouble(restStopObject.getString("longitude"));
        highwayNumber = restStopObject.getString("rteId");

        isOpen = restStopObject.getBoolean("open");
        hasRestRoom = restStopObject.getBoolean("hasRestRoom");
        hasWater = restStopObject.getBoolean("hasWater");
        hasPicnicTables = restStopObject.getBoolean("hasPicnicTables");
        hasPhone = restStopObject.getBoolean("hasPhone");
        hasHandiCappedAccess = restStopObject.getBoolean("hasHandicappedAccess");
        hasRVStation = restStopObject.getBoolean("hasRVStation");
        hasFoodVending = restStopObject.getBoolean("hasFoodVending");
        hasPetArea = restStopObject.getBoolean("hasPetArea");
        hasCigaretteAshtrayDump = restStopObject.getBoolean("hasAshtrayDump");

        status = restStopObject.getString("status");

        // Only the exact strings N, E, S, W, "N & S" and "E & W" are recognised. For example, "N &
        // S" gives NorthSouth and "North/South"; any other text gives Unknown.
        String directionLetter = restStopObject.getString("direction");
        if (directionLetter.equals("N"))
        {
            direction = RestStopDirection.North;
            directionString = "North";
        }
        else if (directionLetter.equals("E"))
        {
            direction = RestStopDirection.East;
            directionString = "East";
        }
        else if (directionLetter.equals("S"))
        {
            direction = RestStopDirection.South;
            directionString = "South";
        }
        else if (directionLetter.equals("W"))
        {
            direction = RestStopDirection.West;
            directionString = "West";
        }
        else if (directionLetter.equals("N & S"))
        {
            direction = RestStopDirection.NorthSouth;
            directionString = "North/South";
        }
        else if (directionLetter.equals("E & W"))
        {
            direction = RestStopDirection.EastWest;
            directionString = "East/West";
        }
        else
        {
            direction = RestStopDirection.Unknown;
            directionString = "Unknown Direction";
        }

        // Must come after every field above is set, because Title and Subtitle read the name and
        // the facility flags.
        mPosition = new LatLng(lat, lon);
        mTitle = Title();
        mSnippet = Subtitle();

        topLeftText = restStopName;
        // Example: highway "80" with direction "E" gives "80 East".
        middleLeftText = highwayNumber + " " + directionString;
        bottomLeftText = Subtitle();
        topRightText = isOpen ? "Open" : "Closed";

        rowType = RoadConditionsArrayAdapter.RowType.LIST_ITEM;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(restStopName);
        parcel.writeString(highwayNumber);
        parcel.writeString(status);

        // Written by name() rather than ordinal so the reader can use valueOf.
        parcel.writeString(direction.name());
        parcel.writeString(directionString);

        parcel.writeInt(hasRestRoom ? 1 : 0);
        parcel.writeInt(hasWater ? 1 : 0);
        parcel.writeInt(hasPicnicTables ? 1 : 0);
        parcel.writeInt(hasPhone ? 1 : 0);
        parcel.writeInt(hasHandiCappedAccess ? 1 : 0);
        parcel.writeInt(hasRVStation ? 1 : 0);
        parcel.writeInt(hasFoodVending ? 1 : 0);
        parcel.writeInt(hasPetArea ? 1 : 0);
        parcel.writeInt(hasCigaretteAshtrayDump ? 1 : 0);
        parcel.writeInt(isOpen ? 1 : 0);

        parcel.writeDouble(lat);
        parcel.writeDouble(lon);
    }

    @Override
    public int describeContents() {
        // No file descriptors are in the parcel, so no content flags apply.
        return 0;
    }

    /**
     * The Parcel framework looks up this static CREATOR to rebuild objects through the private
     * constructor.
     */
    public static final Parcelable.Creator<RestStopData> CREATOR = new Parcelable.Creator<RestStopData>() {
        public RestStopData createFromParcel(Parcel in) {
            return new RestStopData(in);
        }

        public RestStopData[] newArray(int size) {
            return new RestStopData[size];
        }
    };

    public String Title()
    {
        return restStopName;
    }

    /**
     * Adds the key and one space for each flag that is set, in a fixed order. Example: rest room,
     * water and pet area give "RR W PA " with a trailing space; no facilities give "".
     */
    public String Subtitle() {
        String snippet = "";
        if (hasRestRoom)
        {
            snippet += RestRoomKey + " ";
        }
        if (hasWater)
        {
            snippet += WaterKey + " ";
        }
        if (hasPicnicTables)
        {
            snippet += PicnicTablesKey + " ";
        }
        if (hasPhone)
        {
            snippet += PhoneKey + " ";
        }
        if (hasHandiCappedAccess)
        {
            snippet += HandiCappedAccessKey + " ";
        }
        if (hasRVStation)
        {
            snippet += RVStationKey + " ";
        }
        if (hasFoodVending)
        {
            snippet += FoodVendingKey + " ";
        }
        if (hasPetArea)
        {
            snippet += PetAreaKey + " ";
        }
        if (hasCigaretteAshtrayDump)
        {
            snippet += CigaretteAshtrayDumpKey + " ";
        }

        return snippet;
    }
}
