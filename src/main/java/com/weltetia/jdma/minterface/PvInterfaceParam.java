/*
 * Each field goes into a page-view record under a snake_case key; for example, loadTime becomes
 * load_time.
 */
package com.weltetia.jdma.minterface;

/**
 * One page view for the analytics log.
 */
public class PvInterfaceParam {
    public String page_name;
    public String page_param;
    public String loadTime;
    public String pin;
    public String lastPage;
}
