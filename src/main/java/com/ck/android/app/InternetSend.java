/*
 * Talks to the payment server. sendPost posts a token and encoded json_data to URL/module/action,
 * and get_JsonData signs a field map and encodes it as json_data. getToken builds the time-based
 * token, sendGet sends a GET with query parameters and ignores the reply, and if_Success reads a
 * reply's "status". mSecret_key is shared static state: sendPost and InitHelper set it and
 * encode_JsonData reads it, so the secret must be set before json_data is built.
 */
package com.ck.android.app;

import android.util.Log;

import com.ck.android.app.tools.Base64;
import com.ck.android.app.tools.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetSend {

	/**
	 * Both timeouts are in milliseconds and are set on each new client: 10 s to connect and 10 s
	 * waiting for data.
	 */
	private static int CONNECT_TIMEOUT = 10000;
	private static int SOCKET_TIMEOUT = 10000;
	public static String mSecret_key;


	/**
	 * Returns the body on HTTP 200 and "0" on any other status or on a protocol or I/O exception.
	 * When general is "0" it returns SWITCH_RESULT, so callers must treat both strings as non-JSON
	 * results.
	 */
	public static String sendPost(String app_key, String secret_key ,String mValue, String aValue, String json_data, String url_to, long timeDifference, String general) {

		if (App_Config.SWITCH_OFF.equals(general)) {
			return App_Config.SWITCH_RESULT;
		}

		// This overwrites the static secret that encode_JsonData signs with, so later get_JsonData
		// calls use the key passed here.
		mSecret_key = secret_key;
		
		HttpClient httpclient = new DefaultHttpClient();  
		httpclient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);//连接超时   
		httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, SOCKET_TIMEOUT);//请求超时 
		
		HttpPost httppost;
		
		// url_to is added as a query parameter only when it is non-null and non-empty, and it is
		// appended without URL encoding.
		if (!"".equals(url_to) && url_to != null) {
			httppost = new HttpPost(App_Config.URL+"/"+mValue+"/"+aValue+"?url_to="+url_to);
		}else{
			httppost = new HttpPost(App_Config.URL+"/"+mValue+"/"+aValue);
		}
		
		try {	
			// The capacity of 2 matches the two form fields, token and json_data.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			String token = InternetSend.getToken(app_key, secret_key, timeDifference);
			Log.e("ck", "app_key : " + app_key);
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("json_data", json_data));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if(response.getStatusLine().getStatusCode() != 200){
				return "0";
			}
			return EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {
						return "0";
					} catch (IOException e) {
						return "0";
					}
	}




	/**
	 * Builds the query from the map keys in HashMap iteration order. Values are not URL-encoded,
	 * apart from spaces becoming %20. Errors are only printed and nothing is returned.
	 */
	public static void sendGet(String mValue, String aValue,HashMap<String, String> InfoMap){

		String[] arr = new String[InfoMap.size()];
		Object[] obja = InfoMap.keySet().toArray(); 
		for (int i = 0; i < obja.length; i++) 
			arr[i] = obja[i].toString(); 

		StringBuffer stringBuffer=new StringBuffer();  
		stringBuffer.append(App_Config.URL+"/"+mValue+"/"+aValue+"?");  
		for(int i=0;i<arr.length;i++){  
			stringBuffer.append(arr[i]+"="+InfoMap.get(arr[i]));  
			stringBuffer.append("&");  
		}                            
		// Removes the trailing "&". With an empty map it removes the "?" instead, so the URL ends
		// at the action.
		stringBuffer.deleteCharAt(stringBuffer.length() - 1);     
		String url=stringBuffer.toString().replace(" ", "%20");  		


		//这里主要设置了超时时间为5s  
		try {  
			URL Url=new URL(url);  
			HttpURLConnection conn=(HttpURLConnection) Url.openConnection();  
			conn.setConnectTimeout(5000);  
			conn.setUseCaches(false);  
			conn.setRequestMethod("GET");  
			// Reading the response code is what actually sends the request, and the body is never
			// read.
			conn.getResponseCode();//触发实际的请求发送  
		} catch (MalformedURLException e) {  
			e.printStackTrace();  
		} catch (ProtocolException e) {  
			e.printStackTrace();  
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}





	/**
	 * 对InfoMap签名并编码，生成要发送的json_data
	 * @param InfoMap
	 * @return
	 */
	public static String get_JsonData(HashMap<String, String> InfoMap) {		
		return encode_JsonData(InfoMap);
	}


	/**
	 * 获取token
	 * @param timeDifference 服务器时间减去本机时间（秒）
	 * @return
	 */
	public static String getToken(String app_key, String secret_key, long timeDifference) {

		// Seconds since the epoch, shifted by the server offset. For example, a local 1000 s with
		// timeDifference 5 gives time 1005.
		long time = (System.currentTimeMillis())/1000 + timeDifference;
		String session = time + app_key + secret_key;
		// With app_key "k", secret "s" and time 1005, the session is "1005ks". The token is then
		// Base64 of "k." + the first 16 characters of Util.getMd5("1005ks") + ".1005".
		String sessionID = Util.getMd5(session).substring(0, 16);
		String tokenStr = app_key + "." +sessionID+ "." + time;
		return Base64.encode(tokenStr.getBytes());
	}

	/**
	 * Sorts the keys alphabetically and joins only the values, with no keys or separators, so
	 * {b:"2", a:"1"} hashes "12". It then hashes again with the secret appended and adds "sign" to
	 * the caller's own map. An existing "sign" entry is included in the hash and then replaced.
	 * The map then goes through JSON, Base64 and Util.ckEncode.
	 */
	private static String encode_JsonData(HashMap<String, String> InfoMap) {
		String[] arr = new String[InfoMap.size()];
		Object[] obja = InfoMap.keySet().toArray(); 
		for (int i = 0; i < obja.length; i++) 
			arr[i] = obja[i].toString(); 
		Arrays.sort(arr);
		StringBuffer stringBuffer=new StringBuffer();  
		for(int i=0;i<arr.length;i++){  
			stringBuffer.append(InfoMap.get(arr[i]));  
		}           

		String fSign = Util.getMd5(stringBuffer.toString());
		String sign = Util.getMd5(fSign + mSecret_key);

		InfoMap.put("sign", sign);

		JSONObject  userInfo_Object = new JSONObject(InfoMap);

		String encode = Base64.encode(userInfo_Object.toString().getBytes());
		return  Util.ckEncode(encode);
	}

	/**
	 * Returns false for null or empty input and for text that is not JSON. It also returns false
	 * when "status" is missing, because JSONObject.get throws JSONException, and true only when
	 * status is "ok".
	 */
	public static boolean if_Success(String return_string) {
		if ("".equals(return_string) || return_string == null) {
			return false;
		}else{
			try {
				JSONObject jsonObject = new JSONObject(return_string);
				Object object =jsonObject.get("status");
				if (!App_Config.RESULT_OK.equals(object.toString())) {
					return false;
				}
				return true;
			} catch (JSONException e) {
				return false;
			}
		}
	}


}
