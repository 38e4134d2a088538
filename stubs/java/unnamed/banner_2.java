/*
 * Stand-in for the ad banner library (unnamed.banner_2): records each activity it was asked to
 * show a banner on, and shows nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.util.Log;

public class banner_2 {

    public static final List<String> shown = new ArrayList<String>();

    public static void showBanner(Activity activity) {
        shown.add(activity.getClass().getName());
        Log.i("banner_2", "showBanner " + activity.getClass().getName());
    }
}
