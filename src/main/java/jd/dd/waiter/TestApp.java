/*
 * Application subclass that adds nothing to the platform base class.
 */
package jd.dd.waiter;

import android.app.Application;

public class TestApp extends Application {
}
