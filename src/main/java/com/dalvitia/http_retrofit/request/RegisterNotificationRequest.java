/*
 * Body of the registerNotification POST, pairing a user with a push token.
 */
package com.dalvitia.http_retrofit.request;

public class RegisterNotificationRequest {

	private String user;
	private String token;

	public RegisterNotificationRequest(String user, String token) {
		this.user = user;
		this.token = token;
	}
	
}
