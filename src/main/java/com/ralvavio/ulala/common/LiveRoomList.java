package com.ralvavio.ulala.common;

import com.ralvavio.ulala.database.Advertise;
import com.ralvavio.ulala.model.MultiPageModel;
import com.ralvavio.ulala.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of rooms, with the ads shown beside them.
 */
public class LiveRoomList extends MultiPageModel {
    private ArrayList<RoomInfo> roomInfo;
    private List<Advertise> adList;

    public ArrayList<RoomInfo> getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(ArrayList<RoomInfo> roomInfo) {
        this.roomInfo = roomInfo;
    }

    public List<Advertise> getAdList() {
        return adList;
    }
}
