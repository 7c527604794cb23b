/*
 * Holds one contact's name, phone, key and selection flag, and fills pinyin lazily from
 * Cn2Spell.getFirstSpell(name), caching the result for later calls.
 */
package com.lorrilio.bean;

import android.text.TextUtils;

import com.lorrilio.view.utils.Cn2Spell;

import java.io.Serializable;

/**
 * 联系人
 */
public class ContactsInfo implements Serializable {
    private static final long serialVersionUID = 4998156781945754718L;
    public String name ;
	public String phone ;
	public String headpic ;
	public String key ;
	public boolean isSelect ;
	public String pinyin ;
	
	/**
	 * headpic and pinyin are left null here.
	 */
	public ContactsInfo(String name ,String phone ,String key ,boolean isSelect){
		this.name = name ;
		this.phone = phone ;
		this.key = key ;
		this.isSelect = isSelect ;
	} ;
	
	public String getFirstSpell(){
		// Recomputes only while pinyin is null or empty, so a cached value is kept after name
		// changes unless pinyin is cleared.
		if(TextUtils.isEmpty(pinyin)){
			pinyin = Cn2Spell.getFirstSpell(name) ;
		}
		
		return pinyin ;
	}
}
