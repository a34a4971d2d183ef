package didinet;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in (stubs/, see README) for the DiDi network library's certificate pinning. It has no
 * pinned roots here: null, which a connection reads as the platform's default.
 */
public final class RootCAPinningManager {

    private static final RootCAPinningManager INSTANCE = new RootCAPinningManager();

    public static RootCAPinningManager getInstance() {
        return INSTANCE;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    public X509TrustManager getX509TrustManager() {
        return null;
    }
}
