package com.example.android.bitmapfun.util;

/**
 * Where the app finds its server. BASE_URL is put in front of every RequestEntity path and
 * BASE_URL_IMAGE in front of a relative picture path. By default both point at the shop server
 * replacement on this machine (stubs/server, port 8090); a test points them at the server it
 * started. BASE_URL1 and BASE_URL2 are the two addresses that LoginActivity switches between,
 * both on this machine.
 */
public class ContentUtils {

	public static String BASE_URL1 = "http://localhost:8090/";
	public static String BASE_URL_IMAGE1 = BASE_URL1;

	public static String BASE_URL2 = "http://127.0.0.1:8090/";
	public static String BASE_URL_IMAGE2 = BASE_URL2;

	public static String BASE_URL = BASE_URL1;
	public static String BASE_URL_IMAGE = BASE_URL_IMAGE1;
}
