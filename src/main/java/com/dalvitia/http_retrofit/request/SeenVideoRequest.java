/*
 * Body of the seenVideo POST, naming the user and the video's hash key.
 */
package com.dalvitia.http_retrofit.request;

public class SeenVideoRequest {
	private String user;
	private String fileHashKey;

	public SeenVideoRequest(String user, String fileHashKey) {
		this.user = user;
		this.fileHashKey = fileHashKey;
	}
	
}
