/*
 * Keeps one FileProvider per path string in a process-wide singleton. On the first request for a
 * path it creates the file through the RootHelper if missing, builds a provider and reuses it
 * afterwards. saveState and restoreState move the whole map through a Bundle, relying on
 * FileProvider being Serializable; restored providers reopen their files on the first read.
 */
package tuba.tools.blocks;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import tuba.tools.HexEditorApplication;
import tuba.tools.codec.HexException;
import tuba.tools.shell.RootHelper;

public class ProviderManager {

  private static ProviderManager instance;
  /**
   * Keyed by the exact path string, so two spellings of one file get separate providers.
   */
  private HashMap providers;

  private ProviderManager() {
    this.providers = new HashMap();
  }
  public static synchronized ProviderManager getInstance() {
    if (instance == null) {
      instance = new ProviderManager();
    }
    return instance;
  }

  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Replaces the current map outright, and the providers held before are not closed.
      this.providers = (HashMap) savedInstanceState.getSerializable("ProviderManager.data");
    }
  }

  public boolean hasProvider(String path) {
    return this.providers.containsKey(path);
  }

  public FileProvider getProvider(String path) throws IOException, HexException {
    FileProvider provider = (FileProvider) this.providers.get(path);
    Log.d("ProviderManager", "Get provider for : " + path);
    if (provider == null) {
      Log.d("ProviderManager", " * need to create provider for : " + path);
      File file = new File(path);
      if (!file.exists()) {
        RootHelper.getInstance().createNewFile(HexEditorApplication.getInstance(), file);
      }
      provider = new FileProvider(file);
      this.providers.put(path, provider);
    }
    return provider;
  }

  public void clear() {
    // Drops the entries without calling close on them, unlike removeProvider.
    this.providers.clear();
  }

  public void saveState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      savedInstanceState.putSerializable("ProviderManager.data", this.providers);
    }
  }

  public FileProvider removeProvider(String filePath) {
    FileProvider provider = (FileProvider) this.providers.get(filePath);
    if (provider != null) {
      provider.close();
    }
    return (FileProvider) this.providers.remove(filePath);
  }

}
