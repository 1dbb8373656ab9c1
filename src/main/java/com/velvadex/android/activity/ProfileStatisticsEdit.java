/*
 * Lets the user edit their profile statistics (birth date, gender, height and weight) and save
 * them to the server. setupViews sets the unit labels, wires the two buttons and starts the
 * profile load. onComplete passes the result to setProfileInfo, which posts populatePageData to
 * the UI thread. The date and gender dialogs change the birthdate and gender fields held by the
 * activity. sendSave combines those fields with the text fields, converts everything to inches and
 * pounds, and posts it. On success it sets RESULT_OK, refreshes the user summary and finishes.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.api.ApiRequest;
import com.velvadex.android.api.MMFAPIProfile;
import com.velvadex.android.api.MMFAPIUser;
import com.velvadex.android.api.Result;
import com.velvadex.android.api.data.ProfileInfo;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.NetworkThread;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

/**
 * Displays a profile edit screen.
 *
 */
public class ProfileStatisticsEdit extends MMFBaseActivity
					implements View.OnClickListener, ApiRequest.OnCompleteListener, ApiRequest.OnCancelledListener
{
	public static final String ACTIVITY_NAME		= "ProfileStatisticsEdit";
	
	/**
	 * Only DATE_DIALOG_ID and GENDER_DIALOG_ID have a case in onCreateDialog; any other id gets a
	 * plain empty Dialog.
	 */
	protected static final int DATE_DIALOG_ID 		= 0;
	protected static final int GENDER_DIALOG_ID 	= 1;
	protected static final int HEIGHT_DIALOG_ID		= 2;
	protected static final int WEIGHT_DIALOG_ID		= 3;
	
	/**
	 * Null until the profile load completes, so populatePageData must not run before
	 * setProfileInfo has set it.
	 */
	private ProfileInfo profileInfo;	
	/**
	 * Comes from the server value or the default in setProfileInfo, and the date picker then
	 * changes it; sendSave sends it only when it is non-null.
	 */
	private DateTime birthdate			= null;
	/**
	 * Starts as the server value from getSex and becomes 'm' or 'f' once the gender dialog is
	 * used; sendSave sends it as it stands.
	 */
	private char gender;
	/**
	 * Filled only when showing metric height; sendSave parses the text field again rather than
	 * reading this.
	 */
	private float centimeters;
	/**
	 * Holds the pending profile load so onDestroy can cancel it.
	 */
	private ApiRequest.MMFAPIRequestChain request;
	
	private TextView tvUser;
	private TextView tvEmail;
	private Button btnDob;
	private Button btnGender;
	
	/**
	 * Default constructor
	 */
	public ProfileStatisticsEdit()
	{
		super(R.layout.profilestatisticsedit, R.string.profile);
	}
	
    /**
     * Show the profile edit screen
     * @param requestCode
     * @param caller
     */
    public static void show(int requestCode, Activity caller)
    {
    	// The caller receives RESULT_OK under requestCode only after a successful save.
    	caller.startActivityForResult(new Intent(caller, ProfileStatisticsEdit.class), requestCode);
    }	
	
	@Override
	public void onDestroy()
	{
		if(request != null)
		{
			request.cancelRequest();
			request = null;
		}		
		
		super.onDestroy();
	}
    
	@Override
	public void setupViews(Bundle savedInstanceState)
	{
    	// Set unit labels based on user's preference
    	if( ! UserInfo.isEnglishUnits() )
    	{
    		// Metric
    		setData(R.id.tvWeightText, R.string.kilogram);
    		// In metric the feet field holds centimetres and the inches field and label are
    		// hidden, and sendSave reads centimetres from that same field.
    		setData(R.id.tvHeightFeetText, R.string.centimeter);
    		setViewGone(R.id.etStatHeightInches);
    		setViewGone(R.id.tvHeightInchesText);
    		
    		// fix the ime options to done
    		EditText feetHeight = (EditText)findViewById(R.id.etStatHeightFeet);
    		if(feetHeight != null)
        		feetHeight.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	}
    	
		// Cached so populatePageData can fill them and onClick can compare the clicked view by
		// reference.
		tvUser 	 = (TextView) findViewById(R.id.tvUser2);
		tvEmail  = (TextView) findViewById(R.id.tvEmail2);
		btnDob 	 = (Button) findViewById(R.id.btnStatDob);
		btnDob.setOnClickListener(this);
		btnGender = (Button) findViewById(R.id.btnStatGender);
		btnGender.setOnClickListener(this);	
		
		// get the data from the server
		request = NetworkThread.getInstance().execute(this, new MMFAPIProfile.GetProfileInfo(), this, this);
	}
	
	/**
	 * Any response whose data is not a ProfileInfo is ignored, which leaves the page unfilled.
	 */
	@Override
	public void onComplete(ApiRequest.MMFAPIRequestChain chain, ApiRequest.MMFAPIResponse complete)
	{
		// cast the response
		if(complete.getData() instanceof ProfileInfo)
			setProfileInfo((ProfileInfo)complete.getData());
	}
	
	/**
	 * Sets up the page
	 * @param info
	 */
	private void setProfileInfo(ProfileInfo info)
	{
		profileInfo = info;
		
		// create the birthdate...
		if(profileInfo.getBirthdate() != null)
			birthdate = new DateTime(profileInfo.getBirthdate());
		else
		{
			// With no birth date from the server, a fixed default date is used so the picker and
			// the label still have a value.
			birthdate = new DateTime();
			birthdate.setDate(1977, 1, 1);
		}
		
		// redraw
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				populatePageData();
			}
		});
	}
	
	/**
	 * A cancelled profile load closes the screen, because there is nothing to edit.
	 */
	@Override
	public void onCancelled(ApiRequest.MMFAPIRequestChain chain)
	{
		// make the profile disappear
		finish();
	}
	
	/**
	 * The view helpers skip ids missing from the layout instead of failing.
	 */
	private void setViewGone(int vId)
	{
		View v = findViewById(vId);
		if(v != null)
			v.setVisibility(View.GONE);		
	}
	
	private void setData(int tvId, int resId)
	{
		TextView tv = (TextView)findViewById(tvId);
		if(tv != null)
			tv.setText(resId);
	}
	
	private void setData(int tvId, String data)
	{
		TextView tv = (TextView)findViewById(tvId);
		if(tv != null)
			tv.setText(data);
	}
	
	private void setEditText(int etId, String data)
	{
		EditText et = (EditText)findViewById(etId);
		if(et != null)
			et.setText(data);
	}
	
	/**
	 * Fills in the profile data on the views
	 */
	private void populatePageData()
	{
		// Any exception while filling the views, such as a null field, is logged and shown as an
		// alert, but only while the screen is visible.
		try
		{
			tvUser.setText(profileInfo.getUserName());
			tvEmail.setText(profileInfo.getEmail());
			
			// set dob
			setData(R.id.tvDobText, birthdate.getDisplayDate());
	
			// set gender
			gender = profileInfo.getSex();
			setData(R.id.tvGenderText, Utils.getGenderString(gender));
	
			// set height
			int inches = profileInfo.getHeight();
			// Height arrives in inches, and a value of zero or less leaves the fields blank; 70
			// shows as feet 5 and inches 10.
			if(inches > 0)
			{
				if(UserInfo.isEnglishUnits())
				{
					// English
					setEditText(R.id.etStatHeightFeet, String.valueOf(inches / 12));
					setEditText(R.id.etStatHeightInches, String.valueOf(inches % 12));
				}
				else
				{
					// metric
					centimeters = Utils.inchesToCm(inches);
					// The float is written as is, so its decimals appear in the field.
					setEditText(R.id.etStatHeightFeet, "" + centimeters);
				}
			}
			
			// set weight
			float lbs = profileInfo.getWeight();
			// The %d on an int cast truncates the weight, so 180.9 lbs shows as "180".
			if(lbs > 1)
			{
				if(UserInfo.isEnglishUnits())
					// English
					setEditText(R.id.etStatWeight, String.format("%d", (int)(lbs)));
				else
					// Metric
					setEditText(R.id.etStatWeight, String.format("%d", (int)(Utils.lbsToKilos(lbs))));
			}
			
			setProfileImage(profileInfo.getUserId());
		}
		catch(Exception  e)
		{
			MmfLogger.error("Failed to populate profile data", e);
			if(isVisible())
			{
				AlertDialog dialog = Utils.getAlertWindow(getString(R.string.error), e.getMessage(), this);
				dialog.show();
			}
		}
	}

	/**
	 * Android calls this only the first time showDialog is used with a given id and reuses that
	 * dialog afterwards, so the picker's starting date comes from the first show.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
	{
    	Dialog dialog;
        switch (id)
        {
            case DATE_DIALOG_ID:
                dialog = createDobDialog();
                break;
            case GENDER_DIALOG_ID:
            	dialog = createGenderDialog();
            	break;
            default:
                dialog = new Dialog(this); 
                break;
        }
        return dialog;
	}
	
    private AlertDialog createGenderDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try
        {
            // Index 0 means male and every other index means female.
            final CharSequence[] items = getResources().getStringArray(R.array.genderArray);
            builder.setTitle(getString(R.string.genderSelect));
            builder.setItems(items, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int item)
                {
                	// first entry is male, anything else female
                	if(item == 0)
                		gender = 'm';
                	else
                		gender = 'f';
                	// The label is built from the chosen item's text through the String overload,
                	// while the char is what sendSave sends.
                	setData(R.id.tvGenderText, Utils.getGenderString((String)items[item]));
                }
            });
        }
        catch(Exception e)
        {
            MmfLogger.error("Failed to pick gender for profile edit", e);
			if(isVisible())
			{
				AlertDialog dialog = Utils.getAlertWindow(getString(R.string.error), e.getMessage(), this);
				dialog.show();
			}        
        }
    	// If the setup threw, the dialog is still built from whatever title and items were set
    	// before the failure.
    	return builder.create();
    }
    
    /**
     * Starts the picker at birthdate when it is set; if birthdate is null or the constructor
     * throws, it falls through to the fixed default below.
     */
    private DatePickerDialog createDobDialog()
    {
    	try
    	{
	        if(birthdate != null)
	        {
	        	try
	        	{
		            // Create the DatePickerDialog instance
		        	return new DatePickerDialog(this, mDateSetListener, birthdate.getYear(), 
		        										birthdate.getMonth(), birthdate.getDay());
		    	}
	        	catch(Exception e)
	        	{
	        		MmfLogger.error("Error creating DOB picker", e);
	        	}
	        }
    	}
        catch(Exception e) 
        {
        	MmfLogger.error("Failed to pick dob for profile edit", e);
        	Utils.getAlertWindow(getString(R.string.error), e.getMessage(), this).show();
        }

        // default DOB
        return new DatePickerDialog(this, mDateSetListener, 1977, 1, 1);   	
    }
    
    private void setProfileImage(long userId)
    {
    	// A user id of zero or less shows no avatar.
    	if(userId > 0) 
    	{
    		try {
    			// Both exceptions caught below are only logged and leave the image unchanged.
    			String url = MMFAPIUser.GetAvatar.getAvatarImageUrl(userId, MMFAPIUser.GetAvatar.AvatarSize.THUMBNAIL);
    			ImageView ivUserImage = (ImageView) findViewById(R.id.ivProfileImageEdit);
    			ImageCache.getInstance(this).loadImage(ivUserImage, url);
    		} 
    		catch(InvalidParameterException e) { MmfLogger.error("", e); } 
    		catch(UnsupportedEncodingException e) { MmfLogger.error("", e); }     		
    	}
    }
    
    private void sendSave()
    {
    	// A new ProfileInfo holds only the edited statistics for the save request.
    	ProfileInfo stats = new ProfileInfo();

    	// set dob
    	if(birthdate != null)
    		stats.setBirthdate(birthdate);
    	
    	// set gender
    	stats.setSex(gender);
    	
    	// set weight
    	EditText etWeight = (EditText)findViewById(R.id.etStatWeight);
    	// In English units the text is used as pounds; in metric it is read as kilograms and
    	// converted with kilosToLbs.
    	String weightStr = etWeight.getText().toString();
    	float lbs = 0;
    	if(!Utils.isEmpty(weightStr))
    	{
    		// Text that is no number (such as a lone ".") sends 0, as the height fields do.
    		if(UserInfo.isEnglishUnits())
    			lbs = Utils.strToFloat(weightStr);
    		else
    			lbs = Utils.kilosToLbs(Utils.strToFloat(weightStr));
    	}
    	// An empty weight field sends 0.
    	stats.setWeight(lbs);
    	
    	// set height
    	EditText etHeightFeet = (EditText)findViewById(R.id.etStatHeightFeet);
    	EditText etHeightInches = (EditText)findViewById(R.id.etStatHeightInches);
    	int inches;
    	if(UserInfo.isEnglishUnits())
    	{
	    	String feetStr = etHeightFeet.getText().toString();
	    	String inchesStr = etHeightInches.getText().toString();
	    	// For example, feet "5" and inches "10" give 5*12 + 10 = 70 inches.
	    	inches = Utils.strToInt(feetStr)*12;
	    	inches += Utils.strToInt(inchesStr);
    	}
    	else
    	{
    		// metric
    		String cmStr = etHeightFeet.getText().toString();
    		float cm = Utils.strToFloat(cmStr);
    		// Rounds to the nearest whole inch, so 70.4 becomes 70 and 70.5 becomes 71.
    		inches = Math.round(Utils.cmToInches(cm));
    	}
    	
    	// set the height...
    	stats.setHeight(inches);  	

    	// send to server
    	NetworkThread.getInstance().execute(this, 
    										new MMFAPIProfile.SetProfileSettings(stats),
    										new ApiRequest.OnCompleteListener()
    										{
								    	    	// Non-Result responses are ignored, and no cancel
								    	    	// listener is given for the save.
								    	    	@Override
												public void onComplete(ApiRequest.MMFAPIRequestChain chain, ApiRequest.MMFAPIResponse complete)
												{
													if(complete.getData() instanceof Result)
													{
														Result result = (Result)complete.getData();
														if(result.isSuccessful())
														{
															// return
															setResult(Activity.RESULT_OK);
															
															// force updating user
															UserManager userManager = new UserManager();
															// Asks UserManager for the signed-in user's summary
															// with the flag set to true and no listener.
															userManager.getUserSummary(UserInfo.getUserIdAsLong(), true, null);
															
															// Return to previous screen
															finish();
														}
														else if(isVisible())
														{
															// Removes the "&#039;" entity from the server
															// message before showing it.
															AlertDialog error = Utils.getAlertWindow(getString(R.string.error), 
									    		    											result.getErrorMessage().replace("&#039;", ""), 
									    		    											ProfileStatisticsEdit.this);
									    		    error.show();
														}
													}
												}   		
    										}, 
    										null);
    }
    
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// save button
		MenuItem saveBtn = menu.add(Menu.NONE, -100663288, 0, R.string.save)
				.setIcon(R.drawable.ic_action_save);
		saveBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
   
	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item)
	{
		boolean rv = true;
		
		switch(item.getItemId())
    	{
    	// Must match the id given to the save item in onCreateOptionsMenu.
    	case -100663288:
    		sendSave();
    		break;
    		
    	default:
    		// Other menu items are left to the base activity.
    		rv = super.onMenuItemSelected(featureId, item);
    		break;
    	}
    	
    	return rv;
	}
    
    @Override
    public void onClick(View v)
    {
    	if(v == btnDob)
    		showDialog(DATE_DIALOG_ID);
    	else if(v == btnGender)
    		showDialog(GENDER_DIALOG_ID);
    }
    
    /**
     * Shared by both DatePickerDialog constructions; it creates birthdate if needed and updates
     * the label, and the new date reaches the server only on save.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
    	new DatePickerDialog.OnDateSetListener()
    	{
        	@Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        	{
        		if(birthdate == null)
        			birthdate = new DateTime();
        		birthdate.setDate(year, monthOfYear, dayOfMonth);
        		setData(R.id.tvDobText, birthdate.getDisplayDate());
            }
        };    
}
