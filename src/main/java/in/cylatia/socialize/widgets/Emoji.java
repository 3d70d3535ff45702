/*
 * Leaves text unchanged: replaceEmoji returns cs itself and ignores the font metrics and size.
 */
package in.cylatia.socialize.widgets;

import android.graphics.Paint;

/**
 * Emoji in messages are drawn by the platform's own font, so the text is returned as it is.
 */
public class Emoji {

    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
        return cs;
    }
}
