/*
 * Each test begins on duty: setUp builds an AndroidHost, marks the terms as agreed and calls
 * onDuty, which returns with the service created and the state label showing waiting. Tests drive
 * the screen by giving the server a call and broadcasting a push kind, by clicking buttons, or by
 * sliding the end bar. They then poll the state label, panel visibility and the last TTS utterance
 * through the host. tearDown shuts down the host so the service and the server do not outlive the
 * test.
 */
package com.galtevik.app.galtevik_apptaxi;

import static com.galtevik.app.galtevik_apptaxi.AndroidHost.PHONE;
import static com.galtevik.app.galtevik_apptaxi.AndroidHost.shown;
import static com.galtevik.app.galtevik_apptaxi.AndroidHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;
import com.galtevik.app.galtevik_apptaxi.process_activity.server.ServerRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** On duty: the business screen following the on-duty service. */
@RunWith(RobolectricTestRunner.class)
public class DutyTest {
    private AndroidHost host;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        // Without the stored agreement, login first opens the terms screen and onDuty would time
        // out waiting for the start screen.
        AppPreference.setStipulationAgreed(host.app, true);
        activity = host.onDuty();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private void waitForState(String state) {
        host.waitUntil(() -> state.equals(text(activity, R.id.tvCallState)));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Null when the current TTS instance has spoken nothing since it was created or last cleared.
     */
    private String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /**
     * Sends down, move and up events at x = 0, then x = distance, then x = distance, with y 0 and
     * event times 0, 10 and 20 ms.
     */
    private void slide(float distance) {
        View bar = activity.findViewById(R.id.llCallEnd);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, distance, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, distance, 0, 0));
    }

    @Test
    public void waitAreaOrderRequestEntersTheQueue() {
        // The wait-area panel is filled from server data, so it is polled for rather than asserted
        // at once.
        host.waitUntil(() -> shown(activity, R.id.flEnterWaitArea)
                && "충주역 (대기 2)".equals(text(activity, R.id.tvEnterWaitArea2)));
        assertEquals("대기지역 순번요청", text(activity, R.id.tvEnterWaitArea1));
        assertFalse(shown(activity, R.id.flViewCallInfo));
        click(R.id.btnEnterWaitArea);
        host.waitUntil(() -> "대기지역".equals(text(activity, R.id.tvEnterWaitArea1)));
        assertEquals("충주역 (순번 3)", text(activity, R.id.tvEnterWaitArea2));
    }

    @Test
    public void dispatchedCallIsSpokenRiddenAndEndsInHistory() throws Exception {
        // A call given with 2 and this text, followed by push kind "1000", reaches the reserved
        // state with call info shown and the text spoken.
        host.server.giveCall(PHONE, 2, "충주역 앞 손님");
        host.push("1000");
        waitForState("콜예약중");
        assertTrue(shown(activity, R.id.flViewCallInfo));
        assertFalse(shown(activity, R.id.flEnterWaitArea));
        assertEquals("충주역 앞 손님", spoken());
        // Cleared so the following wait proves the info button speaks the call again, instead of
        // matching the first utterance.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        click(R.id.btnViewCallInfo);
        host.waitUntil(() -> "충주역 앞 손님".equals(spoken()));

        click(R.id.btnTakeOn);
        waitForState("콜일시정지");
        assertTrue(shown(activity, R.id.flViewCallInfo));
        // While the call is held, the end-duty button is refused with a toast.
        click(R.id.btnCallEnd);
        assertEquals("배차중에는 퇴근상태로 전환이 불가능합니다.", ShadowToast.getTextOfLatestToast());

        click(R.id.btnTakeOff);
        waitForState("콜대기중");
        // After take-off the state returns to waiting and the server's history includes the call.
        assertTrue(ServerRequest.requestHistory().contains("충주역 앞 손님"));
    }

    @Test
    public void pushesFollowTheOperatorAndOtherKindsDoNothing() throws Exception {
        host.server.giveCall(PHONE, 1, "예약 손님");
        // Kind "9007" and a push with no kind must both leave the state unchanged for the full
        // settle window.
        host.push("9007");
        host.push(null);
        host.settle();
        assertEquals("콜대기중", text(activity, R.id.tvCallState));

        host.push("9006");
        waitForState("콜예약중");
        // A call given with 1 and pushed as "9006" reaches the reserved state, but its info stays
        // hidden and nothing is spoken.
        assertFalse(shown(activity, R.id.flViewCallInfo));
        assertEquals(null, spoken());
        click(R.id.btnCallEnd);
        assertEquals("배차중에는 퇴근상태로 전환이 불가능합니다.", ShadowToast.getTextOfLatestToast());

        // Giving 0 with empty text and pushing "9006" again returns the screen to waiting.
        host.server.giveCall(PHONE, 0, "");
        host.push("9006");
        waitForState("콜대기중");
        click(R.id.btnTakeOn);
        waitForState("콜일시정지");
        assertFalse(shown(activity, R.id.flViewCallInfo));
        click(R.id.btnCallEnd);
        // With no call info shown, ending duty while riding is refused with a different toast.
        assertEquals("승차중에는 퇴근상태로 전환이 불가능합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slidingPastTheEndEndsDutyAShortSlideDoesNot() {
        // A 10-pixel slide leaves the service running; a slide across the full width of the
        // business layout ends duty.
        slide(10);
        host.settle();
        assertTrue(host.isServiceRunning());
        slide(activity.findViewById(R.id.llCallBusiness).getWidth());
        host.waitUntil(() -> !host.isServiceRunning());
        assertTrue(shown(activity, R.id.llCallStart));
    }

    @Test
    public void destroyedScreenUnbindsAndIsNoLongerTold() throws Exception {
        activity.onDestroy();
        // The log is cleared after the screen is destroyed, so the check below sees only lines
        // written afterwards.
        ShadowLog.clear();
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
        host.server.giveCall(PHONE, 2, "충주역 앞 손님");
        host.push("1000");
        // The service still speaks the pushed call, so the push was handled; the log check then
        // shows the destroyed screen got no message.
        host.waitUntil(() -> "충주역 앞 손님".equals(spoken()));
        host.settle();
        assertTrue(ShadowLog.getLogsForTag("GalteVik").stream()
                .noneMatch(line -> line.msg.startsWith("main handleMessage")));
    }

    @Test
    public void relaunchBindsTheRunningServiceAndRefusedLoginOffersOffDuty() {
        // A second launch while the service runs goes straight to the business screen in the
        // waiting state.
        MainActivity again = host.launch();
        host.waitUntil(() -> shown(again, R.id.llCallBusiness) && "콜대기중".equals(text(again, R.id.tvCallState)));

        // A number the server does not know makes the next login fail, and the app offers to go
        // off duty; accepting stops the service.
        shadowOf(host.app.getSystemService(android.telephony.TelephonyManager.class)).setLine1Number("01099990000");
        host.launch();
        host.waitUntil(() -> null != ShadowAlertDialog.getLatestAlertDialog()
                && "퇴근하시겠습니까?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitUntil(() -> !host.isServiceRunning());
    }
}
