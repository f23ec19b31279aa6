/*
 * Response callback that records the outcome in a result map shared with the caller and never
 * throws for a bad status. "status" is always stored, and "resp" holds the UTF-8 body on 200 or
 * 201, or otherwise a value built from the body and status.
 */
package com.mob.tools.a;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import com.mob.tools.utils.f;

class k implements e {
	
	final i b;
	final HashMap a;
	
	k(final i client, final HashMap retMap)
	{
		this.b = client;
		this.a = retMap;
	}
	
	@Override
	public void a(HttpResponse httpResponse) {
		try {
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Stored before the branch so the caller can tell success from failure, since both
			// paths fill "resp".
			a.put("status", statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
				a.put("resp", EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
			} else {
				final String respString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				final HashMap<String, Object> errorMap = new HashMap<String, Object>();
				errorMap.put("error", respString);
				errorMap.put("status", statusCode);
				// On a 500, for example, the error body and status are passed through f's a method
				// and the result replaces the body under "resp"; nothing is thrown.
				a.put("resp", new f().a(errorMap));
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	
	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
