/*
 * Turns the server's customer orders into the rows of the order, phone-call and goods lists, and
 * reads orders, products and selection back out of those rows. Every row carries its source object
 * in target, the texts it shows in mExtra keyed by view id, and a viewType from the constants
 * below. Order rows also hold their goods rows in mGoods. The reverse helpers work only through
 * target, so they accept any row whose target is an order or product. Selection lives in the order
 * rows' isChecked flag, which setOrderSelected writes and the getSelected methods read.
 */
package jd.dd.waiter.util;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IepOrder;
import jd.cdyjy.jimcore.http.entities.IepProduct;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.DDVHOMap;
import jd.dd.waiter.ui.ordermanage.DDVHOGoods;
import jd.dd.waiter.ui.ordermanage.DDVHOOrder;

/**
 * Makes the row data of the order lists from the server's orders, and reads the orders back
 * from the rows. Row types follow RecyclerViewDecoratorUtils: an order or a phone-call order is
 * type 0 and the customer's own number type 1; a goods row is type 0 when its order holds one
 * product and type 1 when it holds several. Each row keeps what it shows in target.
 */
public class DDVHOFactory {

    /**
     * Type codes are only distinct within one list. Order and phone-call order rows share 0, and
     * goods rows reuse 0 and 1 for one product against several.
     */
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_TEL_ORDER = 0;
    public static final int TYPE_TEL_PIN = 1;
    public static final int TYPE_GOODS_SINGLE = 0;
    public static final int TYPE_GOODS_MULTIPLY = 1;

    /**
     * One order row for each order, with its goods rows as the group; callBack sees each order
     * with its index, in order.
     */
    public static List<DDVHOOrder> getVHOFromIepCustomerOrder(List<IepCustomerOrder> orders,
                                                              CommonCallBack<IepCustomerOrder> callBack) {
        List<DDVHOOrder> ret = new ArrayList<>();
        final int size = CollectionUtils.size(orders);
        for (int i = 0; i < size; i++) {
            IepCustomerOrder order = orders.get(i);
            if (order == null) {
                continue;
            }
            if (callBack != null) {
                // The index given to callBack is the order's position in the source list, so it
                // drifts from the row's position once a null is skipped. With [a, null, b], b is
                // reported at 2 but becomes row 1.
                callBack.apply(order, i);
            }
            DDVHOOrder vho = new DDVHOOrder();
            vho.viewType = TYPE_ORDER;
            vho.target = order;
            vho.title = String.valueOf(order.id);
            vho.desc = order.statusDescription;
            SparseArray<CharSequence> extra = new SparseArray<>();
            extra.put(R.id.tv_t1, string(R.string.label_order_number_full, order.id));
            extra.put(R.id.tv_t2, order.statusDescription);
            extra.put(R.id.tv_t3, order.time);
            extra.put(R.id.tv_c1, string(R.string.label_price_with_prefix, order.price));
            extra.put(R.id.tv_c3, order.customer);
            // Counts every entry of products, null ones included, while the goods rows below skip
            // nulls.
            extra.put(R.id.tv_c4, string(R.string.label_order_product_count, CollectionUtils.size(order.products)));
            vho.mExtra = extra;
            // The goods rows are copied into a list of DDBaseData so the order row can hold them
            // as its group.
            vho.mGoods = new ArrayList<DDBaseData>(getGoodsVHOFromIepCustomerOrder(order));
            ret.add(vho);
        }
        return ret;
    }

    /**
     * The rows of the phone-call list: one for each order, whose call button calls that order's
     * customer.
     */
    public static List<DDVHOMap> getVHOFromIepCustomerOrderAsTel(List<IepCustomerOrder> orders,
                                                                 CommonCallBack<IepCustomerOrder> callBack) {
        List<DDVHOMap> ret = new ArrayList<>();
        final int size = CollectionUtils.size(orders);
        for (int i = 0; i < size; i++) {
            IepCustomerOrder order = orders.get(i);
            if (order == null) {
                continue;
            }
            if (callBack != null) {
                callBack.apply(order, i);
            }
            DDVHOMap vho = new DDVHOMap();
            vho.viewType = TYPE_TEL_ORDER;
            vho.target = order;
            vho.title = String.valueOf(order.id);
            SparseArray<CharSequence> extra = new SparseArray<>();
            // The order id and the time are passed as the single format argument of their string
            // resources.
            extra.put(R.id.tv_t1, string(R.string.label_call_tel_order, order.id));
            extra.put(R.id.tv_t2, string(R.string.label_call_tel_time, order.time));
            extra.put(R.id.tv_t3, order.statusDescription);
            vho.mExtra = extra;
            ret.add(vho);
        }
        return ret;
    }

    /**
     * One goods row for each product of the order; they all start checked. No order gives no
     * rows.
     */
    public static List<DDVHOGoods> getGoodsVHOFromIepCustomerOrder(IepCustomerOrder order) {
        List<DDVHOGoods> ret = new ArrayList<>();
        // A null order gives size 0, so the loop never reads order.products.
        final int size = order != null ? CollectionUtils.size(order.products) : 0;
        // The type is chosen from the count before nulls are skipped. Two entries, one of them
        // null, give a single row of type TYPE_GOODS_MULTIPLY.
        final int type = size == 1 ? TYPE_GOODS_SINGLE : TYPE_GOODS_MULTIPLY;
        for (int i = 0; i < size; i++) {
            IepCustomerOrder.Product product = order.products.get(i);
            if (product == null) {
                continue;
            }
            DDVHOGoods vho = new DDVHOGoods();
            vho.viewType = type;
            vho.target = product;
            vho.title = product.name;
            // Price and number are formatted once and each stored under two view ids, as is the
            // name.
            String price = string(R.string.label_price_with_prefix, product.price);
            String number = string(R.string.label_order_product_number, product.id);
            SparseArray<CharSequence> extra = new SparseArray<>();
            extra.put(R.id.tv_t1, product.name);
            extra.put(R.id.tv_t2, price);
            extra.put(R.id.tv_t3, number);
            extra.put(R.id.tv_c1, product.name);
            extra.put(R.id.tv_b1, price);
            extra.put(R.id.tv_b2, number);
            extra.put(R.id.holder_icon, product.image);
            vho.mExtra = extra;
            ret.add(vho);
        }
        return ret;
    }

    /**
     * The product a goods row (or the row's target) stands for, in the form the product pages
     * take; null for anything else.
     */
    public static IepProduct getGoodsFromVHO(Object tag) {
        // A row is unwrapped to its target; any other tag is taken as the target itself.
        Object target = tag instanceof DDBaseData ? ((DDBaseData) tag).target : tag;
        IepProduct ret = null;
        if (target instanceof IepProduct) {
            // An IepProduct target is returned as the same object, not a copy.
            ret = (IepProduct) target;
        } else if (target instanceof IepCustomerOrder.Product) {
            IepCustomerOrder.Product product = (IepCustomerOrder.Product) target;
            // An order product becomes a new IepProduct, with its numeric id also given as pid
            // text and its price as text. Fields the order product lacks stay at their defaults.
            ret = new IepProduct();
            ret.id = product.id;
            ret.pid = String.valueOf(product.id);
            ret.name = product.name;
            ret.url = product.link;
            ret.imgurl = product.image;
            ret.price = String.valueOf(product.price);
        }
        return ret;
    }

    /**
     * The order a row stands for; a tag that is the order itself is returned as it is. Null for
     * anything else.
     */
    public static IepCustomerOrder getOrderFromVHO(Object tag) {
        Object target = tag instanceof DDBaseData ? ((DDBaseData) tag).target : tag;
        return target instanceof IepCustomerOrder ? (IepCustomerOrder) target : null;
    }

    /**
     * The checked order rows, in list order.
     */
    public static List<DDVHOOrder> getSelectedVHOFromVHO(List<? extends DDBaseData> vhos) {
        List<DDVHOOrder> ret = new ArrayList<>();
        final int size = CollectionUtils.size(vhos);
        for (int i = 0; i < size; i++) {
            DDBaseData data = vhos.get(i);
            // Only order rows count; goods rows and other rows in the same list are passed over.
            if (data instanceof DDVHOOrder && ((DDVHOOrder) data).isChecked) {
                ret.add((DDVHOOrder) data);
            }
        }
        return ret;
    }

    /**
     * The orders of the checked order rows, in list order.
     */
    public static List<IepCustomerOrder> getSelectedOrderFromVHO(List<? extends DDBaseData> vhos) {
        List<IepCustomerOrder> ret = new ArrayList<>();
        for (DDVHOOrder vho : getSelectedVHOFromVHO(vhos)) {
            // A checked row whose target is not an order is dropped, so the result can be shorter
            // than the checked rows.
            IepCustomerOrder order = getOrderFromVHO(vho);
            if (order != null) {
                ret.add(order);
            }
        }
        return ret;
    }

    /**
     * Checks or unchecks every order row; true when any row changed.
     */
    public static boolean setOrderSelected(List<? extends DDBaseData> vhos, boolean selected) {
        boolean changed = false;
        final int size = CollectionUtils.size(vhos);
        for (int i = 0; i < size; i++) {
            DDBaseData data = vhos.get(i);
            // Only rows whose flag differs are written, so changed reports whether anything
            // flipped. Rows [checked, unchecked] with selected true give one change and true; a
            // second identical call gives false.
            if (data instanceof DDVHOOrder && ((DDVHOOrder) data).isChecked != selected) {
                ((DDVHOOrder) data).isChecked = selected;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Splits the order rows into the paid orders (first) and the rest (second), each in list
     * order.
     */
    public static Pair<List<DDVHOOrder>, List<DDVHOOrder>> departVHOOrders(List<DDVHOOrder> vhos) {
        List<DDVHOOrder> paid = new ArrayList<>();
        List<DDVHOOrder> unpaid = new ArrayList<>();
        final int size = CollectionUtils.size(vhos);
        for (int i = 0; i < size; i++) {
            DDVHOOrder vho = vhos.get(i);
            IepCustomerOrder order = getOrderFromVHO(vho);
            // Rows without an order go into neither list.
            if (order == null) {
                continue;
            }
            if (order.isOrderPaid()) {
                paid.add(vho);
            } else {
                unpaid.add(vho);
            }
        }
        return new Pair<>(paid, unpaid);
    }

    /**
     * The order card of a chat message: number, first product's picture, time and price.
     */
    public static IepOrder getOrderFromIepCustomerOrder(IepCustomerOrder order) {
        if (order == null) {
            return null;
        }
        IepOrder ret = new IepOrder();
        ret.orderId = String.valueOf(order.id);
        ret.time = order.time;
        ret.orderPrice = String.valueOf(order.price);
        // The picture is taken only from a non-null first product; otherwise img keeps its
        // default.
        if (CollectionUtils.size(order.products) > 0 && order.products.get(0) != null) {
            ret.img = order.products.get(0).image;
        }
        return ret;
    }

    private static String string(int id, Object arg) {
        // Texts are resolved through the application context, with arg as the resource's one
        // format argument.
        Context context = App.getAppContext();
        return context.getString(id, arg);
    }
}
