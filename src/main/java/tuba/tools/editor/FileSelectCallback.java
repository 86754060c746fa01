/*
 * Receives the path picked in the chooser, together with the request code that the chooser was
 * started with.
 */
package tuba.tools.editor;

public interface FileSelectCallback {

	public abstract void onFileSelected(String file, int requestCode);

}
