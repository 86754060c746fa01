package tuba.tools.blocks;

/**
 * writeTo reports 0 first and 100 last, also after failure or cancel.
 */
public interface ProgressListener {
  /**
   * Called while a long operation progresses.
   *
   * @param progress progress value (0 to 100)
   */
  void onProgress(int progress);
}
