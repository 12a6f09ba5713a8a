/*
 * Runs a Huawei IAP resolution from a hosting activity and passes the purchase outcome to the
 * MRGSHuaweiBilling singleton. Callers start it through launchBilling with a StatusFix, which
 * travels as a parcelable extra. onCreate launches that resolution for a result. onActivityResult
 * then parses the response code and purchase info from the returned intent, reports them and
 * finishes. The resolution is kept in a field and saved on recreation, so a restored instance does
 * not relaunch the flow.
 */
package ru.pelraro.mrgservice.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;

import ru.pelraro.mrgservice.MRGSHuaweiBilling;
import ru.pelraro.mrgservice.MRGSLog;

public class HuaweiBillingProxyActivity extends Activity {

    private static final String TAG = "ProxyBillingActivity";
    private static final String KEY_RESOLUTION = "resolution";

    private static final int RESPONSE_CODE_OK = 0;

    /**
     * Ties onActivityResult back to the launch in onCreate; results with any other code are logged
     * and ignored.
     */
    private static final int REQUEST_CODE_LAUNCH_ACTIVITY = 100;

    private StatusFix resolution;

    public static void launchBilling(Context context, StatusFix resolution){
        Intent intent = new Intent(context, HuaweiBillingProxyActivity.class);
        intent.putExtra(KEY_RESOLUTION, resolution);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means first creation, so the purchase flow is launched only then.
        // After recreation the pending result still arrives, and launching again would start a
        // second purchase.
        if (savedInstanceState == null) {
            MRGSLog.vp(TAG + " Launching Huawei Store billing flow");
            resolution = getIntent().getParcelableExtra(KEY_RESOLUTION);
            try {
                resolution.startResolutionForResult(this, REQUEST_CODE_LAUNCH_ACTIVITY);
            } catch (IntentSender.SendIntentException e) {
                MRGSLog.vp(TAG + " Got exception while trying to start a purchase flow: " + e);
                // A response code of -1 with no purchase info tells the billing side that the
                // launch itself failed.
                MRGSHuaweiBilling.instance().onPurchasesUpdated(-1, null);
                // If when we tried to launch, there was an error, then we should just immediately
                // finish this proxy activity.
                finish();
            }
        } else {
            MRGSLog.vp(TAG + " Launching Play Store billing flow from savedInstanceState");

            resolution = savedInstanceState.getParcelable(KEY_RESOLUTION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_RESOLUTION, resolution);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LAUNCH_ACTIVITY) {

            // The billing response code comes from the returned intent, separately from the
            // activity resultCode.
            int responseCode = IapClientHelper.parseRespCodeFromIntent(data);
            if (resultCode != RESULT_OK || responseCode != RESPONSE_CODE_OK) {
                MRGSLog.vp(TAG + " Activity finished with resultCode "
                        + resultCode + " and billing's responseCode: " + responseCode);

            }

            // Purchase info is parsed and forwarded even when either code signals failure, so
            // onPurchasesUpdated has to judge the outcome by responseCode.
            PurchaseResultInfo purchaseResult = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);

            MRGSHuaweiBilling.instance().onPurchasesUpdated(responseCode, purchaseResult);
        } else {
            MRGSLog.vp(TAG + " Got onActivityResult with wrong requestCode: "
                    + requestCode + "; skipping...");
        }
        // We're finished with our proxy activity now
        finish();
    }

}
