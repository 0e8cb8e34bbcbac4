// Stand-in for the phone maker's push service (HMS): receives an asynchronous result.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
