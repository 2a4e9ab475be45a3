/*
 * An ImageView that, despite its name, measures its height as twice its width minus 90 pixels. It
 * has the three standard constructors, for code and for XML inflation.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    @SuppressWarnings("unused")
    public SquareImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public SquareImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @SuppressWarnings("unused")
    public SquareImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first so the width is known. The override then replaces only the
        // height: a width of 200 gives 310, and any width of 45 or less gives zero or a negative
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is derived from the measured width
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 2 - 90);
    }
}
