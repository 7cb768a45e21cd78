package com.ixtenix.funnetworks.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls, each on a client of its own, so calls from several threads may overlap. I/O
 * errors and answers other than 2xx are thrown.
 */
public final class HttpUtils
{
	public static String getString(String url)
	{
		return readBody(new HttpGet(url));
	}

	/**
	 * The body is sent as given, form-urlencoded.
	 */
	public static String postForString(String url, String body)
	{
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(body, "UTF-8"));
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		return readBody(post);
	}

	/**
	 * The raw response, whatever its status; its body is not read.
	 */
	public static HttpResponse getResponse(String url)
	{
		try
		{
			return new DefaultHttpClient().execute(new HttpGet(url));
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	private static String readBody(HttpUriRequest request)
	{
		try
		{
			HttpResponse response = new DefaultHttpClient().execute(request);
			int code = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so an error status still consumes the
			// entity.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			// A 2xx answer without an entity returns null.
			if (code < 200 || code >= 300)
				throw new java.io.IOException("HTTP " + code + " from " + request.getURI());
			return body;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Rethrows any Throwable, checked ones included, unwrapped and undeclared. The return type
	 * only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
