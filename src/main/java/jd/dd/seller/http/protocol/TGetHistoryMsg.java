/*
 * Fetches earlier chat messages with one customer from the shop chat endpoint. It starts from
 * message id startMid, passes the data and lastTime strings through unchanged, and puts the mapped
 * reply in mHistoryMsgData.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.entities.IepHistoryMsgData;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TGetHistoryMsg extends TBaseProtocol {
    
    public long startMid;
    /**
     * This field is hidden inside parseData by that method's parameter of the same name, so data
     * there means the JSON reply.
     */
    public String data;
    public String lastTime;
    public String customer;

    public IepHistoryMsgData mHistoryMsgData;
    
    @Override
    protected void buildUrl() {
        mUrl = "http://shopchat.example/mobile/api.action";
    }

    @Override
    public void putUrlSubjoins()
    {
        putUrlSubjoin("ptype", "shop_lm_get");
        // Identity comes from AppConfig's current user at the time this method runs, not from the
        // inherited aid and uid.
        putUrlSubjoin("clientsid", AppConfig.getInst().mMy.aid);
        putUrlSubjoin("clientPin", AppConfig.getInst().mMy.pin);
        putUrlSubjoin("customer", customer);
        putUrlSubjoin("mid", startMid);
        putUrlSubjoin("data",data);
        putUrlSubjoin("lastTime",lastTime);
    }
    
    @Override
    public void parseData(JSONObjectProxy data) throws JSONException
    {
        mHistoryMsgData = JavaBeanFactory.parseJSON2Object(data, IepHistoryMsgData.class);
    }
}
