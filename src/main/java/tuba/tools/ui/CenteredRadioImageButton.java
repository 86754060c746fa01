/*
 * Reads the android:button drawable once at construction, replaces the real button drawable with a
 * transparent color so the standard check mark disappears, and paints the saved drawable itself in
 * onDraw, centred in the view. The drawable takes the button's drawable state on each draw, so
 * checked and pressed selectors still switch images.
 */
package tuba.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import tuba.tools.R;

/**
 * Radio button that hides the standard check mark and draws its android:button drawable centred in
 * the view.
 */
public class CenteredRadioImageButton extends RadioButton {

    Drawable drawable;

    public CenteredRadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the button attribute is read, and the array is recycled right after, as TypedArray
        // requires.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);
        drawable = array.getDrawable(R.styleable.CompoundButton_android_button);
        array.recycle();
        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawable != null) {
            drawable.setState(getDrawableState());
            int dHeight = drawable.getIntrinsicHeight();
            int dWidth = drawable.getIntrinsicWidth();
            int vWidth = this.getWidth();
            int vHeight = this.getHeight();

            float scaleFactor;
            // Drawables that fit are never enlarged; larger ones shrink by the tighter axis.
            // Example: 100x50 in a 60x60 view gives scale min(0.6, 1.2) = 0.6, so left 0, top 15,
            // right 60, bottom 45.
            if (dWidth <= vWidth && dHeight <= vHeight)
                scaleFactor = 1f;
            else
                scaleFactor = Math.min((float) vWidth / dWidth, (float) vHeight / dHeight);

            int left = (int) (0.5f * (vWidth - scaleFactor * dWidth) + 0.5f);
            int top = (int) (0.5f * (vHeight - scaleFactor * dHeight) + 0.5f);
            int right = (int) (left + scaleFactor * dWidth);
            int bottom = (int) (top + scaleFactor * dHeight);

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }

}
