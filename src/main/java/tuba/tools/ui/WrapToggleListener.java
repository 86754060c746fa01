/*
 * Shows or hides the options panel of the hex edit dialog and turns the arrow with a matching
 * rotation, working on the dialog's root view given at construction.
 */
package tuba.tools.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import tuba.tools.R;

/**
 * Listener fired when pressing the wrap button
 * in the hex editor dialog, shows or hides the options
 *
 */
class WrapToggleListener implements View.OnClickListener {
    final HexEditDialog dialog;
    final View root;

    WrapToggleListener(HexEditDialog dialog, View root) {
        this.dialog = dialog;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        View optionsLayout = root.findViewById(R.id.options_layout);
        ImageView arrow = (ImageView) root.findViewById(R.id.arrow_image);

        Animation animation = null;

        // Only the panel's visibility decides the direction, so the arrow stays in step with the
        // panel; a panel that is INVISIBLE rather than GONE counts as shown and gets hidden.
        if (optionsLayout.getVisibility() == View.GONE) {
            optionsLayout.setVisibility(View.VISIBLE);
            // Loading the animation needs the fragment's activity as its context.
            animation = AnimationUtils.loadAnimation(dialog.getActivity(), R.animator.rotate);
        } else {
            optionsLayout.setVisibility(View.GONE);
            animation = AnimationUtils.loadAnimation(dialog.getActivity(), R.animator.backrotate);
        }

        if (animation != null)
            arrow.startAnimation(animation);
    }
}
