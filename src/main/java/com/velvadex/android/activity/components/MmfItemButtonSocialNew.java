package com.velvadex.android.activity.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.android.R;

/**
 * Row showing a social source by name and image, both given as resource ids. The source string is
 * the item's data.
 */
public class MmfItemButtonSocialNew extends MmfItemButton<String> {
    private int socialName;
    private int socialImage;
    private String socialSource;
    private Context context;
    
    /**
     * Constructor extended from MmfItemButton
     * @param context
     * @param socialSource
     * @param listener
     * @param socialImageById
     * @param socialNameById
     */
    public MmfItemButtonSocialNew(Context context, String socialSource,
    		com.velvadex.android.activity.components.MmfItemButton.OnClickListener<String> listener,
    		int socialImageById, int socialNameById) {

        // Empty base label; the visible name is set from socialName in customizeView.
        super(context, "", null, true, socialSource ,listener);
        this.context = context;
        socialName = socialNameById;
        socialImage = socialImageById;
        this.socialSource = socialSource;
    }
    
    /**
     * This method simply returns the resource id of the layout
     * for this view
     **/
    @Override
    public int getLayoutId() {
        return R.layout.mmfitemfriendbutton;
    }
    
    // method to change name
    public void setText(int socialNameById){
		// Stores the new string resource id and asks for a redraw, so customizeView shows it.
		socialName = socialNameById;
		notifyItemDataChanged();
	}
    
    @Override
    public void customizeView(View v) {
        super.customizeView(v);
        
        //TextView to display name
        TextView tvMmfitemButtonFriend = (TextView) v.findViewById(R.id.tvMmfFriendName);
        // This is setText(int), so socialName must be a valid string resource id.
        tvMmfitemButtonFriend.setText(socialName);
        tvMmfitemButtonFriend.setVisibility(View.VISIBLE);
        
        //ImageView to change picture
        ImageView ivFriendImage = (ImageView) v.findViewById(R.id.ivMmfItemFriendPic);
        
        // set Image
        Bitmap bm = BitmapFactory.decodeResource(v.getResources(), socialImage);		
        ivFriendImage.setImageBitmap(bm);
    }
}
