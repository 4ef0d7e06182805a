package com.obrovo.auto.background.changer;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to index one saved file once the connection is up, then disconnects.
 */
public class MyMediaConnectorClient implements MediaScannerConnection.MediaScannerConnectionClient {

    String path;
    MediaScannerConnection scanner;

    public MyMediaConnectorClient(String path) {
        this.path = path;
    }

    public void setScanner(MediaScannerConnection scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
