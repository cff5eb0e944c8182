/*
 * Body of the deleteVideo POST; Gson serializes both private fields by name.
 */
package com.dalvitia.http_retrofit.request;

public class DeleteVideoRequest {
	private String user;
	private String fileHashKey;

	public DeleteVideoRequest(String user, String fileHashKey) {
		this.user = user;
		this.fileHashKey = fileHashKey;
	}
	
}
