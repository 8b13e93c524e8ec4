package com.zenrano.guestlist.activites;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenrano.guestlist.R;

import java.io.File;

/**
 * Shows a guest photo full screen. The extra imageName names the photo file in the credential
 * images folder of the app's external files directory, where the scan screens find or download it.
 */
public class ActFullScreenImage extends ActBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.act_full_screen_image, null);
        contentFrame.addView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewFullScreen);

        String imageName = getIntent().getStringExtra("imageName");
        File file = new File(getExternalFilesDir(null) + "/" + getString(R.string.sdcard_dir_name_credentials_images) + "/" + imageName);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
