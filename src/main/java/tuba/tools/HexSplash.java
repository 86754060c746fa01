/*
 * Names the screen the splash opens next: the licensed editor, with the launching intent's data
 * URI copied across.
 */
package tuba.tools;

import android.content.Intent;

/**
 * The launcher: after the setup it opens the licensed editor, handing on a file it was sent.
 */
public class HexSplash extends Splash {

	@Override
	protected Intent createNextIntent() {
		return new Intent(this, HexActivity.class).setData(getIntent().getData());
	}
}
