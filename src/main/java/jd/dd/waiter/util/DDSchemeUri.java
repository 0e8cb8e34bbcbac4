/*
 * Builds and recognizes the app's own DDS links. isDDSchema checks the scheme and host, getMatcher
 * maps paths of that host to codes, and Builder assembles a link from path segments and the page
 * and extra query values.
 */
package jd.dd.waiter.util;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * The app's own links, "DDS://www.market.example/&lt;path&gt;?page=..&amp;extra=..", as the
 * manifest's intent filter and WebUtils' pattern name them.
 */
public class DDSchemeUri {

    public static final String SCHEME = "DDS";
    public static final String HOST = "www.market.example";

    /** Match code of the main screen path "main". */
    public static final int CODE_MAIN = 1;

    public static boolean isDDSchema(Uri uri) {
        // Both parts are compared ignoring case and the path is not looked at, so any DDS link to
        // this host passes.
        return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme()) && HOST.equalsIgnoreCase(uri.getHost());
    }

    public static UriMatcher getMatcher() {
        // A fresh matcher is made on every call. UriMatcher matches only authority and path, so
        // the scheme has to be checked with isDDSchema.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(HOST, "main", CODE_MAIN);
        return matcher;
    }

    public static class Builder {

        private final Uri.Builder mBuilder = new Uri.Builder().scheme(SCHEME).authority(HOST);

        public Builder addPath(String path) {
            mBuilder.appendPath(path);
            return this;
        }

        public Builder addQueryPage(int page) {
            // Each call appends another page value, so calling twice gives two page parameters.
            mBuilder.appendQueryParameter("page", String.valueOf(page));
            return this;
        }

        public Builder addQueryExtra(String extra) {
            mBuilder.appendQueryParameter("extra", extra);
            return this;
        }

        public Uri build() {
            return mBuilder.build();
        }
    }
}
