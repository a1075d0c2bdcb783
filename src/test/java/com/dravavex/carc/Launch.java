/*
 * Runs the launcher end to end under Robolectric with native graphics, so views really draw. It
 * gives a Sacramento location fix, waits for more than five road reports, switches the map to its
 * list through the menu, and waits for rows to be laid out. It then prints the activity title, the
 * latest dialog's title if there is one, and the text of every visible non-empty TextView, and
 * saves the decor view as a PNG. Apart from the waits having to finish within their 20-second
 * limit, it asserts nothing.
 */
package com.dravavex.carc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would (mvn -B test -Dtest=Launch, with the stand-in server running):
 * the launcher activity, a device location fix in Sacramento, the menu's map/list switch, then
 * prints the texts on screen and writes the window to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = AppTestSupport.freshDevice();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        AppTestSupport.simulateLocation(38.58, -121.49);
        final ListView list = activity.findViewById(R.id.incidentsListView);
        // Reports arrive from background Parse work, so this polls while idling the main looper
        // until the count passes 5.
        AppTestSupport.waitUntil("road reports", () -> list.getAdapter().getCount() > 5);
        shadowOf(activity).clickMenuItem(R.id.action_map_list);
        // Child views exist only after the list has been laid out following the switch.
        AppTestSupport.waitUntil("list rows", () -> list.getChildCount() > 0);

        System.out.println("== " + activity.getTitle());
        // Returns the last dialog created during this test, whether it is still shown or already
        // dismissed.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("== dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        printTexts(activity.getWindow().getDecorView());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Walks depth-first in child order, so texts print in the order of the view hierarchy.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
