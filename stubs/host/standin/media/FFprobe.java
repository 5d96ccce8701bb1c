/*
 * Stand-in for the host's media decoding, which Robolectric lacks: what a media file holds is read
 * with Debian's ffprobe, as the FFmpeg stand-ins run Debian's ffmpeg. The MediaMetadataRetriever
 * shadow beside it asks here, and so does Robolectric's MediaPlayer through mediaInfo, which
 * TestApp hands to ShadowMediaPlayer.setMediaInfoProvider.
 */
package standin.media;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class FFprobe {
    private FFprobe() {
    }

    /**
     * The file's "duration" in ms and its first video stream's "width" and "height", each left out
     * where the file has none; null when ffprobe cannot read the file.
     */
    static Map<String, String> probe(String path) {
        String out;
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height:format=duration", "-of", "default=nw=1", path).redirectErrorStream(true).start();
            out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                return null;
            }
        } catch (IOException | InterruptedException e) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (String line : out.split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair.length == 2 && pair[1].matches("\\d+(\\.\\d+)?")) {
                values.put(pair[0], pair[1]);
            }
        }
        values.computeIfPresent("duration", (key, seconds) -> String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));
        return values;
    }

    /** A player's data source as a path: the file's length, prepared at once; null when it has none. */
    public static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        Map<String, String> values = probe(ReflectionHelpers.getField(source, "dataSource"));
        return values == null || !values.containsKey("duration") ? null
                : new ShadowMediaPlayer.MediaInfo(Integer.parseInt(values.get("duration")), 0);
    }
}
