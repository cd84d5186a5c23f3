/*
 * Downloads one URL per queued intent to a file or directory and reports each stage as a broadcast
 * keyed by the source URI: DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED. onHandleIntent
 * reads the request on the service's worker thread and calls downloadFile. downloadFile resolves
 * the target, holds a Wifi lock, and hands the connection to HttpHelper together with a
 * DownloadListener. Cancel requests arrive through onStartCommand on the main thread, so the
 * current URI and the cancel flag are volatile, and the active listener is kept in a field where a
 * cancel can flag it.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
	private volatile String currentUri;
	private volatile boolean cancelled;
	/**
	 * Replaced for every download, so a cancel reaches the transfer that is currently running.
	 */
	DownloadListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }
    
    private void sendErrorBroadcast(String uri, String message) {
    	Intent intent = new Intent();
        intent.setAction("com.mivorio.dev378700.app462095.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }
    
    final void sendProgressBroadcast(String uri, long progressBytes, long totalBytes) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev378700.app462095.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev378700.app462095.extra.PROGRESS_BYTES", progressBytes);
        intent.putExtra("com.mivorio.dev378700.app462095.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }
    
    private void sendCancelledBroadcast(String uri) {
    	Intent intent = new Intent();
        intent.setAction("com.mivorio.dev378700.app462095.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
    
    /**
     * Returns the written file, or the existing file when overwrite is false and it is already
     * there. Returns null on null arguments, or on an IOException after sending an ERROR
     * broadcast.
     */
    private File downloadFile(String fromLocation, String toLocation, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
    	
    	if (fromLocation == null || toLocation == null) {
    		return null;
    	}
    	
    	File storageLocation = new File(toLocation);
    	if (storageLocation.isDirectory()) {
        	// A directory target gets a file name guessed from the URL; for example,
        	// .../media/song.mp3 becomes dir/song.mp3.
        	String filename = URLUtil.guessFileName(fromLocation, null, null);
        	if (filename == null) {
        		throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
        	}
    		storageLocation = new File(storageLocation, filename);
		}
    	// An existing file is returned without any network access or broadcast, and onHandleIntent
    	// then reports it as DOWNLOADED.
    	if (!overwrite && storageLocation.exists()) {
    		return storageLocation;
    	}
    	
    	// Hold a Wifi lock for the duration of the download.
    	WifiManager.WifiLock lock = ((WifiManager)getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Appmaker-FileDownloader");
    	try {
	        if (lock != null) {
	        	// Because the lock is not reference-counted, the single release in finally frees
	        	// it. If acquire is unsupported, the download continues without the lock.
	        	lock.setReferenceCounted(false);
	        	try {
	        		lock.acquire();
	        	} catch (UnsupportedOperationException e) {
	        		e.printStackTrace();
	        	}
	        }

    		String filePath = storageLocation.getAbsolutePath();
        	
	        Intent broadcast = new Intent();
            broadcast.setAction("com.mivorio.dev378700.app462095.FileDownloader.broadcast.DOWNLOADING");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", fromLocation);
            broadcast.putExtra("com.mivorio.dev378700.app462095.extra.TO_PATH", filePath);
            sendBroadcast(broadcast);

            do {
	        	String uri = fromLocation;
	        	// Stored in the field before the transfer starts, so onStartCommand and onDestroy
	        	// can set its cancelled flag mid-download.
	        	progressListener = new DownloadListener(this, uri);
	        	DownloadListener listener = progressListener;

	        	if (uri == null) {
	        		// This exception is not an IOException, so, like the one for an unguessable
	        		// filename, it is not caught below.
	        		throw new IllegalArgumentException("spec cannot be null");
	        	}
	            HttpURLConnection urlConnection = HttpHelper.openConnection(uri, acceptHeader, null, 30000, 60000);
	            if (urlConnection != null) {
	            	// A rejected content type is thrown as FileNotFoundException, which is an
	            	// IOException, so it becomes an ERROR broadcast with the message "Unacceptable
	            	// content-type.".
	            	if (unacceptableMimeTypes != null && HttpHelper.hasUnacceptableContentType(urlConnection, unacceptableMimeTypes)) {
	            		throw new FileNotFoundException("Unacceptable content-type.");
	            	}
	            	
	            	HttpHelper.downloadToFile(urlConnection, storageLocation, listener);
	            }
	            
            } while (false);
            
        	return storageLocation;
        	
	        } catch (IOException e) {
            	e.printStackTrace();
                sendErrorBroadcast(fromLocation, e.getMessage());
            } finally {
                // The lock is released only if it is held, which covers the case where acquire
                // threw.
                if (lock != null && lock.isHeld()) {
                	lock.release();
                }
            }
    	
    	return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	currentUri = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FROM_URI");
        String toLocation = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev378700.app462095.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true, so an existing file is replaced unless the request says
        // otherwise.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev378700.app462095.extra.OVERWRITE", true);

        if (currentUri != null && toLocation != null) {
        	File download = downloadFile(currentUri, toLocation, acceptHeader, unacceptableMimeTypes, overwrite);
        	// Checked before the result, so a cancelled request reports CANCELLED even if
        	// downloadFile returned a file.
        	if (cancelled) {
            	sendCancelledBroadcast(currentUri);
        	} else if (download != null) {
	            boolean playDownload = intent.getBooleanExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
	            Intent broadcast = new Intent();
	            broadcast.setAction("com.mivorio.dev378700.app462095.FileDownloader.broadcast.DOWNLOADED");
	            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	            broadcast.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", currentUri);
	            broadcast.putExtra("com.mivorio.dev378700.app462095.extra.TO_PATH", download.getAbsolutePath());
	            broadcast.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", playDownload);
	            sendBroadcast(broadcast);
        	}
        } else {
    		// Sent when the URI or path is missing; its URI extra may be null.
    		sendErrorBroadcast(currentUri, getString(R.string.error_invalid_parameters));
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String intentAction = intent.getAction();
			// Cancel requests are handled here, before queuing, so they take effect while
			// onHandleIntent is still busy with an earlier download.
			if (intentAction != null && intentAction.equals("com.mivorio.dev378700.app462095.FileDownloader.action.CANCEL")) {
				String requestedUri = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FROM_URI");
				// A null URI cancels whatever is running. A non-empty URI cancels only if it
				// equals the current one, and an empty string cancels nothing.
				if (requestedUri == null || (requestedUri.length() > 0 && requestedUri.equals(currentUri))) {
					cancelled = true;
					if (progressListener != null) {
						progressListener.cancelled = true;
					}
					sendCancelledBroadcast(currentUri);
					stopSelf();
				}
			}
		}
		
		// Every intent, including a cancel request, is still passed on to the IntentService queue.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		// Flags any running transfer as cancelled when the service is destroyed.
		cancelled = true;
		if (progressListener != null) {
			progressListener.cancelled = true;
		}
		super.onDestroy();
	}

}
