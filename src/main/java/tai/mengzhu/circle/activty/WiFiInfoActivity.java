/*
 * Shows the device's current WiFi connection, scans for nearby networks, lists saved networks and
 * keeps a history of connected networks as a JSON list in SharedPreferences. init sets up the
 * WifiManager, preferences and Gson, loads the history into wifiHistory, binds the RecyclerView,
 * then shows and records the current connection. A scan runs on a worker thread that waits a fixed
 * time, reads the results and posts back to the main looper to print them and re-enable the scan
 * button. Location permission gates recording and scanning. After a grant, request code 1002
 * resumes the scan and 1003 loads the saved networks.
 */
package tai.mengzhu.circle.activty;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dashi.yhjm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.adapter.WifiHistoryAdapter;
import tai.mengzhu.circle.model.WifiRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WiFiInfoActivity extends BaseActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.tv_current_wifi)
    TextView tvCurrentWifi;
    @BindView(R.id.tv_wifi_list)
    TextView tvWifiList;
    @BindView(R.id.btn_scan_wifi)
    Button btnScanWifi;
    @BindView(R.id.btn_show_history)
    Button btnShowHistory;
    @BindView(R.id.rv_wifi_history)
    RecyclerView rvWifiHistory;
    
    private WifiManager wifiManager;
    private SharedPreferences historyPrefs;
    private Gson gson;
    private WifiHistoryAdapter historyAdapter;
    /**
     * Shared by loadWifiHistory, recordCurrentWifi, saveWifiHistory and updateHistoryList.
     * loadWifiHistory replaces the reference, so an adapter built earlier keeps the old list until
     * updateHistoryList builds a new one.
     */
    private List<WifiRecord> wifiHistory;
    /**
     * Written on the scan worker thread and read on the main thread in showScanResults, after the
     * post in performScan.
     */
    private List<ScanResult> scanResults;
    /**
     * Only filled in onRequestPermissionsResult for request code 1003. It stays null until then,
     * which showSavedNetworks reports as a permission problem.
     */
    private List<WifiConfiguration> savedNetworks;

    /**
     * Handler for the positive button of the enable-WiFi dialog. The scan that follows still goes
     * through startScan's permission check. From Android 10 apps cannot switch WiFi on, and the
     * call returns false.
     */
    private void enableWifi(DialogInterface dialog, int which) {
        if (!wifiManager.setWifiEnabled(true)) {
            Toast.makeText(this, "无法开启WiFi，请在系统设置中开启", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "WiFi已开启", Toast.LENGTH_SHORT).show();
        startScan();
    }

    private void onScanComplete() {
        btnScanWifi.setEnabled(true);
        showScanResults();
    }

    /**
     * Runs on the thread started by startScan. It blocks for a fixed two seconds instead of
     * waiting for a scan-finished signal, so it reads whatever results the system holds at that
     * moment.
     */
    private void performScan() {
        wifiManager.startScan();
        
        // 等待扫描完成
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        scanResults = wifiManager.getScanResults();
        // Views may only be touched on the main thread, so re-enabling the button and printing the
        // list are posted to the main looper.
        new Handler(Looper.getMainLooper()).post(
            this::onScanComplete
        );
    }

    /**
     * Reads the key "wifi_networks", whose default "[]" parses to an empty list. Each call
     * replaces wifiHistory with a fresh list, so any unsaved changes to the previous one are
     * dropped.
     */
    private void loadWifiHistory() {
        String json = historyPrefs.getString("wifi_networks", "[]");
        Type type = new TypeToken<List<WifiRecord>>(){}.getType();
        wifiHistory = gson.fromJson(json, type);
        // If Gson yields null, an empty list is used instead so later contains and add calls work.
        if (wifiHistory == null) {
            wifiHistory = new ArrayList<>();
        }
    }

    /**
     * Without location permission it returns quietly and requests nothing. A null BSSID is treated
     * as "not connected", and nothing is recorded.
     */
    private void recordCurrentWifi() {
        // 检查位置权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getBSSID() != null) {
            String ssid = wifiInfo.getSSID();
            // The system wraps readable SSIDs in double quotes, so "\"Home\"" becomes "Home"
            // before the record is built.
            if (ssid.startsWith("\"")) {
                ssid = ssid.substring(1);
            }
            if (ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }

            String bssid = wifiInfo.getBSSID();
            WifiRecord record = new WifiRecord(ssid, bssid);

            // 检查是否已存在相同的记录
            if (!wifiHistory.contains(record)) {
                wifiHistory.add(record);
                saveWifiHistory();
                updateHistoryList();
            }
        }
    }

    private void saveWifiHistory() {
        // Writes the whole list each time. apply stores it asynchronously, so the call returns
        // before the write finishes.
        String json = gson.toJson(wifiHistory);
        historyPrefs.edit().putString("wifi_networks", json).apply();
    }

    private void showCurrentWifi() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            int rssi = wifiInfo.getRssi();
            // calculateSignalLevel with 5 levels yields a value from 0 to 4.
            int level = WifiManager.calculateSignalLevel(rssi, 5);
            String bssid = wifiInfo.getBSSID();
            
            // 获取IP地址
            int ipAddress = wifiInfo.getIpAddress();
            // getIpAddress packs the address with the first octet in the lowest byte. For example,
            // 0x0101A8C0 prints as 192.168.1.1.
            String ip = (ipAddress & 0xff) + "." +
                    (ipAddress >> 8 & 0xff) + "." +
                    (ipAddress >> 16 & 0xff) + "." +
                    (ipAddress >> 24 & 0xff);
            
            String info = "当前连接WiFi：" + ssid + "\n" +
                         "信号强度：" + level + "/5\n" +
                         "MAC地址：" + bssid + "\n" +
                         "IP地址：" + ip;
            
            tvCurrentWifi.setText(info);
        } else {
            tvCurrentWifi.setText("未连接到WiFi");
        }
    }

    private void showSavedNetworks() {
        // A null list and an empty list show different toasts. Null is reported as a permission
        // problem.
        if (savedNetworks == null || savedNetworks.isEmpty()) {
            String message = "没有保存的WiFi网络";
            if (savedNetworks == null) {
                message = "无法获取已保存的WiFi网络，请检查权限设置";
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuilder networks = new StringBuilder("已保存WiFi网络：\n");
        networks.append("共找到 " + savedNetworks.size() + " 个已保存的WiFi网络\n\n");
        
        // The list is numbered from 1, with the surrounding quotes stripped from each SSID as in
        // recordCurrentWifi.
        for (int i = 0; i < savedNetworks.size(); i++) {
            WifiConfiguration config = savedNetworks.get(i);
            String ssid = config.SSID;
            // 移除SSID两端的引号
            if (ssid.startsWith("\"")) {
                ssid = ssid.substring(1);
            }
            if (ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
            networks.append((i + 1) + ". " + ssid + "\n");
        }

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("已保存WiFi网络")
                .setMessage(networks.toString())
                .setPositiveButton("确定", null)
                .show();
    }

    private void showScanResults() {
        if (scanResults == null || scanResults.isEmpty()) {
            tvWifiList.setText("未扫描到WiFi网络");
            return;
        }

        StringBuilder networks = new StringBuilder("可用WiFi列表：\n");
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult network = scanResults.get(i);
            // Turns the raw RSSI in network.level into 0–4. The SSID is printed as the scan
            // returned it.
            int level = WifiManager.calculateSignalLevel(network.level, 5);
            networks.append((i + 1) + ". " + 
                          network.SSID + 
                          " (信号强度：" + level + "/5)\n");
        }
        tvWifiList.setText(networks.toString());
    }

    private void startScan() {
        // Without permission it asks with code 1002 and stops. onRequestPermissionsResult calls
        // startScan again once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1002);
            return;
        }

        // The button stays disabled until onScanComplete, so a second scan cannot start while one
        // is pending.
        btnScanWifi.setEnabled(false);
        tvWifiList.setText("正在扫描WiFi...");

        // 开始扫描
        new Thread(() -> {
            performScan();
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_info;
    }

    @Override
    protected void init() {
        topBar.setTitle("WiFi信息");
        topBar.addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The application context is used so the WifiManager does not hold a reference to this
        // activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        historyPrefs = getSharedPreferences("wifi_history", Context.MODE_PRIVATE);
        gson = new Gson();
        loadWifiHistory();

        // 初始化RecyclerView
        rvWifiHistory.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new WifiHistoryAdapter(wifiHistory);
        rvWifiHistory.setAdapter(historyAdapter);

        // The current connection is shown first, then added to the history if it is new. Both are
        // repeated after a permission grant.
        showCurrentWifi();
        recordCurrentWifi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "权限已授予", Toast.LENGTH_SHORT).show();
            showCurrentWifi();
            // 有了权限后记录当前WiFi
            recordCurrentWifi();
            // 根据请求码执行相应操作
            if (requestCode == 1002) { // SCAN_WIFI_REQUEST
                startScan();
            } else if (requestCode == 1003) { // 查看已保存WiFi的权限请求
                savedNetworks = wifiManager.getConfiguredNetworks();
                showSavedNetworks();
            }
        } else {
            Toast.makeText(this, "需要位置权限才能查看WiFi信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The click listener for btn_scan_wifi is attached in WiFiInfoActivity_ViewBinding, not
     * through ids on this annotation.
     */
    @OnClick
    void onScanWifiClick() {
        // 检查WiFi是否开启
        if (!wifiManager.isWifiEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("WiFi未开启，是否开启？");
            builder.setPositiveButton("开启", (dialog, which) -> enableWifi(dialog, which));
            builder.setNegativeButton("取消", null);
            builder.show();
            return;
        }
        
        // 检查权限
        startScan();
    }

    @OnClick
    void onShowHistoryClick() {
        // 每次点击时重新加载历史记录和更新列表
        loadWifiHistory();
        // 检查当前WiFi并记录
        recordCurrentWifi();
        // 更新RecyclerView
        updateHistoryList();
    }

    /**
     * Builds a new adapter instead of notifying the old one, because loadWifiHistory may have
     * replaced the list the old adapter holds. An empty or null history shows an empty list and a
     * toast.
     */
    private void updateHistoryList() {
        if (wifiHistory == null || wifiHistory.isEmpty()) {
            historyAdapter = new WifiHistoryAdapter(new ArrayList<>());
            rvWifiHistory.setAdapter(historyAdapter);
            Toast.makeText(this, "没有连接过的WiFi网络", Toast.LENGTH_SHORT).show();
            return;
        }

        // 更新适配器数据
        historyAdapter = new WifiHistoryAdapter(wifiHistory);
        rvWifiHistory.setAdapter(historyAdapter);
    }
}
