/*
 * Named constant int arrays. The class is abstract and has only static fields, so callers
 * reference the arrays directly instead of creating an instance.
 */
package styleables;

public  abstract class StyleableAttrs {

    /**
     * Each array lists its values in ascending numeric order. Code that reads by position depends
     * on this order, so inserting an entry shifts every later position.
     */
    public static final int[] cameraViewAttrs = {
            16843173,
            16843551,
            16844359,
            2130968643,
            2130969274
    };

    public static final int[] colorAttrs = {
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167
    };

    public static final int[] dialogAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969158,
            2130969168,
            2130969169,
            2130969170,
            2130970466
    };

    public static final int[] fontAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    /**
     * Begins with the same value as the first entry of cameraViewAttrs.
     */
    public static final int[] sliderAttrs = {
            16843173,
            16844052
    };

}
