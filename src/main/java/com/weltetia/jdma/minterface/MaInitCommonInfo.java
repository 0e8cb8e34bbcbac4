/*
 * A plain holder whose fields are copied into each record under the same names. Null fields are
 * left out of the record.
 */
package com.weltetia.jdma.minterface;

/**
 * The fields every analytics record carries: site, device, app version and build, channel and
 * device id.
 */
public class MaInitCommonInfo {
    public String site_id;
    public String app_device;
    public String appv;
    public String appc;
    public String build;
    public String channel;
    public String guid;
}
