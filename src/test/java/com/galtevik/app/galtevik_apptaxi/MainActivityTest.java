package com.galtevik.app.galtevik_apptaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        AppPreference.setStipulationAgreed(host.app, true);
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void loginShowsTheDriversStartScreen() {
        MainActivity activity = host.launch();
        host.waitUntil(() -> activity.findViewById(R.id.llCallStart).getVisibility() == View.VISIBLE);
        assertEquals(AndroidHost.PHONE, AppConfig.getInstance().getPhoneNumber());
        assertEquals("김기사", ((TextView) activity.findViewById(R.id.tvDriverName)).getText().toString());
        assertEquals("충북31바1234", ((TextView) activity.findViewById(R.id.tvCarNo)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flCarSelect).getVisibility());
    }
}
