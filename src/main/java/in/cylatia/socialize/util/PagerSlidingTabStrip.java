/*
 * Subclass of com.astuetz's tab strip under this package's name. It adds only the three standard
 * view constructors, so layouts can inflate it from this package.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the main tab: com.astuetz's strip, whose IconTabProvider
 * (PagerSlidingTabStrip.IconTabProvider) it inherits.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
