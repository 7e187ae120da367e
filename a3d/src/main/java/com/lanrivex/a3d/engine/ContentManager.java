package com.lanrivex.a3d.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.a3d.objects.Circuit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Where the downloaded content lives: the data folder, each circuit's folder and the shared images.
 */
public class ContentManager {

	// Each new release brings content that replaces the downloaded one.
	private static final boolean RELOADCONTENT = true;
	
	// Every content table holding rows of a circuit; the circuits row itself stays.
	private static final String[] CONTENTTABLES = {"diapos", "pois", "maps", "subelements", "cubefaces", "medias", "markers", "games", "pairs", "settings"};
	
	private static String _dataPath = null;
	
	
	public static void initDataPath(Context context) {
		
		_dataPath = context.getFilesDir().getAbsolutePath() + File.separator + "data" + File.separator;
		new File(_dataPath).mkdirs();
	}
	
	
	// The folder is made again when a wipe deleted it.
	public static String dataPath() {
		
		new File(_dataPath).mkdirs();
		return _dataPath;
	}
	
	
	public static String pathPathFor(int cirId) {
		
		return dataPath() + "c" + cirId + File.separator;
	}
	
	
	// The circuit's own image first, else the shared one.
	public static String imgPathFor(String filename, int cirId) {
		
		String path = pathPathFor(cirId) + "img" + File.separator + filename;
		if (!fileExists(path))
			path = dataPath() + "commun" + File.separator + "imgs" + File.separator + filename;
		return path;
	}
	
	
	public static String videosPathFor(String filename, int cirId) {
		
		return pathPathFor(cirId) + "videos" + File.separator + filename;
	}
	
	
	public static boolean fileExists(String path) {
		
		return (path != null && new File(path).isFile());
	}
	
	
	// The shared images are installed once imgs.zip has been unzipped.
	public static boolean isInstalled() {
		
		String[] imgs = new File(dataPath() + "commun" + File.separator + "imgs").list();
		return (imgs != null && imgs.length > 0);
	}
	
	
	public static boolean shouldReloadContent() {
		
		return RELOADCONTENT;
	}
	
	
	public static boolean deleteDirectory(File directory) {
		
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files)
				deleteDirectory(file);
		}
		return directory.delete();
	}
	
	
	public static void deleteDbData(Circuit circuit) {
		
		SQLiteDatabase db = CoreData.shared(null).getDb();
		if (db != null && circuit != null) {
			for (String table : CONTENTTABLES)
				db.delete(table, "cirId=?", new String[] {String.valueOf(circuit.getUid())});
		}
	}
	
	
	public static boolean unzip(File zip, String outputPath) {
		
		boolean result = false;
		try {
			File output = new File(outputPath);
			ZipFile zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buffer = new byte[8192];
			
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(output, entry.getName());
				
				// Entries may not leave the output folder.
				if (!file.getCanonicalPath().startsWith(output.getCanonicalPath() + File.separator))
					continue;
				
				if (entry.isDirectory()) {
					file.mkdirs();
				}
				else {
					file.getParentFile().mkdirs();
					InputStream in = zipFile.getInputStream(entry);
					FileOutputStream out = new FileOutputStream(file);
					int count;
					while ((count = in.read(buffer)) > 0)
						out.write(buffer, 0, count);
					out.close();
					in.close();
				}
			}
			zipFile.close();
			result = true;
		} catch (Exception e) { Log.write("WARNING : ContentManager, " + e.getMessage()); }
		return result;
	}
}
