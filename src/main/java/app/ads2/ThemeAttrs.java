/*
 * Holds one constant array of seven integer values named themeAttrs.
 */
package app.ads2;

public final class ThemeAttrs {
    public static final int[] themeAttrs = {2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206};
}
