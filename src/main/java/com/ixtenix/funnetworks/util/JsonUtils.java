/*
 * Makes blocking HTTP calls through one shared Apache HttpClient with 10 second connect and read
 * timeouts, and turns loosely typed JSON fields into arrays. sendRequest builds a GET, POST or PUT
 * that accepts gzip. execute sends it, unzips the body when the server marks it gzip, and decodes
 * it as UTF-8. The read buffer, output stream and current request are static fields reused by
 * every call. Checked exceptions come out unchecked through sneakyThrow.
 */
package com.ixtenix.funnetworks.util;

import com.ixtenix.funnetworks.NetworkUrls;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils
{
	/**
	 * Reused by every execute call as the read chunk buffer.
	 */
	private static byte[] buffer = new byte[4096];
	
	private static HttpParams httpParameters = new BasicHttpParams();
	static
	{
		// Both timeouts are in milliseconds: 10 s to connect and 10 s of socket inactivity while
		// reading.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	}
	/**
	 * Declared after the static block, and static initializers run in text order, so the client is
	 * built with the timeouts already set.
	 */
	private static HttpClient httpClient = new DefaultHttpClient(httpParameters);
	
	private static ByteArrayOutputStream result;
	private static HttpUriRequest httpRequest;

	/**
	 * Returns the raw response without reading its entity; the app id is sent as user agent.
	 */
	public static HttpResponse getResponse(String url)
	{
		try
		{
			return sendRequest(url, null, false, NetworkUrls.getAppId());
		}
		catch (Throwable t)
		{
			// Rethrows IOException and others unchanged, without a throws clause on this method.
			throw sneakyThrow(t);
		}
	}

	private static HttpResponse sendRequest(String url, String post, boolean isPut, String userAgent) throws IOException
	{
		httpRequest = null;
		// A null post means GET; otherwise the body is sent as UTF-8 text by POST, or by PUT when
		// isPut is true.
		if (post == null)
			httpRequest = new HttpGet(url);
		else
		{
			StringEntity entity = new StringEntity(post, "UTF-8");
			if (!isPut)
			{
				HttpPost p = new HttpPost(url);
				httpRequest = p;
				p.setEntity(entity);
			}
			else
			{
				HttpPut p = new HttpPut(url);
				httpRequest = p;
				p.setEntity(entity);
			}
			// Only URLs containing .jsp get a form-encoded content type; others keep the type
			// StringEntity sets.
			if (url.contains(".jsp"))
				httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		}
		// The user agent gets " gzip" appended, e.g. "app1" becomes "app1 gzip".
		httpRequest.setHeader("User-Agent", userAgent + " gzip");
		httpRequest.setHeader("Accept-Encoding", "gzip");
		
		// get response
		HttpResponse response = httpClient.execute(httpRequest);
		return response;
	}
	
	public static String getText(String url)
	{
		return JsonUtils.execute(url, null, false, NetworkUrls.getAppId());
	}
	
	public static String postText(String url, String post)
	{
		return JsonUtils.execute(url, post, false, NetworkUrls.getAppId());
	}
	
	public static JSONObject postJson(String url, String post, String userAgent)
	{
		try
		{
			String response = JsonUtils.execute(url, post, false, userAgent);
			JSONObject result = new JSONObject(response);
			return result;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	public static String execute(String url, String post, boolean isPut, String userAgent)
	{
		try
		{
			// A fresh stream per call, stored in the shared static field.
			result = new ByteArrayOutputStream(4096);
   		
			// construct http request
			HttpResponse response = sendRequest(url, post, isPut, userAgent);
			// read response
			if (response.getEntity() != null)
			{
				// prepare input stream
				InputStream is = response.getEntity().getContent();
		   
				// check for gzip
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// Compared case-insensitively; without this a gzipped body would be decoded as
				// compressed bytes.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
					is = new GZIPInputStream(is);
		        
				BufferedInputStream bis = new BufferedInputStream(is, 4096);
				int len;
				while ((len = bis.read(buffer)) != -1)
					result.write(buffer, 0, len);
				result.close();
				bis.close();
				is.close();

				// Always decoded as UTF-8 whatever charset the response names; a response with no
				// entity yields null.
				return result.toString("UTF-8");
			}
			else
			    return null;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * If reading an element throws, returns the array filled so far, leaving later slots null.
	 */
	private static String[] toStringArray(JSONArray array, boolean isSingle)
	{
		int len = array.length();
		String[] result = new String[len];
		for (int i = 0; i < len; i++)
		{
			try
			{
				String s = array.getString(i);
				result[i] = s;
			}
			catch (Exception e)
			{
				return result;
			}
		}
		return result;
	}

	/**
	 * If reading an element throws, returns what was filled so far, leaving later slots 0.
	 */
	private static int[] toIntArray(JSONArray array)
	{
		int len = array.length();
		int[] result = new int[len];
		for (int i = 0; i < len; i++)
		{
			try
			{
				int s = array.getInt(i);
				result[i] = s;
			}
			catch (Exception e)
			{
				return result;
			}
		}
		return result;
	}
	
	/**
	 * Accepts an array, a single value or nothing: {"k":["a","b"]} gives [a, b], {"k":"a"} gives
	 * [a], and a missing key gives an empty array.
	 */
	public static String[] getStringArray(JSONObject data, String key)
	{
		String[] result;
		try
		{
			JSONArray items = data.getJSONArray(key);
			result = toStringArray(items, false);
		}
		catch (Exception e1)
		{
			try
			{
				String item = data.getString(key);
				result = new String[]{item};
			}
			catch (Exception e)
			{
				result = new String[0];
			}
		}
		return result;
	}

	/**
	 * Same fallbacks for ints; org.json's getInt also converts numeric strings, so {"k":"5"} gives
	 * [5].
	 */
	public static int[] getIntArray(JSONObject data, String key)
	{
		int[] result;
		try
		{
			JSONArray items = data.getJSONArray(key);
			result = toIntArray(items);
		}
		catch (Exception e1)
		{
			try
			{
				int item = data.getInt(key);
				result = new int[]{item};
			}
			catch (Exception e)
			{
				result = new int[0];
			}
		}
		return result;
	}

	/**
	 * An array is returned as is, and a lone object or string is wrapped in a one-element array. A
	 * missing key gives an empty array, so the result is never null.
	 */
	public static JSONArray getJsonArray(JSONObject data, String key)
	{
		JSONArray result = null;
		try
		{
			JSONArray items = data.getJSONArray(key);
			result = items;
		}
		catch (Exception e1)
		{
			try
			{
				JSONObject item = data.getJSONObject(key);
				result = new JSONArray().put(item);
			}
			catch (Exception e2)
			{
				try
				{
					String item = data.getString(key);
					result = new JSONArray().put(item);
				}
				catch (Exception e)
				{
					result = new JSONArray();
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the first object whose string value for key equals value. The scan stops and returns
	 * null at the first element that is not an object or lacks the key, even if a later one would
	 * match.
	 */
	public static JSONObject findJsonObject(JSONArray array, String key, String value)
	{
		int len = array.length();
		for (int i = 0; i < len; i++)
		{
			try
			{
				JSONObject obj = array.getJSONObject(i);
				if (obj.getString(key).equals(value))
					return array.getJSONObject(i);
			}
			catch (Exception e)
			{
				break;
			}
		}
		return null;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at each call site, and the erased cast checks nothing,
		// so the original throwable propagates. The return type only lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}
}
