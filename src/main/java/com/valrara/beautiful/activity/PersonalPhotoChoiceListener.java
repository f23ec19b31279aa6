/*
 * Handles the photo source choice for PersonalActivity. Item "0" launches a camera capture that
 * writes to a temporary file; any other value opens the in-app image selector. Both start with
 * request code 201, so their results arrive through the same request code.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.support.libs.activity.MultiImageSelectorActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common2.TaskExecutor;
import com.valrara.beautiful.widget.BottomDialog;

import java.io.File;

class PersonalPhotoChoiceListener implements BottomDialog.ItemSelectedListener
{

    final PersonalActivity activity;

    PersonalPhotoChoiceListener(PersonalActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(View view, String itemValue)
    {
        if (TextUtils.equals("0", itemValue))
        {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // tmpFile is kept on the activity so the captured image can be found after the camera
            // returns.
            activity.tmpFile = new File(PersonalActivity.tmpImagePath);
            try {
                // The cache directory is created if it is missing; any failure is ignored and the
                // capture still starts.
                File captureFile = new File(TaskExecutor.tempCacheDir);
                if (!captureFile.exists())
                {
                    captureFile.mkdirs();
                }
            }
            catch (Exception e)
            {
            }
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.tmpFile));
            activity.startActivityForResult(intent, 201);
        }
        else
        {
            // The selector gets select_count_mode 0, no camera tile, and the personal picture
            // string as its centre title.
            activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class).putExtra("select_count_mode", 0).putExtra("show_camera", false).putExtra("center_title", activity.getString(R.string.personal_picture)), 201);
        }
    }

}
