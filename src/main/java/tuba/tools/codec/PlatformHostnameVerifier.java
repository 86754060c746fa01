package tuba.tools.codec;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The platform default is read once, when this instance is built during HexUtils class
 * initialization. A default set later is not followed.
 */
final class PlatformHostnameVerifier implements HostnameVerifier {

    // captured once so that installing this verifier as default cannot recurse
    private final HostnameVerifier platform =
            HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return platform.verify(hostname, session);
    }
}
