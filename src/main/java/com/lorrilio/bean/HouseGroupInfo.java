/*
 * Regroups the info map of house lists into grid rows. Outer keys are sorted and each becomes a
 * HouseGroup; inside it, houses are bucketed by floor_code in order of first appearance, and each
 * floor is cut into rows of four keyed by column. Only a floor's first row carries its label. A
 * null info yields an empty list, and any exception yields null.
 */
package com.lorrilio.bean;

import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HouseGroupInfo {
	
	public HashMap<String, ArrayList<HouseDetail.Detail>> info ;
	
	public class HouseGroup{
		public String floorName ;
		public ArrayList<HouseGroupItem> lists ;
	}
	
	/**
	 * One row of at most four houses; grids maps columns 0 to 3 to a Detail.
	 */
	public class HouseGroupItem{
		public String floor ;
		public LinkedHashMap<Integer ,HouseDetail.Detail> grids ;
	}
	
	public ArrayList<HouseGroup> getHouseGroup(){
		ArrayList<HouseGroup> result ;
		
		if(info==null){
			result = new ArrayList<HouseGroupInfo.HouseGroup>() ;
		} else{
			try {
				Object[] keys = info.keySet().toArray() ;
				// Keys are Strings, so they sort lexicographically and "10" comes before "2"; a
				// null key makes the sort throw, which the catch turns into a null result.
				Arrays.sort(keys) ;
				result = new ArrayList<HouseGroupInfo.HouseGroup>() ;
				for(int i=0 ;i<keys.length ;i++){
					ArrayList<HouseDetail.Detail> houses = info.get(keys[i]) ;
					HouseGroup group = new HouseGroup() ;
					group.floorName = String.valueOf(keys[i]) ;
					group.lists = new ArrayList<HouseGroupInfo.HouseGroupItem>() ;
					
					LinkedHashMap<String ,ArrayList<HouseDetail.Detail>> floors = new LinkedHashMap<String ,ArrayList<HouseDetail.Detail>>() ;
					for(int j=0 ;j<OtherUtils.listSize(houses) ;j++){
						HouseDetail.Detail detail = houses.get(j) ;
						
						// A new list is kept only for a new floor_code; otherwise the existing
						// list is reused, and re-putting it leaves its LinkedHashMap position
						// unchanged.
						ArrayList<HouseDetail.Detail> details = new ArrayList<HouseDetail.Detail>() ;
						if(floors.containsKey(detail.floor_code)){
							details = floors.get(detail.floor_code) ;
						}
						details.add(detail) ;
						floors.put(detail.floor_code, details) ;
					} ;
					
					Object[] vkeys = floors.keySet().toArray() ;
					for(int j=0 ;j<vkeys.length ;j++){
						LinkedHashMap<Integer ,LinkedHashMap<Integer ,HouseDetail.Detail>> rooms = new LinkedHashMap<Integer, LinkedHashMap<Integer ,HouseDetail.Detail>>() ;
						ArrayList<HouseDetail.Detail> details = floors.get(vkeys[j]) ;
						
						for(int k=0 ;k<OtherUtils.listSize(details) ;k++){
							HouseDetail.Detail detail = details.get(k) ;
							
							LinkedHashMap<Integer ,HouseDetail.Detail> temps = new LinkedHashMap<Integer, HouseDetail.Detail>() ;
							// For k = 5, s = 1 and y = 1, so six houses give a labeled row of four
							// and an unlabeled row of two.
							int s = k/4 ;
							int y = k%4 ;
							if(rooms.containsKey(s)){
								temps = rooms.get(s) ;
							}
							temps.put(y, detail) ;
							rooms.put(s, temps) ;
						} ;
						
						Object[] rkeys = rooms.keySet().toArray() ;
						for(int k=0 ;k<rkeys.length ;k++){
							int rkey = OtherUtils.strToInt(String.valueOf(rkeys[k])) ;
							HouseGroupItem item = new HouseGroupItem() ;
							if(rkey==0){
								item.floor = String.valueOf(vkeys[j]) ;
							} else{
								item.floor = "" ;
							}
							item.grids = rooms.get(rkey) ;
							group.lists.add(item) ;
						}
					}
					result.add(group) ;
				}
			} catch (Exception e) {
				result = null ;
				e.printStackTrace();
			}
		}
		
		return result ;
	}
}
