/*
 * Holds CDN path constants; SERVICE_COMMON is also the template DDCDNConfig rewrites into
 * per-brand config paths.
 */
package jd.dd.waiter.ui.cdn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DDCDNServiceEnum {
    // REGION COMMON
    String SERVICE_COMMON = "DDSellerMobile/config.json";
    // END REGION
}
