/*
 * Billing stand-in for the Ping++ payment SDK's payment screen, which PaymentMethodActivity opens as
 * <package>.wxapi.WXPayEntryActivity with the charge in the extra
 * "com.pingplusplus.android.PaymentActivity.CHARGE". No payment channel can be reached from here,
 * so it reaches no server and answers at once with RESULT_OK and pay_result "fail" (unpaid), or
 * "invalid" without a charge. Only a test's own call to answerPaidForTest(true) makes it answer
 * "success".
 */
package tech.belrovik.shuangkuai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

    private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static volatile boolean answerPaid;

    /**
     * For tests only: true makes every following payment answer "success", false restores "fail".
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        String result;
        if (charge == null) {
            result = "invalid";
        } else {
            result = answerPaid ? "success" : "fail";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
