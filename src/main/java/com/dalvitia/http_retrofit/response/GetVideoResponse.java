/*
 * Read-only details of one received video. There are no setters, so a field changes from its
 * starting value only when filled from outside the class.
 */
package com.dalvitia.http_retrofit.response;

public class GetVideoResponse {
	private String fileHashKey;
	private String senderName;
	private String subject;
	private String s3url;
	private String email;
	private String mobile;
	private boolean readReciept;
	private boolean deleteAfterView;
	private int cardType;
	private int day;
	private int time;
	private boolean repeatWeekly;

	/**
	 * The strings start at "", so fields that are never filled read back as "" rather than null.
	 */
	public GetVideoResponse() {
		this.fileHashKey = "";
		this.senderName = "";
		this.subject = "";
		this.s3url = "";
		this.email = "";
		this.mobile = "";
	}

	public String getFileHashKey() {
		return fileHashKey;
	}
	public String getSenderName() {
		return senderName;
	}
	public String getSubject() {
		return subject;
	}
	public String getS3url() {
		return s3url;
	}
	public String getEmail() {
		return email;
	}
	public String getMobile() {
		return mobile;
	}
	public boolean isReadReciept() {
		return readReciept;
	}
	public boolean isDeleteAfterView() {
		return deleteAfterView;
	}
	public int getCardType() {
		return cardType;
	}
	public int getDay() {
		return day;
	}
	public int getTime() {
		return time;
	}
	public boolean isRepeatWeekly() {
		return repeatWeekly;
	}

}
