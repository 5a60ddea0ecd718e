package com.lansanix.tools.screcord;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the recording named by the "filePath" extra, titled with "fileName".
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        TextView video_name_tv = findViewById(R.id.video_name_tv);
        video_name_tv.setText(getIntent().getStringExtra("fileName"));

        VideoView video_vv = findViewById(R.id.video_vv);
        // The controller adds play, pause and seek controls, which appear on touch.
        video_vv.setMediaController(new MediaController(this));
        video_vv.setVideoPath(getIntent().getStringExtra("filePath"));
        // VideoView holds the start until the file is prepared.
        video_vv.start();
    }
}
