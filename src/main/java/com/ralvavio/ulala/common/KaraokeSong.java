/*
 * Plain data holder for one karaoke song, with its album, author, singer, name, publish time,
 * length, image and the addresses of its accompaniment, lyrics and voice track, plus a favorite
 * flag and local download state. Each field is a private member read and written through a
 * matching getter and setter with no checks or side effects. Implementing Serializable lets a
 * whole instance be written out as a unit, which needs every field to be serializable; all of them
 * are primitives or String.
 */
package com.ralvavio.ulala.common;

import java.io.Serializable;

public class KaraokeSong implements Serializable {

    /**
     * Values meant for favorite_type; the setter does not check them, and a new instance starts at
     * 0, which matches neither constant.
     */
    public static final int FAVORITE_TYPE_COLLECTED = 10;
    public static final int FAVORITE_TYPE_UNCOLLECTED = 20;

    private long id;
    private String album; //专辑
    private String author; //作者
    // 伴奏
    private String music_address;
    // 歌词
    private String lyric_address;
    /**
     * Publish time and length are kept as strings, so no date or number parsing happens here.
     */
    private String publish_time;
    // 歌手
    private String singer;
    // 歌曲名称
    private String song_name;
    private String length; //时长
    private String summary;
    private int favorite_type;
    private String img;
    private String voice_address;
    /**
     * Client-side download state, held beside the song data so a view can show progress for each
     * item; the class never changes it by itself.
     */
    private boolean isDownloading; //是否正在在下载
    /**
     * Progress value as set by the caller; nothing here limits its range.
     */
    private float downLoadProgress; //下载进度信息

    public String getAlbum() {
        return album;
    }

    public String getAuthor() {
        return author;
    }

    public float getDownLoadProgress() {
        return downLoadProgress;
    }

    public int getFavorite_type() {
        return favorite_type;
    }

    public long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getLength() {
        return length;
    }

    public String getLyric_address() {
        return lyric_address;
    }

    public String getMusic_address() {
        return music_address;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getSinger() {
        return singer;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getSummary() {
        return summary;
    }

    public String getVoice_address() {
        return voice_address;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDownLoadProgress(float downLoadProgress) {
        this.downLoadProgress = downLoadProgress;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public void setFavorite_type(int favorite_type) {
        this.favorite_type = favorite_type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setLyric_address(String lyric_address) {
        this.lyric_address = lyric_address;
    }

    public void setMusic_address(String music_address) {
        this.music_address = music_address;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVoice_address(String voice_address) {
        this.voice_address = voice_address;
    }
}
