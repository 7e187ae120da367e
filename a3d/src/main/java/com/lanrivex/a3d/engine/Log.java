/*
 * Sends each message to the Android debug log under the tag A3D.
 */
package com.lanrivex.a3d.engine;

public class Log {

	public static void write(String msg){
		android.util.Log.d("A3D", "DEBUG : "+msg);
	}
}
