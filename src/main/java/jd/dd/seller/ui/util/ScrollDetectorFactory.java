/*
 * Builds a ScrollDetectors.ScrollDetector for a given view.
 */
package jd.dd.seller.ui.util;

import android.view.View;

public interface ScrollDetectorFactory {
    ScrollDetectors.ScrollDetector newScrollDetector(View v);
}
