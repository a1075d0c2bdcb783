/*
 * Shows road conditions for one highway chosen by the caller. onCreate reads the highway name and
 * path from intent extras, shows the name, sets the favorite checkbox from the application's
 * favorites and calls fetchRoadConditions. That method sends the highway number to a Parse cloud
 * function, formats the returned text as HTML and loads it into the WebView. A second path
 * downloads a URL off the main thread with ConditionDownloaderTask and hands the text to
 * displayRoadCondition, which formats it the same way. Links tapped in the page open in the same
 * WebView.
 */
package com.dravavex.carc.RoadConditions.ActivitiesFragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravavex.carc.CARRApplication;
import com.dravavex.carc.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class RoadConditionActivity extends AppCompatActivity {
	private String highwayName;
	private String highwayPath;
	
	private String defaultURL = "http://www.dot.ca.gov/hq/roadinfo/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_condition);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			highwayPath = extras.getString("com.dravavex.carr.roadconditionpath");
		} else {
			highwayPath = null;
		}
		
		if (extras != null) {
			highwayName = extras.getString("com.dravavex.carr.roadconditionname");
		} else {
			highwayName = null;
		}
		
		if (highwayName != null) {
			TextView highwayNumber = (TextView)findViewById(R.id.highwaynumber);
			highwayNumber.setText(highwayName);
		}
		
		// If the highway is a favorite we need to set that here
        CheckBox ratingButton = (CheckBox) findViewById(R.id.ratingButton);
		
		CARRApplication appState = ((CARRApplication)getApplication());
		// The box starts checked only when this exact name is already in the application's
		// favorites list.
		boolean isChecked = appState.mFavoritedHighways.contains(highwayName);
		ratingButton.setChecked(isChecked);

		ratingButton.setOnClickListener(new View.OnClickListener() {
		     // The CheckBox has already toggled when onClick runs, so isChecked gives the new
		     // state: checked adds the name and path to favorites, unchecked removes them.
		     public void onClick(View v) {
		            Map<String, Object> params = new HashMap<String, Object>();

		         // Is the view now checked?
		         boolean checked = ((CheckBox) v).isChecked();

		         if (checked == true) {
		             params.put("Road Condition", highwayName);
		        	 ((CARRApplication)getApplication()).addHighwayToFavorites(highwayName, highwayPath);
		         }
		         else {
		             params.put("Road Condition", highwayName);
		        	 ((CARRApplication)getApplication()).removeHighwayFromFavorites(highwayName, highwayPath);
		         }
		     }
		 });

		fetchRoadConditions();
	}

    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.road_condition, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	private void fetchRoadConditions() {
		// strip off any description before the highway number
		int position = highwayName.indexOf("-") + 1;
		String highwayNumber = highwayName.substring(position);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("highway", highwayNumber);
		ParseCloud.callFunctionInBackground("highwayConditions", params, new FunctionCallback<HashMap<String,String>>() {
			  public void done(HashMap<String,String> results, ParseException e) {
			    if (e == null) {
			    	// Encoding the raw text first escapes any markup in it, so only the tags added
			    	// below are live HTML.
			    	String formattedText = TextUtils.htmlEncode(results.get("roadConditions"));
					// Drops everything before the first '[', so "Updated 5 PM [US 101] ..." starts
					// at "[US 101]"; text with no '[' at all is removed entirely.
					String rawHTMLString = formattedText.replaceAll("^[^\\[]+","");

					// A title such as "[US 101]" becomes "<HR><b> US 101</b><br>", a rule followed
					// by a bold heading.
					String tempString = rawHTMLString.replaceAll("\\[","<HR><b> ");
					tempString = tempString.replaceAll("\\]","</b><br>");
					// A CRLF followed by two or more more whitespace characters becomes a
					// paragraph break.
					tempString = tempString.replaceAll("\\r\\n\\s(\\s)+","<br><br>");

					// capitalize first letter of each word
					StringBuilder capitalizedText = new StringBuilder(tempString.length());
					// Splitting on single whitespace characters yields empty strings for runs of
					// whitespace; each one still adds a separator space, so every whitespace
					// character becomes one space.
					String[] words = tempString.split("\\s");
					for(int i = 0; i < words.length; i++) {

						if (i > 0)
							capitalizedText.append(" ");
						String word = words[i];
						if (word.length() > 0)
						{
						capitalizedText.append(Character.toUpperCase(words[i].charAt(0)));
						// Lowercasing the rest of each word also changes the tags and entities,
						// which still work because HTML tags and entity names ignore case.
						capitalizedText.append(words[i].substring(1).toLowerCase());
						}
					}

					WebView webView = (WebView)findViewById(R.id.webview);
					webView.setWebViewClient(new RoadConditionWebViewClient());
					webView.getSettings().setJavaScriptEnabled(true);
					// Passed as a page, not a data URL, so the '#' of an entity such as &#39; does
					// not end the text.
					webView.loadDataWithBaseURL(null, capitalizedText.toString(),"text/html",null,null);
			    }
			  }
		});
	}

	/**
	 * Expects text that ConditionDownloaderTask has already HTML-encoded line by line, so it skips
	 * the encoding step and applies only the formatting.
	 */
	private void displayRoadCondition(String theResult) {
		if (theResult != null) {
			String formattedText = theResult;
			String rawHTMLString = formattedText.replaceAll("^[^\\[]+","");
			
			String tempString = rawHTMLString.replaceAll("\\[","<HR><b> ");
			tempString = tempString.replaceAll("\\]","</b><br>");
			tempString = tempString.replaceAll("\\r\\n\\s(\\s)+","<br><br>");
			
			// capitalize first letter of each word
			StringBuilder capitalizedText = new StringBuilder(tempString.length());
			String[] words = tempString.split("\\s");
			for(int i = 0; i < words.length; i++) {

				if (i > 0)
					capitalizedText.append(" ");
				String word = words[i];
				if (word.length() > 0)
				{
				capitalizedText.append(Character.toUpperCase(words[i].charAt(0)));
				capitalizedText.append(words[i].substring(1).toLowerCase());
				}
			}
			
			WebView webView = (WebView)findViewById(R.id.webview);
			webView.setWebViewClient(new RoadConditionWebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadDataWithBaseURL(null, capitalizedText.toString(),"text/html",null,null);
		}
	}


	/**
	 * The task reads the URL on a background thread and delivers its text to onPostExecute on the
	 * main thread.
	 */
	private void fetchRoadCondition(URL url) {
		ConditionDownloaderTask conditionTask = new ConditionDownloaderTask();
		conditionTask.execute(url);
	}
	
	public class ConditionDownloaderTask extends AsyncTask<URL, Integer, String> {
			@Override
			protected String doInBackground(URL... urls) {
				URL url = urls[0];
				String line = new String();
				String fileContents = new String();
				
				InputStream inputStream = null;
				DataInputStream disStream;
				try {
					int timeoutMsec = 30000;
					URLConnection conn;
					conn = url.openConnection();
					// Connecting may take up to 1 second; each read may then wait up to 30
					// seconds.
					conn.setConnectTimeout(1000);
					conn.setReadTimeout(timeoutMsec);
					inputStream = conn.getInputStream();
					disStream = new DataInputStream(new BufferedInputStream(inputStream));
					while ((line = disStream.readLine()) != null) {
						if (!line.equals("\r\n")) {
							// Each line is encoded and ended with "<br>", so line breaks survive
							// once the text is shown as HTML.
							fileContents += (TextUtils.htmlEncode(line) + "<br>");
						}
					}
				} catch (IOException e) {
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
				}
				// An IOException ends reading silently, so the result holds only the lines read so
				// far and may be empty.
				return fileContents;
			}
			
			@Override
			protected void onPostExecute(String result) {
				System.out.println("Result: " + result);
				// An empty result leaves the WebView unchanged.
				if (result.length() > 0)
					displayRoadCondition(result);
			}
	}

	private class RoadConditionWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			// Returning true after loading the URL here keeps every tapped link inside this
			// WebView.
			view.loadUrl(urlString);
			return true;
		}
	}

}
