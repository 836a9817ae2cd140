/*
 * Main screen: it inflates main_activity and inherits closing on logout broadcasts from
 * BaseLogoutActivity.
 */
package com.garretor.segurapp.guard.activity;

import android.os.Bundle;

import com.garretor.segurapp.guard.R;

/**
 * Actividad principal de la app.
 */
public class MainActivity extends BaseLogoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
