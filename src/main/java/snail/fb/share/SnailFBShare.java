/*
 * Wraps the Facebook SDK share dialogs in static calls. initFB initializes the SDK and builds one
 * ShareDialog tied to the caller's callback, which shareLocalImage and shareText both reuse, so
 * initFB must run before either of them. facebookInvlte builds its own invite dialog on each call.
 * Each method skips showing when the SDK reports that its content type cannot be shown.
 */
package snail.fb.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

/**
 * Description: Facebook Lib包类
 */
public class SnailFBShare
{
    /**
     * Set only by initFB; a later initFB call replaces it, so share results go to the most
     * recently registered callback.
     */
    private static ShareDialog shareDialog;

    //初始化FB
    public static void initFB(Activity mActivity, CallbackManager callbackManager,
                              FacebookCallback<Sharer.Result> callback)
    {
        // The SDK is initialized with the application context, not the activity, before any dialog
        // is created.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        shareDialog = new ShareDialog(mActivity);
        // Share results arrive through callbackManager, so the hosting activity's results must
        // reach it for callback to fire.
        shareDialog.registerCallback(callbackManager, callback);
    }

    public static void shareLocalImage(String imagePath)
    {

        if (ShareDialog.canShow(SharePhotoContent.class))
        {
            Bundle parameters = new Bundle();
            // Decodes the whole file at imagePath into an in-memory bitmap that becomes the shared
            // photo.
            Bitmap image = BitmapFactory.decodeFile(imagePath);

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .setParameters(parameters)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
        }
    }

    public static void shareText(String contentTitle, String contentDescription, String imageUrl, String contentUrl)
    {
        if (ShareDialog.canShow(ShareLinkContent.class))
        {
            // Both URL strings are parsed into Uri values for the link preview and its target.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setImageUrl(Uri.parse(imageUrl))
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();

            shareDialog.show(content);
        }
    }

    public static void facebookInvlte(Activity activity, String FriendAppIdLinkUrl, String invitePicUrl, CallbackManager callbackManager, FacebookCallback<AppInviteDialog.Result> callback)
    {
        // A fresh invite dialog and callback registration are made per call, separate from the
        // static share dialog.
        AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(callbackManager, callback);
        if (AppInviteDialog.canShow())
        {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(FriendAppIdLinkUrl)
                    .setPreviewImageUrl(invitePicUrl)
                    .build();
            appInviteDialog.show(content);
        }
    }
}
