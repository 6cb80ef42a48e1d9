/*
 * Builds a Fortumo payment request from service credentials kept in string resources and launches
 * the Fortumo payment screen with startActivityForResult. onActivityResult then turns the returned
 * result into a JSON array string and sends it to Lua through FortumoBridge. Lua only hears about
 * a purchase if the activity's results are passed to onActivityResult. Every outcome except a
 * pending bill produces exactly one callback.
 */
package com.jalrilix.fortumo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jalrilix.ginRummy.R;

import mp.PaymentRequest;
import mp.PaymentResponse;

import org.cocos2dx.lua.GinRummyActivity;
import org.json.JSONArray;

public class FortumoPlugin
{
    private static final String TAG = "FortumoPlugin";
    /**
     * Marks the payment screen launch so that onActivityResult can recognise its result, and both
     * ends use this one constant.
     */
    private static final int REQUEST_CODE = 996357666;

    private String serviceId = null;
    private String appSecret = null;

    /**
     * Both credentials are read from resources, so GinRummyActivity.getContext() must already
     * return the activity when the plugin is constructed.
     */
    public FortumoPlugin()
    {
        GinRummyActivity context = GinRummyActivity.getContext();
        serviceId = context.getString(R.string.fortumo_server_id);
        appSecret = context.getString(R.string.fortumo_app_secret);
    }

    /**
     * The order id becomes the Fortumo product name, and the sku is only logged, so Lua's order id
     * is what identifies the purchase in the request.
     */
    public void makePurchase(String sku, String orderId)
    {
        Log.d(TAG, "fortumoMakePurchase, sku=" + sku + ", orderId=" + orderId);

        PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
        builder.setService(serviceId, appSecret);
        builder.setDisplayString("Fortumo");
        builder.setProductName(orderId);
        builder.setType(0);

        makePayment(builder.build());
    }

    /**
     * The same activity builds the intent and launches it, so the payment result comes back to
     * that activity.
     */
    protected final void makePayment(PaymentRequest paymentRequest)
    {
        Activity activity = GinRummyActivity.getContext();
        Intent intent = paymentRequest.toIntent(activity);
        GinRummyActivity.getContext().startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult, requestCode:" + requestCode + " , resultCode:" + resultCode + " , data:" + data);
        // Each branch appends to this array, which produces strings such as
        // ["failed","MESSAGE_STATUS_UNKNOWN"] or ["suceess"].
        JSONArray result = new JSONArray();
        if (requestCode == REQUEST_CODE)
        {
            // A null intent is checked before the result code, so it reports unknown even when the
            // result code is RESULT_OK.
            if (data == null)
            {
                result.put("failed");
                result.put("MESSAGE_STATUS_UNKNOWN");
                FortumoBridge.callLuaPurchaseFortumoCallbackMethod(result.toString());
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                PaymentResponse paymentResponse = new PaymentResponse(data);
                Log.d(TAG, "MESSAGE_STATUS_:" + paymentResponse.getBillingStatus());
                // Billing status: 0 not sent, 1 pending, 2 billed, 3 failed
                switch (paymentResponse.getBillingStatus())
                {
                    case 2:
                        Log.d(TAG, "MESSAGE_STATUS_BILLED");
                        // On a billed payment Lua receives exactly ["suceess"], so any check on
                        // the Lua side must match this spelling.
                        result.put("suceess");
                        FortumoBridge.callLuaPurchaseFortumoCallbackMethod(result.toString());
                        break;
                    case 1:
                        // A pending bill sends no callback, so Lua gets no result from this method
                        // for it.
                        Log.d(TAG, "MESSAGE_STATUS_PENDING");
                        break;
                    case 0:
                        Log.d(TAG, "MESSAGE_STATUS_NOT_SENT");
                        result.put("failed");
                        result.put("MESSAGE_STATUS_NOT_SENT");
                        FortumoBridge.callLuaPurchaseFortumoCallbackMethod(result.toString());
                        break;
                    case 3:
                        Log.d(TAG, "MESSAGE_STATUS_FAILED");
                        result.put("failed");
                        result.put("MESSAGE_STATUS_FAILED");
                        FortumoBridge.callLuaPurchaseFortumoCallbackMethod(result.toString());
                        break;
                    default:
                        Log.d(TAG, "MESSAGE_STATUS_UNKNOWN");
                        result.put("failed");
                        result.put("MESSAGE_STATUS_UNKNOWN");
                        FortumoBridge.callLuaPurchaseFortumoCallbackMethod(result.toString());
                        break;
                }

            }
            else
            {
                // Any result code other than RESULT_OK, cancellation included, is reported as the
                // same unknown failure.
                result.put("failed");
                result.put("MESSAGE_STATUS_UNKNOWN");
                FortumoBridge.callLuaPurchaseFortumoCallbackMethod(result.toString());
            }
        }
        else
        {
            // Results carrying any other request code are also reported to Lua as a failure, so
            // every result passed in here produces a callback.
            result.put("failed");
            result.put("MESSAGE_STATUS_UNKNOWN");
            FortumoBridge.callLuaPurchaseFortumoCallbackMethod(result.toString());
        }
    }
}
