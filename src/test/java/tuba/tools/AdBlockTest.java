/*
 * Checks the ad-blocker detection in the file browser. The local HTTP server is installed as the
 * JVM's HTTP proxy, so the detector's request is answered locally and recorded. A scripted run of
 * ad failures must start the check at a precise point and end in the adblock dialog and an
 * analytics event. The test then presses the dialog's negative button and expects the activity to
 * finish. Proxy settings are put back in finally, whatever happens.
 */
package tuba.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.ListFragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tuba.tools.editor.FileChooserFragment;
import tuba.tools.shell.RootHelper;

@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {

    @After
    public void tearDown() {
        // Ends the shared RootHelper, so no state carries over to the next test.
        RootHelper.getInstance().finish();
    }

    @Test
    public void networkErrorsStartAdBlockerCheck() throws Exception {
        List<String> requests = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is then given as the proxy port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("ok\n".getBytes());
            exchange.close();
        });
        server.start();
        // The old proxy values are saved so finally can restore or clear each one.
        String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
        String[] saved = new String[3];
        for (int i = 0; i < 3; i++)
            saved[i] = System.getProperty(keys[i]);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // Cleared so that no host skips the proxy during the test.
        System.clearProperty("http.nonProxyHosts");
        try {
            // Earlier hits are dropped, so the later contains check only sees this run.
            EasyTracker.getTracker().hits.clear();
            FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
            ListFragment chooser = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(FileChooserFragment.TAG);
            // A loaded adapter means the chooser's view exists, so the banner has been added.
            Jobs.waitFor(() -> chooser.getListAdapter() != null);
            assertSame(activity.adView.getParent(), activity.findViewById(R.id.banner_container));
            AdListener ads = ReflectionHelpers.getField(activity.adView, "adListener");
            assertSame(activity.adBlockerListener, ads);
            // Four code-2 failures, a load, four more code-2 failures and one code-3 failure must
            // leave no check task; the next code-2 failure starts it.
            for (int i = 0; i < 4; i++)
                ads.onAdFailedToLoad(2);
            ads.onAdLoaded();
            for (int i = 0; i < 4; i++)
                ads.onAdFailedToLoad(2);
            ads.onAdFailedToLoad(3);
            assertNull(activity.adBlockerListener.checkTask);
            ads.onAdFailedToLoad(2);
            Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.adblock_detected), shadowOf(dialog).getMessage().toString());
            // Exactly one request is made through the proxy. The reply is a plain "ok", and the
            // tracker event shows it is judged as blocked.
            assertEquals("[http://www.google.com/]", requests.toString());
            assertTrue(EasyTracker.getTracker().hits.contains("event admob adblock blocked null"));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The click's work is posted, so the looper is run before the activity is checked for
            // finishing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
            for (int i = 0; i < 3; i++)
                if (saved[i] == null)
                    System.clearProperty(keys[i]);
                else
                    System.setProperty(keys[i], saved[i]);
        }
    }
}
