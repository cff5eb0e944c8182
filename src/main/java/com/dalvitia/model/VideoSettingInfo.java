/*
 * Per-video capture and send settings: a card type using the TYPE_ constants also stored in
 * VideoItem.cardType, a subject, optional background music and a time limit. The no-argument
 * constructor and resetByDefault share one set of defaults, and resetByDefault can also restore an
 * existing object in place.
 */
package com.dalvitia.model;

public class VideoSettingInfo {
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ORDER = 1;
	public static final int TYPE_PATIENT = 2;
	public static final int TYPE_VISITING_CARD = 3;
	public static final int TYPE_ALARM = 4;
	public static final int TYPE_SURPRISE = 5;
	
	/**
	 * Evaluates to 30.
	 */
	public static final int DEFAULT_MAX_DURATION = 30*1;
	
	private int type;
	private String subject;
	private boolean bkgndMusicFlag;
	private String bkgndMusicPath;
	private boolean timeLimitFlag;
	private int timeLimit;
	private int maxDuration;

	public VideoSettingInfo() {
		resetByDefault();
	}
	
	/**
	 * Copies every field, so changing the copy leaves ref untouched.
	 */
	public VideoSettingInfo(VideoSettingInfo ref) {
		this.type = ref.type;
		this.subject = ref.subject;
		this.bkgndMusicFlag = ref.bkgndMusicFlag;
		this.bkgndMusicPath = ref.bkgndMusicPath;
		this.timeLimitFlag = ref.timeLimitFlag;
		this.timeLimit = ref.timeLimit;
		this.maxDuration = ref.maxDuration;
	}
	
	/**
	 * The defaults are subject "Hi", no music, the time limit switched on at 15 and the maximum
	 * duration at 30.
	 */
	public void resetByDefault() {
		type = VideoSettingInfo.TYPE_DEFAULT;
		subject = "Hi";
		bkgndMusicFlag = false;
		bkgndMusicPath = "";
		timeLimitFlag = true;
		timeLimit = 15;
		maxDuration = DEFAULT_MAX_DURATION;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public boolean isBkgndMusicFlag() {
		return bkgndMusicFlag;
	}
	
	/**
	 * Music counts only when the flag is set and the path is non-empty; a flag of true with path
	 * "" returns false, and a null path would throw.
	 */
	public boolean hasBkgndMusic() {
		if (isBkgndMusicFlag() && !getBkgndMusicPath().isEmpty())
			return true;
		else
			return false;
	}
	
	public void setBkgndMusicFlag(boolean bkgndMusicFlag) {
		this.bkgndMusicFlag = bkgndMusicFlag;
	}
	public String getBkgndMusicPath() {
		return bkgndMusicPath;
	}
	public void setBkgndMusicPath(String bkgndMusicPath) {
		this.bkgndMusicPath = bkgndMusicPath;
	}
	
	public boolean isTimeLimitFlag() {
		return timeLimitFlag;
	}
	public void setTimeLimitFlag(boolean timeLimitFlag) {
		this.timeLimitFlag = timeLimitFlag;
	}
	
	public int getTimeLimit() {
		return timeLimit;
	}
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}
	
	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}
}
