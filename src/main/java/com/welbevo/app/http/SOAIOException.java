/*
 * IOException that carries the OkHttp Response it came with, so failure handlers can read the
 * status code.
 */
package com.welbevo.app.http;

import java.io.IOException;

import okhttp3.Response;

/**
 * 携带响应的IO异常
 */
public class SOAIOException extends IOException {
	public Response response;

	public SOAIOException(String message, Response response) {
		super(message);
		this.response = response;
	}

}
