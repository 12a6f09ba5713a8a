/*
 * Measures each child, takes its own size from its constraints, then puts every child's centre on
 * one circle whose radius comes from the smaller inner side and the largest child. A GONE child
 * keeps its slot but is not placed.
 */
package ru.quarorel.chgkonline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle, clockwise from the top, each one centred on its
 * point. Child i of n sits at (i + 0.5) * 360 / n degrees, so with the 12 question sectors of the
 * game wheel child i is at i * 30 + 15 degrees, the angle ActivityGame turns the gyroscope to
 * (getDegreesToPlace). Slots are counted over all children, hidden ones included, so a sector
 * keeps its place when another one is hidden. The radius leaves room for the largest child.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The size does not follow the children: with EXACTLY or AT_MOST the spec size is taken,
        // and only UNSPECIFIED falls back to the minimum size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        int largest = 0;
        // This pass does not skip GONE children, so each child's measured size counts toward the
        // margin kept at the edge.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Example: a 600 by 600 inner area with a largest child of 100 gives a radius of 250, so
        // that child just touches the edge. The result is clamped at 0 when a child is bigger than
        // the area.
        double radius = Math.max(0, Math.min(width, height) / 2.0 - largest / 2.0);
        double centerX = getPaddingLeft() + width / 2.0;
        double centerY = getPaddingTop() + height / 2.0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Angle 0 is the top and grows clockwise because y is subtracted. Child 0 of 12 sits
            // at 15 degrees, which in that 600 area puts its centre at (365, 59).
            double angle = Math.toRadians((i + 0.5) * 360.0 / count);
            int x = (int) Math.round(centerX + radius * Math.sin(angle));
            int y = (int) Math.round(centerY - radius * Math.cos(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Halving with integers gives the extra pixel of an odd size to the right or bottom: a
            // child 101 wide centred at 365 spans 315 to 416.
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }
}
