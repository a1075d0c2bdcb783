package com.dravavex.carc.CHPIncidents.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A heading row named after a group of CHP areas, holding the group's areas.
 */
public class CHPIncidentAreaGroup extends CHPIncidentHeaderData {
    public ArrayList<CHPIncidentArea> areas = new ArrayList<CHPIncidentArea>();

    /** areaMaps holds the maps the chpAreas cloud function returns for this group. */
    public CHPIncidentAreaGroup(String groupName, List<?> areaMaps) {
        super(groupName);
        for (Object area : areaMaps) {
            areas.add(new CHPIncidentArea((HashMap<String, String>) area));
        }
    }
}
