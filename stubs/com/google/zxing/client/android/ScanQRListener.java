// Stand-in for the QR scanner's result callback (com.google.zxing.client.android.ScanQRListener); not the scanner library's code.
package com.google.zxing.client.android;

public interface ScanQRListener {
    /** The scanned text, once no internal process took it. */
    boolean onScanComplete(String url);

    /** Offered the scanned text first; true when it was handled there. */
    boolean onInternalProcess(String url);
}
