/*
 * Holds the authority and the raw-SQL address used to reach the core database through a content
 * provider; both are fixed when the class loads.
 */
package jd.cdyjy.jimcore.core.dblib.cp;

import android.net.Uri;

/**
 * Addresses of the core database for content provider operations. An operation on
 * CONTENT_URI_RAW carries a whole SQL statement in its selection.
 */
public class CPCoreDatabase {
    public static final String AUTHORITY = "jd.cdyjy.jimcore.core.dblib.cp";

    public static final Uri CONTENT_URI_RAW = Uri.parse("content://" + AUTHORITY + "/raw");
}
