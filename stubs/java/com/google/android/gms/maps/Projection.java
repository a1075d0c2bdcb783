/*
 * Stand-in for the Google Maps renderer (play-services-maps), which cannot run here: a plain map
 * that keeps its markers, camera and listeners and draws nothing. Only the members that the app
 * and android-maps-utils 0.4.3 call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The visible region of a Web Mercator map of widthDp x heightDp around the camera target: at zoom
 * z the whole world is 256 * 2^z dp wide.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double halfLng = Math.min(180, widthDp / worldSize * 180);
        double centerY = mercatorY(camera.target.latitude);
        double halfY = heightDp / worldSize / 2;
        LatLng southwest = new LatLng(latitude(centerY - halfY), camera.target.longitude - halfLng);
        LatLng northeast = new LatLng(latitude(centerY + halfY), camera.target.longitude + halfLng);
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** Mercator y of a latitude, in world widths (one world is 1.0 wide). */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY * 2 * Math.PI)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
