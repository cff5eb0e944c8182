/*
 * Retrofit interface listing the server endpoints for user registration, push-token registration
 * and sending, fetching, marking seen and deleting videos. Implementations come from
 * ServiceGenerator.createService, and each method returns a Call that the caller runs to get the
 * parsed response. Paths are relative to the base URL.
 */
package com.dalvitia.http_retrofit;

import com.dalvitia.http_retrofit.request.DeleteVideoRequest;
import com.dalvitia.http_retrofit.request.RegisterNotificationRequest;
import com.dalvitia.http_retrofit.request.RegisterUserRequest;
import com.dalvitia.http_retrofit.request.SeenVideoRequest;
import com.dalvitia.http_retrofit.request.VideoInfoRequest;
import com.dalvitia.http_retrofit.response.GetVideoResponse;
import com.dalvitia.http_retrofit.response.SendVideoResponse;
import com.dalvitia.http_retrofit.response.StatusResponse;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

// HTTP interface

public interface ServerInterface {

	/**
	 * Both mobile and mobile2 are bound to the query name "mobile", so Retrofit adds that
	 * parameter twice, once for each value, in argument order.
	 */
	@GET("user/isRegisteredUser")
	Call<StatusResponse> isRegisteredUser(@Query("email") String email, @Query("mobile") String mobile,
													@Query("mobile") String mobile2);

	@POST("user/registerUser")
	Call<StatusResponse> registerUser(@Body RegisterUserRequest request);

	@POST("user/registerNotification")
	Call<StatusResponse> registerNotification(@Body RegisterNotificationRequest request);
	
	@Multipart
	@POST("video/sendVideo")
	Call<SendVideoResponse> sendVideo(@Part("toContact") List<String> toContact,
													@Part("videoInfo") VideoInfoRequest videoInfo,
													@Part("videoFile") RequestBody requestBody);

	/**
	 * The response body is expected to be a JSON array, which is mapped to a list with one
	 * GetVideoResponse per element.
	 */
	@GET("video/getVideo")
	Call<List<GetVideoResponse>> getVideo(@Query("email") String email, @Query("mobile") String mobile);

	@POST("video/seenVideo")
	Call<StatusResponse> seenVideo(@Body SeenVideoRequest request);

	@POST("video/deleteVideo")
	Call<StatusResponse> deleteVideo(@Body DeleteVideoRequest request);
}
