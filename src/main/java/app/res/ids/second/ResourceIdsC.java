/*
 * Holds one public int constant, resourceId, fixed at compile time.
 */
package app.res.ids.second;

public final class ResourceIdsC {
    /**
     * {@value resourceId}
     */
    public static final int resourceId = 2131821376;
}
