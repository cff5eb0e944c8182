/*
 * Builds Retrofit service implementations that all share one OkHttpClient and use Gson conversion.
 * The one-argument form uses a shared builder with the default base URL. The two-argument form
 * builds a fresh builder for the given URL.
 */
package com.dalvitia.http_retrofit;

import okhttp3.OkHttpClient;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;

// Generate Service with proper URL

public class ServiceGenerator {

	// The setting dalvitia.server points the app at another server, such as a stand-in.
	public static final String API_BASE_URL = System.getProperty("dalvitia.server", "http://203.0.113.10/");
	
	/**
	 * One client shared by every service made here, so all of them share its connection pool and
	 * settings.
	 */
	private static OkHttpClient httpClient = new OkHttpClient();

	private static Retrofit.Builder builder = new Retrofit.Builder().baseUrl(API_BASE_URL)
					.addConverterFactory(GsonConverterFactory.create());

	public static <S> S createService(Class<S> serviceClass) {
		// The static builder is reused, and client() is set again on each call; build() still
		// creates a new Retrofit instance every time.
		Retrofit retrofit = builder.client(httpClient).build();
		return retrofit.create(serviceClass);
	}
	
	public static <S> S createService(Class<S> serviceClass, String amazonBaseURL) {

		String amazonBaseURL_new = amazonBaseURL;
		// Retrofit rejects a base URL whose path does not end in a slash, so one is appended when
		// missing; for example, "host/videos" becomes "host/videos/".
		if (!amazonBaseURL_new.endsWith("/"))
			amazonBaseURL_new = amazonBaseURL_new + "/";
		
		Retrofit.Builder builderAmazon = new Retrofit.Builder().baseUrl(amazonBaseURL_new)
				.addConverterFactory(GsonConverterFactory.create());
		
		Retrofit retrofit = builderAmazon.client(httpClient).build();
		return retrofit.create(serviceClass);

	}
}
