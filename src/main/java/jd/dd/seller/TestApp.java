/*
 * Empty Application subclass that adds nothing to the platform default.
 */
package jd.dd.seller;

import android.app.Application;

public class TestApp extends Application{
}
