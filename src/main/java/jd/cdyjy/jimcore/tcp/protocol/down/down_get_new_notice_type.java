/*
 * Gson-mapped reply whose body carries a dataVersion string, an isLastVersion flag and a list of
 * Data entries giving type, names and icon.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_get_new_notice_type extends BaseMessage {
	
	@Expose
	@SerializedName("body")
	public Body body;
	
    public class Body extends down_base_body{
       @Expose
       @SerializedName("dataVersion")
       public String dataVersion;
      
       /**
        * Defaults to false when the key is absent.
        */
       @Expose
       @SerializedName("isLastVersion")
       public boolean isLastVersion;
      
       @Expose
       @SerializedName("data")
       public ArrayList<Data> data;
    }
    
    /**
     * Element type of Body.data, declared beside Body rather than inside it.
     */
    public class Data{
       @Expose
       @SerializedName("type")
       public int type;
      
       @Expose
       @SerializedName("msgName")
       public String msgName;
      
       @Expose
       @SerializedName("subMsgName")
       public String subMsgName;
      
       @Expose
       @SerializedName("icon")
       public String icon;
    }
}
