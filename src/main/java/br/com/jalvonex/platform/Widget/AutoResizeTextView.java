/*
 * Fits the text inside the view by measuring it with StaticLayout at decreasing sizes. The size
 * held at construction is the ceiling. resizeText runs on every text or size change and steps down
 * one pixel at a time from that ceiling. It stops when the wrapped text's height fits the padded
 * height or the 8sp floor is reached, then applies that size.
 */
package br.com.jalvonex.platform.Widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to MIN_TEXT_SIZE_SP, until the text fits its bounds.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float mMaxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, before any shrinking; this class's own setTextSize calls never change it.
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout, width and height are 0, and resizeText returns early.
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // A zero size means the view is not laid out yet, so there is nothing to fit.
        if (mMaxTextSize == 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }

        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // A copy, so trying sizes leaves the view's own paint untouched.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= availableHeight) {
                break;
            }
            // Whole pixels. For example, a 48px ceiling that fits at 40px takes nine layouts.
            size--;
        }
        // When the floor stops the loop, the size can be up to one pixel under the floor.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
