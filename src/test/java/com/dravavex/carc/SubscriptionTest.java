/*
 * Opens CARRSubscriptionActivity with the BillingClient from com.android.billingclient.api, whose
 * setup and SKU answers are posted to the main looper, and checks the plan buttons. With no
 * purchase recorded, the flow ends as USER_CANCELED, leaving no dialog and no androidPurchase on
 * the user. After purchaseSubscription, the monthly flow shows Purchase Complete and stores the
 * SKU on the user.
 */
package com.dravavex.carc;

import static com.dravavex.carc.AppTestSupport.freshDevice;
import static com.dravavex.carc.AppTestSupport.purchaseSubscription;
import static com.dravavex.carc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.dravavex.carc.Subscription.CARRSubscriptionActivity;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The subscription screen against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Before
    public void start() {
        freshDevice();
    }

    /**
     * Steps the lifecycle by hand so the monthly button can be seen still disabled after start,
     * before the posted billing answers run; the wait after resume needs both plan buttons
     * enabled.
     */
    private static CARRSubscriptionActivity openWhenReady() {
        ActivityController<CARRSubscriptionActivity> controller = Robolectric.buildActivity(CARRSubscriptionActivity.class).create();
        CARRSubscriptionActivity screen = controller.get();
        Button monthly = screen.findViewById(R.id.btnMonthly);
        controller.start();
        assertFalse(monthly.isEnabled());
        controller.resume().visible();
        waitUntil("billing ready", () -> monthly.isEnabled() && screen.<Button>findViewById(R.id.btnYearly).isEnabled());
        return screen;
    }

    @Test
    public void unpaidStoreEndsPurchaseFlowWithoutPurchase() {
        CARRSubscriptionActivity screen = openWhenReady();
        screen.findViewById(R.id.btnYearly).performClick();
        waitUntil("flow", () -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ParseUser.getCurrentUser().get("androidPurchase"));

        // Not Now finishes the screen at once, with no wait.
        screen.findViewById(R.id.btnNotNow).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void completedPurchaseShowsPurchaseCompleteAndIsRecordedOnUser() throws JSONException {
        purchaseSubscription();
        CARRSubscriptionActivity screen = openWhenReady();
        screen.findViewById(R.id.btnMonthly).performClick();
        waitUntil("purchase complete", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Purchase Complete", shadowOf(done).getTitle().toString());
        // androidPurchase is accepted as either a JSONObject or a Map, and sku is read from
        // whichever it is.
        Object purchase = ParseUser.getCurrentUser().get("androidPurchase");
        assertEquals("carr_subscription_monthly", purchase instanceof JSONObject
                ? ((JSONObject) purchase).getString("sku") : ((java.util.Map<?, ?>) purchase).get("sku"));

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes the screen, which the wait allows to happen after the click
        // returns.
        waitUntil("closed", screen::isFinishing);
    }
}
