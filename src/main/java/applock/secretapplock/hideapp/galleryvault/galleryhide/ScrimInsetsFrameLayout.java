/*
 * Frame layout that paints a drawable over the strips the system reserves for window insets.
 * fitSystemWindows keeps a copy of the insets and turns on self-drawing only when a scrim drawable
 * was read from the ScrimInsetsView attributes. It then schedules a redraw and passes the insets
 * to an optional listener. draw paints the children first and then the four inset strips on top.
 * The attach and detach hooks bind and unbind the drawable's callback to this view.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A custom FrameLayout that allows a color "scrim" to be drawn in the inset area if the view will
 * fit system windows.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;

    /**
     * Null until the first fitSystemWindows call; draw paints no scrim while it is null.
     */
    private Rect lastInsets;

    /**
     * Reused for every strip, so draw allocates no rectangles per frame.
     */
    private Rect insetsBounds = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        // With a null attribute set, only theme defaults can supply the scrim drawable.
        TypedArray array = context.obtainStyledAttributes(null,
                R.styleable.ScrimInsetsView, 0, 0);
        if (array == null) {
            return;
        }

        // The scrim drawable is the first attribute of ScrimInsetsView
        scrimDrawable = array.getDrawable(0);
        array.recycle();
        // Self-drawing stays off until insets arrive; fitSystemWindows turns it on when a scrim
        // exists.
        setWillNotDraw(true);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyle,
                0);
        if (array == null) {
            return;
        }

        scrimDrawable = array.getDrawable(0);
        array.recycle();

        // Same rule as the one-argument constructor: drawing stays off until fitSystemWindows
        // runs.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080x1920 view with top 63 and bottom 126 gets a top strip from 0 to 63 and a
        // bottom strip from 1794 to 1920. The side strips run only from 63 to 1794, so each corner
        // is painted once.
        if (lastInsets != null && scrimDrawable != null) {
            int sc = canvas.save();
            // Undoing the scroll offset keeps the strips pinned to the visible edges while the
            // content scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            insetsBounds.set(0, 0, width, lastInsets.top);
            scrimDrawable.setBounds(insetsBounds);
            scrimDrawable.draw(canvas);

            // Bottom
            insetsBounds.set(0, height - lastInsets.bottom, width, height);
            scrimDrawable.setBounds(insetsBounds);
            scrimDrawable.draw(canvas);

            // Left
            insetsBounds.set(0, lastInsets.top, lastInsets.left,
                    height - lastInsets.bottom);
            scrimDrawable.setBounds(insetsBounds);
            scrimDrawable.draw(canvas);

            // Right
            insetsBounds.set(width - lastInsets.right, lastInsets.top,
                    width, height - lastInsets.bottom);
            scrimDrawable.setBounds(insetsBounds);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // A copy is kept so later changes to the passed Rect do not alter the stored insets.
        lastInsets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);
        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }
        // Returning true reports the insets as consumed by this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets a changing drawable invalidate this view; the detach hook clears it so the
            // drawable no longer refers to the view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public static interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }
}
