package com.lanrivex.avignon3d.engine;

/**
 * This class is a simple proxy class used to make easier 
 * log debugging and bugtracking process
 */
public class Log {

	public static void write(String message) {
		android.util.Log.d("A3D", "DEBUG : " + message);
	}
}
