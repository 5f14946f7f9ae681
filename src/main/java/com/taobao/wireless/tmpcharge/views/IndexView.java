/*
 * Draws the letters from setIndeces centred in equal horizontal slots and maps a touch's y to the
 * slot under it. A touch down resets the last letter and reports onIndexTouchDown; moves report a
 * letter only when it changes; up or cancel reports onIndexTouchUp. With no letters or no height,
 * touches go to the default View handling.
 */
package com.taobao.wireless.tmpcharge.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The side letter bar of a list. The letters share the height equally, top to bottom; touching or
 * sliding over one reports it.
 */
public class IndexView extends View {

    public interface OnIndexTouchedListener {
        /**
         * A new letter is under the finger; seq is its position in the letters.
         */
        void onIndexTouched(String index, int seq);

        void onIndexTouchDown();

        void onIndexTouchUp();
    }

    private List<String> mIndeces;
    private OnIndexTouchedListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Upper bound for the letter size, 12sp converted to pixels.
     */
    private float mMaxTextSize;
    /**
     * The letter last reported during the current touch, -1 when none.
     */
    private int mTouchedSeq = -1;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
    }

    public void setIndeces(List<String> indeces) {
        mIndeces = indeces;
        invalidate();
    }

    public void setOnIndexTouchedListener(OnIndexTouchedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndeces == null || mIndeces.size() == 0) {
            return;
        }
        int count = mIndeces.size();
        float slot = (float) getHeight() / count;
        // Letters shrink to 80 percent of a slot when slots are small: a height of 520 with 26
        // letters gives 20-pixel slots, so the size is the smaller of 16 and the 12sp limit.
        mPaint.setTextSize(Math.min(mMaxTextSize, slot * 0.8f));
        float x = getWidth() / 2f;
        // Baseline that centres the text in its slot.
        float offset = -(mPaint.ascent() + mPaint.descent()) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawText(mIndeces.get(i), x, slot * i + slot / 2 + offset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndeces == null || mIndeces.size() == 0 || getHeight() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Cleared so the first letter of a new touch is reported even if it matches the last
            // touch's.
            mTouchedSeq = -1;
            if (mListener != null) {
                mListener.onIndexTouchDown();
            }
            onTouchedAt(event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchedAt(event.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouchedSeq = -1;
            if (mListener != null) {
                mListener.onIndexTouchUp();
            }
            break;
        }
        // Claiming the down event is what makes the view receive the following moves and the up.
        return true;
    }

    private void onTouchedAt(float y) {
        int count = mIndeces.size();
        // Example: y 105, 26 letters and height 520 give 105*26/520 = 5.25, truncated to 5.
        int seq = (int) (y * count / getHeight());
        // A finger slid past either end stays on the end letter.
        seq = Math.max(0, Math.min(count - 1, seq));
        // Repeated moves inside one slot report nothing.
        if (seq != mTouchedSeq) {
            mTouchedSeq = seq;
            if (mListener != null) {
                mListener.onIndexTouched(mIndeces.get(seq), seq);
            }
        }
    }
}
