/*
 * CDN config request that parses the reply into a configurable type. It stamps the processed
 * result, caches it if caching is on, and drops the cache entry once it is older than one day. The
 * cache file is named after the service path. On a parse failure with caching on, a placeholder
 * with an empty url is cached instead.
 */
package jd.dd.waiter.http.protocol;

import java.lang.reflect.Type;

import jd.dd.waiter.AppConfig;
import jd.dd.waiter.http.entities.IeqCDNBaseResult;
import jd.dd.waiter.http.entities.IeqCDNPlatformResult;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.JSONUtils;
import jd.dd.waiter.util.cache.StringCacheHelper;

import org.json.JSONException;

/**
 * <PRE>
 * 说明：需要带缓存的协议
 * </PRE>
 */
public class TCDNPlatFromCfg extends TBaseCDNCfg {
    /**
     * 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    public static final long CACHE_TIME = 1000 * 60 * 60 * 24;//1天
    public static final String FILE_NAME = "platform.txt";
    public Object result;
    private Type mResultType;

    public TCDNPlatFromCfg(String service){
        super(service);
        mWhetherCache = true;
    }

    public TCDNPlatFromCfg(String service, Type typeOfT){
        super(service);
        // This constructor leaves mWhetherCache at its inherited value instead of turning caching
        // on.
        this.mResultType = typeOfT;
    }

    public void setResultType(Type type){
        this.mResultType = type;
    }

    @Override
    protected String makeCacheFileName() {
        return service;
    }

    @Override
    public void parse(String responseContent) throws JSONException {
        boolean isNotFound = false;
        try{
            // Without a set type, the reply is parsed as the base result, whose onWillSave does
            // nothing.
            if(mResultType == null){
                mResultType = IeqCDNBaseResult.class;
            }

            Object ret = BaseGson.instance().gson().fromJson(responseContent, mResultType);
            if(ret instanceof IeqCDNBaseResult){

                IeqCDNBaseResult base = (IeqCDNBaseResult)ret;
                // A non-positive ts marks a result that has not been processed. onWillSave runs,
                // ts becomes now and, with caching on, the object is stored.
                if(base.ts <= 0){
                    base.onWillSave();
                    base.ts = System.currentTimeMillis();
                    if(mWhetherCache){
                        // The processed object is saved, so the ts stamp and the url from
                        // onWillSave are in the cache.
                        StringCacheHelper.putString(AppConfig.getInst().mAppContext, makeCacheFileName(), BaseGson.instance().gson().toJson(ret, mResultType));
                    }
                }
                // Example: a stored ts 25 hours old is 90,000,000 ms behind, which is above
                // 86,400,000, so the cache entry is removed. result still receives the parsed
                // object.
                if( (System.currentTimeMillis() - base.ts) > CACHE_TIME && mWhetherCache){
                    StringCacheHelper.remove(AppConfig.getInst().mAppContext, makeCacheFileName());
                }
            }
            // A null from Gson skips the block above and sets result to null. An exception leaves
            // result unchanged.
            result = ret;
        }catch (Exception e){
            isNotFound =  true;
            e.printStackTrace();
        }

        // The placeholder has the current ts and an empty url, so the cached text records that no
        // config was found.
        if(isNotFound && mWhetherCache){
            IeqCDNPlatformResult ret = new IeqCDNPlatformResult();
            ret.ts = System.currentTimeMillis();
            ret.url = "";
            StringCacheHelper.putString(AppConfig.getInst().mAppContext, makeCacheFileName(), JSONUtils.getJsonString(ret));
        }
    }
}
