/*
 * A single final int, resourceId, that referencing classes inline when compiled.
 */
package app.res.ids.third;

public final class ResourceIdsF {
    /**
     * {@value resourceId}
     */
    public static final int resourceId = 2131361820;
}
