/*
 * Gathers device, SIM, network, package and signing details into public static fields that other
 * code reads after getNumFromTel has run. getNumFromTel fills them in a fixed order. First comes
 * the screen size. Next come the identifiers cached in the "DHotel" preferences file, which fall
 * back to TelephonyManager, the nested SystemProperties reflection helper or /proc/cpuinfo. Last
 * come the uncached network, package, metadata, MAC and signature values. Reading a field before
 * the first call yields its initial empty string. The signature comes from getSecurityNum, which
 * finds the installed APK and passes its path to getAppSecurityNum.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class GetPhoneInfo {

	/**
	 * Each field holds the last value getNumFromTel assigned. A field that a call never reaches,
	 * because an earlier step threw, keeps what a previous call left in it.
	 */
	public static String imei = "";
	public static String imsi = "";
	public static String cpuid = "";
	public static String uid = "";
	public static String simNum = "";
	public static String telNum = "";
	public static String network_type = "";
	public static String cversion = "";
	public static String versionName = "";
	public static String channel = "";
	public static String unpackid = "";
	public static String dyd_appid = "";
	public static String time = "";
	public static String device = "";
	public static String platform = "";
	public static String model = "";
	public static String manufacturer = "";
	public static String cpu = "";
	public static String version_sdk = "";
	public static String version_release = "";
	public static String packagename = "";
	public static String root = "";
	public static String network_operator = "";
	public static String sim_operator = "";
	public static String operator = "";
	public static String screen = "";
	public static String mac = "";	
	public static String appname = "";
	public static String signature = "";
	public static String resolution = "";
	
	/**
	 * Reassigned on every getNumFromTel call and null until the first one.
	 */
	static SharedPreferences mPreferences = null;
	
	/**
	 * 获取电话信息，已获取的值缓存在 SharedPreferences 中
	 */
	public synchronized static void getNumFromTel(final Activity context,final String appName) {
		// The method is synchronized on the class, so concurrent callers cannot interleave writes
		// to the shared static fields. Every step sits in this one try, so the first exception
		// stops all later steps. Fetched identifiers are persisted only if the failure comes after
		// the commit further down.
		try {
	            DisplayMetrics dm = new DisplayMetrics(); 
	      		context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	      		
	      		// Width then height in pixels, for example 1080*1920.
	      		resolution = dm.widthPixels+"*"+dm.heightPixels;
	      		
	      		TelephonyManager telephonyManager = (TelephonyManager) context
	      				.getSystemService(Context.TELEPHONY_SERVICE);
	      		
	      		// Each cached value below is read from this file first and
	      		// fetched from the device only when the stored value is empty, so once stored it
	      		// is never refreshed.
	      		mPreferences = context.getSharedPreferences("DHotel", Context.MODE_PRIVATE);
	      		// Every put below is batched in this one editor and written by the single commit
	      		// after the cpuid step.
	      		final SharedPreferences.Editor editor = mPreferences.edit();
	      		
	      		uid = mPreferences.getString("uid", "");
	      		if (uid == null || uid.equals("")) {
	      			Random random = new Random();
	      		    random.setSeed(System.currentTimeMillis());
	      		    // nextInt(10000000) gives 0 to 9999999. Adding 10000000 and dropping the first
	      		    // character yields a zero-padded seven-digit string, and the current
	      		    // millisecond time is appended to it. For example, 42 becomes "10000042", then
	      		    // "0000042" followed by the millis.
	      		    uid =  String.valueOf(String.valueOf(Math.abs(random.nextInt(10000000)) +
	      		    		10000000).substring(1)) + String.valueOf(System.currentTimeMillis());
	      			editor.putString("uid", uid);
	      		}
	      		
	      		imei = mPreferences.getString("imei", "");
	      		
	      		if (imei == null || imei.equals("")) {
	      			// If TelephonyManager returns null, the cache holds nothing usable, because
	      			// the check above treats null and empty as missing, so the next call queries
	      			// the device again.
	      			imei = telephonyManager.getDeviceId();
	      			editor.putString("imei", imei);
	      		}

	      		imsi = mPreferences.getString("imsi", "");
	      		if (imsi == null || imsi.equals("")) {
	      			imsi = telephonyManager.getSubscriberId();
	      			editor.putString("imsi", imsi);
	      		}
	      			
	      		simNum = mPreferences.getString("simnum", "");
	      		if (simNum == null || simNum.equals("")) {
	      			simNum = telephonyManager.getSimSerialNumber();
	      			editor.putString("simnum", simNum);
	      		}
	      		
	      		telNum = mPreferences.getString("telnum", "");
	      		if (telNum == null || telNum.equals("")) {
	      			telNum = telephonyManager.getLine1Number();
	      			editor.putString("telnum", telNum);
	      		}
	      		
	              // 运营商
	      		operator = mPreferences.getString("operator", "");
	      		if (operator == null || operator.equals("")) {
	      			 // Maps the SIM operator code to a carrier label: 46000 and 46002 share one
	      			 // label, 46001 and 46003 each get their own, and any other code gets the
	      			 // unknown label. A null code leaves operator empty, so the empty value is
	      			 // stored and the lookup repeats on the next call.
	      			 String ope = telephonyManager.getSimOperator();    
	                   if (ope != null) {    
	                       if (ope.equals("46000") || ope.equals("46002")) {    
	                           operator = "中国移动";
	  	                }else if (ope.equals("46001")) {    
	  	                    operator = "中国联通"; 
	  	                }else if (ope.equals("46003")) {    
	  	                    operator = "中国电信"; 
	  	                }else {    
	  	                    operator = "未知"; 
	  	                }    
	                   }
	                  
	                   editor.putString("operator", operator);
	      		}
	      		

	      		// Get Device info
	      		device = mPreferences.getString("device", "");
	      		if (device == null || device.equals("")) {
	      			// SystemProperties.get yields "" when the reflection call throws, so such a
	      			// result is looked up again on the next call.
	      			device = SystemProperties.get("ro.product.device");
	      			editor.putString("device", device);
	      		}

	      		cpu = mPreferences.getString("cpu", "");
	      		if (cpu == null || cpu.equals("")) {
	      			cpu = SystemProperties.get("ro.product.cpu.abi");
	      			editor.putString("cpu", cpu);
	      		}

	      		platform = mPreferences.getString("plf", "");
	      		if (platform == null || platform.equals("")) {
	      			platform = SystemProperties.get("ro.board.platform");
	      			editor.putString("plf", platform);
	      		}

	      		model = mPreferences.getString("model", "");
	      		if (model == null || model.equals("")) {
	      			model = SystemProperties.get("ro.product.model");
	      			editor.putString("model", model);
	      		}

	      		manufacturer = mPreferences.getString("manufacturer", "");
	      		if (manufacturer == null || manufacturer.equals("")) {
	      			manufacturer = SystemProperties.get("ro.product.manufacturer");
	      			editor.putString("manufacturer", manufacturer);
	      		}

	      		
	      		// Get system's sdk version
	      		version_sdk = mPreferences.getString("version_sdk", "");
	      		if (version_sdk == null || version_sdk.equals("")) {
	      			version_sdk = SystemProperties.get("ro.build.version.sdk");
	      			editor.putString("version_sdk", version_sdk);
	      		}

	      		version_release = mPreferences.getString("version_release", "");
	      		if (version_release == null || version_release.equals("")) {
	      			version_release = SystemProperties.get("ro.build.version.release");
	      			editor.putString("version_release", version_release);
	      		}

	      		cpuid = mPreferences.getString("cpuid", "");
	      		if (cpuid == null || cpuid.equals("")) {
	      			// Takes the text after ": " on the first line of /proc/cpuinfo that starts
	      			// with "Serial"; if no such line exists, cpuid stays empty. A Serial line
	      			// without ": " makes index 1 throw, which ends the method before the commit.
	      			FileReader fileReader = new FileReader("/proc/cpuinfo");
	      			BufferedReader buffer = new BufferedReader(fileReader);
	      			String str;
	      			while ((str = buffer.readLine()) != null) {
	      				if (str.startsWith("Serial")){	      				
	      					cpuid = str.split(": ")[1].trim();
	      					break;
	      				}
	      			}
	      			buffer.close();
	      			
	      			// Blank results and the one listed serial value are stored as empty, so the
	      			// read repeats on the next call.
	      			if(cpuid == null || cpuid.trim().equals("") || cpuid.equals("0000000000000000"))
	      				cpuid = "";
	      			
	      			editor.putString("cpuid", cpuid);
	      		}
	      		
	      		// commit writes synchronously and runs before the uncached steps, so a failure
	      		// after this point still keeps the cached identifiers.
	      		editor.commit();
	              
	              
	            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
	            NetworkInfo info_mobile = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            NetworkInfo info_wifi = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	            
	            // Wifi is checked after mobile, so wifi wins when both are up. If neither is
	            // connected, or the device lacks that radio, network_type keeps its previous value.
	            if(info_mobile != null && (info_mobile.getState() == NetworkInfo.State.CONNECTED || info_mobile.getState() == NetworkInfo.State.CONNECTING))
	            	network_type = info_mobile.getExtraInfo();
	            if(info_wifi != null && (info_wifi.getState() == NetworkInfo.State.CONNECTED || info_wifi.getState() == NetworkInfo.State.CONNECTING))
	            	network_type = "wifi";
	          
	            
	            // Version code and name are read fresh on every call and never cached; a
	            // versionCode of 12 becomes the string "12".
	            packagename = context.getApplicationContext().getPackageName();
	            cversion = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS).versionCode+"";
	            versionName = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS).versionName;
	                                 
	            
	            // metaData is null when the manifest declares no meta-data; the next line then
	            // throws, skipping the MAC, app name and signature steps. A missing CHANNEL_ID or
	            // UNPACK_ID reads as 0, giving "0", and a missing DYD_APPID gives null.
	            Bundle data = context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA).metaData; 
	            channel = data.getInt("CHANNEL_ID")+"";
	            unpackid = data.getInt("UNPACK_ID")+"";
	            dyd_appid = data.getString("DYD_APPID");
	            
	            
	            WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	            mac = wifi_service.getConnectionInfo().getMacAddress();
	            
	            // appName is recorded only when every earlier step succeeded.
	            appname = appName;
	            
	            signature = getSecurityNum(context);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过反射读取隐藏的 android.os.SystemProperties
	 */
	public static class SystemProperties {
	   /**
	    * Resolved once and reused. It stays null while lookups fail, so each failing get retries
	    * Class.forName.
	    */
	   private static Method get_Method = null;

	   /**
	    * Returns the property value for key, or "" whenever the reflective lookup or invocation
	    * throws.
	    */
	   public static String get(String key) {
	    String ret = "";
	    try {
	     try {
	      if(get_Method == null) {
	       Class<?> systemProperties = Class.forName("android.os.SystemProperties");
	       get_Method = systemProperties.getMethod("get", new Class[] { String.class });
	      }
	      // The receiver is null because the reflected get is static.
	      ret = (String)get_Method.invoke(null, new Object[] { new String(key) });
	     } catch (Exception e) {
	      e.printStackTrace();
	     }
	    } catch (Throwable localThrowable) {
	    }
	    return ret;
	   }

	}
	
	/**
	 * Looks up this app's own package info to find the installed APK path, then returns
	 * getAppSecurityNum's hex serial for it, or "" if the package lookup fails.
	 */
	public static String getSecurityNum(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo packageInfo = null;
		String sign = "";
		try {
			packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			sign = getAppSecurityNum(packageInfo.applicationInfo.sourceDir);
		}  catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sign;
	}

	  /**
	   * 返回 APK 中第一个已签名条目的证书序列号（十六进制）
	   */
	  public static String getAppSecurityNum(String path) {
	    File file = new File(path);
	    JarFile jarFile;
	    try {
	      // Opened with verification on; JarFile attaches certificates to an entry only after that
	      // entry's stream has been read to the end.
	      jarFile = new JarFile(file, true);
	      Enumeration<JarEntry> ens = jarFile.entries();
	      // Entries whose getCertificates returns null are skipped. The loop returns at the first
	      // entry that has certificates, and the method returns "" if none has any.
	      for (; ens.hasMoreElements();) {
	        JarEntry jentry = ens.nextElement();
	        byte[] buffer = new byte[8192];
	        InputStream is = null;
	        try {
	          is = jarFile.getInputStream(jentry);
	          // 必须读完条目才能取得证书
	          while (is.read(buffer, 0, buffer.length) != -1) {
	          }
	        } catch (Exception e) {
	          // Read errors propagate to the outer catch, which makes the method return "".
	          throw e;
	        } finally {
	          if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Failing to close an entry stream also ends the search, returning "".
					return "";
				}
	          }
	        }
	        Certificate[] certs = jentry.getCertificates();
	        if (certs != null) {
	          Certificate cert = certs[0];
	          X509Certificate x509Certificate = (X509Certificate) cert;
	          BigInteger SerialNumber = x509Certificate.getSerialNumber();
	          // Only the first certificate is used, and its serial is rendered in base 16, so 255
	          // becomes "ff".
	          return SerialNumber.toString(16);
	        }
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return "";

	  }
	

}
