/*
 * One compile-time int constant, copied into every class compiled against it.
 */
package app.res.ids.first;

public final class ResourceIdsA {
    /**
     * {@value resourceId}
     */
    public static final int resourceId = 2131820785;
}
