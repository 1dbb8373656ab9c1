/*
 * Live tracking screen with a toggle that stores the user's live tracking setting at once, plus a
 * list of friends who are live now. The list adapter, built in setupViews, shows an "updating" row
 * and runs a two-step request chain: it fetches live friends and, only if any are live, then
 * fetches the friend list. When the chain completes, the rows are rebuilt on the UI thread with
 * one button per live friend, and each button opens LiveTracking for that friend's track and
 * route. The running request is kept in a field so onDestroy can cancel it.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.api.ApiRequest;
import com.velvadex.android.api.MMFAPITracking;
import com.velvadex.android.api.MMFAPIUser;
import com.velvadex.android.api.data.FriendsInfo;
import com.velvadex.android.api.data.LiveInfo;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.NetworkThread;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Live tracking settings
 */
public class LiveSettings extends MMFActivityWithAds {
	
    /**
     * The "get more friends" button is added when the row count is at or below this. With only the
     * header row, meaning no live friend was listed, the count is 1 and the button appears.
     */
    private static int GET_MORE_FRIENDS_MAX = 1;
    
	// Views
	private ListView listView = null;
	private FriendsListAdapter adapter = null;
	/**
	 * Set by the adapter constructor when the chain is handed to NetworkThread; cancelled and
	 * cleared in onDestroy.
	 */
	private ApiRequest.MMFAPIRequestChain request = null;
	

    /**
     * Constructor
     */
    public LiveSettings() {
        super(R.layout.livesettings, R.string.liveTracking);
    }
    
	/**
	 * Show the settings activity
	 * @param requestCode the identifying code of the Intent that will be returned to the parent
	 * @param caller the parent Activity of this setting Intent
	 */
	public static void show(int requestCode, Activity caller){
		caller.startActivityForResult(new Intent(caller, LiveSettings.class), requestCode);
	}
	
	@Override
	public void onDestroy(){
		if(request != null){
			request.cancelRequest();
			request = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		RelativeLayout lLiveSettingsBody = (RelativeLayout)findViewById(R.id.lLiveSettingsBody);
		lLiveSettingsBody.setBackgroundResource(R.drawable.common_background);
		setBannerAd(Branding.getAdSiteId(MMFActivityWithAds.AD_KEY.LIVE));
		((TextView)findViewById(R.id.tvLiveOnOff)).setTextColor(Branding.getDefaultTextColor());
		ToggleButton tbLiveOnOff = (ToggleButton)findViewById(R.id.tbLiveOnOff);
		tbLiveOnOff.setChecked(UserInfo.getLiveTracking());
		tbLiveOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The setting is stored on every toggle, with no Save step.
				UserInfo.setLiveTracking(isChecked);
			}});
		
		listView = (ListView)findViewById(R.id.lvLiveList);
		// The adapter, and with it the network request, is created only when the layout contains
		// the list.
		if (listView != null) {
			adapter = new FriendsListAdapter(this, listView);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// When checkActivityResult returns false, the list is invalidated so it redraws.
    	if(!checkActivityResult(resultCode, data)){
    		adapter.notifyDataSetInvalidated();
    	}
    }
	
	private class FriendsListAdapter extends MmfListAdapter
    implements ApiRequest.OnCompleteListener {
    	
    	private MmfItemGroup parent = null;
    	private MmfItemGroup updateText = null;
    	/**
    	 * live holds the first response and friendsInfo the final one; each stays null if its
    	 * response carries no TreeMap.
    	 */
    	private TreeMap<String, LiveInfo> live = null;
    	private TreeMap<String, FriendsInfo> friendsInfo = null;

    	public FriendsListAdapter(Context context, ListView listView) {
			super(context, listView, 2);

    		parent = new MmfItemGroup(context, context.getString(R.string.liveFriends));
			updateText = new MmfItemGroup(context, context.getString(R.string.updatingFriends));
			// The placeholder sits at index 0 until updateLiveList replaces it with the header.
			items.add(updateText);
            notifyDataSetChanged();
			
			// Fetch live friends first, then the friend list only if anyone is live
			ApiRequest.MMFAPIRequestChain chain = new ApiRequest.MMFAPIRequestChain();
			chain.setStartMMFAPIRequest(new MMFAPITracking.GetLiveFriends(UserInfo.getUserId()));
			chain.addTransition(new ApiRequest.MMFAPIRequestChain.MMFAPITransition(){
												@Override
												public ApiRequest.MMFAPIRequest transition(ApiRequest.MMFAPIResponse prevMMFAPIOutput) {
													// Returning null ends the chain after the first
													// request, so a non-TreeMap or empty result means
													// the friend list is never fetched.
													if (prevMMFAPIOutput.getData() instanceof TreeMap){
														live = (TreeMap<String,LiveInfo>)prevMMFAPIOutput.getData();
														if(!live.isEmpty()){
															return new MMFAPIUser.GetFriends();
														}
													}

													return null;
												}});
			
			// The request is kept in the outer activity's field so onDestroy can cancel it.
			request = NetworkThread.getInstance().execute(LiveSettings.this, chain, this, null, true);
		}
		

		@Override
		public void onComplete(ApiRequest.MMFAPIRequestChain chain, ApiRequest.MMFAPIResponse complete) {
			
			if(complete.getData() instanceof TreeMap){
				friendsInfo = (TreeMap<String, FriendsInfo>)complete.getData();
			}
			
			// The rows and notifyDataSetChanged are touched only on the UI thread, so the rebuild
			// is posted there.
			LiveSettings.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateLiveList();
				}
			});
		}
		
		private void updateLiveList(){
			// A failed request leaves live or friendsInfo null: nobody is listed then.
			if (live != null && friendsInfo != null && !live.isEmpty()){
				// Walks live entries in TreeMap key order; a live user missing from friendsInfo
				// gets no row.
				Iterator<LiveInfo> it = live.values().iterator();
				MmfItemButton btn;
				LiveInfo info;
				FriendsInfo friend;
				while(it.hasNext()){
					info = it.next();
					friend = friendsInfo.get(info.userId);
					if(friend != null){
						btn = new MmfItemButton<String>(context, friend.friendName, null, false, LiveTracking.makeDataParameter(info.trackKey, info.routeId), btnListener);
						MmfLogger.debug("updateLivelist trackkey: " + info.trackKey);
						items.add(btn);
					}
				}
			} else {
				MmfLogger.debug("LiveList is empty");
			}
			// Replaces the "updating" placeholder at index 0 with the live-friends header.
			items.set(0, parent);
			if(items.size() <= GET_MORE_FRIENDS_MAX){			
				MmfItemButton<String> btn = new MmfItemButton<String>(context, LiveSettings.this.getString(R.string.getMoreFriends), null, false, btnListener);
				items.add(btn);
			}
			
			notifyDataSetChanged();
		}
		
		private MmfItemButton.OnClickListener<String> btnListener = new MmfItemButton.OnClickListener<String>() {
			@Override
		    public boolean onClick(View view, String data){
				// Null or empty data marks the "get more friends" button, which is created without
				// data. Otherwise the data must contain an '&'. After "trackingKey=" is removed,
				// the text before the first '&' is the track key, and routeId is what follows
				// "&routeId=". For example, "trackingKey=abc&routeId=42" gives track "abc" and routeId "42".
				if(data != null && data.length() > 0){
					String parameters = data.toString().replace("trackingKey=", "");
					int ampersand = parameters.indexOf("&");
					String track = parameters.substring(0, ampersand);
					String routeId = parameters.substring(ampersand+9);
					MmfLogger.debug("Data to string: " + track + " " + routeId);
					LiveTracking.show(0, LiveSettings.this, track, routeId);
				} else {
					// Opens the add-friends page; only the button created without data reaches
					// this branch.
					WebViewWindow.showAddFriends(0, LiveSettings.this);
				}
	            return true;

	        }
        };
    }

}
