/*
 * Adds a product to the recommended list or removes products from it through one endpoint,
 * switching the action code between 5 (add) and 6 (delete). setEditProduct picks the direction
 * from the product's current recommend state and keeps the product for the caller. responseSuccess
 * widens what counts as success.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.Product;
import jd.dd.waiter.SellerConstant;

/**
 * 编辑推荐商品
 */
public class TEditRecommendProducts extends TUidProtocol {
    public static final int ACTION_ADD = 5;
    public static final int ACTION_DELETE = 6;

    /**
     * Defaults to the add action until setEditPids changes it.
     */
    private int action = ACTION_ADD;
    private String pids;
    private Product mPendingProduct;

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
    }

    public void setEditProduct(Product product){
        mPendingProduct = product;
        // A product that is already recommended is deleted; otherwise it is added.
        setEditPids(!product.isRecommend(), product.getId());
    }

    public void setEditPids(boolean isAdd, String pidStr){
        action = (isAdd) ? ACTION_ADD : ACTION_DELETE;
        pids = pidStr;
    }

    public boolean isOverMaxLimit(){
        // Server code 2 is read as the recommend limit being reached.
        return code == 2;
    }

    public Product getPenddingProduct(){
        return mPendingProduct;
    }

    public boolean isAddAction(){
        return action == ACTION_ADD;
    }

    @Override
    public boolean responseSuccess() {
        if(mOpCode == 0){
            // With mOpCode 0, a reply code equal to the opposite action's number is also accepted:
            // code 6 after an add, or code 5 after a delete. Otherwise the inherited check
            // decides.
            if((isAddAction() && code == 6) || (!isAddAction() && code == 5)){
                return true;
            }
        }
        return super.responseSuccess();
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("waiter", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("action", action);
        // Adds send the id under "pid" and deletes under "pids"; setEditPids takes a single string
        // either way.
        if(isAddAction()){
            putUrlSubjoin("pid", pids);
        }else{
            putUrlSubjoin("pids", pids);
        }
    }


}
