/*
 * Shows the subscription offer screen. Both purchase buttons stay disabled until a
 * SubscriptionHandler reports that billing is ready. Each tap is logged to Flurry with a "time"
 * parameter and then passed to the handler with the matching product id. A completed purchase
 * shows a confirmation dialog whose OK button closes the screen, while "not now" logs an event and
 * closes it at once.
 */
package com.dravavex.carc.Subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravavex.carc.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class CARRSubscriptionActivity extends Activity {

    private SubscriptionHandler subscriptionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carr_subscription);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Buttons and handler are set up on every start. Both purchase buttons start disabled so a
        // tap cannot reach the handler before its billing connection reports success.
        final Button monthly = findViewById(R.id.btnMonthly);
        monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("time", "monthly");
                FlurryAgent.logEvent("Subscription Tapped", params);
                // subscriptionHandler is assigned later in this same method, before any tap can be
                // handled, so it is set by the time this runs.
                subscriptionHandler.purchaseSubscription(subscriptionHandler.monthlySubscription);
            }
        });
        // Stays disabled until purchaseReady(true) arrives below.
        monthly.setEnabled(false);

        final Button yearly = findViewById(R.id.btnYearly);
        yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("time", "yearly");
                FlurryAgent.logEvent("Subscription Tapped", params);
                subscriptionHandler.purchaseSubscription(subscriptionHandler.annualSubscription);
            }
        });
        yearly.setEnabled(false);

        Button notNow = findViewById(R.id.btnNotNow);
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Not Now Subscription Tapped");
                finish();
            }
        });

        // The handler is built after the buttons are found because its callbacks capture the final
        // monthly and yearly references in order to enable them.
        subscriptionHandler = new SubscriptionHandler(this, new SubscriptionHandler.SubscriptionListener() {
            @Override
            public void purchaseReady(boolean success) {
                // When setup fails, the buttons simply stay disabled and no message is shown.
                if( success ) {
                    monthly.setEnabled(true);
                    yearly.setEnabled(true);
                }
            }

            @Override
            public void purchaseComplete(boolean success) {
                // The dialog is built on this activity, and its OK button finishes the activity,
                // which is the only exit after a successful purchase apart from back navigation.
                AlertDialog.Builder builder = new AlertDialog.Builder(CARRSubscriptionActivity.this);
                builder.setTitle("Purchase Complete")
                        .setMessage("Your subscription to CARR Premium is complete.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                CARRSubscriptionActivity.this.finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void purchaseHistoryComplete(boolean success, boolean hasPurchases) {

            }
        });
    }
}
