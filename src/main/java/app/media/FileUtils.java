package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.ImageHeaderParser;

import j.b0;
import j.z;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public final class FileUtils {
    public static g.c.e.c listener;

    /**
     * Closes the response body's source unless the request's d is OK_HTTP_RESPONSE, so in that
     * case the body stays open. A null response or missing source is skipped, and any failure
     * while closing is swallowed.
     */
    public static void closeResponseBody(z response, g.c.a.a request) {
        if (request.d != g.c.a.f_2.OK_HTTP_RESPONSE && response != null) {
            b0 body = response.i;
            if (!(body == null || body.y() == null)) {
                try {
                    response.i.y().close();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Reads the whole body into memory and decodes it. A null bitmap becomes an error result
     * marked "parseError".
     */
    public static g.c.a.b<Bitmap> decodeBitmap(z response, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, ImageView.ScaleType scaleType) {
        g.c.a.b<Bitmap> result;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Stays empty if an IOException occurs before the body bytes are assigned, so decoding
        // yields null and the result is "parseError".
        byte[] bytes = new byte[0];
        try {
            k.g_2 source = response.i.y();
            k.e_2 buffer = new k.e_2();
            Objects.requireNonNull(source, "source == null");
            buffer.M(source);
            bytes = buffer.C();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap decodeByteArray;
        // Zero for both limits means decode at full size with no sampling or scaling.
        if (maxWidth == 0 && maxHeight == 0) {
            options.inPreferredConfig = null;
            decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } else {
            // This pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // A null scale type makes the target size fit inside the requested bounds
            int targetWidth = computeScaledSize(maxWidth, maxHeight, width, height, null);
            // Arguments are swapped so the same routine gives the height.
            int targetHeight = computeScaledSize(maxHeight, maxWidth, height, width, null);
            options.inJustDecodeBounds = false;
            // Example: 3000x2000 into a 1000x1000 limit gives a target of 1000x666. The ratio is
            // min(3.0, 3.003) = 3, so the loop below stops at 2.
            double min = Math.min(((double) width) / ((double) targetWidth), ((double) height) / ((double) targetHeight));
            // Largest power of two that does not exceed the downscale ratio
            float sampleSize = 1.0f;
            while (true) {
                float doubled = 2.0f * sampleSize;
                if (!(doubled <= min)) {
                    break;
                }
                sampleSize = doubled;
            }
            options.inSampleSize = (int) sampleSize;
            // With sample size 2 the example decodes to 1500x1000, which is still above the target
            // and is scaled down below.
            Bitmap sampledBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Scales only when sampling left the bitmap larger than the target. The intermediate
            // bitmap is recycled once the scaled copy exists.
            if (sampledBitmap == null || (sampledBitmap.getWidth() <= targetWidth && sampledBitmap.getHeight() <= targetHeight)) {
                decodeByteArray = sampledBitmap;
            } else {
                decodeByteArray = Bitmap.createScaledBitmap(sampledBitmap, targetWidth, targetHeight, true);
                sampledBitmap.recycle();
            }
        }
        if (decodeByteArray == null) {
            g.c.c.a error = new g.c.c.a(response);
            error.c = "parseError";
            result = new g.c.a.b<>(error);
        } else {
            result = new g.c.a.b<>(decodeByteArray);
        }
        return result;
    }

    /**
     * Returns the size along the primary axis. Zero for both limits returns the actual size.
     * FIT_XY returns maxPrimary when it is nonzero, and otherwise the actual size.
     */
    public static int computeScaledSize(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {
        if (!(maxPrimary == 0 && maxSecondary == 0)) {
            if (scaleType == ImageView.ScaleType.FIT_XY) {
                if (maxPrimary != 0) {
                    return maxPrimary;
                }
            } else if (maxPrimary == 0) {
                // Only the secondary limit is set, so the aspect ratio is kept. Example: 800x600
                // with maxSecondary 300 gives 800 * 300 / 600 = 400.
                return (int) (((double) actualPrimary) * (((double) maxSecondary) / ((double) actualSecondary)));
            } else {
                if (maxSecondary != 0) {
                    double ratio = ((double) actualSecondary) / ((double) actualPrimary);
                    if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                        // CENTER_CROP fills: if maxPrimary would leave the secondary side short,
                        // the primary side grows so the secondary side reaches its limit.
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

    /**
     * A null request throws here. Exceptions while handling the body are printed, not rethrown,
     * and the error's c is always set to "responseFromServerError".
     */
    public static g.c.c.a drainErrorResponse(g.c.c.a error, g.c.a.a request, int code) {
        Objects.requireNonNull(request);
        try {
            if (!(error.d == null || error.d.i == null || error.d.i.y() == null)) {
                k.g_2 source = error.d.i.y();
                k.e_2 buffer = new k.e_2();
                Objects.requireNonNull(source, "source == null");
                buffer.M(source);
                buffer.G();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        error.c = "responseFromServerError";
        return error;
    }

    /**
     * Example: "text/html; charset=UTF-8" gives "UTF-8". The header key and "charset" are matched
     * case-sensitively. Quotes are kept, and spaces around "=" prevent a match. With no match the
     * result falls back to "ISO-8859-1".
     */
    public static String parseCharset(Map<String, String> map) {
        String str = map.get("Content-Type");
        if (str != null) {
            String[] split = str.split(";", 0);
            for (int i = 1; i < split.length; i++) {
                String[] pair = split[i].trim().split("=", 0);
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }

    public static long parseHttpDate(String str) {
        try {
            // Locale.US is needed so English day and month names parse on any device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat.parse(str).getTime();
        } catch (ParseException e) {
            Log.e("Volley", g.b.b.u.a("Unable to parse dateStr: %s, falling back to 0", str), e);
            // Unparseable input is logged and yields 0, so callers cannot tell it apart from the
            // epoch.
            return 0;
        }
    }

    public static void executeRequest(g.c.e.a callback, long firstValue, long secondValue, long thirdValue, boolean flag) {
        g.c.g.a task = new g.c.g.a(null, firstValue, secondValue, thirdValue, flag);
        ((g.c.b.c) g.c.b.b.a().a).c.execute(task);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * A null stream gives -1. A stream without mark support is wrapped so the header parsers can
     * read ahead and reset.
     */
    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, g.d.a.l.u.c0.b arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new g.d.a.l.w.c.w(inputStream, arrayPool);
        }
        // 5242880 is 5 * 1024 * 1024. Reading past that many bytes before a reset invalidates the
        // mark.
        inputStream.mark(5242880);
        return getOrientationFrom(list, new g.d.a.l.i_2(inputStream, arrayPool));
    }

    /**
     * List order sets priority: the first result other than -1 wins. An empty list gives -1.
     */
    public static int getOrientationFrom(List<ImageHeaderParser> list, g.d.a.l.k_2 parser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = parser.a(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> list, InputStream inputStream, g.d.a.l.u.c0.b arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new g.d.a.l.w.c.w(inputStream, arrayPool);
        }
        inputStream.mark(5242880);
        return getImageTypeFrom(list, new g.d.a.l.f_2(inputStream));
    }

    /**
     * The first type other than UNKNOWN wins. An empty list gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getImageTypeFrom(List<ImageHeaderParser> list, g.d.a.l.l_2 parser) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = parser.a(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static boolean isMediaUri(Uri uri) {
        // Both the scheme and the authority must match exactly. A null uri gives false.
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    public static boolean isWithinThumbnailSize(int w, int h) {
        // Integer.MIN_VALUE in either dimension gives false. Bounds are inclusive, so 512x384
        // passes.
        return !(w == Integer.MIN_VALUE || h == Integer.MIN_VALUE || w > 512 || h > 384);
    }

    public static boolean isImageFile(File file) {
        // The suffix check is case-sensitive, so "A.JPG" gives false.
        return file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".gif") || file.getName().endsWith(".png");
    }

    public static boolean isVideoFile(File file) {
        // The suffix check is case-sensitive, so "A.MP4" gives false.
        return file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp") || file.getName().endsWith(".mkv");
    }
}
