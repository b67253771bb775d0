/*
 * Shows the image at the URL passed as the "image_url" extra. The URL must end in .jpg for
 * APIHelper to decode it as a bitmap.
 */
package com.obvevo.interracialdatingsite;

import android.os.*;
import android.support.v7.app.*;
import android.widget.*;

public class PhotoViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        APIHelper.showImage(PhotoViewActivity.this, getIntent().getStringExtra("image_url"), imageView);
    }
}
