/*
 * Groups two int arrays with named index constants: startIndex and endIndex are positions 0 and 1
 * of pairIds, while leftIndex through limitIndex number positions 0 to 6, one per attributeIds
 * entry.
 */
package app.res.ids.second;

public final class StyleableIds {
    /**
     * {@value startIndex}
     */
    public static final int startIndex = 0;

    /**
     * {@value endIndex}
     */
    public static final int endIndex = 1;

    /**
     * {@value leftIndex}
     */
    public static final int leftIndex = 0;

    /**
     * {@value rightIndex}
     */
    public static final int rightIndex = 1;

    /**
     * {@value topIndex}
     */
    public static final int topIndex = 2;

    /**
     * {@value bottomIndex}
     */
    public static final int bottomIndex = 3;

    /**
     * {@value centerIndex}
     */
    public static final int centerIndex = 4;

    /**
     * {@value stepIndex}
     */
    public static final int stepIndex = 5;

    /**
     * {@value limitIndex}
     */
    public static final int limitIndex = 6;

    /**
     * Two entries, so only indices 0 and 1 are valid; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] pairIds = new int[]{
            2130969049, 2130969761};

    /**
     * Seven entries; the trailing comma is legal Java and adds no element.
     */
    public static final int[] attributeIds = new int[]{
            16842931,
            2130969058,
            2130969059,
            2130969060,
            2130969105,
            2130969114,
            2130969115,
    };
}
