/*
 * Sends a gzip-compressed string body by HTTP POST and wraps the outcome in a RequestResult.
 * Status 200 gives success with the URL-decoded body; anything else is a failure. Exceptions never
 * escape and become a failure whose message is JSON.
 */
package com.mivinex.plugin.statistics.common;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivinex.plugin.statistics.model.RequestResult;

public class HttpUtils {

    public static String charset = "UTF-8";
	
	
	public static RequestResult post(String urlStr, String requestStr) {
		RequestResult result = new RequestResult();
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(urlStr);

		try {
			// The compressed ISO-8859-1 string is written out as an entity in ISO-8859-1, so each
			// character becomes exactly one byte.
			StringEntity params = new StringEntity(GzipUtils.compress(requestStr), "ISO-8859-1");
			request.setEntity(params);
			HttpResponse response = client.execute(request);

			switch (response.getStatusLine().getStatusCode()) {
			case 200:

				String content = EntityUtils.toString(response.getEntity());
				String decode = URLDecoder.decode(content);

				result.setSuccess(true);
				result.setMessage(decode);
				break;
			// Any status other than 200, including other 2xx codes, is a failure with an empty
			// message.
			default:
				result.setSuccess(false);
				result.setMessage("");
				break;
			}
		} catch (Exception e) {
			// The message becomes, for example, {"err":"java.net.UnknownHostException: ..."}. If
			// building it fails, the result stays unsuccessful with a null message.
			JSONObject json = new JSONObject();
			try {
				json.put("err", e.toString());
				final String re = json.toString();

				result.setSuccess(false);
				result.setMessage(re);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

}
