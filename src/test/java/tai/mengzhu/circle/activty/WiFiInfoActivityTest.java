/*
 * Tests the WiFi info screen against Robolectric's WifiManager shadow. The constructor fakes a
 * connection to Home and a scan that finds two networks, and each test grants or withholds fine
 * location before starting the activity. scanned checks the interim scanning text, then waits for
 * the scan button to be enabled again, which marks the end of a scan. History is read from the
 * RecyclerView after a forced layout.
 */
package tai.mengzhu.circle.activty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.*;
import static com.dashi.yhjm.R.id.*;

import android.app.AlertDialog;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WiFiInfoActivityTest {
    private static final String FINE = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String LIST = "可用WiFi列表：\n1. Home (信号强度：4/5)\n2. Cafe (信号强度：4/5)\n";
    /**
     * The application shadow lets a test grant permissions both before and during a run.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    private WiFiInfoActivity activity;

    public WiFiInfoActivityTest() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        // setInetAddress is not public API, so it is reached by reflection to give the connection
        // an IP address.
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ClassParameter.from(InetAddress.class, InetAddress.getByName("192.168.1.23")));
        shadowOf(wifi).setConnectionInfo(info);
        // Robolectric gives every signal the top level
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "a", "", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "b", "", -80, 2437)));
    }

    private void start() {
        activity = Robolectric.buildActivity(WiFiInfoActivity.class).setup().get();
    }

    private void scanned(String list) throws InterruptedException {
        assertEquals("正在扫描WiFi...", text(activity, tv_wifi_list));
        until(() -> activity.findViewById(btn_scan_wifi).isEnabled());
        assertEquals(list, text(activity, tv_wifi_list));
    }

    private RecyclerView history() {
        RecyclerView rv = activity.findViewById(rv_wifi_history);
        // Lays the list out in a 1000 by 1000 frame so RecyclerView creates rows that getChildAt
        // can return.
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    @Test
    public void showsConnectionScanAndHistoryThatSurvivesRestart() throws Exception {
        app.grantPermissions(FINE);
        start();
        assertEquals("当前连接WiFi：\"Home\"\n信号强度：4/5\nMAC地址：aa:bb:cc:dd:ee:ff\nIP地址：192.168.1.23",
                text(activity, tv_current_wifi));
        click(activity, btn_scan_wifi);
        scanned(LIST);
        // A second activity reads the stored history, so a count of 1 shows both that it persisted
        // and that the same network was not added again.
        start(); // the same network is not recorded twice
        click(activity, btn_show_history);
        assertEquals(1, history().getAdapter().getItemCount());
        View row = history().getChildAt(0);
        assertEquals("Home", text(row, tv_ssid));
        assertEquals("MAC地址: aa:bb:cc:dd:ee:ff", text(row, tv_bssid));
    }

    @Test
    public void locationPermissionIsAskedBeforeScanAndRecording() throws Exception {
        start();
        click(activity, btn_show_history);
        assertEquals("没有连接过的WiFi网络", ShadowToast.getTextOfLatestToast());
        click(activity, btn_scan_wifi);
        // The scan click requests location with code 1002, which the manual answers below reuse.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        // In the results array, −1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1002, new String[]{FINE}, new int[]{-1});
        assertEquals("需要位置权限才能查看WiFi信息", ShadowToast.getTextOfLatestToast());
        app.grantPermissions(FINE);
        activity.onRequestPermissionsResult(1002, new String[]{FINE}, new int[]{0});
        // Granting records the current network right away, before the scan finishes.
        assertEquals(1, history().getAdapter().getItemCount());
        scanned(LIST);
    }

    @Test
    public void wifiOffIsOfferedAndAnEmptyScanSaidSo() throws Exception {
        app.grantPermissions(FINE);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(Collections.emptyList());
        start();
        // With WiFi not modifiable, setWifiEnabled has no effect, so the dialog's positive button
        // leads to the failure toast.
        shadowOf(wifi).setWifiModifiable(false); // apps cannot switch WiFi on since Android 10
        click(activity, btn_scan_wifi);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("无法开启WiFi，请在系统设置中开启", ShadowToast.getTextOfLatestToast());
        // The scan button staying enabled shows no scan was started.
        assertTrue(activity.findViewById(btn_scan_wifi).isEnabled()); // and no scan started
        shadowOf(wifi).setWifiModifiable(true);
        click(activity, btn_scan_wifi);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WiFi未开启，是否开启？", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(wifi.isWifiEnabled());
        assertEquals("WiFi已开启", ShadowToast.getTextOfLatestToast());
        // An empty result list gives this message instead of a numbered list.
        scanned("未扫描到WiFi网络");
    }
}
