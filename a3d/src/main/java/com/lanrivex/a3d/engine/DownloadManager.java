/*
 * Background task that installs a circuit. It fetches the shared images archive while those images
 * are missing, together with the circuit's own archive, then unpacks them and loads circuit.xml
 * into the circuit. nextDlStep runs three steps in order through _currentDlStep: requests that
 * only read each file's length, then requests that save the files while publishing a percentage,
 * then unzipping and parsing. Progress and the finish go to the listener. A cancel, whether from
 * the user or from a network error, stops every loop and releases the wake lock.
 */
package com.lanrivex.a3d.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.lanrivex.a3d.listeners.DownloadManagerListener;
import com.lanrivex.a3d.objects.Circuit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DownloadManager extends AsyncTask<Object, Integer, String>{
	
	private Context _context;
	private Circuit _path;
	/**
	 * The latest connection, kept so that onCancelled can disconnect it.
	 */
	private HttpURLConnection _httpConnection;
	/**
	 * 0 sums sizes, 1 downloads and 2 unpacks; each step increments this and calls nextDlStep
	 * again.
	 */
	private int _currentDlStep;
	/**
	 * Names on the server, also used as file names inside the data folder.
	 */
	private ArrayList<String> _filesList;
	private DownloadManagerListener _listener;
	private WakeLock _wakeLock;
	/**
	 * Byte counts behind the percentage; both are reset at step 0.
	 */
	private long _totalDlSize;
	private long _currentDlSize;

	public DownloadManager(){
		super();
		_filesList = new ArrayList<String>();
	}
	
	@Override
    protected String doInBackground(Object... params) {
		
		// Expects the Context first, which must also implement DownloadManagerListener, and the
		// circuit second.
		if(params!=null && params.length>1){
			_context = (Context)params[0];
			_listener = (DownloadManagerListener)params[0];
			_path = (Circuit)params[1];
		}
		
		if(_context!=null && _path!=null){
			if(_context!=null){
				PowerManager pm = (PowerManager)_context.getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running while the screen is off; it is
				// released at the end of step 2 or on cancel.
				_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "A3D");
				_wakeLock.acquire();
			}
			
			// The images archive comes first, and only while the shared images folder is empty.
			if(!ContentManager.isInstalled()){
				_filesList.add("imgs.zip");
			}
			if(_path!=null){
				_filesList.add(_path.getFilename());
			}
			
			_currentDlStep = 0;
			nextDlStep();
		}
		
		return null;
    }
	
	@Override
    protected void onCancelled() {
		// Runs on the UI thread after a cancel; a network error cancels while the listener is
		// still set, so the screen is reset through managerDidFinish.
		if(_httpConnection!=null){
			_httpConnection.disconnect();
		}
		// A download stopped by a network error ends here too; a user's cancel has cleared the
		// listener before.
		if(_listener!=null){
			_listener.managerDidFinish();
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(_listener!=null){
			_listener.progressChanged(values[0]);
		}
	}
	
	public void setListener(DownloadManagerListener listener){
		_listener = listener;
	}
	
	private void nextDlStep(){
		// Once the task is cancelled, no further step runs and the wake lock is released below.
		if(!isCancelled()){
			switch(_currentDlStep){
				case 0:							// Retrieve the total size to download
					_totalDlSize = 0;
					_currentDlSize = 0;
					// Only content lengths are read here, so the percentage covers all files
					// together: archives of 6 MB and 4 MB give a 10 MB total, and 2.5 MB saved
					// publishes 25.
					for(String path : _filesList){
						if(!isCancelled()){
							downloadFile(Config.serverAddress()+path, path, true);
						}
					}
					_currentDlStep++;
					nextDlStep();
					break;
				case 1:							// Download the files
					for(String path : _filesList){
						if(!isCancelled()){
							downloadFile(Config.serverAddress()+path, path, false);
						}
					}
					_currentDlStep++;
					nextDlStep();
					break;
				case 2:							// Unzip downloaded files
					// 100 tells the listener that the install phase has begun.
					publishProgress(100);
					for(String zipPath : _filesList){
						if(!isCancelled()){
							File zipFile = new File(ContentManager.dataPath()+zipPath);
							if(zipFile!=null && zipFile.exists()){
								String outputFilepath = null;
								// The images archive goes to the shared images folder; any other
								// archive belongs to the circuit, whose database rows are deleted
								// first.
								if (zipPath.equals("imgs.zip")){				// imgs.zip
									outputFilepath = ContentManager.dataPath()+"commun"+File.separator+"imgs"+File.separator;
									
								}else if (_path != null){						// circuit.zip
									ContentManager.deleteDbData(_path);
									outputFilepath = _path.dataPath();
								}
								
								if(outputFilepath!=null){
									File output = new File(outputFilepath);
									if(output!=null){
										if(output.exists()){
											// The target folder is emptied before unpacking, so no
											// files from an older version remain.
											ContentManager.deleteDirectory(output);
										}
										output.mkdirs();
										ContentManager.unzip(zipFile, outputFilepath);

									}									
								}
								// The archive is deleted whether or not it unpacked.
								zipFile.delete();
							}
						}
					}

					if(_path!=null && !isCancelled()){
						File xmlFile = new File(_path.dataPath(), "circuit.xml");
						if(xmlFile.exists()){
							try {
								SAXParserFactory factory = SAXParserFactory.newInstance();
								factory.setNamespaceAware(true);
								try {
									// Turns off external entities where the parser supports this;
									// otherwise parsing goes on with the parser's defaults.
									factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
									factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								} catch (Exception e) {
									// Parser does not support these features
								}
								SAXParser parser = factory.newSAXParser();
								XMLCircuitParser handler = new XMLCircuitParser();
								handler.setCircuit(_path);
								parser.parse(new FileInputStream(xmlFile), handler);
							} catch (Exception e) {
								Log.write("ERROR : DownloadManager.nextDlStep(2), " + e.getLocalizedMessage());
							}
						}
					}

					if(_wakeLock!=null){
						_wakeLock.release();
					}
					if(_listener!=null){
						// Called on the background thread; HomeActivity posts its reset to the UI
						// thread.
						_listener.managerDidFinish();
					}
				default:
					break;
			}
		}else if(isCancelled()){
			if(_wakeLock!=null){
				_wakeLock.release();
			}
		}
	}

	private void downloadFile(String urlPath, String filepath, boolean onlySize) {
		try{
			URL url = new URL(urlPath);
			_httpConnection = (HttpURLConnection) url.openConnection();
			_httpConnection.setRequestMethod("GET");
			_httpConnection.setInstanceFollowRedirects(true);
			_httpConnection.connect();
			// A 302 is followed by hand through its Location header, recursively; any other status
			// fetches nothing.
			if(_httpConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
				if(onlySize){
					// An unknown length (-1) adds nothing to the total.
					if(_httpConnection.getContentLength() > 0) _totalDlSize += _httpConnection.getContentLength();
				}else{
					InputStream input = _httpConnection.getInputStream();
					File file = new File(ContentManager.dataPath()+filepath);
					if(file.exists()){
						file.delete();
					}
					if(file.createNewFile()){
						FileOutputStream output = new FileOutputStream(file);
						byte data[] = new byte[1024];
						int count;
						// The loop stops at end of stream or on cancel; a cancelled file is
						// deleted below so that no partial archive is unpacked.
						while ((count = input.read(data)) != -1 && !isCancelled()) {
							output.write(data, 0, count);
							_currentDlSize+=count;
							// Without a known total no percentage is published.
							if(_totalDlSize > 0) publishProgress((int)((_currentDlSize*100)/_totalDlSize));
						}
						output.flush();
						output.close();
					}
					input.close();
					
					if(isCancelled() && file!=null && file.exists()){
						file.delete();
					}
				}
			}else if(_httpConnection.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP){
				if(_httpConnection.getHeaderField("Location")!=null){
					downloadFile(_httpConnection.getHeaderField("Location"), filepath, onlySize);
				}
			}
			_httpConnection.disconnect();
		}catch(Exception e){
			Log.write("ERROR : DownloadManager.downloadFile, "+e.getMessage());
			// A network error stops the download: the file cut short is removed, and nothing is
			// unzipped in place of the circuit's data.
			if(!onlySize){
				// Only errors in the save pass cancel the task; a failed size request just leaves
				// that file out of the total.
				cancel(false);
				new File(ContentManager.dataPath()+filepath).delete();
			}
		}
	}
}
