/*
 * Keeps each received entry and their merged map side by side; neither field carries @Expose or a
 * key name.
 */
package jd.cdyjy.jimcore.http.entities;

import java.util.List;
import java.util.Map;

/**
 * Plugin data: the entries as received, and all of them merged into one map.
 */
public class IepPluginDataMap {

	public List<Map<String, String>> dataList;

	public Map<String, String> data;
}
