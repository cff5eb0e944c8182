/*
 * One video entry as shown in lists: its hash-key identity, local and remote locations, sender and
 * subject, receipt and delete flags, card type and schedule, and UI state such as liked,
 * highlighted and selected. getVideoUrlForPlaying picks the local file when one exists.
 * getSubjectForDisplay appends a readable schedule for alarm and surprise cards. isEqual treats
 * two items as the same video by hash key alone.
 */
package com.dalvitia.model;

public class VideoItem {
	/**
	 * Indexed by day, so 0 is Monday and 6 is Sunday; a day outside 0 to 6 throws
	 * ArrayIndexOutOfBoundsException in getSubjectForDisplay.
	 */
	private static final String[] DayOfWeekName = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

	private String fileHashKey;
	private String thumbnailFilePath;
	private String videoUrl;
	private String downloadedFilePath;
	private String name;
	private String subject;
	private String address;
	
	private boolean readReciept;
	private boolean deleteAfterView;
	
	private int cardType;
	private int day;
	/**
	 * Minutes since midnight, as getSubjectForDisplay splits it with /60 and %60; for example, 810
	 * gives 13:30.
	 */
	private int time;
	private boolean repeatWeekly;
	
	private boolean liked;
	private boolean highlighted;
	
	// not compared in isEqual
	private boolean selected;
	
	// not copied by the copy constructor
	private int commTime;

	
	/**
	 * Every string starts empty rather than null, so the isEmpty and equals calls below work on a
	 * default item; commTime keeps the int default of 0.
	 */
	public VideoItem() {
		this.fileHashKey = "";
		this.thumbnailFilePath = "";
		this.videoUrl = "";
		this.downloadedFilePath = "";
		this.name = "";
		this.subject = "";
		this.address = "";
		
		this.readReciept = false;
		this.deleteAfterView = false;
		
		this.cardType = 0;
		this.day = 0;
		this.time = 0;
		this.repeatWeekly = false;
		
		this.liked = false;
		this.highlighted = false;
		
		this.selected = false;
	}
	
	/**
	 * Strings are shared with ref, which is harmless because String is immutable.
	 */
	public VideoItem(VideoItem ref) {
		this.fileHashKey = ref.fileHashKey;
		this.thumbnailFilePath = ref.thumbnailFilePath;
		this.videoUrl = ref.videoUrl;
		this.downloadedFilePath = ref.downloadedFilePath;
		this.name = ref.name;
		this.subject = ref.subject;
		this.address = ref.address;
		
		this.readReciept = ref.readReciept;
		this.deleteAfterView = ref.deleteAfterView;
		
		this.cardType = ref.cardType;
		this.day = ref.day;
		this.time = ref.time;
		this.repeatWeekly = ref.repeatWeekly;
		
		this.liked = ref.liked;
		this.highlighted = ref.highlighted;
		
		this.selected = ref.selected;
	}

	public String getFileHashKey() {
		return fileHashKey;
	}

	public void setFileHashKey(String fileHashKey) {
		this.fileHashKey = fileHashKey;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getThumbnailFilePath() {
		return this.thumbnailFilePath;
	}

	public void setThumbnailFilePath(String thumbnailFilePath) {
		this.thumbnailFilePath = thumbnailFilePath;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
	
	/**
	 * An empty downloadedFilePath means no local copy, so the remote URL is used; a null path set
	 * through the setter would throw here.
	 */
	public String getVideoUrlForPlaying() {
		if (!this.downloadedFilePath.isEmpty())
			return this.downloadedFilePath;
		else 
			return this.videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubject(String subject) { this.subject = subject; }

	public String getSubject() {	return this.subject;	}

	/**
	 * Example: an alarm with subject "Wake", time 810, day 2 and repeatWeekly gives "Wake(01:30PM
	 * Wednesday weekly)". Hour 12 keeps 12 and prints PM, and hour 0 prints "00:xxAM". No space is
	 * inserted before the bracket.
	 */
	public String getSubjectForDisplay() {

		String subjectText = this.subject;
		if (this.cardType == VideoSettingInfo.TYPE_ALARM || this.cardType == VideoSettingInfo.TYPE_SURPRISE) {

			// Alarm cards always show their schedule; surprise cards show it only while
			// highlighted, and other card types get the plain subject.
			if (this.cardType == VideoSettingInfo.TYPE_ALARM || this.highlighted) {

				int hour = this.time/60;
				int minute = this.time%60;
				if (hour >= 12) {
					int hour_adj = hour;
					if (hour != 12)
						hour_adj = hour - 12;
					subjectText += String.format("(%02d:%02dPM %s", hour_adj, minute, DayOfWeekName[this.day]);
				}
				else {
					subjectText += String.format("(%02d:%02dAM %s", hour, minute, DayOfWeekName[this.day]);
				}

				// The weekly suffix applies only to alarms, even if a surprise item has
				// repeatWeekly set.
				if (this.cardType == VideoSettingInfo.TYPE_ALARM && this.repeatWeekly)
					subjectText += " weekly";

				subjectText += ")";
			}
		}

		return subjectText;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public void reverseLiked() {
		this.liked = !this.liked;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDownloadedFilePath() {
		return downloadedFilePath;
	}

	public void setDownloadedFilePath(String downloadedFilePath) {
		this.downloadedFilePath = downloadedFilePath;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isReadReciept() {
		return readReciept;
	}

	public void setReadReciept(boolean readReciept) {
		this.readReciept = readReciept;
	}

	public boolean isDeleteAfterView() {
		return deleteAfterView;
	}

	public void setDeleteAfterView(boolean deleteAfterView) {
		this.deleteAfterView = deleteAfterView;
	}
	
	/**
	 * Identity rests solely on fileHashKey; ref must not be null, and other fields, selected
	 * included, are ignored.
	 */
	public boolean isEqual(VideoItem ref) {
		return this.fileHashKey.equals(ref.fileHashKey);
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isRepeatWeekly() {
		return repeatWeekly;
	}

	public void setRepeatWeekly(boolean repeatWeekly) {
		this.repeatWeekly = repeatWeekly;
	}

	public int getCommTime() {
		return commTime;
	}

	public void setCommTime(int commTime) {
		this.commTime = commTime;
	}
}
