/*
 * Shows the user's friend list, with pending requests and accepted friends under separate
 * headings. setupViews creates the adapter and calls loadFirstPage, which sets up a FriendManager
 * with FriendsRequestHandler as callback and asks for the friends. When data arrives it is stored
 * in friendO, and loadCells rebuilds every row from it. Pending rows get the shared
 * PendingCallback, whose touched method accepts the request through the same manager. A filter
 * item in the options menu opens FriendsSearch.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemButtonFriend;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfItemText;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.common.Branding;
import com.velvadex.android.dal.friend.FriendManager;
import com.velvadex.android.dal.friend.retrieval.FriendDataObject;

import java.util.Iterator;
import java.util.List;

public class Friends extends MMFActivityWithAds {
	
	private ListView listView;
	private View inProgressView;
	private FriendListAdapter listAdapter;
	/**
	 * The last list the handler delivered, read only by loadCells.
	 */
	private List<FriendDataObject> friendO = null;
	private LayoutInflater inflator;
	
	/**
	 * Given only to pending-friend rows, so only those rows can accept a request.
	 */
	private PendingCallback pcb = new PendingCallback();
	private FriendsRequestHandler handler = null;
	private FriendManager manager = null;
	
	protected MmfItemButton.OnClickListener<Void> listenerPending = new MmfItemButton.OnClickListener<Void>(){

		@Override
		public boolean onClick(View view, Void data) {
			System.out.println("you touched it");
			return true;
		}
		
	};
	
	public Friends() {
		super(R.layout.friends,R.string.friends);
	}
	
	/**
	 * Starts this screen from the caller, expecting a result under requestCode.
	 */
	public static void show(int requestCode,Activity caller) {
		caller.startActivityForResult(new Intent(caller, Friends.class), requestCode);
	}
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		listView  = (ListView) findViewById(R.id.friendList);
		listAdapter = new FriendListAdapter(listView);
		
		inProgressView = findViewById(R.id.mmfprogress);
		
		setBannerAd(Branding.getAdSiteId(AD_KEY.LIVE));
		
		loadFirstPage();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The same id is matched in onMenuItemSelected.
		menu.add(0, -100663283, 0, R.string.filter)
		.setIcon(R.drawable.ic_action_filter)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	};
	
	// Handle button clicks on the Activity-level menu
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case -100663283:
			// The filter item opens FriendsSearch.
			Intent intent = new Intent(this, FriendsSearch.class);
            startActivity(intent);
			return true;
			
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}
	
	/**
	 * The handler and manager are each created only once, so repeated calls reuse the retriever
	 * set up on the first call.
	 */
	private void loadFirstPage()
	{
		if( handler == null ) {
			handler = new FriendsRequestHandler();
		}
		if( manager == null ) {
			manager = new FriendManager(); 
			manager.setMMFFriendRetriever(1, 100, handler, this);
		}
		manager.getFriends();
		setInProgress(true);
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
	
	private class FriendListAdapter extends MmfListAdapter implements MmfItemButton.OnClickListener<FriendDataObject>{
		private MmfItemGroup parentItem;
		private boolean visible = false;
		
		public FriendListAdapter(ListView listView) {
			super(listView.getContext(),listView,100,true);
		}

		/**
		 * Clears all rows and rebuilds them. A heading goes in just before the first entry of each
		 * kind, in data order. For example, [friend, pending, friend] gives: Friends heading,
		 * friend, Pending heading, pending row, friend.
		 */
		public void loadCells(){
			items.clear();
			if(friendO != null && friendO.size() > 0){
				int pen = 0;
				int fre = 0;
				Iterator<FriendDataObject> it = friendO.iterator();
				MmfItemButtonFriend add;
				while(it.hasNext()){
					FriendDataObject fdo = it.next();
					
					// Pending rows get pcb as their last argument, and accepted friends get null.
					if(fdo.isPending()){
						if(pen == 0){
							pen = 1;
							items.add(new MmfItemGroup(context,"Pending"));
						}
						
						add = new MmfItemButtonFriend(context,fdo, this,pcb);
						
					}else{
						if(fre == 0){
							fre = 1;
							items.add(new MmfItemGroup(context,getString(R.string.friends)));
						}
						add = new MmfItemButtonFriend(context,fdo, this,null);
					}
					//add will be in pending or friends group
					items.add(add);
				}
			} else {
				// A null or empty list shows one text row instead of headings.
				MmfItemText add = new MmfItemText(context,"No friends, so sad.");
				items.add(add);
			}
			notifyDataSetChanged();
			setInProgress(false);
		}

		/**
		 * @see com.velvadex.android.activity.components.MmfItemButton.OnClickListener#onClick(android.view.View, java.lang.Object)
		 */
		@Override
		public boolean onClick(View view, FriendDataObject data) {
			System.out.println("Clicked : " + data.toString());
			return false;
		}
	}
	
	private class FriendsRequestHandler implements FriendManager.FriendDataCallback{

		@Override
		public void onDataError(int response) {
			// An error only hides the progress view and leaves any rows already shown.
			setInProgress(false);
			
			
		}

		@Override
		public void onDataReceived(List<FriendDataObject> data) {
			// Replaces the previous list outright before the rows are rebuilt.
			friendO = data;
			listAdapter.loadCells();
			System.out.println("Apparently this works");
		}
		
	}
	
	public class PendingCallback {
		/**
		 * manager is set by loadFirstPage, which setupViews calls before any pending row can
		 * exist.
		 */
		public void touched(FriendDataObject fdo){
			System.out.println(fdo.getFirstName() + " :::: " + fdo.getKeyId() + " :::: " + fdo.getMmfUserId());
			manager.acceptPendingFriend(fdo);
		}
	}
}
