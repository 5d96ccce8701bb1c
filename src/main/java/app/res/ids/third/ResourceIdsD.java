/*
 * Holds two independent int constants, resourceId and secondaryResourceId, both fixed at compile
 * time.
 */
package app.res.ids.third;

public final class ResourceIdsD {
    /**
     * {@value resourceId}
     */
    public static final int resourceId = 2130968636;

    /**
     * {@value secondaryResourceId}
     */
    public static final int secondaryResourceId = 2130969222;
}
