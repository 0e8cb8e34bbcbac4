/*
 * Base GET request for a CDN config file. Its URL is the CDN domain plus the service path given to
 * the constructor, and the caching subclass also uses that path as its cache file name.
 */
package jd.dd.waiter.http.protocol;

import jd.dd.waiter.SellerConstant;

import org.json.JSONException;

public class TBaseCDNCfg extends TUidProtocol {

    public String service;

    public TBaseCDNCfg(String service){
        this.service = service;
        mUrl = SellerConstant.DOMAIN_CDN + service;
        mMethod = "GET";
        this.mFixUrl = true;
    }


    @Override
    public void parse(String responseContent) throws JSONException {
        super.parse(responseContent);
    }
}
