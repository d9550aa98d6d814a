/*
 * Describes one group of rooms: its RoomInfo list, a data type, an icon source, a language list, a
 * numeric tag and a tag name. The lists are stored and returned by reference, so edits through a
 * getter's result change the group itself.
 */
package com.ralvavio.ulala.model;

import java.util.List;

public class ExplorGroup {
    /**
     * This is the list of rooms shown for the group; it is null until set.
     */
    private List<RoomInfo> dataList;
    private String dataType;
    private String iconSrc;
    /**
     * The languages are plain strings, and nothing here checks their values.
     */
    private List<String> langList;
    private int tag;
    private String tagName;

    public List<RoomInfo> getDataList()
    {
        return this.dataList;
    }

    public String getDataType()
    {
        return this.dataType;
    }

    public String getIconSrc()
    {
        return this.iconSrc;
    }

    public List<String> getLangList()
    {
        return this.langList;
    }

    public int getTag()
    {
        return this.tag;
    }

    public String getTagName()
    {
        return this.tagName;
    }

    public void setDataList(List<RoomInfo> dataList)
    {
        this.dataList = dataList;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public void setIconSrc(String iconSrc)
    {
        this.iconSrc = iconSrc;
    }

    public void setLangList(List<String> langList)
    {
        this.langList = langList;
    }

    public void setTag(int tag)
    {
        this.tag = tag;
    }

    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }
}
