/*
 * Debug settings screen that shows stored overrides for the API and mobile-web endpoints, the mock
 * GPS source and the version status URL, and writes every field back when the activity pauses. The
 * buttons act at once: they erase or save pending workouts, ask SyncRetryManager to schedule, or
 * clear the GPS cache. Long-pressing an endpoint or the mock GPS field opens a pick list that only
 * fills the text field, so a choice takes effect on the next pause. After saving, checkMockGps
 * matches the mock checkbox to the GPS service state, stopping or restarting the service when
 * needed.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.sensor.gps.MockLocationProvider;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.sync.SyncRetryManager;
import com.velvadex.android.version.VersionChecker;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Settings configurable hidden settings
 */
public class HiddenSettings extends MMFBaseActivity
implements View.OnClickListener, View.OnLongClickListener {
	
	// Buttons on the layout
	private CheckBox btnMock = null;
	
	private Button btnClearPending = null;
    private Button btnSavePending = null;
    private Button btnStartAlarm = null;
    private Button btnClearGpsCache = null;
    private Button btnGpsColdStart = null;

    private EditText apiEndpoint = null;
    private EditText mowebEndpoint = null;
    private EditText mockGpsUrl = null;
    private EditText versionStatusUrl = null;
	
	/**
	 * Shared GpsManager singleton captured when the activity is built; checkMockGps reads and
	 * changes its mock flag and service state.
	 */
	private GpsManager gps = GpsManager.getInstance();
    
    /**
     * Default constructor.
     */
    public HiddenSettings() {
        super(R.layout.hiddensettings, R.string.settings);
        
    }
    
	/**
	 * Show the settings activity
	 * @param requestCode the identifying code of the Intent that will be returned to the parent
	 * @param caller the parent Activity of this setting Intent
	 */
	public static void show(int requestCode, Activity caller){
		caller.startActivityForResult(new Intent(caller, HiddenSettings.class), requestCode);
	}
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		btnClearPending = (Button)findViewById(R.id.btnClearPending);
		btnClearPending.setOnClickListener(this);
		btnSavePending = (Button)findViewById(R.id.btnSavePending);
		btnSavePending.setOnClickListener(this);
        btnStartAlarm = (Button)findViewById(R.id.btnStartAlarm);
        btnStartAlarm.setOnClickListener(this);
        btnClearGpsCache = (Button)findViewById(R.id.btnClearGpsCache);
        btnClearGpsCache.setOnClickListener(this);
        btnGpsColdStart = (Button)findViewById(R.id.btnGpsColdStart);
        btnGpsColdStart.setOnClickListener(this);
		
		// Mock GPS View
		btnMock = (CheckBox)findViewById(R.id.mockGps);
		mockGpsUrl = (EditText)findViewById(R.id.etMockGpsUrl);
		// Read under the same "mockGpsUrl" key that settingsSave writes, so the field shows the
		// last saved source.
		mockGpsUrl.setText(UserInfo.getUserInfoDataString("mockGpsUrl"));
		mockGpsUrl.setOnLongClickListener(this);
		btnMock.setOnClickListener(this);
		// Reflects the manager's current flag; ticking the box changes nothing until checkMockGps
		// runs on pause.
		btnMock.setChecked(gps.isMockGps());
		
		View mockLayout = findViewById(R.id.mockGpsLayout);
		// Only the layout is hidden; the checkbox still exists and checkMockGps still reads it on
		// pause.
		if(!MockLocationProvider.allowsMockLocations(this)){
			//Hide Mock GPS options if mock locations are not allowed
			mockLayout.setVisibility(View.GONE);
		} else {
			mockLayout.setVisibility(View.VISIBLE);
		}
		
		// Api Endpoint View
		apiEndpoint = (EditText)findViewById(R.id.etApiEndPoint);
		apiEndpoint.setOnLongClickListener(this);
		// A null or empty endpoint leaves the field blank, and settingsSave turns a blank field
		// back into null, so an unset override stays unset.
		if(!Utils.isEmpty(MMFApplication.apiEndpoint)) {
			apiEndpoint.setText(MMFApplication.apiEndpoint);
		}
		
		// Moweb Endpoint View
		mowebEndpoint = (EditText)findViewById(R.id.etMowebEndPoint);
		mowebEndpoint.setOnLongClickListener(this);
		if(!Utils.isEmpty(MMFApplication.mowebEndpoint)) {
			mowebEndpoint.setText(MMFApplication.mowebEndpoint);
		}

		// Version Status View
		VersionChecker versionCheck = new VersionChecker(this);
		versionStatusUrl = (EditText)findViewById(R.id.etVersionStatusUrl);
		// This field has no pick list; whatever text it holds, empty included, is passed back to
		// VersionChecker on pause.
		versionStatusUrl.setText(versionCheck.getVersionStatusUrlOverride());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Because saving happens here, every exit from the screen commits the fields and applies
		// the mock GPS setting, including when another activity covers it.
		settingsSave();
	}

	@Override
	public void onClick(View v){
		// Built for every click, including clicks on the GPS buttons that don't use it.
		SaveManager sm = new SaveManager(this);
		if(v == btnClearPending){
			sm.deleteAllPendingWorkouts();
			Toast.makeText(this, "All pending save data erased.", Toast.LENGTH_SHORT).show();
		} else if (v == btnSavePending) {
			sm.saveAllPendingWorkouts(null);
			Toast.makeText(this, "All pending save data saved (?).", Toast.LENGTH_SHORT).show();
		} else if (v == btnStartAlarm) {
            SyncRetryManager syncRetryManager = new SyncRetryManager();
            syncRetryManager.scheduleIfNecessary();
            Toast.makeText(this, "Start service called", Toast.LENGTH_SHORT).show();
        } else if (v == btnClearGpsCache) {
            // The two GPS buttons differ only in the flag passed to clearGpsCache.
            GpsManager.getInstance().clearGpsCache(true);
        } else if (v == btnGpsColdStart) {
            GpsManager.getInstance().clearGpsCache(false);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		// Returning true consumes the long press for the three fields with pick lists; any other
		// view gets false, so normal handling continues.
		if(v == apiEndpoint) {
			return apiDialog();
		} else if(v == mowebEndpoint) {
			return mowebDialog();
		} else if(v == mockGpsUrl) {
			return mockGpsDialog();
		}
		
		return false;
	}

	public boolean mockGpsDialog() {
		// The list is rebuilt on each long press, so raw log files written since the last open
		// show up.
		final String[] mockDialogItems = createGpsFileList().toArray(new String[0]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mockDialogItems, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        // Only the field changes; the chosen source is stored and used when the activity
		        // pauses.
		        mockGpsUrl.setText(mockDialogItems[item]);
		    }
		});
		builder.setCancelable(true);
		builder.create().show();
		return true;
	}
	
	/**
	 * Seven fixed sources come first: three files in external storage and four remote ones. Then
	 * come files in the logger directory whose names start with "raw" and end in ".txt". If that
	 * path is not a directory, only the fixed seven are returned.
	 */
	private List<String> createGpsFileList() {
		List<String> answer = new ArrayList<String>();
		
		answer.add("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/data_2.txt");
		answer.add("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/Sample.data");
		answer.add("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/SampleRun.data");
		answer.add("https://mockgps.example/townlake.txt");
		answer.add("https://mockgps.example/Sample.data");
		answer.add("https://mockgps.example/kcal.txt");
		answer.add("https://mockgps.example/drive2.txt");
		
		File dir = new File (MmfLogger.LOGDIR);

	    if(dir.isDirectory()) {
	    	File[] raws = dir.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("raw") && filename.endsWith(".txt");
				}
			});
	    	
	    	if(raws.length != 0) {
	    		List<File> rawSorted = new ArrayList<File>(Arrays.asList(raws));
	    		// Files sort by path in ascending order and the loop walks backwards, so they are
	    		// added in descending order: raw1.txt, raw3.txt and raw2.txt are listed as
	    		// raw3.txt, raw2.txt, raw1.txt.
	    		Collections.sort(rawSorted);
	    		for(int i = rawSorted.size() - 1; i >= 0; --i) {
	    			answer.add("file://"+rawSorted.get(i).getAbsolutePath());
	    		}
	    	}
	    }
		
		return answer;
	}
	
	public boolean apiDialog() {
		final CharSequence[] apiDialogItems = {"http://devint-api.fitness.example/3.1/", "http://staging.fitness.example/"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(apiDialogItems, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        // Copies the chosen entry into the field; MMFApplication.apiEndpoint changes only
		        // in settingsSave.
		        apiEndpoint.setText(apiDialogItems[item]);
		    }
		});
		builder.setCancelable(true);
		builder.create().show();
		return true;
	}
	
	public boolean mowebDialog() {
		final CharSequence[] mowebDialogItems = 
			{"http://10.0.2.2:8000/mobile", 
				"http://staging.fitness.example/mobile", 
				"http://www.fitness.example/mobile"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mowebDialogItems, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        // As with the API pick list, the static endpoint is updated on pause, not here.
		        mowebEndpoint.setText(mowebDialogItems[item]);
		    }
		});
		builder.setCancelable(true);
		builder.create().show();
		return true;
	}
	
	/**
	 * Blank endpoint fields are stored as null rather than as empty strings. The mock GPS URL and
	 * version status URL are stored exactly as typed, empty included. Mock GPS handling runs last,
	 * after all fields are written.
	 */
	private void settingsSave(){
		
		String api = apiEndpoint.getText().toString();
		if(Utils.isEmpty(api)) {
			api = null;
		}
		MMFApplication.apiEndpoint = api;

		String moweb = mowebEndpoint.getText().toString();
		if(Utils.isEmpty(moweb)) {
			moweb = null;
		}
		MMFApplication.mowebEndpoint = moweb;

		String mockGps = mockGpsUrl.getText().toString();
		UserInfo.setUserInfoDataString("mockGpsUrl", mockGps);

		VersionChecker versionCheck = new VersionChecker(this);
		versionCheck.setVersionStatusUrlOverride(versionStatusUrl.getText().toString());
		
		checkMockGps();
	}
	
	/**
	 * The outcome depends on the checkbox, whether the service is running and the current mock
	 * flag. Ticked with an empty URL: the box is cleared and nothing else changes. Ticked while
	 * real GPS runs: the service restarts in mock mode. Ticked while mock runs: nothing changes.
	 * Ticked with no service: only the flag is set. Unticked while real GPS runs: nothing changes.
	 * Unticked while mock runs: the service is stopped and the flag cleared, with no restart.
	 * Unticked with no service: only the flag is cleared.
	 */
	private void checkMockGps(){
		// The application context is used only for the isServiceRunning checks; starting and
		// stopping go through the activity.
		Context c = getApplicationContext();
		
		if(gps != null){
			if(btnMock.isChecked()){
				if(Utils.isEmpty(mockGpsUrl.getText().toString())){
					Toast.makeText(this, "Enter a Mock GPS URL.", Toast.LENGTH_SHORT).show();
					btnMock.setChecked(false);
				} else if(gps.isServiceRunning(c) && !gps.isMockGps()){
					Toast.makeText(this, "GPS Activity currently running. Switch to mock.", Toast.LENGTH_SHORT).show();
					// The order is stop, then set the flag, then start, so the restarted service
					// comes up with the mock flag already set.
					gps.stopService(this);
					gps.setMockGps(true);
					gps.startService(this);
					btnMock.setChecked(true);
				} else if(gps.isServiceRunning(c) && gps.isMockGps()){
					Toast.makeText(this, "Mock GPS service already running.", Toast.LENGTH_SHORT).show();
					btnMock.setChecked(true);
				} else {
					Toast.makeText(this, "Mock GPS service flag set.", Toast.LENGTH_SHORT).show();
					btnMock.setChecked(true);
					gps.setMockGps(true);
				}
			} else {
				if(gps.isServiceRunning(c) && !gps.isMockGps()){
					Toast.makeText(this, "Mock GPS not running. Normal GPS running.", Toast.LENGTH_SHORT).show();
					btnMock.setChecked(false);
				} else if(gps.isServiceRunning(c) && gps.isMockGps()){
					Toast.makeText(this, "Mock GPS service stopped.", Toast.LENGTH_SHORT).show();
					gps.stopService(this);
					gps.setMockGps(false);
					btnMock.setChecked(false);
				} else {
					Toast.makeText(this, "Normal GPS service flag set.", Toast.LENGTH_SHORT).show();
					btnMock.setChecked(false);
					gps.setMockGps(false);
				}
			}
		}
		
	}
	
}
