/*
 * Holds one ranking entry as a Serializable bean: a user's id and name, three stamp values, a rank
 * and a block flag. Each text field starts as an empty CharSequence and blockFlag starts true;
 * setters store values as given, null included. Serializing an instance works only while each
 * CharSequence it holds is itself serializable, as String is.
 */
package com.welsalio.gamegirl.model;

import java.io.Serializable;

public class RankItem implements Serializable {
	
    /** ユーザーＩＤ */
	private CharSequence userId = "";
    /** ユーザーネーム */
	private CharSequence userName = "";
	
    /** スタンプ１ */
	private CharSequence stamp1 = "";
    /** スタンプ２ */
	private CharSequence stamp2 = "";
    /** スタンプ３ */
	private CharSequence stamp3 = "";
    /** ランク */
	private CharSequence rank = "";
    /** ブロックフラグ */
	private Boolean blockFlag = true;
    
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
	public CharSequence getStamp1() {
		return stamp1;
	}
	public void setStamp1(CharSequence stamp1) {
		this.stamp1 = stamp1;
	}
	public CharSequence getStamp2() {
		return stamp2;
	}
	public void setStamp2(CharSequence stamp2) {
		this.stamp2 = stamp2;
	}
	public CharSequence getStamp3() {
		return stamp3;
	}
	public void setStamp3(CharSequence stamp3) {
		this.stamp3 = stamp3;
	}
	public CharSequence getRank() {
		return rank;
	}
	public void setRank(CharSequence rank) {
		this.rank = rank;
	}
	public Boolean getBlockFlag() {
		return blockFlag;
	}
	public void setBlockFlag(Boolean blockFlag) {
		this.blockFlag = blockFlag;
	}
	
}
