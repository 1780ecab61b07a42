/*
 * Shows the order-payment screen that BuyCalActivity2 opens after a successful Alipay result; it
 * only sets the title and lets the back arrow close it.
 */
package com.jalvirel.injuries.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirel.injuries.R;

public class BuyCalActivity3 extends Activity implements View.OnClickListener{
    private TextView titleView;
    private ImageView leftbtn;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cal3);
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("订单支付");
        leftbtn = (ImageView) findViewById(R.id.title_leftback);
        leftbtn.setVisibility(View.VISIBLE);
        leftbtn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered as a listener, so any other id falls to default and
        // does nothing.
        switch (v.getId()) {
            case R.id.title_leftback:
                finish();
                break;

            default:
                break;
        }
    }

}
