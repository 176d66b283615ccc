/*
 * Holds one room-list entry as a Serializable bean: the room id and number, the posting user's id,
 * name, age, sex and area, a category, comment, time, answer count and stamp, plus live, corres
 * and check flags. Each text field starts as an empty CharSequence and all three flags start true;
 * setters store values as given, null included. Serializing an instance works only while each
 * CharSequence it holds is itself serializable, as String is.
 */
package com.welsalio.gamegirl.model;

import java.io.Serializable;

public class RoomItem implements Serializable {
	
    /** ルームＩＤ */
	private CharSequence roomId = "";
    /** 番号 */
	private CharSequence number = "";
    /** ユーザーＩＤ */
	private CharSequence userId = "";
    /** ユーザー名 */
	private CharSequence userName = "";
    /** 年齢 */
	private CharSequence age = "";
    /** 性別 */
	private CharSequence sex = "";
    /** 地域 */
	private CharSequence area = "";
    /** カテゴリー */
	private CharSequence category = "";
    /** コメント */
	private CharSequence comment = "";
    /** 時間 */
	private CharSequence time = "";
    /** リプライ数 */
	private CharSequence answerCount = "";
    /** スタンプ */
	private CharSequence stamp = "";
    /** ライブフラグ */
	private Boolean liveFlag = true;
    /** 対応中フラグ　*/
	private Boolean corresFlag = true;
    /** チェックフラグ */
	private Boolean checkFlag = true;
    
	public CharSequence getRoomId() {
		return roomId;
	}
	public void setRoomId(CharSequence roomId) {
		this.roomId = roomId;
	}
	public CharSequence getNumber() {
		return number;
	}
	public void setNumber(CharSequence number) {
		this.number = number;
	}
	public CharSequence getUserId() {
		return userId;
	}
	public void setUserId(CharSequence userId) {
		this.userId = userId;
	}
	public CharSequence getUserName() {
		return userName;
	}
	public void setUserName(CharSequence userName) {
		this.userName = userName;
	}
	public CharSequence getAge() {
		return age;
	}
	public void setAge(CharSequence age) {
		this.age = age;
	}
	public CharSequence getSex() {
		return sex;
	}
	public void setSex(CharSequence sex) {
		this.sex = sex;
	}
	public CharSequence getArea() {
		return area;
	}
	public void setArea(CharSequence area) {
		this.area = area;
	}
	public CharSequence getCategory() {
		return category;
	}
	public void setCategory(CharSequence category) {
		this.category = category;
	}
	public CharSequence getComment() {
		return comment;
	}
	public void setComment(CharSequence comment) {
		this.comment = comment;
	}
	/**
	 * Kept as text; no format is enforced here.
	 */
	public CharSequence getTime() {
		return time;
	}
	public void setTime(CharSequence time) {
		this.time = time;
	}
	/**
	 * The answer count is held as text rather than a number, so callers must parse it before
	 * counting with it.
	 */
	public CharSequence getAnswerCount() {
		return answerCount;
	}
	public void setAnswerCount(CharSequence answerCount) {
		this.answerCount = answerCount;
	}
	public CharSequence getStamp() {
		return stamp;
	}
	public void setStamp(CharSequence stamp) {
		this.stamp = stamp;
	}
	public Boolean getLiveFlag() {
		return liveFlag;
	}
	public void setLiveFlag(Boolean liveFlag) {
		this.liveFlag = liveFlag;
	}
	/**
	 * Starts true like the other two flags; being a Boolean, a null stored here throws wherever it
	 * is unboxed.
	 */
	public Boolean getCorresFlag() {
		return corresFlag;
	}
	public void setCorresFlag(Boolean corresFlag) {
		this.corresFlag = corresFlag;
	}
	public Boolean getCheckFlag() {
		return checkFlag;
	}
	public void setCheckFlag(Boolean checkFlag) {
		this.checkFlag = checkFlag;
	}
}
