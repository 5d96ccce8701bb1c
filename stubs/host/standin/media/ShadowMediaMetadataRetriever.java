/*
 * Stand-in for the host's MediaMetadataRetriever: Robolectric's answers only what a test told it,
 * so this shadow reads the file with ffprobe (FFprobe). Only what the app calls is here:
 * setDataSource(path), which fails as on a device for a file that is not readable as media, and
 * extractMetadata for the duration (ms), video width and video height.
 */
package standin.media;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private Map<String, String> metadata = Map.of();

    @Implementation
    protected void setDataSource(String path) {
        metadata = FFprobe.probe(path);
        if (metadata == null) {
            throw new RuntimeException("setDataSource failed: " + path + " is not readable as media");
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return metadata.get("duration");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return metadata.get("width");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return metadata.get("height");
            default:
                return null;
        }
    }
}
