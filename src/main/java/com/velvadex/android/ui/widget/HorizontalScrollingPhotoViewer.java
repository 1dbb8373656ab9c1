/*
 * Rebuilds a horizontal row of views from a list of photo URLs. The first child is always an add
 * button, followed by one ImageView per URL loaded through the given ImageCache. Both the button's
 * click and a photo's long press call the ActionListener without a null check, so it must be set
 * before either can happen. The dialog the add button creates is kept, and getAttachmentDialog
 * returns null until the button has been clicked once.
 */
package com.velvadex.android.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvadex.android.R;
import com.velvadex.android.activity.feed.AttachmentDialog;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.common.ImageCache;

import java.util.Map;

/**
 * A scrolling row of photos: the add button opens the AttachmentDialog, a long press on a photo
 * deletes it.
 */
public class HorizontalScrollingPhotoViewer extends HorizontalScrollView {

	public interface ActionListener {
		void onPhotoDelete(Uri photoUri);

		void onAnalyticsEvent(String action, Map<String, Object> properties);
	}

	private final LinearLayout row;
	private ActionListener actionListener;
	private AttachmentDialog attachmentDialog;
	private int emptyViewTextResId;

	public HorizontalScrollingPhotoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public HorizontalScrollingPhotoViewer setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
		return this;
	}

	public void setEmptyViewTextResId(int emptyViewTextResId) {
		this.emptyViewTextResId = emptyViewTextResId;
	}

	public AttachmentDialog getAttachmentDialog() {
		return attachmentDialog;
	}

	/**
	 * The row is cleared first, so each call replaces the row rather than adding to it. photoUrls
	 * must not be null, because its length is read.
	 */
	public void setPhotos(String[] photoUrls, ImageCache imageCache) {
		row.removeAllViews();
		Button add = new Button(getContext());
		add.setId(R.id.addPhoto);
		// The custom empty text is used only when there are no photos and a nonzero resource id
		// was set; with zero URLs and no id set, the button still shows attach_image.
		add.setText(photoUrls.length == 0 && emptyViewTextResId != 0 ? emptyViewTextResId : R.string.attach_image);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click creates a new dialog and replaces the stored one.
				attachmentDialog = new AttachmentDialog();
				attachmentDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "AttachmentDialog");
				// The add button is child 0, so the child count minus one is the number of photos;
				// with three photos the row holds four children and the event reports 3.
				actionListener.onAnalyticsEvent("Add Photo", AnalyticsManager.mapOf("photos", row.getChildCount() - 1));
			}
		});
		row.addView(add);
		for (final String url : photoUrls) {
			ImageView photo = new ImageView(getContext());
			// The URL is kept as the view's tag, and the long-press handler captures the same URL
			// to report the deletion as a Uri.
			photo.setTag(url);
			imageCache.loadImage(photo, url);
			photo.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					actionListener.onPhotoDelete(Uri.parse(url));
					return true;
				}
			});
			// Each photo is fixed at 160 by 160 pixels, the unit LayoutParams takes.
			row.addView(photo, new LinearLayout.LayoutParams(160, 160));
		}
	}
}
