/*
 * Turns the nested info map into grid rows: each outer key becomes an OpenHouseGroup, each inner
 * map in its list adds one labeled run of rows, and each row holds up to four OpenHouseList cells
 * by column. Outer keys follow HashMap iteration order, not a sorted one. It mirrors
 * HouseGroupInfo.getHouseGroup but takes the row label from the inner map's key instead of a field
 * of each house.
 */
package com.lorrilio.bean;

import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class OpenHouseData {
	
	/**
	 * Only the first key each inner map yields is read, so any other keys in that map are ignored.
	 */
	public HashMap<String, ArrayList<HashMap<String, ArrayList<OpenHouseList>>>> info ;
	
	public class OpenHouseGroup{
		public String floorName ;
		public ArrayList<OpenHouseItem> items ;
	}
	
	public class OpenHouseList{
		public String room_code ;
		public String house_id ;
	}
	
	public class OpenHouseItem{
		public String floor ;
		public LinkedHashMap<Integer ,OpenHouseList> grids ;
	}
	
	public ArrayList<OpenHouseGroup> getOpenHouseGroup(){
		// Created before the try, so the result is never null: empty info gives an empty list, and
		// a failure returns the groups completed before it.
		ArrayList<OpenHouseGroup> arrays = new ArrayList<OpenHouseData.OpenHouseGroup>() ;
		
		if(!OtherUtils.isMapEmpty(info)){
			try {
				Object[] keys = info.keySet().toArray() ;
				
				OpenHouseGroup group ;
				for(int i=0 ;i<keys.length ;i++){
					group = new OpenHouseGroup() ;
					String key = (String) keys[i];
					
					group.floorName = key ;
					group.items = new ArrayList<OpenHouseData.OpenHouseItem>() ;
					
					ArrayList<HashMap<String, ArrayList<OpenHouseList>>> lists = info.get(key) ;
					int count = OtherUtils.listSize(lists) ;
					
					for(int j=0 ;j<count ;j++){
						HashMap<String, ArrayList<OpenHouseList>> oLists = lists.get(j) ;
						if(!OtherUtils.isMapEmpty(oLists)){
							// With several keys, which one comes first depends on HashMap order.
							String lkey = String.valueOf(oLists.keySet().toArray()[0]) ;
							ArrayList<OpenHouseList> ohl = oLists.get(lkey) ;
							
							int size = OtherUtils.listSize(ohl) ;
							
							LinkedHashMap<Integer ,LinkedHashMap<Integer,OpenHouseList>> rooms = new LinkedHashMap<Integer, LinkedHashMap<Integer,OpenHouseData.OpenHouseList>>() ;
							for(int k=0 ;k<size ;k++){
								OpenHouseList list = ohl.get(k) ;
								
								LinkedHashMap<Integer ,OpenHouseList> temps = new LinkedHashMap<Integer, OpenHouseData.OpenHouseList>() ;
								// Seven rooms give row 0 with columns 0 to 3 labeled by lkey, then
								// an unlabeled row 1 with columns 0 to 2.
								int s = k/4 ;
								int y = k%4 ;
								if(rooms.containsKey(s)){
									temps = rooms.get(s) ;
								}
								temps.put(y, list) ;
								rooms.put(s, temps) ;
							} ;
							
							Object[] rkeys = rooms.keySet().toArray() ;
							for(int k=0 ;k<rkeys.length ;k++){
								int rkey = OtherUtils.strToInt(String.valueOf(rkeys[k])) ;
								
								OpenHouseItem item = new OpenHouseItem() ;
								if(rkey==0){
									item.floor = lkey ;
								} else{
									item.floor = "" ;
								}
								item.grids = rooms.get(rkey) ;
								group.items.add(item) ;
							}
						}
					} ;
					
					arrays.add(group) ;
				} ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return arrays ;
	}
}
