package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.Friends;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.dal.friend.retrieval.FriendDataObject;

/**
 * List row for inviting a friend. The label is getName only, and the picture always comes from the
 * Facebook graph by the friend's Facebook user ID.
 */
public class MmfItemButtonFriendInvite extends MmfItemButton<FriendDataObject>{
    private FriendDataObject friend = null;
    private Context context;
    
    //TODO: this only works for facebook at this point.  Within this method always hard code facebook as the IDP is.
    public MmfItemButtonFriendInvite(Context context, FriendDataObject friend,
                               com.velvadex.android.activity.components.MmfItemButton.OnClickListener<FriendDataObject> listener,
                               Friends.PendingCallback pendingCallback) {
        
        // friend must be non-null, since it is read before super runs.
        super(context, friend.getName(), null, true, friend, listener);
        this.context=context;
        this.friend = friend;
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
            tvMmfitemButtonFriend.setText(friend.getName());
            tvMmfitemButtonFriend.setVisibility(View.VISIBLE);
            ImageView ivFriendImage = (ImageView) v.findViewById(R.id.ivMmfItemFriendPic);
            
            // profile picture from the Facebook graph
            String pictureURL = "http://graph.facebook.com/" + friend.getFacebookUserId() + "/picture";
            // The ID is joined into the path as is, so a null ID puts the text "null" in the URL.
            ImageCache.getInstance(context).loadImage(ivFriendImage, pictureURL);
        }
    }
}
