/*
 * Sends a POST request on a background thread and turns the server's JSON reply into calls on a
 * CallbackParser. Each public method defines a local AsyncTask. Its doInBackground builds the
 * request body, executes it, reads the whole response into a string and parses it, returning null
 * on any network or parse error. Its onPostExecute then runs on the main thread, reads the
 * "status" field and picks the callback. parser sends one string as raw bytes with a connection
 * timeout, while parserList encodes a list of strings and treats unknown statuses as failures.
 */
package com.alsavel.wtwdeveloper.json;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser<T> {

	/**
	 * Each call starts a new task, so the method returns at once and the callback fires later on
	 * the main thread; getBytes() encodes data with the platform's default charset.
	 */
	public void parser(final String url, final String data,final CallbackParser<String> callback) {

		class AsyncCallback extends AsyncTask<String, String, JSONObject> {
	
			protected JSONObject doInBackground(String... args) {
	
				try {
	
					HttpParams httpParameters = new BasicHttpParams();
					// Limits only the time to open the connection, 4000 ms; reading the reply has
					// no limit set here.
					int timeoutConnection = 4000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(new ByteArrayEntity(data.getBytes()));
	
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
	
					InputStream is = httpEntity.getContent();
	
					BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
					StringBuilder sb = new StringBuilder();
	
					String line = null;
					// readLine drops line terminators, so each line is re-joined with "\n", which
					// JSON parsing treats as whitespace.
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					String json = sb.toString();
					return new JSONObject(json);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e("parse", e.toString());
					e.printStackTrace();
				}
				// Reached only through one of the catches; onPostExecute turns this null into an
				// "error-null: result" failure.
				return null;
	
			}

			protected void onPostExecute(JSONObject result) {
				try {
					if (result != null && !result.equals("null")) {
						Log.i("resultado",result.toString());
						// Status "2" means a server error, "1" means no match and "0" means a
						// match. If the key is absent, getString throws a JSONException, which is
						// caught below and reported as a failure.
						String msg = result.getString("status");
						if (msg.equals(null)) {
							callback.onFailure(new IOException("no-status"));
						} else if (msg.equals("2")) {
							callback.onFailure(new IOException("error-server"));
						} else if (msg.equals("1")) {
							callback.onQueryFalse();
						} else if (msg.equals("0")) {
							// With status "0", a non-null "valor" is passed on as a string;
							// otherwise the whole reply is passed, e.g. {"status":"0"} reaches
							// onQueryTrue as that full JSON text.
							if(!result.isNull("valor")){
								Log.i("asd_isNull","entra");
								callback.onQueryTrue(result.getString("valor"));
							}else{
								Log.i("asd_isNull","no entra");
								callback.onQueryTrue(result.toString());
							}
						} else {
							// Any other status, such as "3", is still treated as success and the
							// full reply is handed over, unlike in parserList.
							callback.onQueryTrue(result.toString());
						}
					} else
						callback.onFailure(new IOException("error-null: result"));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("onPostExecute", e.toString());
					callback.onFailure(e);
				}
			}
		}

		AsyncCallback async = new AsyncCallback();
		async.execute();

	}

	/**
	 * Same flow as parser, but the body is the list of strings in DataOutputStream format and the
	 * client uses default settings, with no timeout set here.
	 */
	public void parserList(final String url,final List<String> data,final CallbackParser<String> callback) {

		class AsyncCallback extends AsyncTask<String, String, JSONObject> {

			protected JSONObject doInBackground(String... args) {

				try {

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    DataOutputStream out = new DataOutputStream(baos);
				    // writeUTF writes each string as a two-byte big-endian length followed by its
				    // modified UTF-8 bytes, back to back, so "ab" then "c" become 7 bytes: 00 02
				    // 61 62 00 01 63. An empty list gives an empty body, and a string over 65535
				    // encoded bytes makes writeUTF throw, ending as an "error-null" failure.
				    for(String string: data){
				    	out.writeUTF(string);
				    }
				    
				    Log.i("res", baos.toString());
				    
					httpPost.setEntity(new ByteArrayEntity(baos.toByteArray()));
	
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
	
					InputStream is = httpEntity.getContent();
	
					BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8);
					StringBuilder sb = new StringBuilder();
	
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					String json = sb.toString();
					return new JSONObject(json);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e("parse", e.toString());
					e.printStackTrace();
				}
				return null;

			}

			protected void onPostExecute(JSONObject result) {
				try {
					if (result == null)
						callback.onFailure(new IOException("error-null"));
					else {
						String msg = result.getString("status");
						if (msg.equals(null)) {
							callback.onFailure(new IOException("no-status"));
						} else if (msg.equals("2")) {
							callback.onFailure(new IOException("error-server"));
						} else if (msg.equals("1")) {
							callback.onQueryFalse();
						} else if (msg.equals("0")) {
							// Here "valor" is required. If it is absent, getString throws a
							// JSONException, reported as a failure.
							callback.onQueryTrue(result.getString("valor").toString());
						} else {
							// Unknown statuses become failures carrying the status, e.g.
							// "status-3".
							callback.onFailure(new IOException("status-" + msg));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("onPostExecute", e.toString());
					callback.onFailure(e);
				}
			}
		}

		AsyncCallback async = new AsyncCallback();
		async.execute();

	}
	
}
