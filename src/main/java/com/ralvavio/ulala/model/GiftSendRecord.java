/*
 * Records one gift-sending entry: the sender's uid, head image, level, nickname and role, the
 * total sent, and the creation time. Every member is a plain accessor with no validation or
 * derived values.
 */
package com.ralvavio.ulala.model;

public class GiftSendRecord {
    private long createdAt;
    private String headImg;
    private int level;
    private String nickName;
    private int role;
    /**
     * total is an int, while uid and createdAt are longs.
     */
    private int total;
    private long uid;

    public long getCreatedAt()
    {
        return this.createdAt;
    }

    public String getHeadImg()
    {
        return this.headImg;
    }

    public int getLevel()
    {
        return this.level;
    }

    public String getNickName()
    {
        return this.nickName;
    }

    public int getRole()
    {
        return this.role;
    }

    public int getTotal()
    {
        return this.total;
    }

    public long getUid()
    {
        return this.uid;
    }

    public void setCreatedAt(long createdAt)
    {
        this.createdAt = createdAt;
    }

    public void setHeadImg(String headImg)
    {
        this.headImg = headImg;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public void setRole(int role)
    {
        this.role = role;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setUid(long uid)
    {
        this.uid = uid;
    }
}
