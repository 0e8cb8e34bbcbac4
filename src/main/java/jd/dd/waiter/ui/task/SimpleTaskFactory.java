/*
 * Maps a simple-task id to synchronous work and returns its result, or null for an unhandled id,
 * which sends SimpleTask to doTaskAsync. FILE_POPDATA reads popdata.json as a RespPopDataGroup
 * list through JSONUtils, using the cache manager's old and current version values.
 */
package jd.dd.waiter.ui.task;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.ui.popdata.DDPOPDataCacheManager;
import jd.dd.waiter.ui.popdata.entity.RespPopDataGroup;
import jd.dd.waiter.util.JSONUtils;

public class SimpleTaskFactory {
	public static Object taskAtID(int taskId, Object args){
		Object ret = null;
		switch (taskId){
			case SimpleTaskIDS.FILE_POPDATA:{
				Type type = new TypeToken<ArrayList<RespPopDataGroup>>() {}.getType();
				List<RespPopDataGroup> respPopDataGroup = (List<RespPopDataGroup>) JSONUtils.getObjectFromFileAndAssertsFile("popdata.json", DDPOPDataCacheManager.OLD_VERSION,DDPOPDataCacheManager.VERSION,type);
				ret = respPopDataGroup;
			}break;
		}
		
		return ret;
	}
}
