// Stand-in for the QR scanner's camera screen (com.google.zxing.client.android.CaptureActivity), a device; not the scanner library's code.
// The camera is the stand-in: the frame it sees is an image that the user's side hands in with setFrame. The frame
// is decoded as a QR code with the real zxing core; the text goes to the listener that PnZxingHelper holds and the
// screen closes. With no frame, or one that holds no QR code, there is no result and the screen stays open.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";
    private static Bitmap frame;

    /** The next frame the camera sees; it is looked at once, when the screen shows. */
    public static void setFrame(Bitmap bitmap) {
        frame = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View viewfinder = new View(this);
        viewfinder.setBackgroundColor(Color.BLACK);
        setContentView(viewfinder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bitmap seen = frame;
        frame = null;
        String text = seen == null ? null : decode(seen);
        if (text == null) {
            Log.i(TAG, "no QR code in view");
            return;
        }
        Log.i(TAG, "scanned " + text);
        ScanQRListener listener = PnZxingHelper.listener;
        if (listener != null && !listener.onInternalProcess(text)) {
            listener.onScanComplete(text);
        }
        finish();
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(image).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
