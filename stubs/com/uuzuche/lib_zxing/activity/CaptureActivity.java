/*
 * Stand-in for the zxing scanner's CaptureActivity: no camera is here, so it finishes at once with
 * RESULT_OK and result_type 2 (nothing decoded).
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 2);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
