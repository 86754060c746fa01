/*
 * Keeps a static reference to the running Application, set in onCreate; getInstance returns null
 * before that has run.
 */
package tuba.tools;

import android.app.Application;

/**
 * Gives code without a context of its own the application's context.
 */
public class HexEditorApplication extends Application {

	private static HexEditorApplication instance;

	public static HexEditorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
