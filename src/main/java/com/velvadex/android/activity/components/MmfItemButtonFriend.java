/*
 * Shows one friend as a list row. The friend's full name and the friend object go to the
 * MmfItemButton base along with the row's click listener. customizeView then fills the friend
 * layout with a display name, a picture and, for pending requests, an accept button. Taps on the
 * accept button go to the Friends.PendingCallback given at construction, not to the row listener.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.Friends;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.dal.friend.retrieval.FriendDataObject;

public class MmfItemButtonFriend extends MmfItemButton<FriendDataObject>{
    private FriendDataObject friend = null;
    private Friends.PendingCallback pendingListener = null;
    private Context context;
    
    public MmfItemButtonFriend(Context context, FriendDataObject friend,
                               com.velvadex.android.activity.components.MmfItemButton.OnClickListener<FriendDataObject> listener,
                               Friends.PendingCallback pendingCallback) {
        
        // Plain string concatenation turns a missing part into the text "null". For example, first
        // name "Ann" with a null last name gives "Ann null".
        super(context, friend.getFirstName() + " " + friend.getLastName(), null, true, friend, listener);
        this.context = context;
        this.friend = friend;
        pendingListener = pendingCallback;
    }
    
    /**
     * This method simply returns the resource id of the layout
     * for this view
     **/
    @Override
    public int getLayoutId() {
        return R.layout.mmfitemfriendbutton;
    }
    
    
    @Override
    public void customizeView(View v) {
        super.customizeView(v);
        TextView tvMmfitemButtonFriend = (TextView) v.findViewById(R.id.tvMmfFriendName);
        if (tvMmfitemButtonFriend == null){
            System.out.println("Why on Earth is this null?");
        } else {
	        // The single display name is preferred, and first plus last name is the fallback.
	        if (friend.getName() != null) {
	        	tvMmfitemButtonFriend.setText(friend.getName());
	        } else {
	        	tvMmfitemButtonFriend.setText(friend.getFirstName() + " " + friend.getLastName());
	        }
	        
	        tvMmfitemButtonFriend.setVisibility(View.VISIBLE);
	        ImageView ivFriendImage = (ImageView) v.findViewById(R.id.ivMmfItemFriendPic);
	        
	        // the picture comes from a url, from the device contacts, or falls back to a default image
	        if (friend.getPictureUrl() != null) {
	            // Picture sources are tried in order: the URL through the shared ImageCache, then
	            // the device contact image URI, then the default drawable.
	            ImageCache.getInstance(context).loadImage(ivFriendImage,friend.getPictureUrl());
	        }
	        else if (friend.getContactImage() != null) {
	            //From device
	            try {
	                        ivFriendImage.setImageURI(friend.getContactImage());
	                    }
	                    catch (Exception e)
	                    {
	                        // Any exception while loading the contact URI falls back to the same
	                        // default image used when there is no picture at all.
	                        ivFriendImage.setImageResource(R.drawable.activity_run);
	                    } 
	        } else {
	            ivFriendImage.setImageResource(R.drawable.activity_run);
	        }
	        
	        // if this friend is marked as 'pending' show the accept button
	        if(friend.isPending()){
	            // The listener is set again each time the view is customized, so a reused row view
	            // always points at this friend.
	            v.findViewById(R.id.friendAcceptButton).setVisibility(View.VISIBLE);
	            v.findViewById(R.id.friendAcceptButton).setOnClickListener(acceptOnClickListener);
	        } else {
	            // GONE rather than INVISIBLE, so non-pending rows leave no empty space for the
	            // button.
	            v.findViewById(R.id.friendAcceptButton).setVisibility(View.GONE);
	        }
        }
    }
    
    /**
     * The tapped view is ignored and the stored friend is passed on. With a null callback the tap
     * does nothing.
     */
    private View.OnClickListener acceptOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(pendingListener != null){
                pendingListener.touched(friend);
            }
        }
    };
	
}
