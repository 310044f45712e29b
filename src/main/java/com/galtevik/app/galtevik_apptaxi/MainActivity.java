/*
 * The driver's main screen, which switches among three layouts (intro, ready to start, on duty) as
 * the uiState value changes. onCreate binds the views and calls requestPermissions. Once the
 * permissions and the terms agreement are in place, initializeApp sends a login request. Messages
 * from dialogs, from the service callback and from DriverInfo (which is handed messageHandler in
 * onCreate) all arrive in messageHandler, which calls showCallStartStatus, starts or binds the
 * background service, or redraws. While the service is bound, its state is read through
 * galteVikService, and updateScreen must run after uiState or the binding changes. The wake lock
 * is held from onResume to onPause.
 */
package com.galtevik.app.galtevik_apptaxi;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevik.app.chungjucall_apptaxi.R;
import com.galtevik.app.galtevik_apptaxi.permission.PermissionChecker;
import com.galtevik.app.galtevik_apptaxi.preference.AppPreference;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CallHistoryActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CallNoticeActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CallSystemInfoActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CallWaitAreaActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.CarSelectActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.StipulationActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.activity.StipulationListActivity;
import com.galtevik.app.galtevik_apptaxi.process_activity.dialog.LoadingDialog;
import com.galtevik.app.galtevik_apptaxi.process_activity.server.DriverInfo;
import com.galtevik.app.galtevik_apptaxi.process_activity.server.ServerRequest;
import com.galtevik.app.galtevik_apptaxi.setting.CarSetting;
import com.galtevik.app.galtevik_apptaxi.util.AppLogger;
import com.galtevik.app.galtevik_apptaxi.util.AppUtil;

public class MainActivity extends AppCompatActivity {

    /**
     * Picks the layout updateScreen shows. Intro is set in onCreate. CallStart is set by
     * checkPermissionsAndServices, endDuty and onBackPressed. CallBusiness is set when the service
     * is started or found running.
     */
    private enum UiState {
        eUIMain_Intro,
        eUIMain_CallStart,
        eUIMain_CallBusiness
    }

    private ImageView introAnimView;
    private ImageView takeOnOffImage;
    private ImageView menuImage;
    private ImageButton takeOnButton;
    private ImageButton takeOffButton;
    private TextView callStateText;
    private TextView galteVikNumberText;
    private TextView galteVikNumberText2;
    private TextView galteVikNameText;
    private TextView galteVikNameText2;
    private TextView taxiKindText;
    private TextView taxiCoNmText;
    private TextView driverNameText;
    private TextView carNoText;
    private TextView carKindText;
    private TextView brandText;
    private TextView versionText;
    private TextView enterWaitArea1Text;
    private TextView enterWaitArea2Text;
    private ListView menuList;
    private DrawerLayout drawerLayout;
    private FrameLayout enterWaitAreaLayout;
    private FrameLayout viewCallInfoLayout;
    private FrameLayout carSelectLayout;
    private AnimationDrawable introAnimation;
    private LinearLayout callBusinessLayout;
    private LinearLayout callStartLayout;
    private LinearLayout introLayout;
    private LinearLayout menuLayout;
    private LinearLayout callEndLayout;
    /**
     * The order of these entries must match the positions switched on in MenuItemClickListener;
     * for example, index 2 opens the wait-area screen.
     */
    private final String[] menuItems = {"공지사항", "콜이력", "대기지역", "시스템정보", "서비스 이용약관", "콜센터와 전화연결"};
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * only shows the toast.
     */
    private long lastBackPressTime = 0;
    private UiState uiState;
    /**
     * Null means no dialog is showing. Because of this, repeated show requests never open a second
     * dialog, and a dismiss with nothing showing does nothing.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Null while unbound. Every state helper below then returns false, 0 or an empty string
     * instead of asking the service.
     */
    private IGalteVikService galteVikService = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Makes sure initializeApp starts the animation and sends the login only once, even though
     * both the permission result and the terms result can call it.
     */
    private boolean introStarted;
    /**
     * Drag state for the end-duty slider. It is reset on ACTION_DOWN, on cancel or other actions,
     * and in onPause.
     */
    private boolean touchDragging = false;
    private float touchStartX;
    /**
     * Widths are read lazily on the first touch, since they are still 0 before layout. A value of
     * 0 means not measured yet.
     */
    private int parentWidth = 0;
    private int viewWidth = 0;

    /**
     * Created on the main thread with its looper, so every branch may touch views. msg.what picks
     * the group and arg1 the action; only the 9999 group redraws afterwards.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            AppLogger.log("main handleMessage[%d,%d,%d]", msg.what, msg.arg1, msg.arg2);

            // 10006: open the settings screen chosen in a permission dialog
            if (10006 == msg.what) {

                // arg1 1 opens this package's app-details settings page and arg1 2 opens the
                // location settings, matching the arg1 values passed in
                // checkPermissionsAndServices.
                if (1 == msg.arg1)
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null)));
                else if (2 == msg.arg1)
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else if (9999 == msg.what) {

                // arg1 41 shows the update notice, whose move button posts 9999/42 back here to
                // open the store. arg1 43 only shows a toast.
                if (1 == msg.arg1)
                    showLoadingDialog();
                else if (2 == msg.arg1)
                    dismissLoadingDialog();
                else if (3 == msg.arg1)
                    bringTaskToFront();
                else if (41 == msg.arg1)
                    showUpdateNotice();
                else if (42 == msg.arg1)
                    openPlayStore();
                else if (43 == msg.arg1)
                    showNoUpdateToast();

                // Runs after every 9999 message, even one whose arg1 matched nothing above.
                updateScreen();
            } else if (9998 == msg.what) {

                // arg1 1 carries a call-start result in arg2. arg1 4 comes from the retry dialog
                // and arg1 5 from the call-center dialogs, both built in showCallStartStatus or
                // onClick.
                if (1 == msg.arg1)
                    showCallStartStatus(msg.arg2);
                else if (3 == msg.arg1) {

                    // An arg2 of 0 starts or binds the service. Any other value shows the result
                    // message DriverInfo is holding.
                    if (0 == msg.arg2)
                        startGalteVikService();
                    else
                        showToast(DriverInfo.getInstance().getResultMessage());
                } else if (4 == msg.arg1)
                    ServerRequest.requestLogin();
                else if (5 == msg.arg1)
                    callCenter();
            } else if (10008 == msg.what) {

                // 10008/2: the driver confirmed going off duty
                if (2 == msg.arg1) {

                    // Once stopped, showCallStartStatus(2) either asks about ending duty again, if
                    // the service still counts as running, or offers the retry dialog that
                    // re-sends the login.
                    unbindAndStopService();
                    showCallStartStatus(2);
                }
            }
        }
    };

    /**
     * May be called from outside the main thread, so it only forwards the three ints to
     * messageHandler, and the handling then runs where views can be changed. isAlive always
     * answers true.
     */
    private GalteVikListener serviceCallback = new GalteVikListener.Stub() {
        @Override
        public void onMessage(int what, int arg1, int arg2) {

            AppLogger.log("messageCallback[%d,%d,%d]", what, arg1, arg2);
            messageHandler.sendMessage(Message.obtain(messageHandler, what, arg1, arg2));
        }

        @Override
        public boolean isAlive() {
            return true;
        }
    };

    /**
     * galteVikService is assigned before updateScreen, so that the redraw reads real service state
     * instead of the unbound defaults.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            AppLogger.log("onServiceConnected[%s]", name);

            galteVikService = IGalteVikService.Stub.asInterface(service);

            try {

                galteVikService.registerCallback(serviceCallback);
                updateScreen();
            } catch (RemoteException e) {
                AppLogger.log("MainActivity RemoteException[%s]", e.toString());
            }

            // Runs even if registerCallback failed. When a call is in progress, it asks the
            // service for call info with the same message the btnViewCallInfo button sends.
            if (true == isDriving())
                sendServiceMessage(10000, 4, 0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLogger.log("onServiceDisconnected[%s]", name);
        }
    };

    /**
     * Unbinds first: a service bound with BIND_AUTO_CREATE is not destroyed by stopService while
     * that binding remains.
     */
    private void unbindAndStopService() {

        unbindGalteVikService();
        stopService(new Intent(this, GalteVikService.class));
    }

    private void bindGalteVikService() {

        Intent intent = new Intent(this, GalteVikService.class);
        // Both bind paths set this same action on the intent, so keep them in step.
        intent.setAction(IGalteVikService.class.getName());

        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindGalteVikService() {
        unbindService(serviceConnection);
        // Clearing the field makes the state helpers fall back to defaults, and it stops onDestroy
        // from unbinding a second time.
        galteVikService = null;
    }

    /**
     * Like every getter below, this asks the bound service and returns the default (false, 0 or an
     * empty string) when unbound or when the remote call throws.
     */
    private boolean isDriving() {

        try {

            if (null != galteVikService)
                return galteVikService.isDriving();
        } catch (RemoteException e) {
            AppLogger.log("MainActivity RemoteException[%s]", e.toString());
        }
        return false;
    }

    private boolean isActive() {

        try {

            if (null != galteVikService)
                return galteVikService.isActive();
        } catch (RemoteException e) {
            AppLogger.log("MainActivity RemoteException[%s]", e.toString());
        }
        return false;
    }

    private boolean isOnBoard() {

        try {

            if (null != galteVikService)
                return galteVikService.isOnBoard();
        } catch (RemoteException e) {
            AppLogger.log("MainActivity RemoteException[%s]", e.toString());
        }
        return false;
    }

    /**
     * A result of 0 hides the wait-area panel in updateScreen and makes the btnEnterWaitArea
     * button do nothing.
     */
    private int getWaitCount() {

        try {

            if (null != galteVikService)
                return galteVikService.getWaitCount();
        } catch (RemoteException e) {
            AppLogger.log("MainActivity RemoteException[%s]", e.toString());
        }
        return 0;
    }

    private boolean isWaitAreaEntered() {

        try {

            if (null != galteVikService)
                return galteVikService.isWaitAreaEntered();
        } catch (RemoteException e) {
            AppLogger.log("MainActivity RemoteException[%s]", e.toString());
        }
        return false;
    }

    /**
     * An unbound service gives an empty name, so the panel label would start directly with the
     * bracketed count.
     */
    private String getWaitAreaName() {

        try {

            if (null != galteVikService)
                return galteVikService.getWaitAreaName();
        } catch (RemoteException e) {
            AppLogger.log("MainActivity RemoteException[%s]", e.toString());
        }
        return "";
    }

    private int getWaitOrder() {

        try {

            if (null != galteVikService)
                return galteVikService.getWaitOrder();
        } catch (RemoteException e) {
            AppLogger.log("MainActivity RemoteException[%s]", e.toString());
        }
        return 0;
    }

    /**
     * Reached through message 9999/3. It raises this activity's own task by its id.
     */
    private void bringTaskToFront() {
        AppUtil.moveTaskToFront(this, getTaskId());
    }

    /**
     * Each missing permission opens its own dialog, so several can be open at once. Their confirm
     * buttons post 10006 with arg1 1 (app settings) or 2 (location settings). The screen then
     * moves to CallStart whatever the answers.
     */
    private void checkPermissionsAndServices() {

        if (false == PermissionChecker.hasPhoneStatePermission(this))
            AppUtil.showMessageBox(this, messageHandler, 10006, 1,
                    "전화 사용권한을 켜주세요", "켜기", "취소");
        if (false == PermissionChecker.hasStoragePermission(this))
            AppUtil.showMessageBox(this, messageHandler, 10006, 1,
                    "저장공간 사용권한을 켜주세요", "켜기", "취소");
        if (false == PermissionChecker.hasCallPermission(this))
            AppUtil.showMessageBox(this, messageHandler, 10006, 1,
                    "전화 사용권한을 켜주세요", "켜기", "취소");
        if (false == PermissionChecker.hasLocationPermission(this))
            AppUtil.showMessageBox(this, messageHandler, 10006, 1,
                    "위치 사용권한을 켜주세요", "켜기", "취소");
        if (false == AppUtil.isLocationServiceEnabled(this))
            AppUtil.showMessageBox(this, messageHandler, 10006, 2,
                    "위치 서비스를 켜주세요", "켜기", "취소");

        uiState = UiState.eUIMain_CallStart;
        updateScreen();

        try {
            // The versionCode int is turned into a string by concatenation. If the package lookup
            // fails, the version check is skipped without logging.
            ServerRequest.requestVersionCheck(getPackageName(), "" + getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * With all six permissions granted, the flow moves on to the terms screen or straight to
     * initializeApp. Otherwise the system dialog is shown, and the flow continues in
     * onRequestPermissionsResult under request code 1.
     */
    private void requestPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

            AppLogger.log("checkPermission true");
            if (!AppPreference.isStipulationAgreed(getApplicationContext())) {

                // Request code 1 returns through onActivityResult, which goes on only if the
                // agreement was saved.
                startActivityForResult(new Intent(this, StipulationActivity.class), 1);
            } else {

                initializeApp();
            }
        } else {

            AppLogger.log("checkPermission false");
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CALL_PHONE},
                    1);
        }
    }

    /**
     * Without CALL_PHONE this does nothing at all. A SecurityException from the dialer intent is
     * only logged.
     */
    private void callCenter() {
        if (true == PermissionChecker.hasCallPermission(getApplicationContext())) {
            try {
                startActivity(new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + AppConfig.getCallCenterNumber())));
            } catch (SecurityException e) {
                AppLogger.log("MainActivity SecurityException[%s]", e.toString());
            }
        }
    }

    /**
     * Ending duty is refused, with a toast, while a call is active or being driven, or while a
     * passenger is on board. Only otherwise is the service stopped and the start screen shown.
     * Reached from btnCallEnd and from the slider.
     */
    private void endDuty() {

        String message = "";

        if (true == isActive() || true == isDriving())
            message = "배차중에는 퇴근상태로 전환이 불가능합니다.";
        else if (true == isOnBoard())
            message = "승차중에는 퇴근상태로 전환이 불가능합니다.";
        else {

            unbindAndStopService();
            uiState = UiState.eUIMain_CallStart;
            updateScreen();
            return;
        }

        showToast(message);
    }

    /**
     * When unbound the message is dropped silently; for example, a take-on tap before
     * onServiceConnected has no effect.
     */
    private void sendServiceMessage(int what, int arg1, int arg2) {

        if (null != galteVikService) {

            try {
                AppLogger.log("sendMessageGalteVikService[%d,%d,%d]",
                        what, arg1, arg2);
                galteVikService.sendMessage(what, arg1, arg2);
            } catch (RemoteException e) {
                AppLogger.log("MainActivity RemoteException[%s]", e.toString());
            }
        }
    }

    /**
     * When the service is already running it is only bound. Otherwise the car number is saved to
     * preferences first, then the service is started and bound. Because the service was started,
     * it keeps running after onDestroy unbinds.
     */
    private void startGalteVikService() {

        if (true == AppUtil.isServiceRunning(this, GalteVikService.class.getName())) {

            AppLogger.log("isServiceRunning true");
            bindGalteVikService();
        } else {

            Intent intent = new Intent(this, GalteVikService.class);

            AppPreference.setCarNo(this, CarSetting.getInstance().getCarNo());

            this.startService(intent);
            // The action is set after startService, so only the bind intent carries it.
            intent.setAction(IGalteVikService.class.getName());

            this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // The redraw happens before the connection completes. With the unbound defaults it shows
        // the waiting state (not on board, not active, not driving, no wait area) until
        // onServiceConnected redraws.
        uiState = UiState.eUIMain_CallBusiness;
        updateScreen();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For result 0, an already running service is bound and shown; otherwise the permission checks
     * run. For any other result, a running service gets the end-duty question (10008/2). If the
     * service is not running, 2 gives a retry dialog (9998/4, login) and 1 gives a call-center
     * dialog (9998/5). Any other value shows nothing.
     */
    public void showCallStartStatus(int result) {

        String message = "";
        String strCancel = "";
        String strButton = "";
        int action = 0;

        if (0 == result) {

            if (true == AppUtil.isServiceRunning(this, GalteVikService.class.getName())) {

                AppLogger.log("isServiceRunning true");
                bindGalteVikService();
                uiState = UiState.eUIMain_CallBusiness;
                updateScreen();
            } else
                checkPermissionsAndServices();
        } else {

            if (true == AppUtil.isServiceRunning(this, GalteVikService.class.getName())) {

                bindGalteVikService();
                message = "퇴근하시겠습니까?";
                strButton = "예";
                strCancel = "아니요";
                action = 10008;
                result = 2;
            } else {

                if (2 == result) {

                    message = "죄송합니다. 잠시 후 시도해주세요";
                    strButton = "재시도";
                    action = 9998;
                    result = 4;
                } else if (1 == result) {

                    message = "서버에 등록이 안되어 있습니다.";
                    strButton = "전화연결";
                    action = 9998;
                    result = 5;
                } else
                    return;

                strCancel = "취소";
            }

            // The action and the rewritten result become the what and arg1 handled by the matching
            // branch of messageHandler.
            AppUtil.showMessageBox(this, messageHandler, action, result, message, strButton, strCancel);
        }
    }

    /**
     * The move button posts 9999/42, which messageHandler turns into openPlayStore.
     */
    public void showUpdateNotice() {
        AppUtil.showMessageBox(this, messageHandler, 9999, 42,
                "최신 버전의 앱이 배포되었습니다.\n스토어로 이동하시겠습니까?", "이동", "취소");
    }

    public void openPlayStore() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Play store details page for this app, built from the package name.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }

    public void showNoUpdateToast() {
        Toast.makeText(this, "업데이트할 내용이 없습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * A new lock is created on every onResume, and it keeps the screen bright while the activity
     * is in front.
     */
    void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SkyRide");
        wakeLock.acquire();
    }

    /**
     * The field is cleared only when a held lock is released.
     */
    void releaseWakeLock() {

        if (null != wakeLock) {

            if (true == wakeLock.isHeld()) {

                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Request code 1 is the terms screen. If the user backs out without agreeing, the app stays on
     * the intro. Request code 2 is car selection, and redrawing shows the newly chosen car number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:
                if (true == AppPreference.isStipulationAgreed(getApplicationContext())) {

                    initializeApp();
                }
                break;

            case 2:
                updateScreen();
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // An open drawer is closed first. Otherwise two presses less than 1500 ms apart end the
        // process. For example, presses at 0 and 1200 ms exit, but a second press at 2000 ms only
        // shows the toast again.
        if (true == drawerLayout.isDrawerOpen(menuLayout))
            drawerLayout.closeDrawer(menuLayout);
        else if ((System.currentTimeMillis() - lastBackPressTime) < 1500) {

            uiState = UiState.eUIMain_CallStart;

            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {

            Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Each numbered pair of ids (btnMenu/btnMenu2 and so on) runs the same action.
     */
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnMenu:
            case R.id.btnMenu2:
                if (false == drawerLayout.isDrawerOpen(menuLayout))
                    drawerLayout.openDrawer(menuLayout);
                break;

            case R.id.btnNotice:
            case R.id.btnNotice2:
                openCallNotice();
                break;

            case R.id.btnHistory:
            case R.id.btnHistory2:
                openCallHistory();
                break;

            case R.id.btnCallEnd:
                endDuty();
                break;

            case R.id.btnCallStart:
                // The service is not started here. Starting it waits for a call-start result to
                // reach showCallStartStatus through messageHandler.
                ServerRequest.requestCallStart(CarSetting.getInstance().getCarNo());
                break;

            case R.id.btnEnterWaitArea:
                // Asks for a wait-area place only when a wait area exists and the driver has not
                // entered it yet. This is the same case in which updateScreen shows the request
                // label.
                if (0 != getWaitCount() && false == isWaitAreaEntered())
                    sendServiceMessage(10000, 15, 0);
                break;

            case R.id.btnViewCallInfo:
                sendServiceMessage(10000, 4, 0);
                break;

            case R.id.btnTakeOn:
                // Take-on and take-off both send 10002 with arg2 3 and differ only in arg1 (2 and
                // 1).
                sendServiceMessage(10002, 2, 3);
                break;

            case R.id.btnTakeOff:
                sendServiceMessage(10002, 1, 3);
                break;

            case R.id.flGalteVik:
            case R.id.flGalteVik2:
                // Asks before dialling. The confirm button posts 9998/5, which reaches callCenter.
                AppUtil.showMessageBox(this, messageHandler, 9998, 5,
                        "콜센터와 전화연결 하시겠습니까?", "전화연결", "취소");
                break;

            case R.id.btnCarSelect:
                openCarSelect();
                break;
        }
    }

    /**
     * setContentView must come before the lookups. DriverInfo gets the handler and CarSetting is
     * initialised before requestPermissions, so both are ready for the login and for updateScreen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.log("*********************************");
        AppLogger.log("     SkyRide MainActivity Start");
        AppLogger.log("*********************************");
        setContentView(R.layout.activity_main);

        DriverInfo.getInstance().setHandler(messageHandler);
        CarSetting.getInstance().init(getApplicationContext());

        enterWaitAreaLayout = findViewById(R.id.flEnterWaitArea);
        viewCallInfoLayout = findViewById(R.id.flViewCallInfo);
        carSelectLayout = findViewById(R.id.flCarSelect);
        callBusinessLayout = findViewById(R.id.llCallBusiness);
        callStartLayout = findViewById(R.id.llCallStart);
        introLayout = findViewById(R.id.llIntro);
        menuLayout = findViewById(R.id.llMenu);
        callEndLayout = findViewById(R.id.llCallEnd);
        introAnimView = findViewById(R.id.ivIntroAnim);
        // The cast needs the ImageView's background to be an AnimationDrawable; initializeApp
        // starts it and updateScreen stops it.
        introAnimation = (AnimationDrawable) introAnimView.getBackground();
        takeOnOffImage = findViewById(R.id.ivTakeOnOff);
        menuImage = findViewById(R.id.ivMenu);
        takeOnButton = findViewById(R.id.btnTakeOn);
        takeOffButton = findViewById(R.id.btnTakeOff);
        callStateText = findViewById(R.id.tvCallState);
        galteVikNumberText = findViewById(R.id.tvGalteVikNumber);
        galteVikNumberText2 = findViewById(R.id.tvGalteVikNumber2);
        galteVikNameText = findViewById(R.id.tvGalteVikName);
        galteVikNameText2 = findViewById(R.id.tvGalteVikName2);
        taxiKindText = findViewById(R.id.tvTaxiKind);
        taxiCoNmText = findViewById(R.id.tvTaxiCoNm);
        driverNameText = findViewById(R.id.tvDriverName);
        carNoText = findViewById(R.id.tvCarNo);
        carKindText = findViewById(R.id.tvCarKind);
        brandText = findViewById(R.id.tvBrand);
        versionText = findViewById(R.id.tvVersion);
        enterWaitArea1Text = findViewById(R.id.tvEnterWaitArea1);
        enterWaitArea2Text = findViewById(R.id.tvEnterWaitArea2);

        callStateText.setPaintFlags(callStateText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        try {

            // A null versionName leaves AppConfig's stored version unchanged.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            if (null != version)
                AppConfig.getInstance().setVersion(version);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.log("NameNotFoundException[%s]", e.toString());
        }

        brandText.setText(AppConfig.getBrandName() + " 기사용 ");
        versionText.setText(AppConfig.getInstance().getVersion());

        menuList = findViewById(R.id.lvMenu);
        drawerLayout = findViewById(R.id.dlMain);

        menuList.setAdapter(new ArrayAdapter<>(this, R.layout.cn_list_item_1, menuItems));
        menuList.setOnItemClickListener(new MenuItemClickListener());

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 이벤트를 제거하기 위한 코드
            }
        });

        // Sliding the end-duty bar all the way to the right ends the duty
        callEndLayout.setOnTouchListener(new View.OnTouchListener() {

            // Drags the end-duty bar to the right. ACTION_DOWN records the raw start X. On
            // release, duty ends only if the finger's offset plus the bar width is greater than
            // the parent width. For example, with a parent of 1080 px and a bar of 300 px, the
            // offset must exceed 780 px.
            public boolean onTouch(View view, MotionEvent event) {

                if (0 == parentWidth) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    parentWidth = parent.getWidth();
                }

                if (0 == viewWidth)
                    viewWidth = view.getWidth();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        touchDragging = true;
                        touchStartX = event.getRawX();
                        return (true);

                    case MotionEvent.ACTION_MOVE:

                        if (true == touchDragging) {

                            // getY is relative to the bar, so moving more than 20 px above its top
                            // cancels the drag.
                            if (event.getY() < -20) {

                                touchDragging = false;
                                // This break, and the one for leftward movement, reaches the
                                // setX(0) after the switch, so the bar snaps back to the left
                                // edge.
                                break;
                            }

                            if ((event.getRawX() - touchStartX) < 0)
                                break;

                            // Clamps the bar so that its right edge stops at the parent's right
                            // edge; with the sizes above it stays at x = 780.
                            if (parentWidth < (event.getRawX() - touchStartX) + viewWidth)
                                view.setX(parentWidth - viewWidth);
                            else
                                view.setX(event.getRawX() - touchStartX);
                        }

                        return (true);
                    case MotionEvent.ACTION_UP:

                        if (true == touchDragging) {

                            // Uses the raw finger offset, not the clamped bar position, so the
                            // finger has to pass the same threshold as the clamp.
                            if (parentWidth < (event.getRawX() - touchStartX) + viewWidth)
                                endDuty();

                            view.setX(0);
                        }

                        return (true);

                    // ACTION_CANCEL and any other action end the drag and, below, put the bar back
                    // at the left edge.
                    default:
                        touchDragging = false;
                        break;
                }

                view.setX(0);
                return (true);
            }
        });

        SpannableString galteVikName;
        SpannableString galteVikNameTail;

        // Builds the two-coloured name for the brand. Each span runs over its whole string: 1 and
        // 3 characters for the partner brand, 2 and 1 otherwise.
        if (true == AppConfig.isPartnerBrand()) {

            galteVikName = new SpannableString("큰");
            galteVikName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_7AC141)), 0, 1, 0);
            galteVikNameTail = new SpannableString("강택시");
            galteVikNameTail.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F58220)), 0, 3, 0);
        } else {

            galteVikName = new SpannableString("하늘");
            galteVikName.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 2, 0);
            galteVikNameTail = new SpannableString("차");
            galteVikNameTail.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_f58026)), 0, 1, 0);
        }

        galteVikNumberText.setText(AppConfig.getCallCenterNumber());
        galteVikNumberText2.setText(AppConfig.getCallCenterNumber());

        galteVikNameText.setText(galteVikName);
        galteVikNameText2.setText(galteVikName);
        // The head is set and the tail appended, so both coloured spans stay in the same TextView.
        galteVikNameText.append(galteVikNameTail);
        galteVikNameText2.append(galteVikNameTail);

        // Only a partner brand that is none of the three region brands gets the in_bg_ncj
        // background; every other combination gets in_bg.
        if (true == AppConfig.isFirstRegionBrand() || true == AppConfig.isSecondRegionBrand()
                || true == AppConfig.isThirdRegionBrand() || false == AppConfig.isPartnerBrand())
            introLayout.setBackgroundResource(R.drawable.in_bg);
        else
            introLayout.setBackgroundResource(R.drawable.in_bg_ncj);

        if (true == AppConfig.isPartnerBrand())
            menuImage.setImageResource(R.drawable.menu_ncj);
        else
            menuImage.setImageResource(R.drawable.menu_galtevik);

        // The intro is shown before any permission or login step, and it stays until the state
        // changes elsewhere.
        introStarted = false;
        uiState = UiState.eUIMain_Intro;
        updateScreen();
        requestPermissions();
    }

    /**
     * The callback is unregistered while the proxy is still usable, and only then is the binding
     * dropped.
     */
    protected void onDestroy() {

        AppLogger.log("MainActivity onDestroy");

        // A screen that is still bound lets go of the service, which runs on for the next screen.
        if (null != galteVikService) {

            try {
                galteVikService.unregisterCallback(serviceCallback);
            } catch (RemoteException e) {
                AppLogger.log("MainActivity RemoteException[%s]", e.toString());
            }
            unbindGalteVikService();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        AppLogger.log("MainActivity onPause");

        // Resets the slider so the bar does not come back half-dragged after a pause.
        callEndLayout.setX(0);
        touchDragging = false;

        super.onPause();

        releaseWakeLock();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Equal array lengths are required before continuing; an interrupted request delivers
        // empty arrays, which leave the app on the intro. Denied permissions are only logged here
        // and are asked for again later in checkPermissionsAndServices.
        AppLogger.log("onRequestPermissionsResult[%d,%d,%d]", requestCode, permissions.length, grantResults.length);

        switch (requestCode) {

            case 1:

                if (permissions.length == grantResults.length) {

                    for (int i = 0; i < permissions.length; i++) {

                        AppLogger.log("onRequestPermissionsResult[%d][%s]", grantResults[i], permissions[i]);
                    }

                    if (!AppPreference.isStipulationAgreed(getApplicationContext())) {

                        startActivityForResult(new Intent(this, StipulationActivity.class), 1);
                    } else {

                        initializeApp();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {

        AppLogger.log("MainActivity onResume");

        super.onResume();

        // Paired with releaseWakeLock in onPause, so the lock is held only while the activity is
        // resumed.
        acquireWakeLock();
    }

    /**
     * Each open method uses FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance of the screen
     * is brought forward instead of a new one being stacked.
     */
    public void openCallHistory() {
        AppLogger.log("runCallHistoryActivity");

        Intent intent = new Intent(this, CallHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openCallNotice() {
        AppLogger.log("runCallNoticeActivity");

        Intent intent = new Intent(this, CallNoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openCallWaitArea() {
        AppLogger.log("runCallWaitAreaActivity");

        Intent intent = new Intent(this, CallWaitAreaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openStipulationList() {
        AppLogger.log("runStipulationListActivity");

        Intent intent = new Intent(this, StipulationListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openCallSystemInfo() {
        AppLogger.log("runCallSystemInfoActivity");

        Intent intent = new Intent(this, CallSystemInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void openCarSelect() {
        AppLogger.log("runCarSelectActivity");

        Intent intent = new Intent(this, CarSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 2 is handled in onActivityResult, which redraws the screen.
        startActivityForResult(intent, 2);
    }

    /**
     * Reached through message 9999/1. dismissLoadingDialog, reached through 9999/2, closes it and
     * resets the field.
     */
    public void showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (position) {

                case 0:
                    openCallNotice();
                    break;

                case 1:
                    openCallHistory();
                    break;

                case 2:
                    openCallWaitArea();
                    break;

                case 3:
                    openCallSystemInfo();
                    break;

                case 4:
                    openStipulationList();
                    break;

                case 5:
                    callCenter();
                    break;
            }
        }
    }

    /**
     * Because of introStarted, the animation, the phone-number read and the login happen only once
     * per activity instance.
     */
    public void initializeApp() {

        if (false == introStarted) {

            introStarted = true;
            introAnimation.start();

            if (true == PermissionChecker.hasPhoneStatePermission(getApplicationContext())) {

                TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

                if (null != mgr) {
                    try {

                        String line1number = mgr.getLine1Number();

                        if (null != line1number)
                            AppConfig.getInstance().setPhoneNumber(line1number.replace("-", "").replace("+82", "0"), "Activity");
                    } catch (SecurityException e) {
                        AppLogger.log("Call SecurityException[%s]", e.toString());
                    }
                }
            }

            ServerRequest.requestLogin();
        }
    }

    /**
     * Hides the three main layouts and both overlays, then shows the one picked by uiState.
     * carSelectLayout is set only in the CallStart branch, so in the other states it keeps its
     * last visibility. Each service query in the CallBusiness branch is a separate remote call.
     */
    public void updateScreen() {

        callBusinessLayout.setVisibility(View.INVISIBLE);
        callStartLayout.setVisibility(View.INVISIBLE);
        introLayout.setVisibility(View.INVISIBLE);
        enterWaitAreaLayout.setVisibility((View.INVISIBLE));
        viewCallInfoLayout.setVisibility((View.INVISIBLE));

        if (uiState == UiState.eUIMain_Intro) {

            introLayout.setVisibility(View.VISIBLE);
        } else if (uiState == UiState.eUIMain_CallStart) {

            if (true == DriverInfo.getInstance().isCarSelectEnabled())
                carSelectLayout.setVisibility(View.VISIBLE);
            else
                carSelectLayout.setVisibility(View.INVISIBLE);

            if (true == introAnimation.isRunning())
                introAnimation.stop();

            callStartLayout.setVisibility(View.VISIBLE);
            taxiKindText.setText(DriverInfo.getInstance().getTaxiKind());
            taxiCoNmText.setText(DriverInfo.getInstance().getTaxiCompanyName());
            driverNameText.setText(DriverInfo.getInstance().getDriverName());
            carNoText.setText(CarSetting.getInstance().getCarNo());
            carKindText.setText(DriverInfo.getInstance().getCarKind());
        } else if (uiState == UiState.eUIMain_CallBusiness) {

            if (true == introAnimation.isRunning())
                introAnimation.stop();

            callBusinessLayout.setVisibility(View.VISIBLE);

            // On board, the paused state is shown, with call info only when a call is also being
            // driven. The take-on and take-off backgrounds swap to mark which one is current.
            if (true == isOnBoard()) {

                takeOnOffImage.setBackgroundResource(R.drawable.car_ride_text);
                callStateText.setText("콜일시정지");
                takeOffButton.setBackgroundResource(R.drawable.btn_bottomoff_selector);
                takeOnButton.setBackgroundResource(R.drawable.btn_bottom_selector);

                if (true == isDriving())
                    viewCallInfoLayout.setVisibility((View.VISIBLE));
            } else {

                takeOffButton.setBackgroundResource(R.drawable.btn_bottom_selector);
                takeOnButton.setBackgroundResource(R.drawable.btn_bottomoff_selector);

                // When not on board, an active call shows the reservation state. Not driving shows
                // the waiting state and, when a wait area exists, its panel. Driving shows the
                // reservation state with the call-info button.
                if (true == isActive()) {

                    takeOnOffImage.setBackgroundResource(R.drawable.car_reserve_ing);
                    callStateText.setText("콜예약중");
                } else if (false == isDriving()) {

                    takeOnOffImage.setBackgroundResource(R.drawable.car_empty_text);
                    callStateText.setText("콜대기중");

                    if (0 != getWaitCount()) {

                        enterWaitAreaLayout.setVisibility((View.VISIBLE));

                        // Before entering, the label invites a place request. After entering, it
                        // shows the driver's order. Both lines use the same getWaitOrder value
                        // after the area name.
                        if (false == isWaitAreaEntered()) {

                            enterWaitArea1Text.setText("대기지역 순번요청");
                            enterWaitArea2Text.setText(getWaitAreaName() + " (대기 " + getWaitOrder() + ")");
                        } else {

                            enterWaitArea1Text.setText("대기지역");
                            enterWaitArea2Text.setText(getWaitAreaName() + " (순번 " + getWaitOrder() + ")");
                        }
                    }
                } else {

                    viewCallInfoLayout.setVisibility((View.VISIBLE));
                    takeOnOffImage.setBackgroundResource(R.drawable.car_reserve_text);
                    callStateText.setText("콜예약중");
                }
            }
        }
    }
}
