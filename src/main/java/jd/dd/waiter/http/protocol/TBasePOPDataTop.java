/*
 * POST request for POP data. A factory fills the body according to service, and the reply is
 * reduced to a formatted string in mResult.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.http.entities.IeqResult;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.popdata.POPDataTopProtocolFactory;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.DataUtils;

/**
 * POP 数据请求的基类，请求参数由 {@link POPDataTopProtocolFactory} 按 service 填充
 */
public class TBasePOPDataTop extends TUidProtocol {

    public String mResult;
    /**
     * Must be set before the request is built, because the factory reads it when the parameters
     * are added.
     */
    public int service = -1;

    public TBasePOPDataTop(){
        mUrl = SellerConstant.DOMIN_ORDER;
        mMethod = "POST";
        this.mFixUrl = true;
    }

    @Override
    public void putUrlSubjoins() {
        // The base parameters are not added here; the factory decides the whole body.
        POPDataTopProtocolFactory.protocolInflateBody(this, service);
    }

    @Override
    public void parseData(String data) {
        // If Gson returns null, mResult becomes an empty string instead of keeping an older value.
        String result = "";
        IeqResult ieq = BaseGson.instance().gson().fromJson(data, IeqResult.class);
        if(ieq != null){
            result = DataUtils.getFormatAtPopData(ieq.result);
        }
        mResult = result;
    }
}
