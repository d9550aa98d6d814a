/*
 * Plain data holder for a room join record: int id and uid, a room id string, five long time
 * values, a status and an auction number. Each setter stores its argument unchanged and each
 * getter returns it, with no checks, so unset fields read 0 or null. Field names such as
 * created_At and kicked_valid_time keep their exact spelling, which a name-based Gson mapping
 * relies on. auctionNum is an int here, while DataService.addUser sends its auction number as a
 * String.
 */
package com.ralvavio.ulala.common;

public class JoinRoom {

    private int id;
    private int uid;
    private String rid;
    /**
     * The time fields are plain longs, and this class fixes no unit or epoch for them.
     */
    private long created_At;
    private long updated_At;
    private long valid_time;
    private long kicked_over_time;
    private long kicked_valid_time;
    private long over_time;
    private int status;
    private int auctionNum;

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setCreated_At(long created_At) {
        this.created_At = created_At;
    }

    public void setUpdated_At(long updated_At) {
        this.updated_At = updated_At;
    }

    public void setValid_time(long valid_time) {
        this.valid_time = valid_time;
    }

    public void setKicked_over_time(long kicked_over_time) {
        this.kicked_over_time = kicked_over_time;
    }

    public void setKicked_valid_time(long kicked_valid_time) {
        this.kicked_valid_time = kicked_valid_time;
    }

    public void setOver_time(long over_time) {
        this.over_time = over_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAuctionNum(int auctionNum) {
        this.auctionNum = auctionNum;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getRid() {
        return rid;
    }

    public long getCreated_At() {
        return created_At;
    }

    public long getUpdated_At() {
        return updated_At;
    }

    public long getValid_time() {
        return valid_time;
    }

    public long getKicked_over_time() {
        return kicked_over_time;
    }

    public long getKicked_valid_time() {
        return kicked_valid_time;
    }

    public long getOver_time() {
        return over_time;
    }

    public int getStatus() {
        return status;
    }

    public int getAuctionNum() {
        return auctionNum;
    }
}
