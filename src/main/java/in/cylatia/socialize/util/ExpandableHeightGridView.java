/*
 * Lets a grid placed inside a scroll view report the height of all its rows once expanded. Until
 * then it measures exactly like a GridView.
 */
package in.cylatia.socialize.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, when expanded, measures to the height of all its rows, so a scroll view
 * around it shows them all.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * Off by default, so the grid measures normally until setExpanded(true).
     */
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes effect on the next measure pass; this method does not request a layout itself.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // AT_MOST with a very large size lets the grid take all the height its rows need. The
            // value is shifted right by two because a MeasureSpec keeps its mode in the top two
            // bits, leaving 30 bits for the size.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
