/*
 * Searches other users by keyword and shows the results one page at a time in an endless list. The
 * keyword comes from the "mmfsearch" extra or the search field, and FriendManager is asked for
 * PAGE_SIZE results starting at offset. Results come back through FriendsRequestHandler, which
 * sets extend from the page size and passes the page to FriendSearchAdapter.append. AppendAsync
 * builds the rows off the UI thread and adds them on it. While extend is true,
 * FriendSearchEndlessAdapter wraps the same list adapter and asks for the next page from its
 * background thread. That thread blocks on the pageBack latch until the handler reports the page
 * back.
 */
package com.velvadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.velvadex.android.R;
import com.velvadex.android.activity.components.AbstractItemBase;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemButtonFriend;
import com.velvadex.android.activity.components.MmfItemText;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.common.Branding;
import com.velvadex.android.dal.friend.FriendManager;
import com.velvadex.android.dal.friend.retrieval.FriendDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FriendMmfInvite extends MMFActivityWithAds implements View.OnClickListener{

	private ImageButton searchButton;
	
	private ListView listView;
	private View inProgressView;
	
	private FriendSearchAdapter listViewAdapter;
	private FriendManager friendManager = null;
	private FriendSearchEndlessAdapter friendSearchEndlessAdapter = null;
	private LayoutInflater inflator;
	/**
	 * Set from the intent extra or the search field, and reused unchanged by cacheInBackground for
	 * every later page of the same search.
	 */
	private String keyword = null;
	
	private FriendsRequestHandler handler = null;
	private static final int PAGE_SIZE = 10;
	/**
	 * Caps the rows built from one response at 10, so any extra entries in a longer list are
	 * dropped.
	 */
	private static final int LIMIT_SIZE = 10;
	private int currentPage = 0;
	
	
	/**
	 * Index of the first result asked for: 0 for a new search, then raised by PAGE_SIZE for each
	 * endless page, giving 0, 10, 20 and so on.
	 */
	private int offset = 0;
	
	/**
	 * True while the last response held at least PAGE_SIZE results, so more may follow. While
	 * false, createList clears earlier rows before adding new ones.
	 */
	private boolean extend = false;
	
	/** Counted down when the page that the endless list asked for has come back. */
	private volatile CountDownLatch pageBack = null;
	public FriendMmfInvite(){
		super(R.layout.friendsfind,R.string.friends);
	}
	
	public FriendMmfInvite(int inflatedView, int menuId) {
		super(inflatedView, menuId);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inProgressView = findViewById(R.id.mmfprogress);
		
		friendManager = new FriendManager();
		handler = new FriendsRequestHandler();
		// The handler is registered before any search is started, so every search response reaches
		// FriendsRequestHandler.
		friendManager.setUserSearchRetriever(handler);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// FriendsSearch puts this extra in when its search button is pressed.
		keyword = extras.getString("mmfsearch");
		
		
		listView = (ListView) findViewById(R.id.friendFindList);
		listView.addFooterView(new View(this));
		
		listViewAdapter = new FriendSearchAdapter(listView);
		
		searchButton  = (ImageButton) findViewById(R.id.friendSearchButton);
		searchButton.setOnClickListener(this);
		
		setInProgress(false);
		
		setBannerAd(Branding.getAdSiteId(AD_KEY.LIVE));
		
		
		// A non-empty keyword fetches the first page at offset 0. A null or empty one goes
		// straight to the single "Nothing to be found." row.
		if(!(keyword == null || keyword.equals("")))
		{
			setInProgress(true);
			friendManager.searchForMMFUser(keyword,offset,PAGE_SIZE);
		}else{
			listViewAdapter.createList(null);
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == searchButton.getId()){
			Intent intent = new Intent(this, FriendMmfInvite.class);
			EditText et = (EditText)findViewById(R.id.friendSearchText);
			
			if(et != null){
				keyword = et.getText().toString();
			}
			else
				keyword = null;
				
			// An empty field does nothing. A new search resets offset to 0, so the AppendAsync
			// built for its response replaces the old rows instead of appending to them.
			if(!(keyword == null || keyword.equals(""))){
				setInProgress(true);
				offset = 0;
				currentPage = 0;
				friendManager.searchForMMFUser(keyword,offset,PAGE_SIZE);
			}
		}
	}

	/**
	 * Exactly one of the list and the progress view is visible at a time.
	 */
	private void setInProgress(boolean inProgress){
		if(inProgress){
			listView.setVisibility(View.GONE);
			inProgressView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			inProgressView.setVisibility(View.GONE);
		}
	}
	
	private class FriendSearchAdapter extends MmfListAdapter implements MmfItemButton.OnClickListener<FriendDataObject>{

		
		public FriendSearchAdapter(ListView listView) {
			super(listView.getContext(),listView,1);
		}

		/**
		 * Builds rows on the calling thread. In the shown code it is called only from setupViews,
		 * with null, which yields the single "Nothing to be found." row.
		 */
		public void createList(List<FriendDataObject> friendO){
			if(!extend)
				items.clear();
		
			List<MmfItemButtonFriend> add = new ArrayList<MmfItemButtonFriend>();
			if(friendO != null && friendO.size() > 0){
				Iterator<FriendDataObject> it = friendO.iterator();
				int counter = 0;
				// The post-increment tests counter before raising it. With 12 entries, counters 0
				// to 9 pass and the check at 10 stops the loop, so 10 rows are built.
				while(it.hasNext() && counter++ < LIMIT_SIZE){
					FriendDataObject fdo = it.next();
					add.add(new MmfItemButtonFriend(context, fdo, this,null));
				}
				items.addAll(add);
				notifyDataSetChanged();
			}else {
				MmfItemText addText = new MmfItemText(context,"Nothing to be found.");
				items.add(addText);
				notifyDataSetChanged();
			}
			setInProgress(false);
		}
		
		/**
		 * A null list starts no task and only hides the progress view.
		 */
		public void append(List<FriendDataObject> friendO){
			
			if(friendO != null){
				AppendAsync task = new AppendAsync(friendO);
				task.execute();
			}else{
				setInProgress(false);
			}
				
		}

		/* (non-Javadoc)
		 * @see com.velvadex.android.activity.components.MmfItemButton.OnClickListener#onClick(android.view.View, java.lang.Object)
		 */
		@Override
		public boolean onClick(View view, FriendDataObject data) {
			return false;
		}
		
		
		/**
		 * Builds the list rows for a page of results in the background.
		 */
		private class AppendAsync extends AsyncTask<Void,Void,List<AbstractItemBase>>{
			private List<FriendDataObject> friendO;
			// A first page (a new search) replaces the rows; a later one is appended to them.
			private final boolean firstPage = offset == 0;
			
			public AppendAsync(List<FriendDataObject> friendO){
				this.friendO = friendO;
			}
			
			@Override
			protected List<AbstractItemBase> doInBackground(Void... params) {
				List<AbstractItemBase> answer = new ArrayList<AbstractItemBase>();
				
				if(friendO != null && friendO.size() > 0){
					Iterator<FriendDataObject> it = friendO.iterator();
					int counter = 0;
					while(it.hasNext() && counter++ < LIMIT_SIZE){
						FriendDataObject fdo = it.next();
						answer.add(new MmfItemButtonFriend(FriendMmfInvite.this,fdo,FriendSearchAdapter.this,null));
					}
				}else if(firstPage){
					MmfItemText addText = new MmfItemText(context,"Nothing to be found.");
					answer.add(addText);
				}
				return answer;
			}

			/* (non-Javadoc)
			 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
			 */
			@Override
			protected void onPostExecute(List<AbstractItemBase> result) {
				// Runs on the UI thread, so the inherited items list is changed only there.
				if(firstPage)
					items.clear();
				items.addAll(result);
				notifyDataSetChanged();
				if(extend)
					listView.setAdapter(friendSearchEndlessAdapter);
				setInProgress(false);
			}
				
		}

	}
	
	
	
	
	private class FriendsRequestHandler implements FriendManager.FriendDataCallback{

		@Override
		public void onDataError(int response) {
			// Counting down here as well releases a cacheInBackground call waiting on this page,
			// so an error does not leave that thread blocked.
			setInProgress(false);
			if (pageBack != null)
				pageBack.countDown();
			
			
		}

		@Override
		public void onDataReceived(List<FriendDataObject> data){
			System.out.println("Returned to FriendSearch");
			if (data != null) {
				// A full page means more results may exist, so the endless adapter wraps
				// listViewAdapter (once the page's rows are in) and scrolling to the end
				// triggers cacheInBackground.
				if (data.size() >= PAGE_SIZE){ 
					System.out.println("Got more than the page size");
					extend = true;
					// Created once and kept across later searches, always wrapping the same
					// listViewAdapter.
					if (friendSearchEndlessAdapter == null){
						friendSearchEndlessAdapter = new FriendSearchEndlessAdapter(listViewAdapter);
					}
				}
				else{
					// A short or empty page is the last one, so the plain adapter is shown
					// without a pending row.
					extend = false;
					listView.setAdapter(listViewAdapter);
				}
				
				// Also runs for an empty list. An empty first page therefore still reaches
				// AppendAsync and gets its "Nothing to be found." row.
				listViewAdapter.append(data);
			}
			
			// Releases the background wait that cacheInBackground set up for this page.
			setInProgress(false);			
			if (pageBack != null)
				pageBack.countDown();
		}
	}
	
	private class FriendSearchEndlessAdapter extends EndlessAdapter {
		private List<FriendDataObject> friendDataObject;
		
		public FriendSearchEndlessAdapter(ListAdapter wrapped) {
			// Wraps the given adapter and uses the activity as its context.
			super(FriendMmfInvite.this, wrapped,10000);
			
		}
	
		@Override
		protected boolean cacheInBackground() throws Exception {
			boolean better = false;
			
			if(extend){
				offset += PAGE_SIZE;
				System.out.println("caching in background. Offset: " + offset);
				pageBack = new CountDownLatch(1);
				friendManager.searchForMMFUser(keyword,offset,PAGE_SIZE);
				// The next page is asked for only once this one has come back.
				pageBack.await();
				better = true;
			}else{
				better = false;
			}
			return better;
		}

		/* (non-Javadoc)
		 * @see com.commonsware.cwac.endless.EndlessAdapter#appendCachedData()
		 */
		@Override
		protected void appendCachedData() {
			System.out.println("Appending that cache");
		}
	
		/* (non-Javadoc)
		 * @see com.commonsware.cwac.endless.EndlessAdapter#getPendingView(android.view.ViewGroup)
		 */
		@Override
		protected View getPendingView(ViewGroup parent) {
			View view = null;
			if(extend){
				view = inflator.inflate(R.layout.inprogressrow, null);
				TextView text = (TextView)view.findViewById(R.id.text);
				text.setText("Place holding this bad mofo");
			}
			return view;
		}
	}
}
