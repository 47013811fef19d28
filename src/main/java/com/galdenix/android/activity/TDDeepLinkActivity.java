/*
 * Forwards a deep link: hands the intent's data URI to whatever app views it, then closes without
 * showing anything.
 */
package com.galdenix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnetra.base.TDLog;

/**
 * Opens its intent's data with ACTION_VIEW and finishes.
 */
public class TDDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, getIntent().getData());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // A missing handler or a failed start is only logged; finish below still runs.
            TDLog.e("no app for deep link " + getIntent().getData() + ": " + e.getMessage());
        }
        finish();
    }
}
