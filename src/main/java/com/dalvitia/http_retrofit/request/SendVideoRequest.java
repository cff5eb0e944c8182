/*
 * Holds recipient contacts and video info; ServerInterface.sendVideo takes these as separate
 * parts.
 */
package com.dalvitia.http_retrofit.request;

import java.util.List;

public class SendVideoRequest {

	private List<String> toContact;
	private VideoInfoRequest videoInfo;

	public SendVideoRequest(List<String> toContact, VideoInfoRequest videoInfo) {
		this.toContact = toContact;
		this.videoInfo = videoInfo;
	}
	
}
