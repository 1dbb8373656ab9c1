/*
 * Dialog fragment that lists picture sources and starts the chosen capture or selection flow.
 * onCreateDialogSafe builds an item list from the post_image array. Picking index 0 asks
 * CameraManager to open the camera and keeps the returned Uri in photoUri. Index 1 launches a
 * gallery chooser from the host activity. photoUri is saved to and restored from the
 * instance-state bundle, so getPhotoUri and getPhotoUriString still return it after the dialog is
 * recreated.
 */
package com.velvadex.android.activity.feed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.common.PermissionsManager;
import com.velvadex.android.config.BaseDialogFragment;
import com.velvadex.android.config.qualifier.ForActivity;
import com.velvadex.android.record.CameraManager;

import javax.inject.Inject;

/**
 * Dialog for choosing attachment options
 */
public class AttachmentDialog extends BaseDialogFragment
{

    public static final String PHOTO_URI = "photoUri";
    private static final String URI = "uri";

    @Inject
    PermissionsManager permissionsManager;

    @ForActivity
    @Inject
    Context context;

    @Inject
    CameraManager cameraManager;

    private Uri photoUri;


    @Inject
    public AttachmentDialog()
    {

    }

    @Override
    public Dialog onCreateDialogSafe(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.attach_image));
        builder.setItems(R.array.post_image, new MyOnDialogClickListener());
        AlertDialog alertDialog =  builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        // The Uri is restored only when the key exists, so photoUri stays null on a first
        // creation.
        if (savedInstanceState != null && savedInstanceState.containsKey(URI))
        {
            photoUri = savedInstanceState.getParcelable(URI);
        }

        return alertDialog;
    }

    @Override
    public void onSaveInstanceStateSafe(Bundle outState)
    {
        // putParcelable stores a null photoUri too, so the key is written even before the camera
        // has been opened, and it restores as null.
        outState.putParcelable(URI, photoUri);
    }

    public void startCameraCaptureIntentForResult()
    {
        // The camera Uri is kept here so that a result delivered later can be matched to the file
        // through getPhotoUri.
        photoUri = cameraManager.openCamera();
    }

    public Uri getPhotoUri()
    {
        return photoUri;
    }

    public String getPhotoUriString()
    {
        // Returns null, not the text "null", when no photo Uri is held.
        return null != photoUri ? photoUri.toString() : null;
    }

    private class MyOnDialogClickListener implements DialogInterface.OnClickListener
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                // Indexes 0 and 1 follow the order of the post_image array, and any other index
                // does nothing but dismiss.
                case 0:
                    startCameraCaptureIntentForResult();
                    break;
                case 1:
                    startSelectPhotoIntentForResult();
                    break;
                default:
                    break;
            }

            // The dialog is dismissed after either flow starts, whichever item was picked.
            dialog.dismiss();
        }
    }

    private void startSelectPhotoIntentForResult()
    {
        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ACTIVITY_FEED, "Status Post Select Picture Source", "Gallery", getClass().getName());
        // The chooser is started from the host activity with request code 1234, so the result goes
        // to that activity, not to this fragment. The cast requires the injected activity context
        // to be a HostActivity.
        Intent intent = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
        ((HostActivity) context).startActivityForResult(Intent.createChooser(intent, "Select A Picture"), 1234);
    }

    @Override
    public String getAnalyticsKey()
    {
        return null;
    }
}
