/*
 * Draws a square checkbox from stroked and filled shapes on a Canvas, with an integer status that
 * picks the mark. onSizeChanged works out all the geometry, which is the radius, stroke width,
 * check path and three rectangles, from the view size and padding, and onDraw only picks colours
 * and shapes for the current status. Status 1 shows an empty box, 3 a check mark, 2 a filled inner
 * square and 4 a grey filled square. A click toggles between 1 and 3 and notifies the listener,
 * but only if a listener is set and the box is checkable.
 */
package com.dalverix.mvms.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.Nullable;

import com.dalverix.mvms.util.DensityUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MultiCheckBox extends View implements Checkable {

    /**
     * Called only from the click handler, after the toggle, with true when the new status is 3.
     */
    public interface AutoCheckListener {
        void onCheckedChanged(View checkBox, boolean isChecked);
    }

    /**
     * Marks the int passed to setCheckStatus; source retention means it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CheckStatus {
    }

    public MultiCheckBox(Context context) {
        this(context, null);
    }

    private Paint strokePaint,fillPaint;
    private AutoCheckListener autoCheckListener;

    /**
     * Status 1 is the default; isChecked is true only for 3, and onDraw has extra shapes for 2, 3
     * and 4.
     */
    private int checkStatus = 1;
    private int checkedColor, uncheckedColor, disabledColor;

    /**
     * All geometry is filled in by onSizeChanged, so nothing is drawn correctly before the first
     * size change.
     */
    private float radius, strokeWidth, innerRadius, cornerRadius;
    private Point center = new Point();

    private RectF outerRect = new RectF(), innerRect = new RectF(), dimmedRect = new RectF();
    private Point[] checkPoints = new Point[3];
    private Path checkPath = new Path();

    private boolean checkable = true;

    public int getCheckStatus() {
        return checkStatus;
    }

    @Override
    public boolean isChecked() {
        return checkStatus == 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Not checkable wins over status; otherwise only status 1 uses the unchecked colour, and
        // every other status uses the checked colour.
        strokePaint.setColor(checkable ? (checkStatus == 1 ? uncheckedColor : checkedColor) : disabledColor);
        fillPaint.setColor(checkable ? (checkStatus == 1 ? uncheckedColor : checkedColor) : disabledColor);
        // Status 4 overrides both colours even when the box is not checkable.
        if (checkStatus == 4) {
            strokePaint.setColor(Color.parseColor("#ffaaaaaa"));
            fillPaint.setColor(Color.parseColor("#ffdddddd"));
        }
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, strokePaint);

        // The outer rounded square is always drawn, and at most one inner mark is drawn on top of
        // it.
        if (checkStatus == 3) {
            canvas.drawPath(checkPath, strokePaint);
        } else if (checkStatus == 2) {
            canvas.drawRect(innerRect, fillPaint);
        } else if (checkStatus == 4) {
            canvas.drawRect(dimmedRect, fillPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A wrap-content side falls back to 20dp; when neither side is AT_MOST the size set by
        // super.onMeasure is kept.
        int defaultSize = (int) DensityUtil.dpToPx(getContext(), 20);
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultSize, defaultSize);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultSize, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, defaultSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The smallest of the four paddings is used, so uneven padding is treated as if it were
        // that smallest value.
        int padding = Math.min(Math.min(Math.min(getPaddingLeft(), getPaddingRight()), getPaddingTop()), getPaddingBottom());
        // Integer division happens before the subtraction, so for w=h=60 and padding 2 the radius
        // is 30-2=28, innerRadius 14 and strokeWidth 4.
        radius = Math.min(w, h) / 2 - padding;
        innerRadius = radius / 2;
        strokeWidth = radius / 7;
        cornerRadius = strokeWidth;
        center.x = w / 2;
        center.y = h / 2;

        int left = (int) (center.x - radius);
        int top = (int) (center.y - radius);
        // Points sit on a grid of radius/15. With radius 28 and left=top=2 the path runs through
        // (13,28), (26,41) and (47,21), which is down-right and then up-right.
        checkPoints[0].x = left + Math.round(radius / 15 * 6);
        checkPoints[0].y = top + Math.round(radius / 15 * 14);
        checkPoints[1].x = left + Math.round(radius / 15 * 13);
        checkPoints[1].y = top + Math.round(radius / 15 * 21);
        checkPoints[2].x = left + Math.round(radius / 15 * 24);
        checkPoints[2].y = top + Math.round(radius / 15 * 10);

        checkPath.reset();
        checkPath.moveTo(checkPoints[0].x, checkPoints[0].y);
        checkPath.lineTo(checkPoints[1].x, checkPoints[1].y);
        checkPath.lineTo(checkPoints[2].x, checkPoints[2].y);
        strokePaint.setStrokeWidth(strokeWidth);
        // The outer box is inset by one stroke width (6 to 54 in the example), and the grey square
        // is inset by 1.5 stroke widths (8 to 52), so it sits inside the stroke.
        outerRect.set(center.x - radius + strokeWidth, center.y - radius + strokeWidth,
                center.x + radius - strokeWidth, center.y + radius - strokeWidth);
        innerRect.set(center.x - innerRadius, center.y - innerRadius,
                center.x + innerRadius, center.y + innerRadius);
        dimmedRect.set(center.x - radius + strokeWidth * 3 / 2, center.y - radius + strokeWidth * 3 / 2,
                center.x + radius - strokeWidth * 3 / 2, center.y + radius - strokeWidth * 3 / 2);
    }

    public void setAutoCheckListener(AutoCheckListener autoCheckListener) {
        this.autoCheckListener = autoCheckListener;
    }

    public void setCheckStatus(@CheckStatus int checkStatus) {
        this.checkStatus = checkStatus;
        invalidate();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // true maps to status 3 and false to 1, so status 2 or 4 is lost on any call.
        setCheckStatus(checked ? 3 : 1);
    }

    @Override
    public void toggle() {
        // Any status other than 1, including 2 and 4, goes to 1.
        if (checkStatus == 1) {
            setCheckStatus(3);
        } else {
            setCheckStatus(1);
        }
    }

    public MultiCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new  Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.BLUE);
        fillPaint.setStyle(Paint.Style.FILL);
        checkPoints[0] = new Point();
        checkPoints[1] = new Point();
        checkPoints[2] = new Point();
        checkedColor = Color.parseColor("#ff03a9f4");
        uncheckedColor = Color.parseColor("#ff9e9e9e");
        disabledColor = Color.parseColor("#669e9e9e");

        // Without a listener, clicks change nothing, even when the box is checkable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoCheckListener != null && checkable) {
                    toggle();
                    autoCheckListener.onCheckedChanged(v, checkStatus == 3);
                }
            }
        });
    }
}
