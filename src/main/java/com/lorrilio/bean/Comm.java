/*
 * Serializable record of an id, context, long start and end times, url and fenqi_name, without
 * logic.
 */
package com.lorrilio.bean;

import java.io.Serializable;

public class Comm implements Serializable {
    private static final long serialVersionUID = 1750982031360010989L;
    public String id ;
    public String context ;
    public long start_time ;
    public long end_time ;
    public String url ;
    public String fenqi_name ;
}
