/*
 * Shows the same terms layout as StipulationActivity with the agree button hidden, so nothing can
 * be stored from this screen.
 */
package com.galtevik.app.galtevik_apptaxi.process_activity.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galtevik.app.chungjucall_apptaxi.R;

/**
 * The same terms, to read only.
 */
public class StipulationListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stipulation);
        findViewById(R.id.btnAgree).setVisibility(View.GONE);
    }
}
