// Stand-in for the QR scanner's listener holder (com.google.zxing.client.android.PnZxingHelper); not the scanner library's code.
package com.google.zxing.client.android;

public class PnZxingHelper {
    static ScanQRListener listener;

    public static void setScanQRListener(ScanQRListener scanQRListener) {
        listener = scanQRListener;
    }
}
