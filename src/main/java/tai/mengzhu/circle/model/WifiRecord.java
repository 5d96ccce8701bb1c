package tai.mengzhu.circle.model;

import java.util.Objects;

/**
 * A network the phone was connected to. Two records are the same network when SSID and BSSID
 * match; the time of the first connection is not compared.
 */
public class WifiRecord {
    private String ssid;
    private String bssid;
    private long timestamp;

    public WifiRecord(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.timestamp = System.currentTimeMillis();
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WifiRecord)) return false;
        WifiRecord other = (WifiRecord) o;
        return Objects.equals(ssid, other.ssid) && Objects.equals(bssid, other.bssid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ssid, bssid);
    }
}
