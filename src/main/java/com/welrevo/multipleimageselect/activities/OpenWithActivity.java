package com.welrevo.multipleimageselect.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.helpers.touch.PanZoomTouchListener;

import java.io.IOException;
import java.io.InputStream;

public class OpenWithActivity extends AppCompatActivity {

    ImageView imageView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, GalMainActivity.class);
        // 67141632 combines FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_CLEAR_TASK, and 65536 is
        // FLAG_ACTIVITY_NO_ANIMATION, so the gallery starts in a fresh task without a transition.
        intent.addFlags(67141632);
        intent.addFlags(65536);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_open_with);
        getWindow().addFlags(1024);


        imageView = (ImageView) findViewById(R.id.imageView);

        PanZoomTouchListener panZoomTouchListener = new PanZoomTouchListener(this);
        imageView.setOnTouchListener(panZoomTouchListener);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_VIEW.equals(action) && type != null && type.startsWith("image/")) {
            Uri intentImageUri = intent.getData();

            InputStream iStream = null;
            try {
                iStream = getContentResolver().openInputStream(intentImageUri);
                // decodeStream returns null when the data is not a decodable image, and then the
                // view stays blank; an IOException on open or close is only logged.
                Bitmap inputImageBitmap = BitmapFactory.decodeStream(iStream);
                iStream.close();

                imageView.setImageBitmap(inputImageBitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

}
