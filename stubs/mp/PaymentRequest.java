/*
 * Stand-in for Fortumo's payment SDK (a billing service, not part of this project): only the
 * members that FortumoPlugin calls. toIntent opens the stand-in's payment screen, PaymentActivity.
 */
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentRequest
{
    private String serviceId;
    private String appSecret;
    private String displayString;
    private String productName;
    private int type;

    /**
     * No payment is taken: the builder's fields become extras of an intent for the stub
     * PaymentActivity, which finishes at once with billingStatus.
     */
    public Intent toIntent(Activity activity)
    {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("serviceId", serviceId);
        intent.putExtra("appSecret", appSecret);
        intent.putExtra("displayString", displayString);
        intent.putExtra("productName", productName);
        intent.putExtra("type", type);
        return intent;
    }

    public static class PaymentRequestBuilder
    {
        private final PaymentRequest request = new PaymentRequest();

        public void setService(String serviceId, String appSecret)
        {
            request.serviceId = serviceId;
            request.appSecret = appSecret;
        }

        public void setDisplayString(String displayString)
        {
            request.displayString = displayString;
        }

        public void setProductName(String productName)
        {
            request.productName = productName;
        }

        public void setType(int type)
        {
            request.type = type;
        }

        public PaymentRequest build()
        {
            return request;
        }
    }
}
