/*
 * One public int constant, resourceId, final and resolved at compile time.
 */
package app.res.ids.third;

public final class ResourceIdsH {
    /**
     * {@value resourceId}
     */
    public static final int resourceId = 2131755238;
}
