/*
 * Holds one user's registration details as seven strings. The constructor sets them all, and no
 * method reads or changes them afterwards.
 */
package com.dalvitia.http_retrofit.request;

public class RegisterUserRequest {
	private String username;
	private String email;
	private String mobile;
	private String gender;
	private String location;
	private String deviceInfo;
	private String imei;

	/**
	 * Arguments are stored in the order given, with no checks, so null or empty values pass
	 * through unchanged.
	 */
	public RegisterUserRequest(String username, String email, String mobile, String gender,
							   String location, String deviceInfo, String imei) {
		this.username = username;
		this.email = email;
		this.mobile = mobile;
		this.gender = gender;
		this.location = location;
		this.deviceInfo = deviceInfo;
		this.imei = imei;
	}

}
