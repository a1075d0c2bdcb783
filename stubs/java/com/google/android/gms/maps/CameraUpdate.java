/*
 * Stand-in for the Google Maps renderer (play-services-maps), which cannot run here: a plain map
 * that keeps its markers, camera and listeners and draws nothing. Only the members that the app
 * and android-maps-utils 0.4.3 call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A move of the camera to a new target and zoom. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
