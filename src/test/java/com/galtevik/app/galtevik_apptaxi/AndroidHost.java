/*
 * Runs a DispatchServer on the given data, points AppConfig at it, sets the phone's line-one
 * number and turns GPS on before any activity exists. After that, tests launch activities and then
 * poll through waitUntil. Each pass of waitUntil calls play, which turns the app's startService
 * and stopService requests into create and destroy on one ServiceController, lists or unlists the
 * service as running, completes TTS init, and idles the main looper. The controller and the
 * running flag are shared by every call, so shutdown must end each test to destroy a live service
 * and stop the server.
 */
package com.galtevik.app.galtevik_apptaxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.process_activity.dialog.LoadingDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

/**
 * Plays Android's part around the app, for the tests and the start, and no more: the dispatch
 * stand-in running, the phone's own number, location on, the permission request answered as
 * granted, a service created when it is started and destroyed when it is stopped, its binder
 * handed to the binding, running services listed, and a TTS engine that is ready.
 */
public class AndroidHost {
    /**
     * The form the tests expect AppConfig to hold after login with the default line-one number
     * "+82-10-1234-5678"; DutyTest also gives calls to this number.
     */
    public static final String PHONE = "01012345678";
    public final Application app = RuntimeEnvironment.getApplication();
    public final DispatchServer server;
    /**
     * Replaced after every destroy, so each start request gets a service instance that has never
     * been created.
     */
    private ServiceController<GalteVikService> service;
    /**
     * True between create and destroy; it keeps a second start request from creating the same
     * instance twice.
     */
    private boolean running = false;

    public AndroidHost(JSONObject data, String line1Number) throws Exception {
        server = new DispatchServer(data, 0);
        // Set before any launch so the app's first requests reach this server; a test may
        // overwrite it afterwards to make requests fail.
        AppConfig.getInstance().setServerAddress(server.getAddress());
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(line1Number);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        prepareService();
    }

    public AndroidHost() throws Exception {
        this(DispatchServer.loadData(), "+82-10-1234-5678");
    }

    /**
     * Binding to GalteVikService is answered with the binder of this controller's instance, which
     * is not created until play sees a start request.
     */
    private void prepareService() {
        service = Robolectric.buildService(GalteVikService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GalteVikService.class), service.get().onBind(null));
    }

    /** Launches MainActivity and answers its permission request as granted. */
    public MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (null != request) {
            // Takes one started intent off the queue, so a test's later getNextStartedActivity
            // does not see it.
            shadowOf(activity).getNextStartedActivity();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED for every requested
            // permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        return activity;
    }

    /** Runs the main looper and the host's part until done holds; fails after 5 s. */
    public void waitUntil(BooleanSupplier done) {
        // The deadline uses wall-clock time with short sleeps because the server answers on its
        // own time, not on the Robolectric looper.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            play();
            // The check runs after play, so a change made by the looper idle in the same pass is
            // seen at once.
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending work finish, for steps that are to change nothing. */
    public void settle() {
        // Always lasts the full 300 ms, since the condition is only time, so work posted in that
        // window gets to run before a test asserts nothing changed.
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private void play() {
        // getNextStartedService removes the request from the queue even while running is true, so
        // repeated start requests while running are dropped.
        if (null != shadowOf(app).getNextStartedService() && !running) {
            service.create();
            running = true;
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, GalteVikService.class);
            // Lets the app's running-services query find GalteVikService by its component name.
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
            // The service's create is expected to have made the latest TextToSpeech; reporting
            // SUCCESS makes it ready to speak.
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        if (null != shadowOf(app).getNextStoppedService() && running) {
            service.destroy();
            running = false;
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
            // A destroyed instance cannot be created again, so a new controller is built and its
            // binder is registered for the next bind.
            prepareService();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public boolean isServiceRunning() { return running; }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks only at the view's own visibility, not at whether a parent hides it.
     */
    public static boolean shown(Activity activity, int id) {
        return View.VISIBLE == activity.findViewById(id).getVisibility();
    }

    /** Waits for a message box other than LoadingDialog and returns its message. */
    public String waitForDialog() {
        // Returns as soon as any non-loading AlertDialog is the latest one, including one shown
        // earlier in the same test.
        waitUntil(() -> null != ShadowAlertDialog.getLatestAlertDialog()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Launches MainActivity and waits for the start screen and the version check's update prompt. */
    public MainActivity startScreen() {
        MainActivity activity = launch();
        waitUntil(() -> shown(activity, R.id.llCallStart));
        waitForDialog();
        return activity;
    }

    /** Launches MainActivity, waits for the start screen and starts duty. */
    public MainActivity onDuty() {
        MainActivity activity = startScreen();
        activity.findViewById(R.id.btnCallStart).performClick();
        // Waits for both the created service and the label, since the label alone can change
        // before the start request is handled.
        waitUntil(() -> running && "콜대기중".equals(text(activity, R.id.tvCallState)));
        return activity;
    }

    /** The operator's call and the push that follows it. */
    public void push(String kind) {
        Intent intent = new Intent("com.galtevik.app.galtevik_apptaxi.PUSH");
        // A null kind sends the broadcast with no kind extra at all.
        if (null != kind) intent.putExtra("kind", kind);
        app.sendBroadcast(intent);
    }

    public void shutdown() {
        // Destroys only a created instance; the server is stopped in either case.
        if (running) service.destroy();
        server.stop();
    }
}
