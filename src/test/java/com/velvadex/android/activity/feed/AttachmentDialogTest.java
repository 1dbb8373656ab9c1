/*
 * Opens the attachment dialog through the host activity and checks both of its choices. Item 0
 * starts the camera with its output set to the dialog's photo Uri. Item 1 opens a chooser for
 * gallery images under the request code the recording finish screen handles.
 */
package com.velvadex.android.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.velvadex.android.activity.core.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AttachmentDialogTest {

    @Test
    public void cameraWritesWhereTheDialogSaysAndTheGalleryIsAskedUnderThePhotoRequestCode() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class,
                HostActivity.createIntent(RuntimeEnvironment.getApplication(), AttachmentDialog.class, null)).setup().get();
        // The host adds the dialog fragment with its class name as the tag, which is how the test
        // gets hold of it.
        AttachmentDialog dialog = (AttachmentDialog) host.getSupportFragmentManager().findFragmentByTag(AttachmentDialog.class.getName());
        assertEquals("Attach an image", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(dialog.getPhotoUri());
        // The capture intent is given the same Uri the dialog reports, so the photo is written
        // where the dialog will look for it.
        assertEquals(dialog.getPhotoUri(), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A new dialog is shown for the second choice. Idling lets it appear before an item is
        // clicked.
        new AttachmentDialog().show(host.getSupportFragmentManager(), "again");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // RecordFinishFragment takes gallery picks under 1234; 1 is its activity type result.
        assertEquals(1234, pick.requestCode);
        // The started intent wraps the gallery request in EXTRA_INTENT.
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
    }
}
