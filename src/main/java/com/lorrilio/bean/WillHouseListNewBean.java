/*
 * Builds a floor-by-floor grid of rooms with their intention counts. addUnit records unit sizes,
 * and addFloor turns one floor's list of string maps into typed RoomInfo rows. Both lists are
 * created on first use and grow in call order, so floor order follows the order of addFloor calls.
 */
package com.lorrilio.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WillHouseListNewBean {
    public ArrayList<UnitBean> unitBeans;

    /**
     * Appends on each call with no check for a unit already added.
     */
    public void addUnit(int unitName, int unitRoomCount) {
        if (unitBeans == null) {
            unitBeans = new ArrayList<>(6);
        }
        unitBeans.add(new UnitBean(unitName, unitRoomCount));
    }

    public ArrayList<Floors> floors;


    /**
     * A null room list gives an empty floor. Any missing or non-numeric field makes parseInt
     * throw, and the floor is then not added, because floors.add runs only after every room is
     * parsed.
     */
    public void addFloor(String floorName, List<HashMap<String, String>> roomInfoList, int floorIndex) {
        if (floors == null) {
            floors = new ArrayList<>(20);
        }
        Floors floor = new Floors(floorName,floorIndex);

        int roomCount = roomInfoList == null ? 0 : roomInfoList.size();
        int intentionTotal = 0;
        for (int j = 0; j < roomCount; j++) {//每个房间
            HashMap<String, String> map = roomInfoList.get(j);
            // roomIndex is the room's position in the given list.
            RoomInfo roomInfo = new RoomInfo(j);
            roomInfo.floorCode = map.get("floor_code");
            roomInfo.houseId = Integer.parseInt(map.get("house_id"));
            roomInfo.unitCode = Integer.parseInt(map.get("unit_code"));
            roomInfo.roomCode = Integer.parseInt(map.get("room_code"));
            roomInfo.x = Integer.parseInt(map.get("x"));
            roomInfo.houseId = Integer.parseInt(map.get("house_id"));

            // count the consecutive total_N keys once, using the first room
            if (intentionTotal == 0) {
                int k = 0;
                while (map.containsKey("total_" + (k + 1))) {
                    k++;
                    intentionTotal = k;
                }
            }

            // Every later room gets an array of the same length, so a room lacking one of those
            // total_k keys makes parseInt throw.
            roomInfo.intentTotal = new int[intentionTotal];
            for (int k = 0; k < intentionTotal; k++) {
                int count = Integer.parseInt(map.get("total_" + (k + 1)));
                roomInfo.intentTotal[k] = count;
            }

            floor.roomInfos.add(roomInfo);
        }
        floor.roomInfos.trimToSize();
        floors.add(floor);
    }

    public class Floors {
        public String               floorName;
        public ArrayList<RoomInfo>  roomInfos;
        public int                  floorIndex;

        public Floors(String floorName,int floorIndex) {
            this.floorName = floorName;
            roomInfos = new ArrayList<RoomInfo>(16);
            this.floorIndex = floorIndex;
        }
    }

    /**
     * intentTotal[k] holds the value of key total_(k+1).
     */
    public class RoomInfo {
        public int     x;
        public String  floorCode;
        public int     unitCode;
        public int     houseId;
        public int[]   intentTotal;
        public int     roomCode;
        public int     roomIndex;

        public RoomInfo(int roomIndex) {
            this.roomIndex = roomIndex;
        }
    }

    public class UnitBean {
        public int unitName;
        public int unitRoomCount;

        public UnitBean(int unitName, int unitRoomCount) {
            this.unitName = unitName;
            this.unitRoomCount = unitRoomCount;
        }
    }
}
