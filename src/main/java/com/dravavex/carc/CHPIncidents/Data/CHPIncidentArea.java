package com.dravavex.carc.CHPIncidents.Data;

import com.dravavex.carc.ChainControl.Data.ChainControlArea;

import java.util.HashMap;

/**
 * A CHP area a user can subscribe to: a checkable row showing the area's name, whose push channel
 * is the area's channelId.
 */
public class CHPIncidentArea extends ChainControlArea {
    public CHPIncidentArea(HashMap<String, String> json) {
        super(json);
        highwayName = json.get("name");
        channelId = json.get("channelId");
    }
}
