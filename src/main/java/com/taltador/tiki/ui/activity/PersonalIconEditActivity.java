/*
 * launch puts the photo path in an intent extra under PARAM_KEY_PHOTO_PATH; initViews reads a
 * value under that key from getArguments and decodes the file at that path into the image view.
 */
package com.taltador.tiki.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.taltador.tiki.R;
import com.taltador.tiki.ui.activity.base.BaseStoryActivity;

/** Shows the photo taken for the personal icon */
public class PersonalIconEditActivity extends BaseStoryActivity {

    public static void launch(Activity activity, String path) {
        activity.startActivity(new Intent(activity, PersonalIconEditActivity.class).putExtra("PARAM_KEY_PHOTO_PATH", path));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_icon_edit;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ImageView photo = (ImageView) findViewById(R.id.photo);
        // decodeFile returns null when the file cannot be decoded, which leaves the view with no
        // image.
        photo.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString("PARAM_KEY_PHOTO_PATH")));
    }
}
