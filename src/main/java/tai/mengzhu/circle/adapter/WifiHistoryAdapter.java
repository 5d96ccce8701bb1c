/*
 * Shows WifiRecord entries as rows with the SSID, the BSSID and the record's millisecond timestamp
 * formatted as date and time. A null list gives zero rows.
 */
package tai.mengzhu.circle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dashi.yhjm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tai.mengzhu.circle.model.WifiRecord;

public class WifiHistoryAdapter extends RecyclerView.Adapter<WifiHistoryAdapter.WifiHistoryViewHolder> {
    private List<WifiRecord> records;
    /**
     * SimpleDateFormat keeps internal state. Here it is used only from onBindViewHolder.
     */
    private SimpleDateFormat dateFormat;

    public WifiHistoryAdapter(List<WifiRecord> records) {
        // Keeps the caller's list reference, so later changes to that list appear on the next bind
        // or notify.
        this.records = records;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void onBindViewHolder(WifiHistoryViewHolder holder, int position) {
        WifiRecord record = records.get(position);
        holder.ssidText.setText(record.getSsid());
        holder.bssidText.setText("MAC地址: " + record.getBssid());
        // The timestamp is read as milliseconds since the epoch and formatted in the device's
        // default time zone.
        holder.timestampText.setText("连接时间: " + dateFormat.format(new Date(record.getTimestamp())));
    }

    @Override
    public WifiHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_network, parent, false);
        return new WifiHistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return records != null ? records.size() : 0;
    }

    public static class WifiHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView ssidText;
        TextView bssidText;
        TextView timestampText;

        public WifiHistoryViewHolder(View itemView) {
            super(itemView);
            ssidText = itemView.findViewById(R.id.tv_ssid);
            bssidText = itemView.findViewById(R.id.tv_bssid);
            timestampText = itemView.findViewById(R.id.tv_timestamp);
        }
    }
}
