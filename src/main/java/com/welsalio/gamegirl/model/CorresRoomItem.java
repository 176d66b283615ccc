/*
 * Holds one chat-room entry as a Serializable bean: the room and its linked main room with that
 * room's comment, time and creator, the sender's and recipient's ids, names, age, sex and area,
 * the sender's category, comment, time and stamp, plus type, live and check flags. Each text field
 * starts as an empty CharSequence, roomType starts false, and the live and check flags start true;
 * setters store whatever they are given, null included. Because the fields are CharSequence,
 * serializing an instance, as when it is put into an Intent extra, works only while each held
 * value is itself serializable, as String is.
 */
package com.welsalio.gamegirl.model;

import java.io.Serializable;

public class CorresRoomItem implements Serializable {
	
    /** タイプ */
	private Boolean roomType = false;
    /** ルームID */
	private CharSequence roomId = "";
    /** 紐づくルームID　 */
	private CharSequence mainRoomId = "";
	/** まとめのコメント　 */
	private CharSequence mainComment = "";
	/** まとめの時間 */
	private CharSequence mainTime = "";
	/** まとめを作成したユーザ */
	private CharSequence mainUserId = "";
    /** 送信元の端末ＩＤ */
	private CharSequence fromUserId = "";
    /** 送信元の名前 */
	private CharSequence fromUserName = "";
    /** 送信先の端末ＩＤ */
	private CharSequence toUserId = "";
    /** 送信先の名前 */
	private CharSequence toUserName = "";
    /** 送信元の年齢 */
	private CharSequence fromAge = "";
    /** 送信元の性別 */
	private CharSequence fromSex = "";
    /** 送信元の地域 */
	private CharSequence fromArea = "";
    /** 送信先の年齢 */
	private CharSequence toAge = "";
    /** 送信先の性別 */
	private CharSequence toSex = "";
    /** 送信先の地域 */
	private CharSequence toArea = "";
    /** カテゴリー　 */
	private CharSequence fromCategory = "";
	/** コメント */
	private CharSequence fromComment = "";
	/** 時間 */
	private CharSequence fromTime = "";
    /** スタンプ */
	private CharSequence stamp = "";
    /** ライブフラグ */
	private Boolean liveFlag = true;
    /** チェックフラグ */
	private Boolean checkFlag = true;
    
	public CharSequence getRoomId() {
		return roomId;
	}
	public void setRoomId(CharSequence roomId) {
		this.roomId = roomId;
	}
	public CharSequence getMainRoomId() {
		return mainRoomId;
	}
	public void setMainRoomId(CharSequence mainRoomId) {
		this.mainRoomId = mainRoomId;
	}
	public CharSequence getMainComment() {
		return mainComment;
	}
	public void setMainComment(CharSequence mainComment) {
		this.mainComment = mainComment;
	}
	public CharSequence getMainTime() {
		return mainTime;
	}
	public void setMainTime(CharSequence mainTime) {
		this.mainTime = mainTime;
	}
	public CharSequence getMainUserId() {
		return mainUserId;
	}
	public void setMainUserId(CharSequence mainUserId) {
		this.mainUserId = mainUserId;
	}
	/**
	 * The row adapter compares this with a String via equals, so it must be a String to match the
	 * stored user id.
	 */
	public CharSequence getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(CharSequence fromUserId) {
		this.fromUserId = fromUserId;
	}
	/**
	 * A null or empty value makes the row adapter show its fallback name instead.
	 */
	public CharSequence getFromUserName() {
		return fromUserName;
	}
	public void setFromUserName(CharSequence fromUserName) {
		this.fromUserName = fromUserName;
	}
	public CharSequence getToUserId() {
		return toUserId;
	}
	public void setToUserId(CharSequence toUserId) {
		this.toUserId = toUserId;
	}
	public CharSequence getToUserName() {
		return toUserName;
	}
	public void setToUserName(CharSequence toUserName) {
		this.toUserName = toUserName;
	}
	public CharSequence getFromAge() {
		return fromAge;
	}
	public void setFromAge(CharSequence fromAge) {
		this.fromAge = fromAge;
	}
	public CharSequence getFromSex() {
		return fromSex;
	}
	public void setFromSex(CharSequence fromSex) {
		this.fromSex = fromSex;
	}
	public CharSequence getFromArea() {
		return fromArea;
	}
	public void setFromArea(CharSequence fromArea) {
		this.fromArea = fromArea;
	}
	public CharSequence getToAge() {
		return toAge;
	}
	public void setToAge(CharSequence toAge) {
		this.toAge = toAge;
	}
	public CharSequence getToSex() {
		return toSex;
	}
	public void setToSex(CharSequence toSex) {
		this.toSex = toSex;
	}
	public CharSequence getToArea() {
		return toArea;
	}
	public void setToArea(CharSequence toArea) {
		this.toArea = toArea;
	}
	public CharSequence getFromCategory() {
		return fromCategory;
	}
	public void setFromCategory(CharSequence fromCategory) {
		this.fromCategory = fromCategory;
	}
	public CharSequence getFromComment() {
		return fromComment;
	}
	public void setFromComment(CharSequence fromComment) {
		this.fromComment = fromComment;
	}
	/**
	 * The row adapter casts this to String and parses it as yyyy-MM-dd HH:mm:ss; a value that does
	 * not parse shows no age.
	 */
	public CharSequence getFromTime() {
		return fromTime;
	}
	public void setFromTime(CharSequence fromTime) {
		this.fromTime = fromTime;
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
	public Boolean getCheckFlag() {
		return checkFlag;
	}
	public void setCheckFlag(Boolean checkFlag) {
		this.checkFlag = checkFlag;
	}
	/**
	 * Returns roomType; the row adapter fills a row only when it is false and unboxes it there, so
	 * a null stored through setType makes that step throw.
	 */
	public Boolean getType() {
		return roomType;
	}
	public void setType(Boolean roomType) {
		this.roomType = roomType;
	}
}
