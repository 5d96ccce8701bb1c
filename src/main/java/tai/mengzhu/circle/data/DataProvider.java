/*
 * Fixed choices for the editing screens: colours as ARGB ints, watermark drawable ids, and audio
 * formats paired with their ffmpeg arguments. Each call builds a new fixed-size list.
 */
package tai.mengzhu.circle.data;

import android.graphics.Color;

import com.dashi.yhjm.R;

import java.util.Arrays;
import java.util.List;

import tai.mengzhu.circle.entity.TransformTypeModel;

/**
 * Fixed lists the screens show.
 */
public class DataProvider {

    public static List<Integer> getColors() {
        return Arrays.asList(Color.BLACK, Color.WHITE, Color.RED, Color.parseColor("#FF9800"),
                Color.YELLOW, Color.GREEN, Color.BLUE, Color.parseColor("#9C27B0"), Color.GRAY);
    }

    public static List<Integer> getWatermarks() {
        return Arrays.asList(R.drawable.watermark_1, R.drawable.watermark_2, R.drawable.watermark_3);
    }

    /**
     * In the order of TransformActivity's format names: MP3, WAV, PCM, AAC.
     */
    public static List<TransformTypeModel> getTransformType() {
        // Only PCM names the output format with -f s16le, because raw samples have no container
        // that ffmpeg could infer from a file extension.
        return Arrays.asList(
                new TransformTypeModel("MP3", "-acodec libmp3lame"),
                new TransformTypeModel("WAV", "-acodec pcm_s16le"),
                new TransformTypeModel("PCM", "-f s16le -acodec pcm_s16le"),
                new TransformTypeModel("AAC", "-acodec aac"));
    }
}
