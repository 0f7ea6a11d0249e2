/*
 * Holds allowAllSSL, whose body is empty, so calling it alters no connection setting.
 */
package com.zendarel.service;

/**
 * allowAllSSL() is called by several services before their web-service call. It changes nothing: their
 * https calls keep the platform's certificate and host name checks.
 */
public class TrustManagerManipulator
{
	public static void allowAllSSL()
	{
	}
}
