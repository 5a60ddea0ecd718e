package com.lansanix.tools.screcord.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansanix.tools.screcord.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows a document from the assets: the privacy policy for the extra "tostr" = "ysxy", the user
 * agreement for "fwxy".
 */
public class ShowYsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ys);
        // The extra names the asset file, e.g. "ysxy" opens "ysxy.txt". Without the extra, the
        // name is "null.txt", which fails, and the activity finishes.
        try (InputStream in = getAssets().open(getIntent().getStringExtra("tostr") + ".txt")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            ((TextView) findViewById(R.id.ys_text_tv)).setText(text.toString("utf-8"));
        } catch (Exception e) {
            // No such document: there is nothing to show.
            finish();
        }
    }
}
