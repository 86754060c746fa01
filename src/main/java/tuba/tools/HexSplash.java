package tuba.tools;

import android.content.Intent;

/**
 * The launcher: after the setup it opens the licensed editor.
 */
public class HexSplash extends Splash {

	@Override
	protected Intent createNextIntent() {
		return new Intent(this, HexActivity.class);
	}
}
