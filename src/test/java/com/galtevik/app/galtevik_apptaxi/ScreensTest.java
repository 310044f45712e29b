/*
 * Covers the screens that MainActivity opens: the terms, the menu entries, the call centre from
 * the logo, car select and the list screens. setUp does not agree to the terms, so the login test
 * can see the terms screen, while the startScreen helper stores the agreement first. Robolectric
 * records started activities without running them, so each target screen is built separately and
 * any result is handed back with receiveResult. items builds a list screen, waits until its
 * adapter holds the expected count, and returns the entries as strings.
 */
package com.galtevik.app.galtevik_apptaxi;

import static com.galtevik.app.galtevik_apptaxi.AndroidHost.shown;
import static com.galtevik.app.galtevik_apptaxi.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CallHistoryActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CallNoticeActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CallSystemInfoActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CallWaitAreaActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CarSelectActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.StipulationActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.StipulationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The terms, the menu's screens, the call centre and car select: the screens MainActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private MainActivity startScreen() {
        AppPreference.setStipulationAgreed(host.app, true);
        return host.startScreen();
    }

    private List<String> items(Class<? extends Activity> screen, int count) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.findViewById(R.id.lvList);
        // The lists are filled from the server, so the count is polled; a count of 0 is met as
        // soon as an empty adapter is set.
        host.waitUntil(() -> null != list.getAdapter() && count == list.getAdapter().getCount());
        List<String> items = new ArrayList<>();
        // Every adapter entry is assumed to be a String.
        for (int i = 0; i < count; i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    @Test
    public void loginWaitsForTheTerms() {
        MainActivity activity = host.launch();
        Intent terms = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StipulationActivity.class.getName(), terms.getComponent().getClassName());
        // A cancelled result without a stored agreement leaves the screen on the intro.
        shadowOf(activity).receiveResult(terms, Activity.RESULT_CANCELED, null);
        host.settle();
        assertTrue(shown(activity, R.id.llIntro));

        StipulationActivity stipulation = Robolectric.buildActivity(StipulationActivity.class).setup().get();
        stipulation.findViewById(R.id.btnAgree).performClick();
        assertTrue(stipulation.isFinishing());
        // The result code is RESULT_CANCELED again, yet login now goes on, so it follows the
        // agreement that the agree button stored, not the result code.
        shadowOf(activity).receiveResult(terms, Activity.RESULT_CANCELED, null);
        host.waitUntil(() -> shown(activity, R.id.llCallStart));
    }

    @Test
    public void menuPositionsOpenTheirScreens() {
        MainActivity activity = startScreen();
        ListView menu = activity.findViewById(R.id.lvMenu);
        // Menu positions 0 to 4 open these screens in order, and position 5 starts a phone call.
        Class<?>[] screens = {CallNoticeActivity.class, CallHistoryActivity.class, CallWaitAreaActivity.class,
                CallSystemInfoActivity.class, StipulationListActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        menu.performItemClick(null, 5, 5);
        assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void logoCallsTheCallCentreOnlyWithThePermission() {
        MainActivity activity = startScreen();
        activity.findViewById(R.id.flGalteVik2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("콜센터와 전화연결 하시겠습니까?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("tel:043-842-0000", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once CALL_PHONE is denied, confirming the same dialog starts nothing.
        shadowOf(host.app).denyPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.flGalteVik2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chosenCarIsShownAndSentWithCallStart() {
        MainActivity activity = startScreen();
        activity.findViewById(R.id.btnCarSelect).performClick();
        Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CarSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("충북31바5678", items(CarSelectActivity.class, 2).get(1));

        // A second CarSelectActivity is built to make the choice; the one from items is left
        // unused.
        CarSelectActivity cars = Robolectric.buildActivity(CarSelectActivity.class).setup().get();
        ListView list = cars.findViewById(R.id.lvList);
        host.waitUntil(() -> null != list.getAdapter());
        list.performItemClick(null, 1, 1);
        assertTrue(cars.isFinishing());
        // The result carries no data, so the chosen car reaches MainActivity through shared state
        // that the selection set.
        shadowOf(activity).receiveResult(select, Activity.RESULT_CANCELED, null);
        assertEquals("충북31바5678", text(activity, R.id.tvCarNo));

        activity.findViewById(R.id.btnCallStart).performClick();
        host.waitUntil(() -> host.isServiceRunning());
        // Call start stores the car number that was shown.
        assertEquals("충북31바5678", AppPreference.getCarNo(host.app));
    }

    @Test
    public void listScreensShowTheirData() throws Exception {
        startScreen();
        assertEquals("연말 야간 운행 안내", items(CallNoticeActivity.class, 2).get(0));
        assertTrue(items(CallHistoryActivity.class, 0).isEmpty());
        assertEquals(List.of("버전 1.0.3", "전화번호 01012345678", "차량번호 충북31바1234", "콜센터 043-842-0000"),
                items(CallSystemInfoActivity.class, 4));

        // The wait-area list is only checked after going on duty, once the wait-area panel is
        // shown.
        MainActivity duty = host.onDuty();
        host.waitUntil(() -> shown(duty, R.id.flEnterWaitArea));
        assertEquals(List.of("충주역 (1번, 대기 2)", "버스터미널 (2번, 대기 0)"), items(CallWaitAreaActivity.class, 2));
        StipulationListActivity terms = Robolectric.buildActivity(StipulationListActivity.class).setup().get();
        // The terms opened from the menu hide the agree button.
        assertFalse(shown(terms, R.id.btnAgree));
    }
}
