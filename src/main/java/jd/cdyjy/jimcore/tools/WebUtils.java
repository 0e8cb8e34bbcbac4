/*
 * Classifies URL strings: loose http and html checks by prefix and suffix, and a regex test for
 * item pages whose path is a numeric id.
 */
package jd.cdyjy.jimcore.tools;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {

  public static boolean isGeneralHttp(String sUrl) {
    // startsWith("http") already covers "https", so any string starting with "http", such as
    // "httpx", passes.
    return !TextUtils.isEmpty(sUrl) && (sUrl.startsWith("http") || sUrl.startsWith("https"));
  }

  public static boolean isGeneralHTML(String sUrl) {
    return !TextUtils.isEmpty(sUrl) && (sUrl.endsWith("html") || sUrl.endsWith("htm"));
  }



  public final static Pattern URL_SKU =
      Pattern.compile("(https|http)://item\\.jd\\.com/([\\d]+)(\\.htm|\\.html)$");

  public static boolean isSkuUrl(String url) {
    if (!isGeneralHttp(url))
      return false;
    if (isGeneralHTML(url)) {
      Matcher matcher = URL_SKU.matcher(url);
      if (matcher.find()) {
        return true;
      }
    }

    return false;
  }

}
