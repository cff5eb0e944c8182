/*
 * Mutable holder of one video's send details. The constructor starts the five strings at "" so
 * that unset ones are empty rather than null. The booleans start false and the ints 0, by Java
 * defaults. Subject and mobile can be set but not read back.
 */
package com.dalvitia.http_retrofit.request;

public class VideoInfoRequest {
	private String fileHashKey;
	private String subject;
	private String senderName;
	private String email;
	private String mobile;
	private boolean readReceipt;
	private boolean deleteAfterView;
	private int cardType;
	private int time;
	private int day;
	private boolean repeatWeekly;

	/**
	 * The strings start at "", so a getter returns "" for a field that was never set.
	 */
	public VideoInfoRequest() {
		this.fileHashKey = "";
		this.subject = "";
		this.senderName = "";
		this.email = "";
		this.mobile = "";
	}

	public String getFileHashKey() {
		return fileHashKey;
	}
	public void setFileHashKey(String fileHashKey) {
		this.fileHashKey = fileHashKey;
	}
	/**
	 * Subject has a setter only, as does mobile.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public boolean isReadReceipt() {
		return readReceipt;
	}
	public void setReadReceipt(boolean readReceipt) {
		this.readReceipt = readReceipt;
	}
	public boolean isDeleteAfterView() {
		return deleteAfterView;
	}
	public void setDeleteAfterView(boolean deleteAfterView) {
		this.deleteAfterView = deleteAfterView;
	}
	public int getCardType() {
		return cardType;
	}
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public boolean isRepeatWeekly() {
		return repeatWeekly;
	}
	public void setRepeatWeekly(boolean repeatWeekly) {
		this.repeatWeekly = repeatWeekly;
	}

}
