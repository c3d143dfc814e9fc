/*
 * Shows a link URL, passed in the LINK_URL extra, both as text and as a QR code image whose side
 * is three quarters of the screen's shorter side. The bitmap is built once in onCreate, and Up in
 * the action bar acts like Back.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.phone.QrCodeWriter;

public class QRCodeActivity extends Activity {

    private ImageView qrCodeImage;
    private TextView linkUrlText;

    private String linkUrl;

    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        qrCodeImage = ((ImageView) findViewById(R.id.qr_code_image));
        linkUrlText = ((TextView) findViewById(R.id.link_url_text));

        // The starting intent must carry extras holding LINK_URL; WaitModeActivity only starts
        // this screen with a URL that is not null.
        this.linkUrl = getIntent().getExtras().getString("LINK_URL");

        linkUrlText.setText(linkUrl);

        String textToEncode = linkUrl;

        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        Point point = new Point();

        display.getSize(point);

        int width = point.x;
        int height = point.y;

        // Integer arithmetic: a 1080 by 1920 screen gives 1080*3/4 = 810 pixels, and a width of
        // 1081 also gives 810, because 3243/4 truncates.
        int smallerDimension = width < height ? width * 3/4 : height * 3/4;

        QrCodeWriter qrCodeEncoder = new QrCodeWriter(textToEncode, "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), smallerDimension);

        try {

            qrBitmap = qrCodeEncoder.encodeAsBitmap();

        } catch (WriterException e) {
        }

        // If encoding threw, qrBitmap is still null here and the image shows no bitmap.
        qrCodeImage.setImageBitmap(qrBitmap);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts as Back and returns to whatever screen opened this one.
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

}
