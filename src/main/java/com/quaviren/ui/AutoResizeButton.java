package com.quaviren.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Button that shrinks its text to fit its padded bounds, searching whole pixel sizes between
 * _minTextSize and _maxTextSize.
 */
public class AutoResizeButton extends Button {
    private static final int NO_LINE_LIMIT = -1;
    private final SizeTester _sizeTester;
    // Attributes
    private final RectF _availableSpaceRect = new RectF();
    private float _maxTextSize, _minTextSize;
    // Our paint
    private TextPaint _paint;

    // Line spacing multiplier
    private float _spacingMult = 1.0f;
    // Line spacing extra space
    private float _spacingAdd = 0.0f;
    // Maximum number of lines, or NO_LINE_LIMIT
    private int _maxLines;
    /**
     * Overridden setters run from the super constructor before _sizeTester and _paint exist;
     * adjustTextSize returns early until this flag is set.
     */
    private boolean _initialized = false;
    private int _widthLimit;

    public AutoResizeButton(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public AutoResizeButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Minimum text size: 12sp
        _minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        // The size from XML or the theme becomes the upper bound.
        _maxTextSize = getTextSize();

        // Use full text fields if we can
        _maxLines = _maxLines == 0 ? NO_LINE_LIMIT : _maxLines;

        _paint = new TextPaint(getPaint());


        // Returns -1 when the text fits and 1 when it does not, never 0, so the search never
        // returns early.
        _sizeTester = new SizeTester() {
            final RectF textRect = new RectF();

            @Override
            public int onTestSize(int suggestedSize, RectF availableSpace) {
                _paint.setTextSize(suggestedSize);

                TransformationMethod method = getTransformationMethod();
                String text;

                if (method != null)
                    text = method.getTransformation(getText(), AutoResizeButton.this).toString();
                else
                    text = getText().toString();

                // A single line is measured as one font-spacing high and as wide as the whole
                // text, with no wrapping.
                final boolean singleline = getMaxLines() == 1;

                if (singleline) {
                    textRect.bottom = _paint.getFontSpacing();
                    textRect.right = _paint.measureText(text);
                } else {
                    // Wraps at _widthLimit, which adjustTextSize sets before each search.
                    StaticLayout layout = new StaticLayout(text, _paint, _widthLimit, Layout.Alignment.ALIGN_NORMAL,
                            _spacingMult, _spacingAdd, true);

                    // Return a number that is too small if maxLines is set but exceeded by the current text layout
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    } else { // Measure the widest line and make sure every line break falls on a word boundary
                        textRect.bottom = layout.getHeight();

                        int maxWidth = -1;
                        int lineCount = layout.getLineCount();

                        // Loop through the entire layout
                        for (int i = 0; i < lineCount; i++) {
                            int end = layout.getLineEnd(i);

                            // Check if the line break splits a word
                            if ((i < (lineCount - 1)) && (end > 0) && !isValidWordWrap(text.charAt(end - 1), text.charAt(end))) {

                                // The text at this size can't be wrapped on a word boundary
                                return 1;
                            }

                            // Find the widest line to ensure that all lines fit in the view width
                            if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i))
                                maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                        }

                        textRect.right = maxWidth;
                    }
                }

                // The available rect starts at the origin, so only the sizes are compared.
                textRect.offsetTo(0, 0);

                if (availableSpace.contains(textRect))
                    return -1; // Too small
                else
                    return 1; // Too big
            }
        };

        // Set the text view as initialized
        _initialized = true;
    }

    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        adjustTextSize();
    }

    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        adjustTextSize();
    }

    public void setTextSize(float size) {
        // Sets only the upper bound, taken as pixels; the applied size comes from the search.
        _maxTextSize = size;
        adjustTextSize();
    }

    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        _maxLines = maxlines;
        adjustTextSize();
    }

    public int getMaxLines() {
        return _maxLines;
    }

    public void setSingleLine() {
        super.setSingleLine();
        _maxLines = 1;
        adjustTextSize();
    }

    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);

        if (singleLine)
            _maxLines = 1;
        else
            _maxLines = NO_LINE_LIMIT;

        adjustTextSize();
    }

    public void setLines(int lines) {
        super.setLines(lines);
        _maxLines = lines;
        adjustTextSize();
    }

    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        _maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        adjustTextSize();
    }

    /**
     * Does not refit; new spacing is used at the next adjustment.
     */
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        _spacingMult = mult;
        _spacingAdd = add;
    }

    /**
     * Set the lower text size limit and invalidate the view
     *
     * @param minTextSize
     */
    public void setMinTextSize(float minTextSize) {
        _minTextSize = minTextSize;
        adjustTextSize();
    }

    /**
     * Adjust the text size to fit within the ui
     */
    private void adjustTextSize() {
        if (!_initialized) {
            return;
        }

        int startSize = (int) _minTextSize;
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();

        _widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        // Skip until the view has a usable width
        if (_widthLimit <= 0)
            return;

        // A fresh copy picks up typeface and caps changes made since the last fit.
        _paint = new TextPaint(getPaint());

        _availableSpaceRect.right = _widthLimit;
        _availableSpaceRect.bottom = heightLimit;

        superSetTextSize(startSize);
    }

    private void superSetTextSize(int startSize) {
        int textSize = binarySearch(startSize, (int) _maxTextSize, _sizeTester, _availableSpaceRect);

        // Sizes from the search are pixels, so PX avoids a second scaling.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Binary search for the text size between start and end that fits the available space
     */
    private int binarySearch(int start, int end, SizeTester sizeTester, RectF availableSpace) {
        // Tests sizes in start..end-1, so end itself is never tried. When start >= end the loop is
        // skipped and start is returned. E.g. 12 and 40 search 12..39, first mid 25.
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;

        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.onTestSize(mid, availableSpace);

            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }

        // make sure to return last best
        // this is what should always be returned
        return lastBest;
    }

    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // An unchanged size skips a redundant search.
        if (w == oldw && h == oldh)
            return;
        adjustTextSize();
    }

    public boolean isValidWordWrap(char before, char after) {
        // Only the character before the break decides; after is ignored.
        return (before == ' ' || before == '-' || before == '\n');
    }

    private static interface SizeTester {
        /**
         * Tests whether text of the suggested size fits the available space.
         *
         * @param suggestedSize Size to be tested
         * @param availableSpace available space in which text must fit
         * @return a negative value if the text fits, a positive value if it is too big
         */
        public int onTestSize(int suggestedSize, RectF availableSpace);
    }
}
