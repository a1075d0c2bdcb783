/*
 * Lists chain-control areas from a Parse cloud function, filters them by the search text, and
 * toggles a push-channel subscription for a tapped area. Two lists are kept: mAllChainControlAreas
 * holds everything fetched, and mChainControlAreas is the list the adapter shows, rebuilt from it
 * by the filter. onStart wires the adapter and listeners and creates a SubscriptionHandler; its
 * purchaseReady callback triggers fetchAreas. fetchAreas refills both lists, reapplies the search
 * text, then calls updateSubscribedChannels to mark areas from the installation's "channels" list.
 * Taps by users without a purchase open CARRSubscriptionActivity instead of toggling.
 */
package com.dravavex.carc.ChainControl.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravavex.carc.ChainControl.Adapters.ChainControlAreasAdapter;
import com.dravavex.carc.ChainControl.Data.ChainControlArea;
import com.dravavex.carc.R;
import com.dravavex.carc.Subscription.CARRSubscriptionActivity;
import com.dravavex.carc.Subscription.SubscriptionHandler;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChainControlAreasActivity extends AppCompatActivity {

    /**
     * Bound to mChainControlAreas, which is changed in place, so notifyDataSetChanged is enough to
     * refresh the list.
     */
    ChainControlAreasAdapter mArrayAdapter;
    ArrayList<ChainControlArea> mChainControlAreas;
    ArrayList<ChainControlArea> mAllChainControlAreas;
    /**
     * Null until the first installation fetch completes; the click handler treats null as not
     * subscribed to anything.
     */
    List<String> subscribedChannels;
    private SubscriptionHandler subscriptionHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Chain Control Notifications");
        setContentView(R.layout.activity_chaincontrol_areas);
        // Both lists are created once here and kept across stop and start, so each adapter built
        // in onStart wraps the same list object.
        this.mChainControlAreas = new ArrayList<ChainControlArea>();
        this.mAllChainControlAreas = new ArrayList<ChainControlArea>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //setup list
        ListView listView = (ListView) findViewById(R.id.chainControlAreaList);
        // A new adapter is built on every start, around the same list.
        mArrayAdapter = new ChainControlAreasAdapter(this, mChainControlAreas);
        listView.setAdapter(mArrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggling is allowed only when the subscription handler reports a purchase.
                if(ChainControlAreasActivity.this.subscriptionHandler.itemPurchased()){
                    final ChainControlArea selectedItem = ChainControlAreasActivity.this.mChainControlAreas.get(position);
                    // The choice uses the cached channel list, which is only as current as the
                    // last updateSubscribedChannels result.
                    if(ChainControlAreasActivity.this.subscribedChannels != null && ChainControlAreasActivity.this.subscribedChannels.contains(selectedItem.channelId)){
                        ParsePush.unsubscribeInBackground(selectedItem.channelId,new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // The local flag is cleared here because updateSubscribedChannels
                                // only ever sets flags to true.
                                selectedItem.subscribed = false;
                                ChainControlAreasActivity.this.updateSubscribedChannels();
                            }
                        });
                    }else{
                        ParsePush.subscribeInBackground(selectedItem.channelId, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                selectedItem.subscribed = true;
                                ChainControlAreasActivity.this.updateSubscribedChannels();
                            }
                        });
                    }
                }else{
                    // Without a purchase, a tap opens the subscription screen instead of toggling.
                    Intent intent = new Intent(getBaseContext(), CARRSubscriptionActivity.class);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        System.out.println("Can't start activity" + e.getCause());
                    }
                }


            }
        });


        EditText editText = (EditText)findViewById(R.id.edittext);
        editText.addTextChangedListener(new TextWatcher() {

            @Override public void afterTextChanged(Editable s) {
                // Each change rebuilds the shown list from the full list, so deleting characters
                // brings filtered-out areas back.
                ChainControlAreasActivity.this.mChainControlAreas.clear();
                String txtSearch = s.toString();
                // filter areas by the highway name part after the last '-'
                if(txtSearch.equals("")){
                    ChainControlAreasActivity.this.mChainControlAreas.addAll(mAllChainControlAreas);
                }else{
                    for( int i = 0; i < ChainControlAreasActivity.this.mAllChainControlAreas.size(); i++) {
                        if (ChainControlAreasActivity.this.mAllChainControlAreas.get(i) instanceof ChainControlArea) {
                            ChainControlArea area =  mAllChainControlAreas.get(i);
                            // The greedy pattern removes everything up to the last '-'. "I-880"
                            // becomes "880", so the search "8" matches it by case-sensitive
                            // prefix.
                            String highwayName = area.highwayName.replaceFirst(".*-","");
                            if(highwayName.startsWith(txtSearch) || highwayName.equals(txtSearch)){
                                ChainControlAreasActivity.this.mChainControlAreas.add(ChainControlAreasActivity.this.mAllChainControlAreas.get(i));
                            }
                        }
                    }
                }

                // The adapter is reached through the list view and refreshed after the shown list
                // is rebuilt.
                ListView chainControlListView = (ListView)findViewById(R.id.chainControlAreaList);
                ((ArrayAdapter) chainControlListView.getAdapter()).notifyDataSetChanged();
            }

            // Only logs; filtering happens in afterTextChanged.
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("beforeTextChanged: " + s.toString());
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("onTextChanged: " + s.toString());
            }
        });

        // A new handler is created on every start. purchaseReady fetches areas whether or not the
        // item is purchased, because the purchase check is made per tap. The other two callbacks
        // do nothing here.
        this.subscriptionHandler = new SubscriptionHandler(this, new SubscriptionHandler.SubscriptionListener() {
            @Override
            public void purchaseReady(boolean itemPurchased) {
                fetchAreas();
            }

            @Override
            public void purchaseComplete(boolean success) {

            }

            @Override
            public void purchaseHistoryComplete(boolean success, boolean purchased) {

            }
        });

    }

    /**
     * Sends this installation's id to the "allHighwaysWithChainControl" cloud function and expects
     * a list of string maps, each turned into one ChainControlArea. On an error, both lists keep
     * their previous contents.
     */
    private void fetchAreas(){
        //fetch areas
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("installationId",  ParseInstallation.getCurrentInstallation().getInstallationId());
        ParseCloud.callFunctionInBackground("allHighwaysWithChainControl", params, new FunctionCallback<ArrayList<HashMap<String,String>>>() {

            public void done(ArrayList<HashMap<String,String>> highwayHash, ParseException e) {
                if (e == null) {
                    // Each start fetches again, so the lists are refilled rather than added to.
                    ChainControlAreasActivity.this.mAllChainControlAreas.clear();
                    ChainControlAreasActivity.this.mChainControlAreas.clear();
                    for( HashMap<String,String> obj : highwayHash) {
                        ChainControlArea chainControlArea = new ChainControlArea(obj);
                        ChainControlAreasActivity.this.mAllChainControlAreas.add(chainControlArea);
                    }
                    ChainControlAreasActivity.this.mChainControlAreas.addAll(mAllChainControlAreas);
                    ChainControlAreasActivity.this.mArrayAdapter.notifyDataSetChanged();
                    // Setting the search text again applies it to the new areas.
                    EditText editText = (EditText) findViewById(R.id.edittext);
                    editText.setText(editText.getText());
                    // Puts the cursor back at the end after the text is reset.
                    editText.setSelection(editText.length());
                    // The areas were just recreated, so their subscription marks are set again
                    // from the installation's channels.
                    ChainControlAreasActivity.this.updateSubscribedChannels();
                }
            }
        });
    }

    /**
     * Re-reads the installation's channel list and marks matching areas, shown or filtered out, as
     * subscribed. It only ever sets true, so clearing relies on the unsubscribe callback.
     */
    private void updateSubscribedChannels() {
        // Fetches the installation only when its data is not already available, then reads
        // "channels"; the callback does not inspect the exception.
        ParseInstallation.getCurrentInstallation().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                ChainControlAreasActivity.this.subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");

                if(ChainControlAreasActivity.this.subscribedChannels != null){
                    for( ChainControlArea area : ChainControlAreasActivity.this.mAllChainControlAreas) {
                        if(ChainControlAreasActivity.this.subscribedChannels.contains(area.channelId)){
                            area.subscribed = true;
                        }
                    }
                    // Runs only when a channel list exists; with a null list the areas keep their
                    // current marks.
                    mArrayAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
