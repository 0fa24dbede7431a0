/*
 * Launches the image picker with a "limit" extra of 20 as soon as the screen is created, after
 * logging one content-selection analytics event. When a result for request code 2000 arrives, the
 * returned image paths are listed one per line in the text view that onCreate looked up, so that
 * lookup must happen before any result is handled.
 */
package com.solnozo.memories.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.models.ImageItem;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private TextView resultView;
    private FirebaseAnalytics analytics;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The code must equal the 2000 passed in onCreate; a cancelled pick or a null intent
        // leaves the text unchanged.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ImageItem> images = data.getParcelableArrayListExtra("images");
            StringBuffer ss = new StringBuffer();
            // Each path gets its own trailing newline, so two picks a and b show as a, newline, b,
            // newline.
            for (int i = 0, l = images.size(); i < l; i++) {
                ss.append(images.get(i).path + "\n");
            }
            resultView.setText(ss.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        analytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "test id");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "test name");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // findViewById depends on the setContentView call above; called before it, the lookup
        // would return null.
        resultView = (TextView) findViewById(R.id.text_view);

        Intent intent = new Intent(MainActivity.this, GalMainActivity.class);
        intent.putExtra("limit", 20);
        startActivityForResult(intent, 2000);

        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item is consumed, and it does nothing; other items get the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
