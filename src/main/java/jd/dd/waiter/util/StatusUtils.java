/*
 * Maps numeric presence codes and order status codes to icons, label ids, text colours and a grey
 * filter, and applies them to Android views. The icon and label lookups group presence codes the
 * same way (1 and 2, 3, 6, everything else), while the grey filter depends only on whether the
 * code is 0. Order overloads set the view's text from the order object and then delegate to the
 * int-based colour method. View setters return true only when they changed the view.
 */
package jd.dd.waiter.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IepShopOrder;
import jd.dd.waiter.AppLabConfig;
import jd.dd.waiter.R;

public class StatusUtils {

    /**
     * Created once in the static block; every offline caller receives this same instance.
     */
    private static final ColorMatrixColorFilter OFFLINE_LINE_FILTER; // 0.0F饱和度为纯灰

    public static final String EMPTY = "";

    /**
     * Order status codes compared with orderStatus2; codes 3 to 5 fall to the default grey in
     * setOrderStatusColor.
     */
    public static final int STATUS_CODE_WAITING_DEPOT = 1; // 待出库

    public static final int STATUS_CODE_WAITING_CONFIRM = 2; // 待确认

    public static final int STATUS_CODE_COMPLETE = 3; // 已结束

    public static final int STATUS_CODE_CANCEL = 4; //已取消

    public static final int STATUS_CODE_LOCK = 5; // 已锁定

    static {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0F);
        OFFLINE_LINE_FILTER = new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Any code other than 1, 2, 3 or 6, including 0 and 4, gets the offline icon; keep this
     * grouping in step with getStatusLabel.
     */
    public static int getStatusIcon(int status) {
        int icon;
        switch (status) {
            case 1:
            case 2:
                icon = R.drawable.ic_status_online;
                break;
            case 3:
                icon = R.drawable.ic_status_suspend;
                break;
            case 6:
                icon = R.drawable.ic_status_away;
                break;
            default:
                icon = R.drawable.ic_status_offline;
                break;
        }
        return icon;
    }

    public static boolean setViewAtStatus(ImageView view, int status) {
        boolean effect;
        if (view == null) {
            effect = false;
        } else {
            int icon = getStatusIcon(status);
            view.setImageResource(icon);
            effect = true;
        }
        return effect;
    }

    /**
     * Returns a string resource id for the caller to resolve, grouped exactly like getStatusIcon.
     */
    public static int getStatusLabel(int status) {
        int stringID;
        switch (status) {
            case 1:
            case 2:
                stringID = R.string.label_status_online;
                break;
            case 3:
                stringID = R.string.label_status_suspend;
                break;
            case 6:
                stringID = R.string.label_status_afk;
                break;
            default:
                stringID = R.string.label_status_offline;
                break;
        }
        return stringID;
    }

    /**
     * A null result means no filter; only code 0 gets the grey one, so a code such as 4 is drawn
     * in colour beside the offline icon.
     */
    public static ColorMatrixColorFilter getStatusColorFitler(int status) {
        return isOnline(status) ? null : OFFLINE_LINE_FILTER;
    }

    public static boolean isOnline(int code) {
        return code != 0;
    }

    /**
     * The nickname is used only when the showNickName flag is on and it is non-empty, otherwise
     * lastMsgTarget; a null message yields the empty string.
     */
    public static String getUserNameAtMessage(TbLastMessage message) {
        String name = EMPTY;
        if (message != null) {
            if (AppLabConfig.showNickName) {
                name = message.nickname;
            }
            if (TextUtils.isEmpty(name)) {
                name = message.lastMsgTarget;
            }
        }
        return name;
    }

    /**
     * The customer nickname (flag on, customer non-null) wins over holderName; if both are empty
     * the view keeps its old text and false is returned.
     */
    public static boolean setUserNameAtTextView(TextView view, TbCustomer customer, String holderName) {
        boolean effect = false;
        if (view != null) {
            String name = EMPTY;
            if (AppLabConfig.showNickName && customer != null) {
                name = customer.nickname;
            }

            if (TextUtils.isEmpty(name)) {
                name = holderName;
            }
            if (!TextUtils.isEmpty(name)) {
                view.setText(name);
                effect = true;
            }
        }
        return effect;
    }

    /**
     * A null order or an empty status is editable; otherwise editing is blocked when the status
     * text contains either of two fixed substrings.
     */
    public static boolean isVenderRemardEditable(IepCustomerOrder order) {
        boolean editable = true;
        if (order != null) {
            String status = order.status;
            if (!TextUtils.isEmpty(status) && (status.contains("\u53d6\u6d88") || status.contains("\u9501\u5b9a"))) {
                editable = false;
            }
        }
        return editable;
    }

    public static boolean setOrderStatusColor(TextView view, IepCustomerOrder order) {
        boolean effect = false;
        if (view != null && order != null) {
            view.setText(order.statusDescription);
            effect = setOrderStatusColor(view, order.orderStatus2);
        }
        return effect;
    }

    public static boolean setOrderStatusColor(TextView view, IepCustomerOrder order, boolean reverse) {
        boolean effect = false;
        if (view != null && order != null) {
            view.setText(order.statusDescription);
            effect = setOrderStatusColor(view, order.orderStatus2, reverse);
        }
        return effect;
    }

    /**
     * Shop orders take their text from status, whereas customer orders use statusDescription.
     */
    public static boolean setOrderStatusColor(TextView view, IepShopOrder order) {
        boolean effect = false;
        if (view != null && order != null) {
            view.setText(order.status);
            effect = setOrderStatusColor(view, order.orderStatus2);
        }
        return effect;
    }

    public static boolean setOrderStatusColor(TextView view, int orderCode) {
        return setOrderStatusColor(view, orderCode, false);
    }

    /**
     * Code 2 is opaque white when reverse is true and a fixed accent colour otherwise, code 1 gets
     * a fixed highlight colour whatever reverse is, and every other code gets grey; a non-null
     * view always returns true.
     */
    public static boolean setOrderStatusColor(TextView view, int orderCode, boolean reverse) {
        boolean effect;
        if (view == null) {
            effect = false;
        } else {
            int color;
            switch (orderCode) {
                case STATUS_CODE_WAITING_CONFIRM:
                    if (reverse) {
                        color = 0xFFFFFFFF;
                    } else {
                        color = 0xFF2AD2C9;
                    }
                    break;
                case STATUS_CODE_WAITING_DEPOT:
                    color = 0xFFFE230A;
                    break;
                default:
                    color = 0xFF666666;
                    break;
            }
            view.setTextColor(color);
            effect = true;
        }
        return effect;
    }

    /**
     * True only for an IepCustomerOrder in the waiting-depot state; null and any other type fail
     * the instanceof test and return false.
     */
    public static boolean isDepotOrder(Object order) {
        boolean effect = true;
        if (order instanceof IepCustomerOrder) {
            IepCustomerOrder myOrder = (IepCustomerOrder) order;
            effect = myOrder != null && myOrder.orderStatus2 == StatusUtils.STATUS_CODE_WAITING_DEPOT;
        } else {
            effect = false;
        }
        return effect;
    }

}
