package com.lanrivex.avignon3d.engine;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrivex.avignon3d.objects.BaseStat;

import org.json.JSONArray;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's stats tracker. Each stat gets a copy of the session's base data and waits in a queue;
 * with auto-sending on and a network, each valid stat is sent by HTTP POST to the stats address,
 * up to its tries left. save() and restore() keep the unsent stats across a stay in the background.
 */
public class IzzyStatsTracker {

	private static final String STATSKEY = "izzyStats";
	
	private static IzzyStatsTracker _instance = null;
	
	private Context _context = null;
	private boolean _isAutoSending = false;
	private String _deviceId = null;
	private HashMap<String, Object> _baseData = null;
	private ArrayList<BaseStat> _stats = new ArrayList<BaseStat>();
	private ExecutorService _sender = Executors.newSingleThreadExecutor();
	
	
	public static synchronized IzzyStatsTracker shared() {
		
		if (_instance == null)
			_instance = new IzzyStatsTracker();
		return _instance;
	}
	
	
	public static int currentTs() {
		
		return (int) (System.currentTimeMillis() / 1000);
	}
	
	
	public void setIsAutoSending(boolean isAutoSending) {
		
		_isAutoSending = isAutoSending;
	}
	
	
	public void setContext(Context context) {
		
		_context = context;
	}
	
	
	public void setDeviceId(String deviceId) {
		
		_deviceId = deviceId;
	}
	
	
	public synchronized void newSession(String langCode) {
		
		_baseData = new HashMap<String, Object>();
		_baseData.put("idSession", UUID.randomUUID().toString());
		_baseData.put("startDate", currentTs());
		_baseData.put("language", langCode);
		_baseData.put("device", Build.MODEL);
		_baseData.put("idApp", (_context != null ? _context.getPackageName() : null));
		_baseData.put("idDevice", _deviceId);
	}
	
	
	// May be called from a worker thread. Stats tracked before any session get a session in the
	// current language.
	public synchronized void track(BaseStat stat) {
		
		if (_baseData == null)
			newSession(Config.getLang());
		
		stat.setBaseData(new HashMap<String, Object>(_baseData));
		_stats.add(stat);
		send();
	}
	
	
	public synchronized void save() {
		
		JSONArray saved = new JSONArray();
		// Null values are kept: BaseStat(JSONObject) reads every base key back.
		Gson engine = new GsonBuilder().serializeNulls().create();
		for (BaseStat stat : _stats)
			saved.put(engine.toJson(stat));
		
		// The saved stats leave the queue until restore() brings them back.
		if (_context != null) {
			Config.prefs(_context).edit().putString(STATSKEY, saved.toString()).apply();
			_stats = new ArrayList<BaseStat>();
		}
	}
	
	
	// The saved stats go back in the queue, before those tracked since.
	public synchronized void restore() {
		
		if (_context != null) {
			try {
				JSONArray saved = new JSONArray(Config.prefs(_context).getString(STATSKEY, "[]"));
				ArrayList<BaseStat> stats = new ArrayList<BaseStat>();
				for (int i = 0; i < saved.length(); i++) {
					BaseStat stat = new BaseStat(new org.json.JSONObject(saved.getString(i)));
					if (stat.isValid())
						stats.add(stat);
				}
				stats.addAll(_stats);
				_stats = stats;
				Config.prefs(_context).edit().remove(STATSKEY).apply();
			} catch (Exception e) { Log.write("WARNING : IzzyStatsTracker.restore, " + e.getMessage()); }
		}
		send();
	}
	
	
	private void send() {
		
		if (_isAutoSending && Config.hasInternet(_context)) {
			_sender.execute(new Runnable() {
				public void run() {
					sendQueued();
				}
			});
		}
	}
	
	
	private void sendQueued() {
		
		ArrayList<BaseStat> stats;
		synchronized (this) {
			stats = new ArrayList<BaseStat>(_stats);
		}
		
		for (BaseStat stat : stats) {
			boolean isDone = !stat.isValid();
			
			if (!isDone) {
				stat.trying();
				isDone = post(stat.generateJson()) || !stat.hasTriesLeft();
			}
			
			if (isDone) {
				synchronized (this) {
					_stats.remove(stat);
				}
			}
		}
	}
	
	
	private boolean post(String body) {
		
		boolean isSent = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Config.serverAddress() + "stats").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			isSent = (connection.getResponseCode() / 100 == 2);
			connection.disconnect();
		} catch (Exception e) { Log.write("WARNING : IzzyStatsTracker.post, " + e.getMessage()); }
		return isSent;
	}
}
