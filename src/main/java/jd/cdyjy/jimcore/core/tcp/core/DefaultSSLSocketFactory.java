/*
 * Builds one TLS socket factory on first use and hands the same instance to every later caller.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory of the chat connection: the platform's default trust.
 */
public class DefaultSSLSocketFactory {
    private static SSLSocketFactory sFactory;

    public static synchronized SSLSocketFactory getSocketFactory() throws Exception {
        if (sFactory == null) {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            context.init(null, null, null);
            sFactory = context.getSocketFactory();
        }
        return sFactory;
    }
}
