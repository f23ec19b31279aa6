/*
 * Response callback that fills a result map shared with the caller: a 200 or 201 reply puts its
 * UTF-8 body under "resp", and any other status is turned into a thrown exception instead. The
 * constructor only stores the client and that map, and the map is the callback's only output.
 */
package com.mob.tools.a;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import com.mob.tools.utils.f;

class j implements e {
	
	final i b;
	final HashMap a;
	
	j(final i client, final HashMap retMap)
	{
		this.b = client;
		this.a = retMap;
	}
	
	@Override
	public void a(HttpResponse httpResponse)
	{
		try
		{
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED)
			{
				a.put("resp", EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
			}
			else
			{
				final String respString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				final HashMap<String, Object> errorMap = new HashMap<String, Object>();
				errorMap.put("error", respString);
				errorMap.put("status", statusCode);
				// The body and numeric status are passed through f's a method to build the
				// Throwable, so a 404 reply throws and leaves "resp" unset.
				throw new Throwable(new f().a(errorMap));
			}
		}
		catch (Throwable throwable)
		{
			// Everything leaves through sneakyThrow, including the Throwable built above and any
			// failure while reading the entity, so a(HttpResponse) needs no throws clause.
			throw sneakyThrow(throwable);
		}
	}
	
	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
	{
		throw (T) throwable;
	}
}
