/*
 * Lists the device's contacts that have an email address as friend items. setupViews first reads
 * the contacts provider on the calling thread into the friend list, then builds the adapter, which
 * turns that list into a Contacts group with one button per entry, or a single text item when it
 * is empty. Each email row becomes its own entry, with the contact's photo Uri attached when a
 * photo exists. Item clicks are only printed.
 */
package com.velvadex.android.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemButtonFriend;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfItemText;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.common.Branding;
import com.velvadex.android.dal.friend.retrieval.FriendDataObject;

import java.util.ArrayList;
import java.util.List;

public class FriendContactSearch extends MMFActivityWithAds
{

	private FriendListAdapter listAdapter;
	private ListView listView;
	private View inProgressView;
	
	private String email;
	private String name;
	private String id;
	/**
	 * Filled by getNameEmailDetails and read by the adapter's loadCells; setupViews must load it
	 * first, since loadCells shows the empty-list text while it is null or empty.
	 */
	private List<FriendDataObject> friend;
	
	

	public FriendContactSearch() 
	{
        super(R.layout.friends, R.string.friends);
    }
	
	

	/**
	 * Lets a caller pick the layout and title resource instead of the friends defaults.
	 */
	public FriendContactSearch(int contentViewId, int titleStringId) 
	{
		super(contentViewId, titleStringId);
	}



	@Override
	public void setupViews(Bundle savedInstanceState) 
	{
		getNameEmailDetails();
        listView = (ListView)findViewById(R.id.friendList);
        listAdapter = new FriendListAdapter(listView);
        inProgressView = findViewById(R.id.mmfprogress);
        
        listAdapter.loadCells();
        
        setBannerAd(Branding.getAdSiteId(AD_KEY.LIVE));
		
	}
	
	/**
	 * Runs one email query per contact. Each email row whose address is non-null and contains '@'
	 * becomes a FriendDataObject, so a contact with two addresses gives two entries, and a contact
	 * with none gives nothing.
	 */
	public void getNameEmailDetails() {

		friend = new ArrayList<FriendDataObject>();
		
	    ContentResolver cr = getContentResolver();
	    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
	            null, null, null, null);
	    if (cur.getCount() > 0) {
	     while (cur.moveToNext()) {
	      String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));       
	      Cursor cur1 = cr.query(
	        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
	        null,
	        ContactsContract.CommonDataKinds.Email.CONTACT_ID +" = ?",
	        new String[]{id}, null);
	      while (cur1.moveToNext()) {             
	       //to get the contact names          
	    	  Uri imageUri = getPhotoUri(id);
	    	  
	       String name = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
	       String email = cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
	       
	       if(email != null)
	       {
		       if(email.contains("@"))
		       {
			       	FriendDataObject friendObject = new FriendDataObject();
			       	friendObject.setEmail(email);
			       	friendObject.setName(name);
			       	friendObject.setContactImage(imageUri);
			    	friend.add(friendObject);
		       }
	       }
	      }
	      cur1.close();
	     }
	    }
	    cur.close();
	}
	
	/**
	 * Returns the contact's photo directory Uri only when its first row holds a non-null photo
	 * blob; otherwise, or when the query gives no cursor, it returns null. Long.parseLong throws
	 * if the id is not numeric.
	 */
	public Uri getPhotoUri(String id) {

		Uri uri = null;
	    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));

	    person = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	    Cursor cursor = this.getContentResolver().query(person,
	       new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
	    if (cursor != null) {
	        try {
	            if (cursor.moveToFirst()) {
	                byte[] data = cursor.getBlob(0);
	                if (data != null) {
	                    uri = person;
	                    System.out.println("data size: "+data.length);
	                }
	            }
	        } finally {
	            cursor.close();
	        }
	    }
	    return uri;
	    }

	
	/**
	 * Shows either the list or the progress view, never both at once.
	 */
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

	private class FriendListAdapter extends MmfListAdapter implements MmfItemButton.OnClickListener<FriendDataObject>
	{

		private MmfItemGroup parentItem;
		private boolean visible = false;


		public FriendListAdapter(ListView listView) 
		{
			super(listView.getContext(), listView, 100);
		}

		/**
		 * Rebuilds items from scratch on every call, then refreshes the list and hides the
		 * progress view.
		 */
		public void loadCells()
		{
			items.clear();
					
			if(friend == null || friend.size() <= 0)
			{
				
				MmfItemText add = new MmfItemText(context, "You contacts is to be all the empties." );
				items.add(add);
			}
			else
			{         
                items.add(new MmfItemGroup(context, "Contacts" ));		
				
				for(FriendDataObject fdo : friend)
		        {				
					MmfItemButtonFriend add = new MmfItemButtonFriend(context, fdo, this, null);
					items.add(add);
		        }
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
