/*
 * Serializable pair of house_id and house_name strings, with no logic.
 */
package com.lorrilio.bean;

import java.io.Serializable;

public class IntentHouseList implements Serializable{
    private static final long serialVersionUID = -4416073320523285283L;
    public String house_id ;
	public String house_name ;
}
