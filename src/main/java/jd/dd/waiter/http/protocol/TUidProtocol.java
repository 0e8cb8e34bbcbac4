/*
 * In onWillRequest it runs the parent step, then refreshes aid and uid from AppConfig for every
 * subclass.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.dd.waiter.AppConfig;

public class TUidProtocol extends TBaseProtocol {

    @Override
    protected void onWillRequest() {
        super.onWillRequest();
        aid = AppConfig.getInst().getAid();
        uid = AppConfig.getInst().getUid();
    }

}
