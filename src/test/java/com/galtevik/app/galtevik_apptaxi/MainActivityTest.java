/*
 * Covers login, the version check, call start, the back key and the drawer on MainActivity. start
 * builds a fresh AndroidHost from given server data and a given line-one number and marks the
 * terms as agreed. Tests that need other data first shut down the host from setUp and then call
 * start again, so only one server and one service exist at a time, and tearDown shuts down
 * whichever host is current. Variant data is made by putting a key into the loaded JSON before it
 * is handed to the server.
 */
package com.galtevik.app.galtevik_apptaxi;

import static com.galtevik.app.galtevik_apptaxi.AndroidHost.shown;
import static com.galtevik.app.galtevik_apptaxi.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;
import com.galtevik.app.galtevik_apptaxi.process_activity.dialog.LoadingDialog;
import com.galtevik.app.galtevik_apptaxi.setting.CarSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;

/** Start, login, version check, call start, back and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AndroidHost host;

    private void start(JSONObject data, String line1Number) throws Exception {
        host = new AndroidHost(data, line1Number);
        AppPreference.setStipulationAgreed(host.app, true);
    }

    @Before
    public void setUp() throws Exception {
        start(DispatchServer.loadData(), "+82-10-1234-5678");
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Presses the positive button of whichever AlertDialog is latest, so it must run after the
     * expected dialog is shown.
     */
    private void clickAction() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void loginShowsTheDriversStartScreen() {
        MainActivity activity = host.launch();
        // The intro layout, brand and version are checked before login is answered; the driver
        // fields are read only after the start screen appears.
        assertTrue(shown(activity, R.id.llIntro));
        assertEquals("큰강택시 기사용 ", text(activity, R.id.tvBrand));
        assertEquals("1.0.3", text(activity, R.id.tvVersion));
        host.waitUntil(() -> shown(activity, R.id.llCallStart));
        assertEquals(AndroidHost.PHONE, AppConfig.getInstance().getPhoneNumber());
        assertEquals("김기사", text(activity, R.id.tvDriverName));
        assertEquals("큰강운수", text(activity, R.id.tvTaxiCoNm));
        assertEquals("충북31바1234", text(activity, R.id.tvCarNo));
        assertTrue(shown(activity, R.id.flCarSelect));
    }

    @Test
    public void newerVersionOpensTheStorePage() {
        MainActivity activity = host.launch();
        // With the default data, the version check always ends in the store prompt.
        assertEquals("최신 버전의 앱이 배포되었습니다.\n스토어로 이동하시겠습니까?", host.waitForDialog());
        clickAction();
        // The click's work has to run before the started intent is read.
        host.settle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=com.galtevik.app.chungjucall_apptaxi"));
    }

    @Test
    public void sameVersionSaysThereIsNoUpdate() throws Exception {
        host.shutdown();
        // Setting latestVersionCode to 3 turns the prompt into the no-update toast.
        start(DispatchServer.loadData().put("latestVersionCode", 3), "+82-10-1234-5678");
        host.launch();
        host.waitUntil(() -> "업데이트할 내용이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void locationOffAsksToOpenItsSettings() throws Exception {
        host.shutdown();
        start(DispatchServer.loadData().put("latestVersionCode", 3), "+82-10-1234-5678");
        // GPS is turned off after the host constructor, which turns it on.
        shadowOf(host.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = host.launch();
        assertEquals("위치 서비스를 켜주세요", host.waitForDialog());
        clickAction();
        host.settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void unknownNumberOffersTheCallCentre() throws Exception {
        host.shutdown();
        // An unregistered line-one number gets the not-registered dialog; its positive button
        // starts ACTION_CALL, and the start screen never appears.
        start(DispatchServer.loadData(), "+82-10-9999-0000");
        MainActivity activity = host.launch();
        assertEquals("서버에 등록이 안되어 있습니다.", host.waitForDialog());
        clickAction();
        host.settle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:043-842-0000", call.getDataString());
        assertFalse(shown(activity, R.id.llCallStart));
    }

    @Test
    public void noServerOffersARetryThatLogsIn() {
        // An address on port 1 makes the login request fail; the real address is restored before
        // the retry is pressed, so the retry logs in.
        AppConfig.getInstance().setServerAddress("http://localhost:1");
        MainActivity activity = host.launch();
        assertEquals("죄송합니다. 잠시 후 시도해주세요", host.waitForDialog());
        AppConfig.getInstance().setServerAddress(host.server.getAddress());
        clickAction();
        host.waitUntil(() -> shown(activity, R.id.llCallStart));
    }

    @Test
    public void callStartStartsTheServiceBehindALoadingDialog() {
        MainActivity activity = host.onDuty();
        assertTrue(shown(activity, R.id.llCallBusiness));
        // After onDuty, the latest dialog of any kind is the LoadingDialog, and it has already
        // been dismissed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(shadowOf(loading).hasBeenDismissed());
    }

    @Test
    public void refusedCallStartShowsTheServersMessage() {
        MainActivity activity = host.launch();
        host.waitUntil(() -> shown(activity, R.id.llCallStart));
        // The car number is changed after login and before call start, so the server refuses the
        // start and its message shows as a toast.
        CarSetting.getInstance().setCarNo("서울00가0000");
        activity.findViewById(R.id.btnCallStart).performClick();
        host.waitUntil(() -> "등록되지 않은 차량입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.isServiceRunning());
        assertTrue(shown(activity, R.id.llCallStart));
    }

    @Test
    public void backClosesTheDrawerThenExitsOnTheSecondPress() {
        MainActivity activity = host.launch();
        // The wake lock is already held once the launch returns.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        DrawerLayout drawer = activity.findViewById(R.id.dlMain);
        View menu = activity.findViewById(R.id.llMenu);
        activity.findViewById(R.id.btnMenu).performClick();
        host.waitUntil(() -> {
            // The drawer moves only when computeScroll runs, so every poll advances it before
            // checking whether it is open.
            drawer.computeScroll();
            return drawer.isDrawerOpen(menu);
        });
        activity.onBackPressed();
        host.waitUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(menu);
        });
        // With the drawer closed, the first back press only shows a toast; the second finishes the
        // activity and kills the process.
        activity.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
