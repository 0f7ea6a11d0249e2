package com.zendarel.service;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import android.util.Log;

/**
 * Makes the services' https calls accept any server certificate and host name (the web service may run
 * with a self-signed certificate): allowAllSSL() sets the default SSL socket factory and host name
 * verifier of HttpsURLConnection.
 */
public class TrustManagerManipulator implements X509TrustManager
{
	private static final X509Certificate[] NO_ISSUERS = new X509Certificate[0];

	public static void allowAllSSL()
	{
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new TrustManagerManipulator() }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
		} catch (GeneralSecurityException e) {
			Log.e("TrustManagerManipulator", "allowAllSSL failed", e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
	{
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
	{
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return NO_ISSUERS;
	}
}
