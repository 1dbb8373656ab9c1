/*
 * Offers ways to find friends: Facebook, Twitter, contacts, or a keyword search of users. The list
 * holds a fixed set of rows built once by createList. Tapping Facebook or Twitter records which
 * one in socialInviteInvoked and starts a SocialConnect login with this activity as the listener.
 * When a single response comes back, FriendInvite is opened with that value as the "screen" extra.
 * Contacts opens FriendContactSearch, and the search button sends the typed text to
 * FriendMmfInvite as "mmfsearch".
 */
package com.velvadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemButtonSocialNew;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.common.Branding;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;

import java.util.List;

public class FriendsSearch extends MMFActivityWithAds implements SocialResponseListener.ResponseListener, View.OnClickListener {
	private ListView listView;
	private View inProgressView;
	
	private FriendSearchAdapter listViewAdapter;
	
	private LayoutInflater inflator;
	
	private ImageButton searchButton;

	/**
	 * Set to FriendInvite.FACEBOOK or FriendInvite.TWITTER, and stays 0 if neither was tapped. It is
	 * sent to FriendInvite as the "screen" extra once a login responds.
	 */
	private int socialInviteInvoked;
	
	public FriendsSearch(){
		super(R.layout.friendsfind,R.string.friends);
	}
	
	@Override
	public void setupViews(Bundle savedInstanceState) {

		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inProgressView = findViewById(R.id.mmfprogress);
		
		listView = (ListView) findViewById(R.id.friendFindList);
		listView.addFooterView(new View(this));
		
		listViewAdapter = new FriendSearchAdapter(listView);
		// The rows never change after this call.
		listViewAdapter.createList();
		
		

		searchButton  = (ImageButton) findViewById(R.id.friendSearchButton);
		searchButton.setOnClickListener(this);
		
		setBannerAd(Branding.getAdSiteId(AD_KEY.LIVE));
	}
	
	private void setInProgress(boolean inProgress){
		if(inProgress){
			listView.setVisibility(View.GONE);
			inProgressView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			inProgressView.setVisibility(View.GONE);
		}
	}
	// Handle button clicks on the Activity-level menu
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) 
		{
			switch (item.getItemId()) 
			{
			// The filter id is consumed here with no action, so the base class never handles it.
			case -100663283:
				

				return true;
				
			default:
				return super.onMenuItemSelected(featureId, item);
			}
		}
	
	private class FriendSearchAdapter extends MmfListAdapter implements MmfItemButton.OnClickListener<String>{
		
		public FriendSearchAdapter(ListView listView) {
			super(listView.getContext(),listView,1);
		}

		/**
		 * Adds an untitled heading and three rows. Each row's string tag, such as "FACEBOOK",
		 * comes back as the name argument of onClick.
		 */
		public void createList(){
			items.clear();
					
			items.add(new MmfItemGroup(context,""));
			items.add(new MmfItemButtonSocialNew(context, "FACEBOOK", this,R.drawable.f_logo, R.string.facebook));
			items.add(new MmfItemButtonSocialNew(context, "TWITTER", this,R.drawable.t_logo,R.string.twitter));
			
			items.add(new MmfItemButtonSocialNew(context, "CONTACT", this, R.drawable.ic_action_trash, R.string.connected));
			
			notifyDataSetChanged();
			
			setInProgress(false);
		}
		
		/**
		 * Returns true for the Facebook and Twitter logins, and false for contacts and any other
		 * name.
		 */
		public boolean onClick(View view, String name){
			boolean answer = true;
			System.out.println("View " + view);
			if(name.equals("FACEBOOK")){
				socialInviteInvoked = FriendInvite.FACEBOOK;
				System.out.println("socialInviteInvoked numeric value: "+socialInviteInvoked);
				// This activity is passed as the listener, so the login result arrives in
				// response().
				SocialConnect.getInstance().login(SocialProviderFactory.Provider.FACEBOOK, FriendsSearch.this, FriendsSearch.this);
			}else if(name.equals("TWITTER")){
				socialInviteInvoked = FriendInvite.TWITTER;
				SocialConnect.getInstance().login(SocialProviderFactory.Provider.TWITTER, FriendsSearch.this, FriendsSearch.this);
			}else if(name.equals("CONTACT")){
				Intent intent = new Intent(FriendsSearch.this, FriendContactSearch.class);
	            startActivity(intent);
				answer = false;
			}else
				answer = false;
			return answer;
		}

	}

	@Override
	public void postCanceled() {
		
	}

	@Override
	public void postStarted() {
		
	}

	/**
	 * Any single response opens FriendInvite. After a Twitter tap, for example, the screen extra
	 * is FriendInvite.TWITTER; with no social row tapped, it is 0.
	 */
	@Override
	public void response(SocialResponse response) {
		System.out.println("Friends facebook login");
		Intent intent = new Intent(FriendsSearch.this, FriendInvite.class);
		intent.putExtra("screen", socialInviteInvoked);
        startActivity(intent);
	}

	/**
	 * A list of responses is ignored.
	 */
	@Override
	public void response(List<SocialResponse> response) {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == searchButton.getId()){
			Intent intent = new Intent(this, FriendMmfInvite.class);
			EditText et = (EditText)findViewById(R.id.friendSearchText);
			String name = null;
			if(et != null)
				name = et.getText().toString();
			
			// Any text, even an empty string, is sent. FriendMmfInvite then treats an empty
			// keyword by showing its "Nothing to be found." row.
			if(name != null){
				intent.putExtra("mmfsearch", name);
				startActivity(intent);
			}
		}
		
	}

}
