/*
 * Binds WiFiInfoActivity's view fields from the given root view and attaches click listeners to
 * the scan and history buttons. Each lookup is required, so a missing id or wrong view type fails
 * with a message naming the field. The debouncing listeners drop rapid repeated clicks before
 * calling onScanWifiClick or onShowHistoryClick.
 */
package tai.mengzhu.circle.activty;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dashi.yhjm.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class WiFiInfoActivity_ViewBinding implements Unbinder {
  /**
   * Holds the scan button so its listener can be detached later. Nothing in this class reads it
   * yet.
   */
  private View viewScanWifi;

  private View viewShowHistory;

  public WiFiInfoActivity_ViewBinding(final WiFiInfoActivity target, View source) {
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
    target.tvCurrentWifi = Utils.findRequiredViewAsType(source, R.id.tv_current_wifi, "field 'tvCurrentWifi'", TextView.class);
    target.tvWifiList = Utils.findRequiredViewAsType(source, R.id.tv_wifi_list, "field 'tvWifiList'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_scan_wifi, "field 'btnScanWifi' and method 'onScanWifiClick'");
    target.btnScanWifi = Utils.castView(view, R.id.btn_scan_wifi, "field 'btnScanWifi'", Button.class);
    viewScanWifi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanWifiClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_history, "field 'btnShowHistory' and method 'onShowHistoryClick'");
    target.btnShowHistory = Utils.castView(view, R.id.btn_show_history, "field 'btnShowHistory'", Button.class);
    viewShowHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowHistoryClick();
      }
    });
    target.rvWifiHistory = Utils.findRequiredViewAsType(source, R.id.rv_wifi_history, "field 'rvWifiHistory'", RecyclerView.class);
  }

  /**
   * Does nothing, so the activity's fields and the button listeners keep their references after
   * unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {}
}
