/*
 * Defines the customer table row as an Info plus the owning account pin and a datetime. fillInfo
 * copies a protocol Info in, convertTbCustomerToInfo copies it back out, and updateSelf refreshes
 * only the profile fields from another row. app_pin is derived from pin and app whenever it is
 * empty.
 */
package jd.cdyjy.jimcore.db.dbtable;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

@Table(name = "customer")
public class TbCustomer extends Info {

    @Column(column = "mypin")
    public String mypin;

    @Column(column = "datetime")
    public String datetime;

    /**
     * Stamps mypin with the current login pin and copies identity and profile fields from info.
     */
    public void fillInfo(Info info) {
        mypin = MyInfo.mMy.pin;
        pin = info.pin;
        app = info.app;
        if (TextUtils.isEmpty(info.app_pin)) {
            app_pin = CoreCommonUtils.formatAppPin(info.pin, info.app);
        } else {
            app_pin = info.app_pin;
        }
        nickname = info.nickname;
        avatar = info.avatar;
        sex = info.sex;
        signature = info.signature;
        grade = info.grade;
        country = info.country;
        province = info.province;
        // Set only when empty, so later calls keep the first fill time.
        if (TextUtils.isEmpty(datetime)) {
            datetime = ServerTime.getServerTime();
        }
    }

    /**
     * Returns a fresh Info; an empty app_pin is also computed and written back to this row.
     */
    public Info convertTbCustomerToInfo() {
        Info info = new Info();
        info.pin = pin;
        info.app = app;
        if (TextUtils.isEmpty(app_pin)) {
            app_pin = CoreCommonUtils.formatAppPin(pin, app);
        }
        info.app_pin = app_pin;
        info.nickname = nickname;
        info.avatar = avatar;
        info.sex = sex;
        info.signature = signature;
        info.grade = grade;
        info.country = country;
        info.province = province;
        return info;
    }

    /**
     * Copies profile fields only; pin, app, app_pin, mypin and datetime stay as they are.
     */
    public void updateSelf(TbCustomer customer) {
        nickname = customer.nickname;
        avatar = customer.avatar;
        sex = customer.sex;
        signature = customer.signature;
        grade = customer.grade;
        country = customer.country;
        province = customer.province;
    }
}
