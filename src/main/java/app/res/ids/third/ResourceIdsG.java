/*
 * Holds three compile-time int constants; the first two differ by one, and the third sits seven
 * above the second.
 */
package app.res.ids.third;

public final class ResourceIdsG {
    /**
     * {@value firstResourceId}
     */
    public static final int firstResourceId = 2131493043;

    /**
     * {@value secondResourceId}
     */
    public static final int secondResourceId = 2131493044;

    /**
     * {@value thirdResourceId}
     */
    public static final int thirdResourceId = 2131493051;
}
