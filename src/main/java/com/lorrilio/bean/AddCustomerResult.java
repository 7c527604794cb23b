/*
 * Wraps a single info string, with no logic.
 */
package com.lorrilio.bean;

public class AddCustomerResult {
    public String info ;
}
