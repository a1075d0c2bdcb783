package com.dravavex.carc.CHPIncidents.Data;

import com.dravavex.carc.RoadConditions.Data.RoadConditionHeaderData;

/**
 * A section heading row of the road reports list.
 */
public class CHPIncidentHeaderData extends RoadConditionHeaderData {
    public CHPIncidentHeaderData(String name) {
        super(name);
    }
}
