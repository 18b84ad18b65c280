package cn.eltelio.dbm;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import kf156.application.MyActivity;

public class PrizeActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prize_activity);
        // "np" defaults to 0. A missing or empty "pn" name closes the screen before any views are
        // filled or wired.
        int number = getIntent().getIntExtra("np", 0);
        String name = getIntent().getStringExtra("pn");
        if (TextUtils.isEmpty(name)) {
            finish();
            return;
        }
        ((TextView)findViewById(R.id.number)).setText(String.valueOf(number));
        ((TextView)findViewById(R.id.title)).setText(name);

        findViewById(R.id.continueExchange).setOnClickListener(new ContinueExchangeClickListener(this));
        findViewById(R.id.checkMyPrizeList).setOnClickListener(new MyPrizeListClickListener(this));
    }


}
