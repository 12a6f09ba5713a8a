/*
 * Builds a fixed pair of child frames in the constructor, header first and content below it. It
 * fills them from styled attributes and, once XML inflation ends, from the tag's own children.
 * Opening and closing share one height animator: show and hide switch opened at once,
 * animateHeight sets the content's layout height frame by frame, and a finished run puts
 * WRAP_CONTENT back. Every entry point cancels the previous run first, so only one is ever live.
 */
package ru.quarorel.chgkonline.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ru.quarorel.chgkonline.R;

/**
 * A header with a collapsible content area under it. Both are FrameLayouts filled from XML: either
 * the layouts named by el_headerLayout / el_contentLayout, or the first and second child views
 * written inside the tag. The content starts collapsed; show() and hide() animate it open and shut.
 * Callers put their own click listener on the header.
 */
public class ExpandableLayout extends RelativeLayout {

    private final FrameLayout headerLayout;
    private final FrameLayout contentLayout;
    /**
     * Length in milliseconds. Without el_duration it is the platform's short animation time.
     */
    private int duration;
    /**
     * The target state, switched when a change starts, so isOpened is already true while the
     * content is still growing.
     */
    private boolean opened = false;
    /**
     * The running height animation, or null. Its end listener compares itself with this field to
     * learn whether its run was replaced.
     */
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerLayout = new FrameLayout(context);
        // The BELOW rule names the header by id, so the header needs an id before contentLayout is
        // added.
        headerLayout.setId(View.generateViewId());
        contentLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        below.addRule(RelativeLayout.BELOW, headerLayout.getId());
        // Being added before anything else, header and content are always children 0 and 1, which
        // onFinishInflate relies on.
        addView(headerLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentLayout, below);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        duration = a.getInt(R.styleable.ExpandableLayout_el_duration,
                getResources().getInteger(android.R.integer.config_shortAnimTime));
        int headerId = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
        int contentId = a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
        a.recycle();
        if (headerId != 0) {
            inflate(context, headerId, headerLayout);
        }
        if (contentId != 0) {
            inflate(context, contentId, contentLayout);
        }
        contentLayout.setVisibility(GONE);
    }

    /**
     * Child views written inside the tag are moved into the header (the first) and the content (the
     * second).
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int index = 0;
        // Example: two XML children make four in all. The first pass moves child 2 into the
        // header, the next moves the new child 2 into the content, and any further ones also go to
        // the content.
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            // The child is removed first because a view that still has a parent cannot be added to
            // another.
            removeViewAt(2);
            FrameLayout target = index++ == 0 ? headerLayout : contentLayout;
            target.addView(child, new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) child.getLayoutParams()));
        }
    }

    public FrameLayout getHeaderLayout() {
        return headerLayout;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Opens the content; it is VISIBLE from the start of the animation.
     */
    public void show() {
        if (opened) {
            return;
        }
        opened = true;
        // Before the first layout the width is 0, so the content is measured without a width
        // limit. Its height is always unbounded to get the full open height.
        int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentLayout.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Reopening during a close starts from the current height, for example 120 of 240 px,
        // instead of jumping to 0. From a GONE content it starts at 0.
        int from = contentLayout.getVisibility() == VISIBLE ? contentLayout.getHeight() : 0;
        contentLayout.setVisibility(VISIBLE);
        animateHeight(from, contentLayout.getMeasuredHeight(), false);
    }

    /**
     * Closes the content; it becomes GONE when the animation ends.
     */
    public void hide() {
        if (!opened) {
            return;
        }
        opened = false;
        animateHeight(contentLayout.getHeight(), 0, true);
    }

    /**
     * Opens the content at once, without animation.
     */
    public void showNow() {
        cancelAnimation();
        opened = true;
        // A cancelled run may have left a fixed pixel height, so WRAP_CONTENT restores natural
        // sizing.
        contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setVisibility(VISIBLE);
        contentLayout.requestLayout();
    }

    /**
     * Closes the content at once, without animation.
     */
    public void hideNow() {
        cancelAnimation();
        opened = false;
        contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setVisibility(GONE);
        contentLayout.requestLayout();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            // Clearing the field before cancel means the end callback, which cancel triggers, sees
            // that its run is no longer current and leaves the layout alone.
            animator = null;
            running.cancel();
        }
    }

    private void animateHeight(int from, int to, final boolean goneAtEnd) {
        cancelAnimation();
        final ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // Fixing the height at the start value first avoids one frame at natural size before the
        // first update.
        params.height = from;
        contentLayout.requestLayout();
        final ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                contentLayout.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled run leaves the layout to the call that replaced it.
                if (animator != anim) {
                    return;
                }
                animator = null;
                // Back to WRAP_CONTENT so later content changes resize the frame; a closing run
                // also makes it GONE so it takes no space.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (goneAtEnd) {
                    contentLayout.setVisibility(GONE);
                }
                contentLayout.requestLayout();
            }
        });
        // Set before start so the end listener always recognises this run as the current one.
        animator = anim;
        anim.start();
    }
}
