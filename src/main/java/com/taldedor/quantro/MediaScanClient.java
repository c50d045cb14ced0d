/*
 * Asks the platform media scanner to scan one file: the constructor connects, the connected
 * callback requests a scan of the stored path, and the completion callback disconnects.
 */
package com.taldedor.quantro;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	
	final SliceDrawerActivity activity;
	private MediaScannerConnection connection;
	private String path;
	
	MediaScanClient(SliceDrawerActivity act, Context context, String path) {
		activity = act;
		this.path = path;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}
	
	@Override public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		connection.scanFile(path, null);
	}
	
	@Override public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
	
};
