/*
 * Stand-in for Fortumo's payment screen. No payment is made here: it finishes at once with
 * RESULT_OK and the billing status in billingStatus, which is 0 (not sent, unpaid) unless a
 * test sets it. The request it was opened with is logged.
 */
package mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PaymentActivity extends Activity
{
    private static final String TAG = "PaymentActivity";

    public static volatile int billingStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Log.d(TAG, "payment, service=" + request.getStringExtra("serviceId") + ", product=" + request.getStringExtra("productName") + ", billingStatus=" + billingStatus);
        setResult(RESULT_OK, new Intent().putExtra(PaymentResponse.EXTRA_BILLING_STATUS, billingStatus));
        finish();
    }
}
