/*
 * Builds report objects from ParseObjects or JSON made in the test and checks what their
 * constructors read and what survives a round trip through a Parcel. throughParcel writes a
 * report, rewinds, reads it back with the type's CREATOR and fails if written bytes are left
 * unread. restStop makes a RestStop object with a chosen direction and open state and a fixed set
 * of four facilities. The last test checks RoadReportFilter's default and the values toMap
 * returns.
 */
package com.dravavex.carc;

import static com.dravavex.carc.AppTestSupport.freshDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravavex.carc.CHPIncidents.Data.CHPIncidentData;
import com.dravavex.carc.CHPIncidents.Data.RoadReportFilter;
import com.dravavex.carc.ChainControl.Data.ChainControlData;
import com.dravavex.carc.RoadClosures.Data.RoadClosureData;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the report types rest on: what they read, what crosses a Parcel, the filter's map. */
@RunWith(RobolectricTestRunner.class)
public class RoadReportDataTest {

    @Before
    public void start() {
        freshDevice();
    }

    /**
     * Reading starts only after rewinding to 0. Ending at dataSize shows createFromParcel read
     * exactly as much as writeToParcel wrote, so a read that stops short fails here.
     */
    private static <T extends Parcelable> T throughParcel(T report, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        report.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        assertEquals("everything written is read back", parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return copy;
    }

    /**
     * Arguments alternate key and value, and each key must be a String or the cast throws.
     */
    private static ParseObject object(String className, Object... keysAndValues) {
        ParseObject object = ParseObject.create(className);
        for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    private static ParseObject restStop(String direction, boolean open) {
        // Latitude and longitude are given as strings, and only four facility flags are set, all
        // true.
        ParseObject stop = object("RestStop", "name", "Gold Run", "latitude", "39.1779", "longitude", "-120.8555", "rteId", "I-80",
                "open", open, "status", open ? "Open" : "Closed", "direction", direction);
        for (String facility : new String[]{"hasRestRoom", "hasPicnicTables", "hasRVStation", "hasAshtrayDump"}) stop.put(facility, true);
        return stop;
    }

    @Test
    public void reportTypesKeepWhatTheDetailScreensShowThroughAParcel() {
        ParseObject log = object("CHPIncidentLog", "time", "7:44 AM", "details", "2 VEHS BLKG #2 LN");
        ParseObject status = object("CHPIncidentLog", "time", "8:02 AM", "details", "Unit At Scene");
        CHPIncidentData incident = throughParcel(new CHPIncidentData(object("CHPIncident", "incidentType", "Traffic Hazard",
                "incidentLocation", "I5 S / Florin Rd", "logTime", "9:03 AM", "area", "South Sacramento",
                "location", new ParseGeoPoint(38.4951, -121.5130), "logDetails", List.of(log), "officerStatuses", List.of(status))),
                CHPIncidentData.CREATOR);
        assertEquals("Traffic Hazard", incident.incidentType);
        assertEquals("I5 S / Florin Rd", incident.incidentLocation);
        assertEquals("9:03 AM", incident.logTime);
        assertEquals(-121.5130, incident.lon, 0);
        assertEquals("2 VEHS BLKG #2 LN", incident.incidentLogs.get(0).details);
        assertEquals("8:02 AM", incident.officerStatuses.get(0).time);

        HighwayCameraData camera = throughParcel(new HighwayCameraData(object("HighwayCamera", "cameraId", "D3-50-HOWE",
                "name", "US-50 at Howe Ave", "highway", "US-50", "imageUrl", "https://example.org/howe.jpg",
                "location", new ParseGeoPoint(38.5645, -121.4120))), HighwayCameraData.CREATOR);
        assertEquals("US-50 at Howe Ave", camera.Title());
        assertEquals("https://example.org/howe.jpg", camera.imageUrl);

        // With only those four facilities set, Subtitle lists their codes each followed by a
        // space, in the order the type checks them.
        RestStopData stop = throughParcel(new RestStopData(restStop("E & W", false)), RestStopData.CREATOR);
        assertEquals("East/West", stop.directionString);
        assertEquals(false, stop.isOpen);
        assertEquals("RR PT RV CA ", stop.Subtitle());

        // Title joins route_id with the upper-cased direction, so "80" and "e" give "80E".
        ChainControlData sign = throughParcel(new ChainControlData(object("ChainControl", "district_id", "3", "ccsign_id", "80-E-1",
                "route_id", "80", "direction", "e", "location_description", "EB I-80 at Colfax", "cclevel_id", "R1",
                "cclevel_id_description", "Chains or snow tires required", "location", new ParseGeoPoint(39.099, -120.953))),
                ChainControlData.CREATOR);
        assertEquals("80E", sign.Title());
        assertEquals("R1", sign.ccLevelID);
        assertEquals(39.099, sign.lat, 0);

        // The begin and end locations are nested maps; begin's postmile of 12.35 must come through
        // as beginClosure.postmile.
        Map<String, Object> begin = new HashMap<>(Map.of("locationName", "Madison Ave", "location", new ParseGeoPoint(38.6571, -121.3452), "postmile", 12.35));
        Map<String, Object> end = new HashMap<>(Map.of("locationName", "Greenback Ln", "location", new ParseGeoPoint(38.686, -121.32)));
        RoadClosureData closure = throughParcel(new RoadClosureData(object("RoadClosure", "closureStartDate", new Date(1000),
                "closureEndDate", new Date(2000), "typeOfClosure", "Lane", "typeOfWork", "Paving", "lanesClosed", 2,
                "totalExistingLanes", 4, "routeId", "I-80", "trafficFlowDirection", "East", "beginLocation", begin, "endLocation", end)),
                RoadClosureData.CREATOR);
        assertEquals(new Date(2000), closure.closureEndDate);
        assertEquals("Greenback Ln", closure.endClosure.locationName);
        assertEquals(38.6571, closure.beginClosure.coordinate.getLatitude(), 0);
        assertEquals(12.35, closure.beginClosure.postmile, 0);
        assertEquals("East", closure.direction);
    }

    @Test
    public void restStopDirectionIsReadFromItsExactLetters() {
        // Only the exact codes are recognised: lowercase "n" and "NE" both give "Unknown
        // Direction". middleLeftText puts the route first, for example "I-80 North".
        String[][] cases = {{"N", "North"}, {"S", "South"}, {"E & W", "East/West"}, {"N & S", "North/South"}, {"n", "Unknown Direction"}, {"NE", "Unknown Direction"}};
        for (String[] c : cases) {
            RestStopData stop = new RestStopData(restStop(c[0], true));
            assertEquals(c[0], c[1], stop.directionString);
            assertEquals("I-80 " + c[1], stop.middleLeftText);
        }
        // For an open stop, topRightText shows the status string "Open".
        assertEquals("Open", new RestStopData(restStop("N", true)).topRightText);
    }

    @Test
    public void chainControlSignFromCloudJsonTakesLongitudeFromLng() throws Exception {
        JSONObject json = new JSONObject();
        // Every other key is set to its own name so that reading gets as far as the keys under
        // test; effective therefore reads back as "effective".
        for (String key : new String[]{"district_id", "ccsign_id", "ccsign_group", "sign_number", "county_id", "postmile",
                "abspostmile", "landmark_description", "created", "effective"}) json.put(key, key);
        json.put("route_id", "50").put("direction", "e").put("location_description", "EB US-50 at Twin Bridges")
                .put("lat", 38.8102).put("lng", -120.1218).put("cclevel_id", "R2").put("cclevel_id_description", "Chains required");
        ChainControlData sign = new ChainControlData(json);
        // The longitude is taken from the "lng" key.
        assertEquals(-120.1218, sign.lon, 0);
        assertEquals("50E", sign.Title());
        assertEquals("EB US-50 at Twin Bridges", sign.Subtitle());
        assertEquals("effective", sign.effective);

        // a missing key ends the reading there
        json.remove("lat");
        // Fields read before lat, such as locationDescription, are set, while lon and ccLevelID
        // keep their defaults of 0 and null.
        ChainControlData partial = new ChainControlData(json);
        assertEquals("EB US-50 at Twin Bridges", partial.locationDescription);
        assertEquals(0, partial.lon, 0);
        assertNull(partial.ccLevelID);
    }

    @Test
    public void filterMapCarriesDistanceInMetersAndCoordinate() {
        RoadReportFilter filter = new RoadReportFilter();
        // A new filter starts out using the current location.
        assertEquals(true, filter.mUsesCurrentLocation);
        // 24140.16 metres is 15 miles at 1609.344 metres per mile; toMap passes it unchanged under
        // "distance".
        filter.mLandmark.mDistance = 24140.16;
        filter.mLandmark.mCoordinate = new ParseGeoPoint(38.58, -121.49);
        Map<String, Object> map = filter.toMap();
        assertEquals(24140.16, (Double) map.get("distance"), 0);
        assertEquals(38.58, ((ParseGeoPoint) map.get("coordinate")).getLatitude(), 0);
    }
}
