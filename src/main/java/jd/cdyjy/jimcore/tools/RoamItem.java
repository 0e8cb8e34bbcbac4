/*
 * Plain public data holder for a max message id, an app string and a datetime string.
 */
package jd.cdyjy.jimcore.tools;

public class RoamItem {

    public long   maxMid;
    public String app;

    public String datetime;
}
