/*
 * Each RestClient holds one URL, an ordered list of name-value params and an optional raw body.
 * Execute builds the query string, chooses where to place it, sends the request and blocks until
 * the response is read. The status code and body text are stored for the getters. Before Execute
 * runs, getResponse returns null and getResponseCode returns 0.
 */
package com.project.islamap.rest;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Synchronous HTTP client. GET sends the params in the query string; POST sends them form-encoded
 * in the body, or, when a raw body was given with addJSON, sends that body and puts the params in
 * the query string.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private String url;
	/**
	 * Kept in insertion order with duplicates allowed, so a name added twice is sent twice.
	 */
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private String body;
	private String response;
	private int responseCode;

	public RestClient(String url, Context ctx, boolean showCatchError) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		// A null value is sent as an empty string, so AddParam("q", null) produces "q=".
		params.add(new String[] {name, value == null ? "" : value});
	}

	public void addJSON(String body) {
		this.body = body;
	}

	public void Execute(RequestMethod method) throws Exception {
		StringBuilder query = new StringBuilder();
		for (String[] p : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			// URLEncoder uses form encoding, so a value "a b" becomes "a+b".
			query.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}
		String target = url;
		// Params go into the URL for a GET, or for a POST whose body came from addJSON. A plain
		// POST keeps them for the body instead.
		if (query.length() > 0 && (method == RequestMethod.GET || body != null)) {
			// Adds "&" when the URL already has a query, so a URL ending in "?x=1" with param a=2
			// ends in "?x=1&a=2".
			target += (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			if (method == RequestMethod.POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The content type follows the body: JSON when addJSON was used, otherwise the
				// form-encoded params.
				conn.setRequestProperty("Content-Type", body != null ? "application/json" : "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write((body != null ? body : query.toString()).getBytes("UTF-8"));
				out.close();
			}
			// For a GET, this call is what actually sends the request.
			responseCode = conn.getResponseCode();
			// HttpURLConnection's getInputStream throws for status codes 400 and above, so those
			// bodies are read from the error stream instead.
			InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// getErrorStream can return null when the server sent no body, in which case response
			// becomes "".
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			response = buf.toString("UTF-8");
		} finally {
			// Disconnects even when sending or reading throws. The exception still propagates out
			// of Execute to the caller.
			conn.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
