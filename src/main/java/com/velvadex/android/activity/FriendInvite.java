/*
 * Opens a friend-invite list whose content depends on the integer 'screen' extra. For the Facebook
 * value it asks FriendManager for Facebook friends and lists them; for the Twitter value it hands
 * over to the Twitter invite screen and closes. The activity is registered as the social response
 * listener, and a response without error reloads the list from the manager's Facebook friend list.
 * The adapter shows one invite button per friend, or a single text item when there are none.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemButtonFriendInvite;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfItemText;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.activity.friend.FriendTwitterInvite;
import com.velvadex.android.common.Branding;
import com.velvadex.android.dal.friend.FriendManager;
import com.velvadex.android.dal.friend.retrieval.FriendDataObject;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;

import java.util.List;

public class FriendInvite extends MMFActivityWithAds implements SocialResponseListener.ResponseListener
{	

	/**
	 * Values accepted in the 'screen' intent extra.
	 */
	public static final int FACEBOOK = 1;
	public static final int TWITTER = 2;
	public static final int CONTACTS = 3;
	
	private FriendListAdapter listAdapter;
	private ListView listView;
	private LayoutInflater inflator;
	private View inProgressView;
	/**
	 * Read from the 'screen' extra in setupViews; defaults to 0 when the extra is missing.
	 */
	private int  inviteScreen  = 0;
	
	private FriendManager friendManager = null;

	
	/**
	 * Starts for a result with no extras, so callers that want the Facebook or Twitter path must
	 * build their own intent with the 'screen' extra.
	 */
	public static void show(int requestCode, Activity caller)
    {
        caller.startActivityForResult(new Intent(caller, FriendInvite.class), requestCode);
    }
	
	public FriendInvite() 
	{
        super(R.layout.friendinvite, R.string.friends);
    }

	@Override
	public void setupViews(Bundle savedInstanceState) 
	{
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        friendManager = new FriendManager();        

        listView = (ListView)findViewById(R.id.friendInviteList);
        
        // Adds an empty footer view below the list rows.
        listView.addFooterView(new View(this));
        
        listAdapter = new FriendListAdapter(listView);
        inProgressView = findViewById(R.id.mmfprogress);
        
        setBannerAd(Branding.getAdSiteId(AD_KEY.LIVE));

        inviteScreen = getIntent().getIntExtra("screen", 0);
        
        System.out.println("FriendInvite started: "+inviteScreen);
        
        getFriendList();
		
		
	}
	
	
	private void setInProgress(boolean inProgress)
	{
		if(inProgress)
		{
			listView.setVisibility(View.GONE);
			inProgressView.setVisibility(View.VISIBLE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			inProgressView.setVisibility(View.GONE);
		}
	}
	
	   /**
	    * Shows the progress view first; each branch then hides it again through loadCells or
	    * setInProgress, or finishes the activity.
	    */
	   private void getFriendList()
       {
           setInProgress(true);

           // Only FACEBOOK loads a list, and TWITTER opens the Twitter invite. Any other screen
           // value, including 0 (as show() opens it) and CONTACTS, shows the empty list.
           if (inviteScreen == FACEBOOK && friendManager!= null)
           {
        	   // loadCells right after the request fills the list from whatever
        	   // getFacebookFriendList returns at that moment; a later error-free response fills
        	   // it again.
        	   friendManager.getFacebookFriends(this);
        	   listAdapter.loadCells();
           }   
           else if(inviteScreen == TWITTER && friendManager != null)
           {
        	   // Starts the Twitter invite screen hosted in HostActivity and finishes this one, so
        	   // Back from there does not come back here.
        	   startActivity(HostActivity.createIntent(this, FriendTwitterInvite.class, FriendTwitterInvite.createArgs()));
        	   finish();
           }
           else
        	   setInProgress(false);
           
       }


    /**
     * Post start and cancel callbacks need no action on this screen.
     */
    @Override
    public void postCanceled()
    {
    }


    @Override
    public void postStarted()
    {
    }


    /**
     * Only a non-null response with NO_ERROR reloads the list; a null or failed response leaves
     * the current items and progress state as they are.
     */
    @Override 
    public void response(SocialResponse resp)
    {
        if (resp != null)
        {
        	System.out.println("FriendInvite social resp: "+resp);
        	if(resp.getErrorCode() == SocialResponse.socialResponseErrorCodes.NO_ERROR)
        	{
        		System.out.println("Shit be error free");
        		listAdapter.loadCells();
        	}
        }
    }


    /**
     * Responses delivered as a list are ignored.
     */
    @Override
    public void response(List<SocialResponse> resp)
    {
        
    }
	

	
	private class FriendListAdapter extends MmfListAdapter implements MmfItemButton.OnClickListener<FriendDataObject>
	{

		private MmfItemGroup parentItem;
		private boolean visible = false;


		public FriendListAdapter(ListView listView) 
		{
			super(listView.getContext(), listView, 1);
		}

		/**
		 * Reads the manager's Facebook friend list on every call and rebuilds items: one invite
		 * button per friend, or one text item when the list is null or empty. It then refreshes
		 * the list and hides the progress view.
		 */
		public void loadCells()
		{	

			items.clear();
			
			List<FriendDataObject> friendO = friendManager.getFacebookFriendList();
					
			if(friendO != null && friendO.size() > 0)
			{
		        
				for(FriendDataObject fdo : friendO)
		        {
					MmfItemButtonFriendInvite add = new MmfItemButtonFriendInvite(context, fdo, this, null);
					items.add(add);
		        }
				
			}
			else
			{
				
				MmfItemText add = new MmfItemText(context, "Do you even know anyone on Facebook?" );
				items.add(add);
				
			}
			
			notifyDataSetChanged();
			setInProgress(false);			
		}

		@Override
		public boolean onClick(View v, FriendDataObject data) {
			System.out.println("Clicked : "+data.toString());
			return false;
		}
	}
	
}
