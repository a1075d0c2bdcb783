/*
 * Shows the road reports screen by setting activity_road_reports as its content; it has no other
 * logic.
 */
package com.dravavex.carc.RoadConditions.ActivitiesFragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravavex.carc.R;

public class RoadConditionsActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_reports);
	}
}
