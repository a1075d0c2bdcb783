package com.dravavex.carc.CHPIncidents.Data;

import com.parse.ParseGeoPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * One area of the roadReports cloud call: reports within mLandmark.mDistance meters of
 * mLandmark.mCoordinate. While mUsesCurrentLocation is set, the coordinate follows the map centre.
 */
public class RoadReportFilter {
    public Landmark mLandmark = new Landmark();
    public boolean mUsesCurrentLocation = true;

    public static class Landmark {
        public double mDistance;
        public ParseGeoPoint mCoordinate;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("distance", mLandmark.mDistance);
        map.put("coordinate", mLandmark.mCoordinate);
        return map;
    }
}
