/*
 * Static helpers used across the app: the content server address, connectivity and GPS checks,
 * preferences, screen measures, the current language and a blocking HTTP GET. Its only changing
 * state is the current language code, which any caller can read or set. getHttpData checks
 * hasInternet itself and reads the body through streamToString.
 */
package com.lanrivex.a3d.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;

import com.lanrivex.a3d.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Config {
	
	// server
	public static String serverAddress() {
		
		// The server root can be overridden with the lanrivex.server system property; callers
		// append file names such as list.xml directly, so the value ends with a slash.
		return System.getProperty("lanrivex.server", "http://content-server.example/");
	}
	
	// tiles
	private static final int TILESIZEPHONE = 1024;
	private static final int TILESIZEPAD = 1536;
	
	
	// check internet connection
	public static boolean hasInternet(Context context) {
		boolean hasInternet = false;
		
		if (context != null) {
			
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				
				// Any connected network counts here; hasWifi below also requires the active
				// network to be Wi-Fi.
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected()) 
					hasInternet = true;
			}
		}
		return hasInternet;
	} 

	
	// check if wifi connection
	public static boolean hasWifi(Context context) {
		boolean hasWifi = false;
		
		if (context != null) {
			
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork != null 
						&& activeNetwork.isConnected() 
						&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
					hasWifi = true;
			}
		}
		return hasWifi;
	}
	
	
	// app preferences
	public static SharedPreferences prefs(Context context) {
		
		// A null context yields null preferences, which callers check.
		return (context != null ? context.getSharedPreferences("a3d", Context.MODE_PRIVATE) : null);
	}
	
	
	// translate dp to px
	public static int dpToPx(Context context, int dp) {
		int px = 0;
		
		if (context != null) {
			
			float density = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds to the nearest pixel: 300 dp at density 1.5 is
			// 450.5, which gives 450, and at 2.0 it is 600.5, which gives 600.
			px = (int)(dp * density + 0.5);
		}
		return px;
	}
	
	
	// get height available for the app (without status bar)
	public static int availableHeight(Context context) {
		int h = 0;
		
		if (context != null) {
			// The context must be an Activity, or this cast throws.
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			h = size.y;
			
			// The status bar height is subtracted only when the platform defines that dimension.
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId != 0)
			    h -= context.getResources().getDimensionPixelSize(resourceId);
		}
		return h;
	}
	
	
	// current lang
	private static String _currentLang = "fr"; // default language
	
	/**
	 * A single value shared by every caller, starting as fr; HomeActivity changes it when a
	 * language is picked.
	 */
	public static String getLang() {
		
		return _currentLang;
	}
	
	
	public static void changeLang(String newLang) {
		
		_currentLang = newLang;
	}
	
	
	// get data from http url (network job)
	public static String getHttpData(Context context, String url) {
		// Blocks on the network, so callers run it off the UI thread. The status check divides the
		// code by 100, so a 404 gives 4 and a null result, while any 2xx keeps the trimmed body.
		String response = null;
		
		// Returns null without a connection, on an error status or on any failure, so callers must
		// handle null.
		if (hasInternet(context)) {
			
			try {
			
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				
				// execute request
				HttpResponse httpResponse = httpclient.execute(request);
				
				// get response content and convert it to string
				InputStream is = httpResponse.getEntity().getContent();
				
				if (is != null) {
					
					response = Config.streamToString(is);
					if (response != null)
						response = response.trim();
					is.close();
				}
				// An error page (not found, server error) is no data.
				if (httpResponse.getStatusLine().getStatusCode() / 100 != 2)
					response = null;
			} 
			catch (Exception e) {
				
				Log.write("ERROR : Config.getHttpData, " + e.getMessage());
			}
		}
		return response;
	}
	
	
	// read a stream line by line into a string, then close it
	public static String streamToString(InputStream is) {
		// Decodes with the platform default charset and ends every line with a newline; the stream
		// is closed whether reading succeeds or not.
		BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder result = new StringBuilder();
		try {
			while ((line = bReader.readLine()) != null) {
				result.append(line + "\n");
			}
		} 
		catch (IOException e) {
			Log.write("WARNING : Config.streamToString, " + e.getLocalizedMessage());
		}
		finally {
			try {
				is.close();
			} 
			catch (IOException e) {
				Log.write("WARNING : Config.streamToString, " + e.getLocalizedMessage());
			}
		}
		return result.toString();
	}
	
	
	// tile size (iPhone : 1024 or iPad : 1536)
	public static int tileSize(Context context) {
		
		// Gives the phone size only when the isIpad string exists and is not "1"; a null context
		// gets the pad size.
		return (context == null || context.getString(R.string.isIpad) == null || context.getString(R.string.isIpad).equals("1") ? TILESIZEPAD : TILESIZEPHONE);
	}
	
	
	// check GPS status
	public static Boolean hasGps(Context context) {
		// Checks only that the GPS provider is enabled, not that a position is available.
		Boolean hasGps = false;
		
		if (context != null) {
			
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				hasGps = true;
		}
		return hasGps;
	}
}
