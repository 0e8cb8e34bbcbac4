/*
 * Platform config result that picks the link for the running Android version from the "os" map. It
 * stores that link in url before the result is saved.
 */
package jd.dd.waiter.http.entities;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "os" 中的键为系统版本范围（如 "0-4"），值为对应的链接；键 "0" 为默认链接。
 */
public class IeqCDNPlatformResult extends IeqCDNBaseResult {
    private static final String DEFAULT = "0";
    @Expose
    @SerializedName("brand")
    public String brand;

    @Expose
    @SerializedName("os")
    public Map<String, String> os;

    @Expose
    @SerializedName("url")
    public String url;

    @Override
    public void onWillSave() {
        super.onWillSave();
        // The returned link is dropped here. matchAtOs writes it into url, so a saved result
        // carries the link for this device's SDK level.
        matchAtOs(Build.VERSION.SDK_INT);
    }

    /**
     * check versionCode's link
     *
     * @param osVersion for os version
     * @return url
     * */
    public String matchAtOs(int osVersion){
        String val = "";
        // The pattern is used with find(), so a key only needs to contain digits-dash-digits
        // somewhere in it.
        Pattern patternRange = Pattern.compile("([\\d]+)(-)([\\d]+)");

        if(os != null && !os.isEmpty()) {
            Iterator<Map.Entry<String ,String>> iter = os.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry<String, String> entry = iter.next();
                String  key = entry.getKey();
                String  url = entry.getValue();

                Matcher matcher = patternRange.matcher(key);
                if(false == matcher.find() || matcher.groupCount() < 3){
                    continue;
                }
                String leftRange = matcher.group(1);
                String rightRange = matcher.group(3);
                int left = -1;
                int right = -1;
                try{
                    left = Integer.parseInt(leftRange);
                    right = Integer.parseInt(rightRange);
                    // Bounds are inclusive, and the first matching entry in the map's iteration
                    // order wins. A bound too large for int throws, and that entry is skipped.
                    // Example: with {"0-20":"a","21-30":"b","0":"c"} and SDK 28, the result is
                    // "b".
                    if(osVersion >= left && osVersion <= right){
                        val = url;
                        break;
                    }
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }//while

            // The "0" key is a fallback, used when no range matched or the matched link was empty.
            // With SDK 35 in the example above, the result is "c".
            if(TextUtils.isEmpty(val) && os.containsKey(DEFAULT)){
                val = os.get(DEFAULT);
            }
        }//if
        // url is always overwritten, with "" when os is null or empty or nothing matched. This
        // replaces any url the server sent.
        this.url = val;
        return val;
    }
}
