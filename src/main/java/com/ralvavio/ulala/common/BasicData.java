/*
 * Bundles many settings into one holder: an error code and message, ad, gift, guard and language
 * lists, player and pusher SDK lists, push rate limits, parameter strings and radio notices. Each
 * field has one getter and one setter that read or assign it directly, with no checks or
 * conversion, so the object carries whatever was put into it. The list setters keep the caller's
 * list object, so later changes to that list show through the getter.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.database.Advertise;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.database.GuardItem;
import com.ralvavio.ulala.model.PlayerSdkList;
import com.ralvavio.ulala.model.PusherSdkList;
import com.ralvavio.ulala.model.ShareImg;

import java.util.List;

public class BasicData {
	/**
	 * Every list field stays null until its setter runs, so callers must tell an unset list apart
	 * from an empty one.
	 */
	private List<Advertise> adList;
	/**
	 * Held as an opaque string; nothing here parses or validates its contents.
	 */
	private String beautyParams;
	private String dnsCachDomain;
	private int errCode;
	private String errMsg;
	/**
	 * Kept as a string, so no version comparison happens in this class.
	 */
	private String gameAndroidVer;
	private List<Gift> giftList;
	private List<GuardItem> guardList;// 守护信息
	private ShareImg instagram;
	private int levelLimit;// 升级经验限制
	/**
	 * Entries are plain strings, so any value can be stored.
	 */
	private List<String> livingLangList;
	private PlayerSdkList pullSdkList;//播放器sdk版本
	/**
	 * Like beautyParams, this is stored as an unparsed string.
	 */
	private String pushProfileParams;
	/**
	 * All three push rate ints default to 0 and their setters accept any value; nothing here keeps
	 * min at or below max, or relates the cordon to either.
	 */
	private int pushRateCordon;//上传速率限制与分辨率
	private int pushRateMax;//上传速率最大值
	private int pushRateMin;//上传速率最小值
	private PusherSdkList pushSdkList;// 推流sdk版本
	private List<RadioInform> radioInform;

	public List<Advertise> getAdList() {
		return adList;
	}

	public String getBeautyParams() {
		return beautyParams;
	}

	public String getDnsCachDomain() {
		return dnsCachDomain;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getGameAndroidVer() {
		return gameAndroidVer;
	}

	public List<Gift> getGiftList() {
		return giftList;
	}

	public List<GuardItem> getGuardList() {
		return guardList;
	}

	public ShareImg getInstagram() {
		return instagram;
	}

	public int getLevelLimit() {
		return levelLimit;
	}

	public List<String> getLivingLangList() {
		return livingLangList;
	}

	public PlayerSdkList getPullSdkList() {
		return pullSdkList;
	}

	public String getPushProfileParams() {
		return pushProfileParams;
	}

	public int getPushRateCordon() {
		return pushRateCordon;
	}

	public int getPushRateMax() {
		return pushRateMax;
	}

	public int getPushRateMin() {
		return pushRateMin;
	}

	public PusherSdkList getPushSdkList() {
		return pushSdkList;
	}

	public List<RadioInform> getRadioInform() {
		return radioInform;
	}

	public void setAdList(List<Advertise> adList) {
		this.adList = adList;
	}

	public void setBeautyParams(String beautyParams) {
		this.beautyParams = beautyParams;
	}

	public void setDnsCachDomain(String dnsCachDomain) {
		this.dnsCachDomain = dnsCachDomain;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setGameAndroidVer(String gameAndroidVer) {
		this.gameAndroidVer = gameAndroidVer;
	}

	public void setGiftList(List<Gift> giftList) {
		this.giftList = giftList;
	}

	public void setGuardList(List<GuardItem> guardList) {
		this.guardList = guardList;
	}

	public void setInstagram(ShareImg instagram) {
		this.instagram = instagram;
	}

	public void setLevelLimit(int levelLimit) {
		this.levelLimit = levelLimit;
	}

	public void setLivingLangList(List<String> livingLangList) {
		this.livingLangList = livingLangList;
	}

	public void setPullSdkList(PlayerSdkList pullSdkList) {
		this.pullSdkList = pullSdkList;
	}

	public void setPushProfileParams(String pushProfileParams) {
		this.pushProfileParams = pushProfileParams;
	}

	public void setPushRateCordon(int pushRateCordon) {
		this.pushRateCordon = pushRateCordon;
	}

	public void setPushRateMax(int pushRateMax) {
		this.pushRateMax = pushRateMax;
	}

	public void setPushRateMin(int pushRateMin) {
		this.pushRateMin = pushRateMin;
	}

	public void setPushSdkList(PusherSdkList pushSdkList) {
		this.pushSdkList = pushSdkList;
	}

	public void setRadioInform(List<RadioInform> radioInform) {
		this.radioInform = radioInform;
	}

	

}
