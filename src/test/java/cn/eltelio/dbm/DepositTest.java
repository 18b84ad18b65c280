package cn.eltelio.dbm;

import static cn.eltelio.dbm.CartCheckoutTest.dialog;
import static cn.eltelio.dbm.ShopRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.PayManager;

/** Buying coins, and the recharge records. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {
    private ShopRunner shop;

    @After
    public void tearDown() {
        shop.stop();
    }

    private static void touch(android.view.View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void aPresetOrTypedAmountIsPaidForAndTheRecordsListItAndOpenTheDeposit() throws Exception {
        shop = new ShopRunner();
        CartCheckoutTest.signIn();
        DepositActivity deposit = shop.start(DepositActivity.class, new Intent());
        TextView coins = (TextView) deposit.findViewById(R.id.termsLabel);
        assertEquals("夺宝币：120个", coins.getText().toString()); // the seeded balance

        deposit.findViewById(R.id.dopay).performClick();
        assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast());

        touch(deposit.findViewById(R.id.item2)); // 20元; the payment stand-in answers unpaid
        deposit.findViewById(R.id.dopay).performClick();
        dialog("充值失败").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("夺宝币：120个", coins.getText().toString());

        EditText amount = (EditText) deposit.findViewById(R.id.amountEdit);
        touch(amount);
        amount.setText("30");
        PayManager.setTestPaid();
        deposit.findViewById(R.id.dopay).performClick();
        AlertDialog done = dialog("支付完成");
        assertEquals("夺宝币：150个", coins.getText().toString());

        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 查看充值记录
        waitFor(() -> shadowOf(deposit).peekNextStartedActivity());
        RechargeListActivity records = shop.follow(deposit, RechargeListActivity.class);
        waitFor(() -> records.adapter.getCount() == 2);
        assertEquals(30, records.adapter.getItem(0).amount, 0);
        assertEquals(1, records.adapter.getItem(0).status);
        assertEquals(20, records.adapter.getItem(1).amount, 0);
        assertEquals(0, records.adapter.getItem(1).status);
        assertEquals("150个", ((TextView) records.findViewById(R.id.ll2_tv)).getText().toString());

        records.findViewById(R.id.add_acc_btn).performClick();
        shop.follow(records, DepositActivity.class);
    }
}
