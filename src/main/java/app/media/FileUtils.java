/*
 * Static helpers for sizing images, reading HTTP header values and classifying files and URIs;
 * none of them keep state.
 */
package app.media;

import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.VolleyLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class FileUtils {
    /**
     * Returns the size along the primary axis. If both limits are zero, it gives the actual size.
     * FIT_XY gives maxPrimary when that is set. If only maxSecondary is set, the actual size is
     * scaled by the same factor: 800x600 with maxSecondary 300 gives 400. With both limits, ratio
     * is secondary/primary; for 800x600 in 400x100, 400*0.75=300 exceeds 100, so the result is
     * 133, which fits inside. CENTER_CROP instead grows primary only when maxPrimary*ratio falls
     * short of maxSecondary, so here it keeps 400.
     */
    public static int computeScaledSize(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {
        if (!(maxPrimary == 0 && maxSecondary == 0)) {
            if (scaleType == ImageView.ScaleType.FIT_XY) {
                if (maxPrimary != 0) {
                    return maxPrimary;
                }
            } else if (maxPrimary == 0) {
                return (int) (((double) actualPrimary) * (((double) maxSecondary) / ((double) actualSecondary)));
            } else {
                if (maxSecondary != 0) {
                    double ratio = ((double) actualSecondary) / ((double) actualPrimary);
                    if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                        if (((double) maxPrimary) * ratio < ((double) maxSecondary)) {
                            return (int) (((double) maxSecondary) / ratio);
                        }
                    } else if (((double) maxPrimary) * ratio > ((double) maxSecondary)) {
                        return (int) (((double) maxSecondary) / ratio);
                    }
                }
                return maxPrimary;
            }
        }
        return actualPrimary;
    }

    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            // Parameters follow the media type: "text/html; charset=UTF-8" yields "UTF-8". The
            // name match is case-sensitive and the value is not unquoted.
            String[] split = contentType.split(";", 0);
            for (int i = 1; i < split.length; i++) {
                String[] pair = split[i].trim().split("=", 0);
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }

    public static long parseHttpDate(String dateStr) {
        try {
            // Parsed with US day and month names in GMT; a malformed string is logged and returns
            // 0.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat.parse(dateStr).getTime();
        } catch (ParseException e) {
            VolleyLog.e(e, "Unable to parse dateStr: %s, falling back to 0", dateStr);
            return 0;
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static boolean isMediaUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    public static boolean isWithinThumbnailSize(int w, int h) {
        // Integer.MIN_VALUE marks an unknown dimension and fails the check; exactly 512 by 384
        // passes.
        return !(w == Integer.MIN_VALUE || h == Integer.MIN_VALUE || w > 512 || h > 384);
    }

    public static boolean isImageFile(File file) {
        // Matches lower-case suffixes only, so "photo.JPG" is not an image.
        return file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".gif") || file.getName().endsWith(".png");
    }

    public static boolean isVideoFile(File file) {
        return file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp") || file.getName().endsWith(".mkv");
    }
}
