package tai.mengzhu.circle.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tai.mengzhu.circle.activty.UiWait.click;
import static tai.mengzhu.circle.activty.UiWait.text;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dashi.yhjm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WiFiInfoActivityTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private Application app;
    private WifiManager wifiManager;
    private ShadowWifiManager wifi;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setRssi(-50);
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ClassParameter.from(InetAddress.class, InetAddress.getByName("192.168.1.23")));
        wifi.setConnectionInfo(info);
        wifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:dd:ee:ff", "", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "", -80, 2437)));
    }

    private WiFiInfoActivity start() {
        return Robolectric.buildActivity(WiFiInfoActivity.class).setup().get();
    }

    private static String historyRow(WiFiInfoActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_wifi_history);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        return ((TextView) rv.getChildAt(position).findViewById(R.id.tv_ssid)).getText() + " "
                + ((TextView) rv.getChildAt(position).findViewById(R.id.tv_bssid)).getText();
    }

    @Test
    public void showsConnectionScanAndHistoryThatSurvivesRestart() {
        shadowOf(app).grantPermissions(FINE);
        WiFiInfoActivity activity = start();
        assertEquals("当前连接WiFi：\"Home\"\n信号强度：4/5\nMAC地址：aa:bb:cc:dd:ee:ff\nIP地址：192.168.1.23",
                text(activity, R.id.tv_current_wifi));
        assertEquals("Home MAC地址: aa:bb:cc:dd:ee:ff", historyRow(activity, 0));

        click(activity, R.id.btn_scan_wifi);
        assertEquals("正在扫描WiFi...", text(activity, R.id.tv_wifi_list));
        assertFalse(activity.findViewById(R.id.btn_scan_wifi).isEnabled());
        UiWait.until(() -> activity.findViewById(R.id.btn_scan_wifi).isEnabled());
        assertEquals("可用WiFi列表：\n1. Home (信号强度：4/5)\n2. Cafe (信号强度：4/5)\n",
                text(activity, R.id.tv_wifi_list));

        WiFiInfoActivity again = start(); // the same network is not recorded twice
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rv_wifi_history)).getAdapter().getItemCount());
        assertEquals("Home MAC地址: aa:bb:cc:dd:ee:ff", historyRow(again, 0));
        click(again, R.id.btn_show_history);
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.rv_wifi_history)).getAdapter().getItemCount());
    }

    @Test
    public void locationPermissionIsAskedBeforeScanAndRecording() {
        WiFiInfoActivity activity = start();
        click(activity, R.id.btn_show_history);
        assertEquals("没有连接过的WiFi网络", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("wifi_history", Context.MODE_PRIVATE).contains("wifi_networks"));

        click(activity, R.id.btn_scan_wifi);
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1002, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要位置权限才能查看WiFi信息", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(FINE);
        activity.onRequestPermissionsResult(1002, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("正在扫描WiFi...", text(activity, R.id.tv_wifi_list));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_wifi_history)).getAdapter().getItemCount());
        UiWait.until(() -> activity.findViewById(R.id.btn_scan_wifi).isEnabled());
    }

    @Test
    public void wifiOffIsOfferedAndAnEmptyScanSaidSo() {
        shadowOf(app).grantPermissions(FINE);
        wifiManager.setWifiEnabled(false);
        wifi.setScanResults(Arrays.asList());
        WiFiInfoActivity activity = start();
        click(activity, R.id.btn_scan_wifi);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WiFi未开启，是否开启？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiWait.idle();
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals("WiFi已开启", ShadowToast.getTextOfLatestToast());
        UiWait.until(() -> activity.findViewById(R.id.btn_scan_wifi).isEnabled());
        assertEquals("未扫描到WiFi网络", text(activity, R.id.tv_wifi_list));
    }
}
