/*
 * Reads the camera passed in its arguments when it is created and sets the host activity's title.
 * Its view then shows the camera's title and loads the camera's image URL into a WebView.
 */
package com.dravavex.carc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A fragment, despite its name: shows one highway camera's name and its current image.
 */
public class HighwayCameraDetailActivity extends Fragment {
    private HighwayCameraData highwayCamera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key RoadReportDetailActivity puts the camera under.
        highwayCamera = getArguments().getParcelable("com.dravavex.carr.highwaycamera");
        getActivity().setTitle("Highway Camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // highwayCamera is set in onCreate, which runs before onCreateView, so the arguments must
        // carry the camera under that key.
        View view = inflater.inflate(R.layout.fragment_highway_camera_detail, container, false);
        ((TextView) view.findViewById(R.id.cameraTitle)).setText(highwayCamera.Title());
        ((WebView) view.findViewById(R.id.cameraImage)).loadUrl(highwayCamera.imageUrl);
        return view;
    }
}
