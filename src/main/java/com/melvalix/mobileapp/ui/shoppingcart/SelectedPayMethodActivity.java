/*
 * Shows the payment options. Each choice ends the screen with RESULT_OK and an integer "payMethod"
 * extra for the calling activity. The view bound to paymethod_alipay returns 3, paymethod_wxpay
 * returns 5, and paymethod_cash_on_delivery returns 1.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.ui.baseactivity.BaseActivity;

public class SelectedPayMethodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is injected before addBodyView so that the @OnClick methods are bound to the
        // views in this layout.
        View view = inflater.inflate(R.layout.activity_cart_orders_selected_paymethod, null);
        ViewUtils.inject(this, view);
        addBodyView(view);
        setBaseTitle("支付方式");
    }

    @OnClick(R.id.paymethod_alipay)
    private void alipay(View v)
    {
        // A new Intent carries only the code. Leaving without choosing returns no extra.
        Intent i = new Intent();
        i.putExtra("payMethod", 3);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @OnClick(R.id.paymethod_wxpay)
    private void wxpay(View v)
    {
        Intent i = new Intent();
        i.putExtra("payMethod", 5);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @OnClick(R.id.paymethod_cash_on_delivery)
    private void cashOnDelivery(View v)
    {
        Intent i = new Intent();
        i.putExtra("payMethod", 1);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
