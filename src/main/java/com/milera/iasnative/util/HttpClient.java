/*
 * Sends blocking HTTP requests through one OkHttpClient that both static methods share. get issues
 * a GET and post sends the given string as a JSON body. Each returns the Response unread, and
 * network failures reach the caller as IOException.
 */
package com.milera.iasnative.util;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpClient {
 
	private static OkHttpClient client = new OkHttpClient();
	
	public static Response get(String url) throws IOException {
		Request request = new Request.Builder()
        .url(url)
        .build();
		// execute blocks the calling thread, and the caller owns the returned Response and its
		// body.
		return client.newCall(request).execute();
	}
	
	public static Response post(String url, String data) throws IOException {
		// The data is sent as it is, with a UTF-8 JSON content type, and is not checked to be
		// JSON.
		MediaType JSON= MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, data);
		Request request = new Request
	                                .Builder()
	                                .url(url)
	                                .post(body)
	                                .build();
		return client.newCall(request).execute();
	}
	
}
