/*
 * Stand-in for the media picker library (not served): names for new files.
 */
package lib.media.picker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtils {
    /**
     * A name from the current time, without extension and without dots, e.g.
     * "20261216_101502_123".
     */
    public static String newFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
