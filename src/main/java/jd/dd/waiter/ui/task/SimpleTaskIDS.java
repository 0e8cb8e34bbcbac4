/*
 * Numeric ids for SimpleTask work; only FILE_POPDATA has a case in SimpleTaskFactory.
 */
package jd.dd.waiter.ui.task;

/**
 * 简单任务
 */
public interface SimpleTaskIDS {
    public final static int FILE_POPDATA = 10001;//POPDATA文件读取
    public final static int FILE_POPDATA_SAVE = 10002;//POPDATA为json文件，并保存
    public final static int POPDATA_NOTIFY = 10003;
}
