/*
 * Holds only an integer status, which stays 0 until something fills the field.
 */
package com.dalvitia.http_retrofit.response;

public class StatusResponse {
	private int status;

	public int getStatus() {
		return status;
	}

}
