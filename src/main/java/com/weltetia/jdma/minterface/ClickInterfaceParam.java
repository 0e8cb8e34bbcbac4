/*
 * A plain holder; its null fields are left out of the record that JDMaInterface builds.
 */
package com.weltetia.jdma.minterface;

/**
 * One click event for the analytics log: what was clicked, on which page, and where it leads.
 */
public class ClickInterfaceParam {
    public String event_id;
    public String event_param;
    public String page_name;
    public String next_page_name;
}
