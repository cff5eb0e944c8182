/*
 * Gson-mapped result of sendVideo, carrying a status code, the stored file's hash key and its S3
 * URL. Gson uses the no-argument constructor when one exists, so any field missing from the JSON
 * keeps the 0 or empty-string default set there.
 */
package com.dalvitia.http_retrofit.response;

public class SendVideoResponse {
	private int status;
	private String fileHashKey;
	private String s3url;

	public SendVideoResponse() {
		this.status = 0;
		this.fileHashKey = "";
		this.s3url = "";
	}

	public SendVideoResponse(SendVideoResponse ref) {
		this.status = ref.status;
		this.fileHashKey = ref.fileHashKey;
		this.s3url = ref.s3url;
	}

	/**
	 * The JSON name comes from the field fileHashKey, not from this accessor's spelling.
	 */
	public String getFilehashkey() {
		return fileHashKey;
	}
	public void setFilehashkey(String filehashkey) {
		this.fileHashKey = filehashkey;
	}
	public String getS3url() {
		return s3url;
	}
	public void setS3url(String s3url) {
		this.s3url = s3url;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}


}
