/*
 * Fetches the friend list for the single provider named in social_id and reports completion or
 * failure through the listener of MmfMprCommand. execute sets up the WebView request machinery and
 * then either asks the user to log in or requests the friends directly. socialListener sends
 * friend responses to processFriendsResponse and any other response to processLoginResponse, which
 * requests the friends after a successful login. A successful friend response starts an empty URL
 * queue, so nextMpr reports completion at once and destroys the state.
 */
package com.velvadex.android.commands.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velvadex.android.R;
import com.velvadex.android.commands.MmfMprCommand;
import com.velvadex.android.common.Utils;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SendSocialFriends extends MmfMprCommand {
    public static String KEY = "getSocialFriendsList";
    public static String SOCIAL_ID = "social_id";
  
    private Activity activity = null;
    private SocialProviderFactory.Provider provider = null;
    private String providerName = null;
    
    public SendSocialFriends(Map<String, Object> data) {
        super(data);
        providerName = (String)data.get(SOCIAL_ID);
        // The provider is looked up with the raw name, and only afterwards is the name capitalized
        // for the dialog text.
        provider = SocialConnect.getInstance().getProvider(providerName);
        providerName = Utils.capitalize(providerName);
    }

    @Override
    public boolean execute(Activity activity) {
        boolean result = true;
        // An unknown provider returns false without setting up any request state.
        if (provider != SocialProviderFactory.Provider.NONE) {
	        this.activity = activity;
	        initializeMprRequest(activity, KEY);
	        if (!SocialConnect.getInstance().isRegistered(provider)) {
	        	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    // Yes announces the asynchronous call and starts a login answered through
	                    // socialListener; No releases the command state without notifying the
	                    // listener.
	                    if (whichButton == AlertDialog.BUTTON1) {
	                    	notifyAsynchCalls();
	                        SocialConnect.getInstance().login(provider, SendSocialFriends.this.activity, socialListener);
	                    } else if (whichButton == AlertDialog.BUTTON2) {
	                        destroy();
	                    }
	                    dialog.dismiss();
	                }
	            };
	            AlertDialog dialog = new AlertDialog.Builder(activity).create();
	            dialog.setMessage(String.format(activity.getString(R.string.notLoggedInFormat), providerName));
	            dialog.setButton(activity.getString(R.string.yes), listener); 
	            dialog.setButton2(activity.getString(R.string.no), listener);
	            dialog.show();	        	
	        } else if (requestFriends()) {
	        	notifyAsynchCalls();
	        } else {
	        	destroy();
	        	result = false;
	        }
        } else {
        	result = false;
        }
        return result;
    }
    
	public boolean isAsynchronous() {
		return true;
	}
    
    /**
     * Returns false when there is no SocialConnect instance, otherwise whatever getFriends
     * returns.
     */
    private boolean requestFriends() {
        return (SocialConnect.getInstance() != null) ? SocialConnect.getInstance().getFriends(provider, socialListener, activity) : false;
    }
    
    private SocialResponseListener.ResponseListener socialListener = new SocialResponseListener.ResponseListener() {
        public void postCanceled() {
        	// A cancel is reported as SUCCESS, because passing false skips the ret_url REQUEST_URL
        	// branch.
        	notifyListenerComplete(false);
        }

        public void postStarted() {
        }

        public void response(SocialResponse resp) {
            SocialConnect.getInstance();
            if ("friendrequest".equalsIgnoreCase(resp.getRequestType())) {
                processFriendsResponse(resp);
            } else {
                processLoginResponse(resp);
            }
        }

        public void response(List<SocialResponse> resp) {
        }
    };
    
    private void processFriendsResponse(SocialResponse resp) {
        if (resp.getErrorCode() != SocialResponse.socialResponseErrorCodes.NO_ERROR) {
        	notifyListenerError(404, activity.getString(R.string.gigyaGetFriendsError), CLIENT_COMMAND_SCHEME+":"+KEY);
        	destroy();
        } else {
        	resp.getFriendArray();
        	// The empty queue makes nextMpr report completion at once, with ret_url honoured, and
        	// then destroy the command.
        	startMprRequests(new LinkedList<String>(), false);
        }

    }
    
    /**
     * Clears this class's own Activity reference as well as the state held by the superclass.
     */
    protected void destroy() {
    	activity = null;
    	super.destroy();
    }
    
    private void processLoginResponse(SocialResponse resp) {
        if (resp.getErrorCode() != SocialResponse.socialResponseErrorCodes.NO_ERROR) {
        	notifyListenerError(404, resp.getErrorMessage(), CLIENT_COMMAND_SCHEME+":"+KEY);
        	destroy();
        } else {
            requestFriends();
        }
    }
}
