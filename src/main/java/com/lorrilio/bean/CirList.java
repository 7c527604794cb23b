/*
 * Serializable pair of a context string and a long cir_time.
 */
package com.lorrilio.bean;

import java.io.Serializable;

public class CirList implements Serializable{
    private static final long serialVersionUID = 4938206029590745302L;
    public String context ;
    public long cir_time ;
}
