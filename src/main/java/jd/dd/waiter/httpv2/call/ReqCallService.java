/*
 * Retrofit service declaring three GET requests whose URL is passed per call through @Url. Each
 * request sends the same pin, token, app, clientType and action query parameters, and
 * getAccountInfo also sends accountId. Responses are converted by the Gson built in RetrofitTools
 * into RespCallBase subclasses, whose bodies the caller then inspects.
 */
package jd.dd.waiter.httpv2.call;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ReqCallService {

    /**
     * 获取商户信息
     */
    @GET
    Call<RespCallShopInfo> getShopInfo(@Url String url, @Query("pin") String pin, @Query("token") String token,
                                       @Query("app") String app, @Query("clientType") String clientType,
                                       @Query("action") String action);


    /**
     * 获取当前坐席权限
     */
    @GET
    Call<RespCallWaiterPermission> getWaiterInfo(@Url String url, @Query("pin") String pin, @Query("token") String token,
                                                 @Query("app") String app, @Query("clientType") String clientType,
                                                 @Query("action") String action);


    /**
     * 获取账户信息
     */
    @GET
    Call<RespCallAccountInfo> getAccountInfo(@Url String url, @Query("pin") String pin, @Query("token") String token,
                                             @Query("app") String app, @Query("clientType") String clientType,
                                             @Query("accountId") String accountId,
                                             @Query("action") String action);
}
