package jd.dd.waiter.ui.ordermanage;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The sender of a shipment as the shop keeps it for JD logistics: name, phone, postal code,
 * address and the JD code. Name, phone and address are required.
 */
public class DDWaiterLogistics implements Serializable {

    private String from;
    private String phone;
    private String mailcode;
    private String addr;
    private String jdcdoe;

    /** True when the sender lacks its name, phone or address, so it cannot be used. */
    public boolean checkInvalidate() {
        return TextUtils.isEmpty(from) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(addr);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMailcode() {
        return mailcode;
    }

    public void setMailcode(String mailcode) {
        this.mailcode = mailcode;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getJdcdoe() {
        return jdcdoe;
    }

    public void setJdcdoe(String jdcdoe) {
        this.jdcdoe = jdcdoe;
    }
}
