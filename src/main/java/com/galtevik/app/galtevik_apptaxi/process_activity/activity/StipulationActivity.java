/*
 * Terms screen whose only action is the agree button routed to onClick; agreeing saves the
 * agreement and finishes, and leaving any other way stores nothing.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;

/**
 * The terms; agreeing stores the agreement and closes. Back leaves it unstored.
 */
public class StipulationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stipulation);
    }

    public void onClick(View v) {
        // Clicks from any other view do nothing.
        if (R.id.btnAgree == v.getId()) {
            AppPreference.setStipulationAgreed(this, true);
            finish();
        }
    }
}
