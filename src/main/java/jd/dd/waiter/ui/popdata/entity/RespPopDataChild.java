/*
 * Gson-mapped metric row with a label, a display type, a format code and a list of key slots.
 * initDataFromMap parses each slot's value from a string map, getValAtIndex reads a slot by
 * position, and getValAtIndexAsDicimalFmt formats that value by the fmt code.
 */
package jd.dd.waiter.ui.popdata.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import jd.dd.waiter.ui.popdata.annotation.POPdataChildFormatType;
import jd.dd.waiter.ui.popdata.annotation.POPdataChildType;

public class RespPopDataChild {
    /**
     * 标签名
     */
    @Expose
    @SerializedName("label")
    public String label;
    /**
     * 显示类型，参考{@link POPdataChildType}
     */
    @Expose
    @SerializedName("type")
    public byte type = POPdataChildType.TYPE_NORMAL;
    /**
     * 格式化类型，参考{@link POPdataChildFormatType}
     */
    @Expose
    @SerializedName("fmt")
    public byte fmt = POPdataChildFormatType.FMT_FLOAT;
    /**
     * 关键字列表
     */
    @Expose
    @SerializedName("keys")
    public List<RespPopDataChildKey> keys;


    public RespPopDataChild(String label, List<RespPopDataChildKey> keys) {
        this.label = label;
        this.keys = keys;
    }

    /**
     * 解析数据
     *
     * @param map 原始数据
     */
    public void initDataFromMap(Map<String, String> map) {
        if (keys == null || keys.isEmpty()) return;
        for (int i = 0; i < keys.size(); i++) {
            RespPopDataChildKey key = keys.get(i);
            String mkey = key.key;
            if (map.containsKey(mkey)) {
                // Removing the entry consumes it, so the caller's map shrinks and a later child
                // sharing the same map and key reads 0 instead.
                String val = map.remove(mkey);
                // Text that is not a number, or a null value, makes Double.valueOf throw, leaving
                // earlier slots filled and later ones untouched.
                key.val = Double.valueOf(val);
            } else {
                // A missing key resets the slot to 0, so no value from an earlier fill survives.
                key.val = 0;
            }
        }
    }

    /**
     * 获取一个值
     *
     * @param index 索引
     * @return 值
     */
    public double getValAtIndex(int index) {
        double ret = 0;
        // An index past the end yields 0; a negative index still reaches keys.get and throws.
        if (keys != null && keys.size() > index) {
            ret = keys.get(index).val;
        }
        return ret;
    }

    /**
     * 获取一个值的描述字符串
     *
     * @param index 索引
     * @return 描述字符串
     */
    public String getValAtIndexAsDicimalFmt(int index) {
        double val = getValAtIndex(index);
        String vstr;
        try {
            // Example: 3.14159 gives "3.14", while with any other format 7.9 gives "7" because the
            // cast truncates; the English locale keeps the dot as the decimal separator.
            if (fmt == POPdataChildFormatType.FMT_FLOAT) {
                vstr = String.format(Locale.ENGLISH, "%.2f", val);
            } else {
                vstr = String.format(Locale.ENGLISH, "%d", (long) val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            vstr = String.valueOf(val);
        }
        return vstr;
    }
}
