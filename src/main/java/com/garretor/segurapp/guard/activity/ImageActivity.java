package com.garretor.segurapp.guard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garretor.segurapp.guard.R;

import com.bumptech.glide.Glide;
import app.time.DialogUtils;

/**
 * Shows the image at the path passed in the extras; a tap closes it.
 */
public class ImageActivity extends Activity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String path = extras.getString("image_path");
            // The extra is a plain filesystem path, so the file scheme is added for the image
            // loader.
            path = "file://" + path;
            imageView = findViewById(R.id.imageEventSelected);
            Glide.with(this)
                    .load(path).fitCenter()
                    .into(imageView);
        } else {
            // Without extras there is no path to show. The dialog closes the activity when
            // confirmed.
            DialogUtils.showOkDialog(this, getString(R.string.msgFileNotFound), (dialog, which) -> finish());
        }
    }

    public void onImageClick(View view) {
        finish();
    }
}
