/*
 * Maps a plugin to its page name, the decimal text of its pluginId; a null plugin throws
 * NullPointerException.
 */
package jd.dd.statistics.base;

import jd.cdyjy.jimcore.db.dbtable.TbPlugin;

/**
 * Page names of the statistics logs. Nothing in the tree gives them: a plugin's page is its
 * plugin id as decimal text.
 */
public class STPage {

    public static String getSTPageAtPlugin(TbPlugin plugin) {
        return String.valueOf(plugin.pluginId);
    }
}
