package tuba.tools;

/**
 * Attribute arrays read with obtainStyledAttributes, sorted by attribute id.
 */
public final class Styleable {

    /** Index 0 is android:checked, index 1 android:button. */
    public static final int[] CompoundButton = {android.R.attr.checked, android.R.attr.button};
}
