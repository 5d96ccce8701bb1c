/*
 * Stand-in for the media picker library (not served): what the picker returned.
 */
package lib.media.picker.result;

import java.util.ArrayList;
import java.util.List;

import lib.media.picker.entity.MediaModel;

public class PickResult {
    private final boolean success;
    private final List<MediaModel> mediaList;

    public PickResult(boolean success, List<MediaModel> mediaList) {
        this.success = success;
        this.mediaList = mediaList;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<MediaModel> getMediaList() {
        return mediaList;
    }

    /**
     * The picked files' paths, in the order they were picked.
     */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaModel media : mediaList) {
            paths.add(media.getPath());
        }
        return paths;
    }
}
