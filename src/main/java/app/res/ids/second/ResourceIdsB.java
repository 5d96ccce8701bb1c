/*
 * Single int constant; referring classes inline it, so changing it needs their recompilation.
 */
package app.res.ids.second;

public final class ResourceIdsB {
    /**
     * {@value resourceId}
     */
    public static final int resourceId = 2130968824;
}
