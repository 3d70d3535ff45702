/*
 * Converts images between Bitmap or Drawable objects and Base64 strings, and copies a stream into
 * another. bitmapToBase64 writes lossless PNG with no line breaks, the same flag base64ToBitmap
 * decodes with. drawableToBase64 writes JPEG at quality 80 with the DEFAULT flag, so its output is
 * lossy and has line breaks. base64ToDrawable builds on base64ToBitmap.
 */
package in.cylatia.socialize.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    public static String bitmapToBase64(Bitmap image) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // The quality argument has no effect on PNG, which is always lossless.
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException. Bytes that
     * are not a decodable image make decodeByteArray return null.
     */
    public static Bitmap base64ToBitmap(String strB64) {
        byte[] decodeString = Base64.decode(strB64, Base64.NO_WRAP);

        return BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
    }

    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;

            byte[] bytes = new byte[buffer_size];
            // Copies in 1024-byte chunks until read returns -1. A failure is thrown on to the
            // caller, and neither stream is closed.
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch (Exception ex) {
            // Wrapping the checked IOException lets callers skip a throws clause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * img must be a BitmapDrawable, or the cast throws ClassCastException. JPEG has no alpha
     * channel, so transparent areas are not kept.
     */
    public static String drawableToBase64(Drawable img) {
        Bitmap bitmap = ((BitmapDrawable)img).getBitmap();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static Drawable base64ToDrawable(String strB64) {
        Bitmap bitmap = base64ToBitmap(strB64);
        // This constructor takes no Resources, so the bitmap is given the default density. A null
        // bitmap from base64ToBitmap is passed through as well.
        return new BitmapDrawable(bitmap);
    }
}
