/*
 * Sends one HTTP POST off the main thread and hands the response text back on it. A caller
 * subclasses it, implements onResponseReceived, calls setJson and then execute with the base URL
 * and an optional request body. doInBackground appends the stored JSON string to the URL, posts,
 * and reads the body only for status 200. Any other status or any exception yields null, which
 * onPostExecute passes on unchanged.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class ConnectToServerInBackground extends AsyncTask<String, Void, String> {
	public abstract void onResponseReceived(String result);

	private static Context context;
	String finalJsonStr = null;
	/**
	 * Must be called before execute: the value is trimmed and appended to params[0], so a null
	 * here makes trim throw, which is caught and ends in a null result.
	 */
	public void setJson(String jsonStr) {
		finalJsonStr = jsonStr;
	}
	@Override
	protected String doInBackground(String... params) {
		StringBuffer buffer = new StringBuffer("");
		String line = "";
		String result = null;
		try {
			System.out.println("URL FINAL00 : " + finalJsonStr);
			System.out.println("URL lenght " + params.length);
			// The JSON goes into the request URL itself, not the body, with surrounding whitespace
			// removed.
			String requestUrl = params[0] + finalJsonStr.trim();
			URL url = new URL(requestUrl);
			System.out.println("requesturl "+url);
			URLConnection urlConnection = url.openConnection();
			((HttpURLConnection) urlConnection).setRequestMethod("POST");
			((HttpURLConnection) urlConnection).setDoOutput(true);
			((HttpURLConnection) urlConnection).setConnectTimeout(20000);
			((HttpURLConnection) urlConnection).setReadTimeout(20000);

			((HttpURLConnection) urlConnection).setRequestProperty("Content-Type", "application/json");

			((HttpURLConnection) urlConnection).connect();

			try {

				// params[1] is the optional body, written as UTF-8 bytes only when it is present
				// and non-empty.
				if (params.length > 1 && params[1] != null && !params[1].isEmpty()) {
					DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
					dataOutputStream.write(params[1].getBytes("UTF-8"));
					dataOutputStream.flush();
					dataOutputStream.close();
				}
				if (((HttpURLConnection) urlConnection).getResponseCode() == 200) {

					InputStream inputStream = ((HttpURLConnection) urlConnection).getInputStream();

					BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
					// readLine drops line breaks, so a body "a\nb" comes back as "ab".
					while ((line = bufferReader.readLine()) != null) {
						buffer.append(line);
					}
					bufferReader.close();
					result = buffer.toString();
					System.out.println("Response @@ " + result);
					return result;
				}
			}catch (Exception e){
				e.printStackTrace();
			} finally {
				((HttpURLConnection) urlConnection).disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached with null on any status other than 200 or after any caught exception.
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread, so onResponseReceived may touch views; it must cope with a null
		// result.
		onResponseReceived(result);
		result = returnResult(result);
	}
	private String returnResult(String result) {
		return result;
	}
}
