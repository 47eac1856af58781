/*
 * Static helpers that build strings, StringBuilders, log lines and a map from a few arguments in a
 * fixed order. None keep state; the capacity arguments only size the new StringBuilder and never
 * change the text.
 */
package app.util.strings;

import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

    /**
     * A capacity that is too small just makes the builder grow; a negative one throws
     * NegativeArraySizeException.
     */
    public static String concatStringWithInt(int capacity, String str, int i) {
        return new StringBuilder(capacity).append(str).append(i).toString();
    }

    public static String concatStringIntStringInt(int capacity, String str, int i, String str2, int i2) {
        return new StringBuilder(capacity).append(str).append(i).append(str2).append(i2).toString();
    }

    public static String concatTwoStrings(int capacity, String str, String str2) {
        return new StringBuilder(capacity).append(str).append(str2).toString();
    }

    public static String concatThreeStrings(int capacity, String str, String str2, String str3) {
        return new StringBuilder(capacity).append(str).append(str2).append(str3).toString();
    }

    /**
     * Shifts by offset, scales, then shifts by offset2: ((5-1)*2)+3 = 11.
     */
    public static float scaleOffset(float val, float offset, float scale, float offset2) {
        return ((val - offset) * scale) + offset2;
    }

    public static int scaledIntOffset(int val, int multiplier, int divisor, int offset) {
        // Integer math multiplies first, then truncates: (7*3)/2+1 = 11. A divisor of 0 throws
        // ArithmeticException, and the product can overflow int.
        return ((val * multiplier) / divisor) + offset;
    }

    /**
     * String concatenation writes a null argument as "null", so concatWithInt(null, 4) gives
     * "null4".
     */
    public static String concatWithInt(String str, int i) {
        return str + i;
    }

    public static String concatWithLong(String str, long l) {
        return str + l;
    }

    public static String concatLongBetween(String str, long l, String str2) {
        return str + l + str2;
    }

    public static String concatWithUri(String str, Uri uri) {
        return str + uri;
    }

    public static String concatFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static String concatPair(String str1, String str2) {
        return str1 + str2;
    }

    public static String concatTriple(String str1, String str2, String str3) {
        return str1 + str2 + str3;
    }

    /**
     * Appends to the caller's builder and returns its whole contents, not only the added part: a
     * builder holding "id=" with 7 and ";" gives "id=7;".
     */
    public static String appendIntAndString(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * String.valueOf turns null into "null", so lengthPlus(null, 2) is 6.
     */
    public static int lengthPlus(String str, int len) {
        return String.valueOf(str).length() + len;
    }

    /**
     * Adds the parser's position description and then str after the builder's existing text.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String str) {
        sb.append(parser.getPositionDescription());
        sb.append(str);
        return sb.toString();
    }

    public static StringBuilder newBuilderWithFour(int capacity, String str, String str2, String str3, String str4) {
        return new StringBuilder(capacity).append(str).append(str2).append(str3).append(str4);
    }

    /**
     * Returns the builder rather than a String so callers can keep appending, as Header.toString
     * does.
     */
    public static StringBuilder newBuilderWithOne(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilderStrIntStr(String str, int i, String str2) {
        return new StringBuilder().append(str).append(i).append(str2);
    }

    public static StringBuilder newBuilderWithTwo(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static StringBuilder newBuilderWithThree(String str, String str2, String str3) {
        return new StringBuilder().append(str).append(str2).append(str3);
    }

    /**
     * Keys and values are paired off by one parameter: str gets videoPosition, str2 gets i, str3
     * gets i2, str4 gets i3. Ints are boxed into the raw map, and a repeated key keeps the last
     * value put.
     */
    public static void putFourEntries(int videoPosition, HashMap map, String str, int i, String str2, int i2, String str3, int i3, String str4) {
        map.put(str, videoPosition);
        map.put(str2, i);
        map.put(str3, i2);
        map.put(str4, i3);
    }

    /**
     * The tag comes last; the logged message is str followed by i.
     */
    public static void logWarningInt(String str, int i, String tag) {
        Log.w(tag, str + i);
    }

    public static void logWarningConcat(String str, String str2, String tag) {
        Log.w(tag, str + str2);
    }

    /**
     * Appends the fragment's toString to the caller's builder before logging, so the builder keeps
     * it.
     */
    public static void logFragmentDebug(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }
}
