/*
 * Callbacks for the start and the result of a shop token fetch.
 */
package jd.dd.waiter.ui.popdata;

public interface IShopTokenListener {
  void onTokenFetched(int type, String token, String redirectUrl);

  void onWillFetchToken(int type, String url);
}
