/*
 * Entry activity that decides which screen to open and then finishes itself. If the Maps library
 * class cannot be loaded, it shows a message and closes when OK is pressed. Otherwise it starts
 * background authentication for a logged-in user and picks a target: a known intent-source extra
 * wins, then a data URI, then the default. The default is the recording screen while a workout is
 * recording and the user is logged in, or the Loading screen otherwise.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velvadex.android.R;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.storage.UserInfo;

public class Launcher extends Activity {
    
    //Intent extras
    public final static String INTENT_SOURCE = "intentSource";
    /**
     * Read only when the source is the notification bar; its value is matched against the
     * destination constants below.
     */
    public final static String NOTIFICATION_DESTINATION = "notificationDestination";
    
    //URI Parts
    public final static String RECORD_WINDOW = "record";
    /**
     * Route links are matched case-insensitively: scheme mmapps, host "record", last path segment
     * "routes", with the route number in the "id" query parameter.
     */
    public final static String ROUTE_SUBFEATURE = "routes";
    public final static String ID = "id";
    
    // Intent Source Constants
    public final static int SOURCE_UNKNOWN = 0;
    public final static int SOURCE_NOTIFICATION_BAR = 1;
    
    // Navigation Constants
    public final static int DESTINATION_UNKNOWN = 0;
    public final static int DESTINATION_DASHBOARD = 1;
    public final static int DESTINATION_RECORD_WORKOUT = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First see if we have Google Maps.
        if (hasGoogleMaps()) {
            
            // Authentication starts before routing, and launching the target does not wait for it.
            if(UserInfo.getIsLoggedIn()) {
    			//Checks for initial user authentication
            	UserInfo.asynchronousUserAuthentication(this);
    		}
            
            Intent launcheIntent = null;
            Intent myIntent = getIntent();
            int source = myIntent.getIntExtra(INTENT_SOURCE, SOURCE_UNKNOWN);
            String data = myIntent.getDataString();
            
            // A source extra takes priority even when the intent also carries data.
            if (source != SOURCE_UNKNOWN) {
                launcheIntent = getIntentFromSource(myIntent, source);
            }
            else if (!Utils.isEmpty(data)) {
                launcheIntent = getIntentFromUri(myIntent, data);
            }
            else {
                launcheIntent = defaultIntent();
            }

            launchIntent(launcheIntent);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("This app requires the Google Maps library.");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
    
            AlertDialog alert = builder.create();
            alert.show();    
        }
    }
    
    private boolean hasGoogleMaps() {
        boolean answer = false;
        
        try {
            // Loading the class by name tests for the Maps library without linking to it; any
            // exception is logged and counts as absent.
            Class.forName("com.google.android.maps.MapActivity");
            answer = true;
        }
        catch (Exception e) {
            MmfLogger.error("Google MapActivity does not exist", e);
            answer = false;
        }
        
        return answer;
    }
    
    private void launchIntent(Intent intent) {
        //reuses an existing instance of the target and clears the activities above it
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so Back from the target does not
        // return here.
        finish();
    }
    
    private Intent getIntentFromSource(Intent intent, int source) {
    	Intent answer = null;
        
        switch (source) {
        	case SOURCE_NOTIFICATION_BAR:
        		answer = notificationIntent(intent);
        		break;
        	case SOURCE_UNKNOWN:
        	// onCreate never passes SOURCE_UNKNOWN, but it and any unrecognised number fall back
        	// to the default target.
        	default: answer = defaultIntent();
        }
        
        return answer;
    }
    
    private Intent getIntentFromUri(Intent intent, String data) {
        Intent answer = null;
        Uri uri = Uri.parse(data);
        String scheme = uri.getScheme();
                    
        // A URI without a scheme gives null here, which fails the comparison and takes the default
        // branch.
        if ("mmapps".equalsIgnoreCase(scheme)) {
            answer = getIntentFromMmappsScheme(intent, uri);
        }
        else {
            answer = defaultIntent();    
        }
        
        return answer;
    }
    
    private Intent getIntentFromMmappsScheme(Intent intent, Uri uri) {
        Intent answer = null;
        String host = uri.getHost();
        if (RECORD_WINDOW.equalsIgnoreCase(host)) {
        	answer = mmappsRecordIntent(uri);
        }
        else {
            answer = defaultIntent();
        }
        return answer;
    }
    
    /**
     * Only a last path segment of "routes" is handled. The saved-workout activity is ensured, the
     * route with the "id" number is requested, and a logged-in user goes to RecordWorkout if
     * recording or RecordSetup if not. Every other case, including a logged-out user, ends in
     * defaultIntent. For host record, path /routes and id=17, a logged-in user who is not
     * recording gets RecordSetup after route 17 is requested.
     */
    private Intent mmappsRecordIntent(Uri uri) {
        Intent answer = null;
        String subfeature = uri.getLastPathSegment();
        
        if (ROUTE_SUBFEATURE.equalsIgnoreCase(subfeature)) {
            String routeId = uri.getQueryParameter(ID);
            
        	// Ensure a saved workout activity exists for routes.
            WorkoutManager.ensureSavedWorkoutActivityForRoutes();
            
            // Load the Route
            WorkoutRouteManager.getInstance().getRoute(Launcher.this,
            										   Utils.strToInt(routeId),
            										   null);
            
            if (UserInfo.getIsLoggedIn()) {
            	if (RecordTimer.isRecordingWorkout()) {
            		answer = RecordWorkout.createIntent(this);
            	} else {
            		answer = RecordSetup.createIntent(this);
            	}
            }
            // Unauthenticated users fall back to the default intent.
        }
        
        if (answer == null) {
            answer = defaultIntent();
        }
        
        return answer;
    }
    
    private Intent notificationIntent(Intent intent) {
    	Intent answer = null;
        
        switch (intent.getIntExtra(NOTIFICATION_DESTINATION, DESTINATION_UNKNOWN)) {
        	// The break sits inside the if: when no workout is recording, control falls through to
        	// default and returns defaultIntent.
        	case DESTINATION_RECORD_WORKOUT:
        		if (RecordTimer.isRecordingWorkout()) {
        			answer = new Intent(Launcher.this, RecordWorkout.class);
        			break;
        		}
        	default:
        		answer = defaultIntent();
        }
        
        return answer;
    }
    
    private Intent defaultIntent() {
    	Intent answer = null;
        if (RecordTimer.isRecordingWorkout() && UserInfo.getIsLoggedIn()) {
            answer = new Intent(Launcher.this, RecordWorkout.class);
        }
        else {
            answer = new Intent(Launcher.this, Loading.class);
        }
        return answer;
    }
}
