/*
 * Stand-in for the media picker library (not served): what to pick and how many, handed to
 * PickContract. Written from the app's calls.
 */
package lib.media.picker.entity;

public class PickerConfig {
    private String mimeType = "image/*";
    private int minCount = 1;
    private int maxCount = 1;
    private int selectMode = 1;

    /**
     * One image.
     */
    public void applyDefaults() {
        mimeType = "image/*";
        minCount = 1;
        maxCount = 1;
        selectMode = 1;
    }

    /**
     * 1 picks videos, 2 audio, anything else images.
     */
    public void setMediaType(int mediaType) {
        mimeType = mediaType == 1 ? "video/*" : mediaType == 2 ? "audio/*" : "image/*";
    }

    public void setVideoOnly() {
        setMediaType(1);
    }

    public void setAudioType() {
        setMediaType(2);
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 1 picks through the system's content chooser (ACTION_GET_CONTENT), any other mode through
     * its document picker (ACTION_OPEN_DOCUMENT).
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getSelectMode() {
        return selectMode;
    }
}
