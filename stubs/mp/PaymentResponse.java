/*
 * Stand-in for Fortumo's payment SDK: the result of its payment screen, PaymentActivity.
 */
package mp;

import android.content.Intent;

public class PaymentResponse
{
    public static final String EXTRA_BILLING_STATUS = "billingStatus";

    private final int billingStatus;

    public PaymentResponse(Intent data)
    {
        billingStatus = data.getIntExtra(EXTRA_BILLING_STATUS, 0);
    }

    /** 0 not sent, 1 pending, 2 billed, 3 failed */
    public int getBillingStatus()
    {
        return billingStatus;
    }
}
