/*
 * Upload callback for PersonalActivity's head image. On success it stores the returned path, loads
 * it into headIcon with Glide and marks the info changed; on failure it shows a toast with the
 * error.
 */
package com.valrara.beautiful.activity;

import com.bumptech.glide.Glide;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.UploadListener;

class PersonalUploadListener implements UploadListener
{

    final PersonalActivity activity;

    PersonalUploadListener(PersonalActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String filePath, String response)
    {
        try
        {
            // Nothing is updated when headIcon is null, and any exception during the load is
            // swallowed.
            if (activity.headIcon != null)
            {
                activity.headImageUrl = filePath;
                Glide.with(activity).load(activity.headImageUrl).dontAnimate().into(activity.headIcon);
                activity.infoChanged = true;
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onFailure(String error, String response)
    {
        ToastUtils.showText(activity, "上传失败：" + error);
    }
}
