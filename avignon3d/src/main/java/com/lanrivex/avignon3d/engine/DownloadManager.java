package com.lanrivex.avignon3d.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.lanrivex.avignon3d.listeners.DownloadManagerListener;
import com.lanrivex.avignon3d.objects.BaseStat;
import com.lanrivex.avignon3d.objects.Circuit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * This class is used to download the data files from the server
 * 
 * On start, it first compute the size of every data file to download in order to calculate
 * the relative progression between each of them
 * 
 * On end, it extracts every downloaded archive and deletes it
 */
public class DownloadManager extends AsyncTask <Object, Integer, String> {

	private Context _context;
	private Circuit _path;
	private ArrayList<String> _filesList = new ArrayList<String>();
	private HttpURLConnection _httpConnection;
	private DownloadManagerListener _listener;
	private PowerManager.WakeLock _wakeLock;

	private int _dlStartDate = 0;
	private int _currentDlStep;
	private long _totalDlSize;
	private long _currentDlSize;
	
	@Override
	protected String doInBackground(Object... params) {
		if(params!=null&&params.length>1)
		{
			_context = (Context) params[0];
			_listener = (DownloadManagerListener) params[0];
			_path = (Circuit) params[1];
		}
		
		_dlStartDate = IzzyStatsTracker.currentTs();
		
		if (_context != null && _path != null ) {
			PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
	        _wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "A3D");
	        _wakeLock.acquire();

	        if (!ContentManager.isInstalled())
				_filesList.add("imgs.zip");
			if (_path != null)
				_filesList.add(_path.getFilename());

			_currentDlStep = 0;
			nextDlStep();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		if (_httpConnection != null)
			_httpConnection.disconnect();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (_listener != null)
			_listener.progressChanged(values[0]);
	}
	
	public void setListener(DownloadManagerListener listener) {
		_listener = listener;
	}

	private void nextDlStep() {
		if (!isCancelled()) {
			switch (_currentDlStep) {
			// 1. Compute required download size
			case 0:
				_totalDlSize = 0;
				_currentDlSize = 0;
				for (String filename : _filesList) {
					if (!isCancelled())
						downloadFile(Config.serverAddress() + filename, filename, true);
				}
				_currentDlStep++;
				nextDlStep();
				break;

			// 2. Download files required
			case 1:
				for (String filename : _filesList) {
					if (!isCancelled())
						downloadFile(Config.serverAddress() + filename, filename, false);
				}
				_currentDlStep++;
				nextDlStep();
				break;

			// 3. Unzip them and delete useless data
			case 2:
				publishProgress(100);
				// Only a circuit whose archive arrived is installed and parsed again.
				boolean isCircuitArchived = false;
				for (String filename : _filesList) {

					if (!isCancelled()) {
						String unzipDirectory;
						File tmpFile = new File(ContentManager.dataPath()
								+ filename);
						if (tmpFile != null && tmpFile.exists()) {
							unzipDirectory = null;
							if (filename.equals("imgs.zip"))
								unzipDirectory = ContentManager.dataPath() + "commun" + File.separator + "imgs" + File.separator;
							else {
								if (_path != null) {
									ContentManager.deleteDbData(_path);
									unzipDirectory = _path.dataPath();
									isCircuitArchived = true;
								}
							}
	
							if (unzipDirectory != null) {
								File dir = new File(unzipDirectory);
								if (dir.exists()) // Delete every previous data
									ContentManager.deleteDirectory(dir);
								dir.mkdirs();
	
								// Unzip the directory
								ContentManager.unzip(tmpFile, unzipDirectory);
							}
							tmpFile.delete();
						}
					}
				}

				if (_path != null) {
					
					/*We track the content download in a event, parsing circuit xml*/
					if(!isCancelled() && isCircuitArchived){
						
						File circuitFile = new File(_path.dataPath(),"circuit.xml");
						if(circuitFile.exists()){
							
							try {
								/*
								 * We parse the circuit XML file again
								 * with the circuit parser
								 */
								
								SAXParserFactory factory = SAXParserFactory.newInstance();
								factory.setNamespaceAware(true);
								factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								SAXParser xmlParser = factory.newSAXParser();
								XMLCircuitParser downloadParser = new XMLCircuitParser();
								downloadParser.setCircuit(_path); //data maintained to create event
					
								xmlParser.parse(new FileInputStream(circuitFile), downloadParser);
							
								/*we finally track the event*/
								IzzyStatsTracker tracker = IzzyStatsTracker.shared();
								if(tracker!=null && _path.getName()!=null && _path.getLangCode()!=null)
								{
								    /* track the content download for the selected run */
								
								    tracker.track(BaseStat.contentDownload(_path.getName()+"-"+_path.getLangCode(), _dlStartDate, IzzyStatsTracker.currentTs()));
	
								}
							} catch (Exception e) {
								Log.write("ERROR : DownloadManager.nextDlStep(2), " + e.getLocalizedMessage());
							}
						}
					}
				}
				
				// 4. Task over
				if (_wakeLock != null)
					_wakeLock.release();
				if (_listener != null)
					_listener.managerDidFinish();
				break;
			}
		} else if (isCancelled()) {
			// 5. Task cancelled
			if (_wakeLock != null)
				_wakeLock.release();
		}
	}

	/**
	 * Downloads a file, or only adds its size to the total download size
	 * @param urlPath
	 * @param filename
	 * @param doGetSize
	 */
	private void downloadFile(String urlPath, String filename, boolean doGetSize) {
		try {
			URL url = new URL(urlPath);

			_httpConnection = (HttpURLConnection) url.openConnection();
			_httpConnection.setRequestMethod("GET");
			_httpConnection.setInstanceFollowRedirects(true);
			_httpConnection.connect();

			if (_httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (doGetSize) // Getting total download size required
					_totalDlSize += _httpConnection.getContentLength();

				else { // Downloading files
					InputStream input = _httpConnection.getInputStream();

					// Create the download file
					File tmpFile = new File(ContentManager.dataPath() + filename);
					if (tmpFile.exists())
						tmpFile.delete();
					
					if (tmpFile.createNewFile()) {
						FileOutputStream output = new FileOutputStream(tmpFile);

						// Read the file
						byte data[] = new byte[1024];
						int count;
						while ((count = input.read(data)) != -1) {
							if (isCancelled())
								break;
							output.write(data, 0, count);
							_currentDlSize += count;
							// Without sizes from the server (chunked answers) no progress is shown.
							if (_totalDlSize > 0)
								publishProgress((int) ((_currentDlSize * 100) / _totalDlSize));
						}
						output.flush();
						output.close();
					}

					input.close();
					if (isCancelled() && tmpFile != null && tmpFile.exists())
						tmpFile.delete();
				}
			} else {
				if (_httpConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					String redirectedUrl = _httpConnection.getHeaderField("Location");
					if (redirectedUrl != null)
						downloadFile(redirectedUrl, filename, doGetSize);
				}
			}

			_httpConnection.disconnect();
		} catch (Exception e) {
			Log.write("ERROR : DownloadManager.downloadFile, " + e.getMessage());
			// A download cut midway leaves no partial archive to install over the circuit's data.
			if (!doGetSize)
				new File(ContentManager.dataPath() + filename).delete();
		}
	}
}
