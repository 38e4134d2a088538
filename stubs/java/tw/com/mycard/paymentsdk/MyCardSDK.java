/*
 * Stand-in for the MyCard payment SDK's MyCardSDK. The payment screen returns to the activity on
 * request code 9999 (on the main looper) with RESULT_OK and, in the extra Config.PaySDK_Result, the
 * JSON {"returnCode":"1","payResult":...,"authCode":...}: payResult "3" (paid) only if a test called
 * setNextPurchasePaid(true) first, else "0" (not paid); authCode is the first one passed in.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {

    private static boolean nextPurchasePaid;

    private final Activity activity;

    /** Test hook: the next payment is paid. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /**
     * The sandbox flag is ignored, and no MyCard payment screen opens.
     */
    public void StartPayActivityForResult(boolean sandbox, String... authCodes) {
        Intent data = new Intent();
        try {
            data.putExtra(Config.PaySDK_Result, new JSONObject().put("returnCode", "1")
                    .put("payResult", nextPurchasePaid ? "3" : "0").put("authCode", authCodes[0]).toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        nextPurchasePaid = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // What the system does when the payment screen returns: the activity's own onActivityResult.
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, 9999, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
