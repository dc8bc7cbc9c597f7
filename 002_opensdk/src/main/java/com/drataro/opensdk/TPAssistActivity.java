package com.drataro.opensdk;

import android.app.Activity;
import android.os.Bundle;

public class TPAssistActivity extends Activity {

    // Hands the incoming intent to TPManager and closes right away.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TPManager.getInstance().parseIntent(getIntent());
        // Calling finish inside onCreate means this activity never becomes visible to the user.
        finish();
    }
}
