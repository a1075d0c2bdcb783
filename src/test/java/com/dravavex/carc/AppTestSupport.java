package com.dravavex.carc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.parse.Parse;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Waits for the app's background work (Parse calls to the stand-in server) to reach the main thread. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * A device with location permission and an unpaid store, and Parse started on this test's
     * application: Parse keeps its state, and the first test's application, for the whole JVM.
     */
    public static Application freshDevice() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // its command cache cannot be destroyed before it has connected: drop it first
            Field queue = Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        app.onCreate();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BillingClient.clearPurchasesForTest();
        return app;
    }

    /** The store records a completed monthly subscription: only tests do this. */
    public static void purchaseSubscription() {
        BillingClient.recordPurchaseForTest(RuntimeEnvironment.getApplication(), "carr_subscription_monthly");
    }

    public static void simulateLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }

    /** The map of the SupportMapFragment with this id inside the given fragment. */
    public static GoogleMap mapOf(Fragment fragment, int mapId) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(mapId)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        return map[0];
    }

    /** The fragment shown in the launcher's tab container. */
    public static Fragment tabFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_container);
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
