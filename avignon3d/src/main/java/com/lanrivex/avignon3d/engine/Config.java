/*
 * Static helpers shared across the app: the content server address, network and GPS checks, the
 * private preferences file, pixel conversion and display height, the current language code, a
 * blocking HTTP GET that returns the body as text, and the tile size for the device class. The
 * language code is the only mutable state, held in a static field for the whole process.
 */
package com.lanrivex.avignon3d.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;

import com.lanrivex.avignon3d.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Config
{
	/*
	 * Constants
	 */
	private static final int TILESIZEPHONE = 1024;
	private static final int TILESIZEPAD = 1536;

	/*
	 * Members
	 */
	private static String _currentLang = "fr";

	/*
	 * Static methods
	 */
	public static String serverAddress()
	{
		// The lanrivex.server system property, when set, overrides the built-in base address.
		return System.getProperty("lanrivex.server", "http://content.example/");
	}

	/**
	 * True only when an active network exists and reports itself connected; a null context gives
	 * false.
	 */
	public static boolean hasInternet(Context context)
	{
		boolean ok = false;
		if (context != null)
		{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null)
			{
				NetworkInfo network = manager.getActiveNetworkInfo();
				if (network != null && network.isConnected()) ok = true;
			}
		}
		return ok;
	}

	/**
	 * Same check as hasInternet, but the active network must also be Wi-Fi, so a device on mobile
	 * data gives false.
	 */
	public static boolean hasWifi(Context context)
	{
		boolean ok = false;
		if (context != null)
		{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null)
			{
				NetworkInfo network = manager.getActiveNetworkInfo();
				if (network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI) ok = true;
			}
		}
		return ok;
	}

	public static SharedPreferences prefs(Context context)
	{
		// Every caller gets the same private preferences file, named a3d; a null context gives
		// null, which callers must check.
		return (context != null) ? context.getSharedPreferences("a3d", Context.MODE_PRIVATE) : null;
	}

	public static int dpToPx(Context context, int dp)
	{
		int px = 0;
		if (context != null)
		{
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the cast rounds to the nearest pixel: 33 dp at density 1.5 is
			// 49.5, plus 0.5 gives 50. A null context gives 0.
			px = (int) (dp * scale + 0.5f);
		}

		return px;
	}

	public static int availableHeight(Context context)
	{
		int height = 0;
		if (context != null)
		{
			// The context is cast to Activity, so it must be one. The height is the display's full
			// size in pixels rather than a layout's, and 0 for a null context.
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}

		return height;
	}

	public static String getLang()
	{
		return _currentLang;
	}

	/**
	 * Sets the process-wide code returned by getLang; it starts as fr and is not stored anywhere
	 * between runs.
	 */
	public static void changeLang(String langCode)
	{
		_currentLang = langCode;
	}

	/**
	 * This is a blocking request and has to run off the UI thread. It returns the trimmed body, or
	 * null with no connection, on an error status or on any exception, which is only logged.
	 */
	public static String getHttpData(Context context, String urlString)
	{
		String text = null;

		// Detect internet connection
		if (hasInternet(context))
		{
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				// Prepare a request object
				HttpGet httpget = new HttpGet(urlString);

				// Execute the request
				HttpResponse response = httpclient.execute(httpget);
				// Get hold of the response entity (-> the data):
				HttpEntity entity = response.getEntity();

				// Read the content stream
				InputStream instream = entity.getContent();
				if (instream != null)
				{
					text = streamToString(instream);
					if (text != null)
					{
						text = text.trim();
					}

					// Closing the input stream will trigger connection release
					instream.close();
				}
				// An error page (not found, server error) is no data.
				if (response.getStatusLine().getStatusCode() / 100 != 2)
					text = null;
			}
			catch (Exception e)
			{
				Log.write("ERROR : Config.getHttpData, " + e.getMessage());
			}
		}
		return text;
	}

	public static String streamToString(InputStream is)
	{
		// Reads line by line and appends \n after each line, so any line ending becomes \n and
		// non-empty text ends with one, which getHttpData trims. The stream is closed here in
		// every case, and on a read error the text read so far is returned.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = rd.readLine()) != null)
			{
				sb.append(line + '\n');
			}
		}
		catch (IOException e)
		{
			Log.write("WARNING : Config.streamToString, " + e.getLocalizedMessage());
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				Log.write("WARNING : Config.streamToString, " + e.getLocalizedMessage());
			}
		}
		return sb.toString();
	}

	/*
	 * Static methods
	 */
	public static int tileSize(Context context)
	{
		// Defaults to the larger size of 1536 and drops to 1024 when the isIpad string resource is
		// not "1"; a null context keeps 1536.
		int tileSize = TILESIZEPAD;

		if (context != null && context.getString(R.string.isIpad) != null && !context.getString(R.string.isIpad).equals("1"))
		{
			tileSize = TILESIZEPHONE;
		}

		return tileSize;
	}

	public static Boolean hasGps(Context context)
	{
		// Reports only whether the GPS provider is enabled, not whether a position is available; a
		// null context gives false.
		Boolean has = false;
		if (context != null)
		{
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) has = true;
		}

		return has;
	}
}
