/*
 * Posts one text message to each social provider named in a comma-separated social_id entry,
 * asking the user to log in where a provider is not registered yet. execute stores the Activity
 * and starts checkProviders, which walks the providers one at a time through a shared iterator and
 * the current entry at. Dialog answers and login responses arriving at responseListener resume the
 * walk. When every provider has been checked, postUpdates sends the message to those still marked
 * SUCCESS_CODE, and the first update response goes to the client listener, which is then cleared.
 */
package com.velvadex.android.commands.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velvadex.android.R;
import com.velvadex.android.commands.MmfCommand;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.Utils;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PostSocialUpdate extends MmfCommand {
	public static final String RESPONSE_URL = "ret_url";
	
	public static final String KEY = "postSocialMessage";
    public static final String EDITABLE = "editable";
    public static final String TEXT = "text";
    public static final String SOCIAL_ID = "social_id";
	
	/**
	 * Pairs a resolved provider with its name from social_id and a status that starts as
	 * SUCCESS_CODE and is changed when the provider is to be skipped.
	 */
	public static class ProviderData {
		public SocialProviderFactory.Provider p = null;
		public String name = null;
		public int status = SUCCESS_CODE;
		
		public ProviderData(SocialProviderFactory.Provider p, String name) {
			this.p = p;
			this.name = name;
		}
		
		public ProviderData(SocialProviderFactory.Provider p, String name, int status) {
			this.p = p;
			this.name = name;
			this.status = status;
		}
	}

    protected static int SUCCESS_CODE = 0;
    protected static int USERCANCELED_CODE = -1;

    protected Activity activity = null;
    protected String msg = null;
    protected boolean editable = false;
    protected SocialResponseListener.ResponseListener clientListener = null;
    /**
     * Sorted by provider name, so checking and posting go in name order, and a name repeated in
     * social_id leaves a single entry.
     */
    protected TreeMap<String, ProviderData> providerData = new TreeMap<String, ProviderData>();
    /**
     * Shared across the asynchronous steps of checkProviders; null means no walk is in progress.
     */
    protected Iterator<ProviderData> checkData = null;
    protected ProviderData at = null;

	public PostSocialUpdate(Map<String, Object> data) {
		super(data);
        // social_id must be present, since split is called on it directly; names that resolve to
        // Provider.NONE are dropped.
        String[] providerNames = ((String)data.get(SOCIAL_ID)).split(",");
        for (String name : providerNames) {
            SocialProviderFactory.Provider p = SocialConnect.getInstance().getProvider(name);
            if (p != SocialProviderFactory.Provider.NONE) {
                providerData.put(name, new ProviderData(p, name));
            }
        }

        String editVal = (String)data.get(EDITABLE);
        // Only the exact string "true" turns on the editable dialog; "TRUE" or a missing entry
        // leaves it false.
        this.editable = ((editVal != null) && (editVal.contentEquals("true")));
        this.msg = (String)data.get(TEXT);
        clientListener = (SocialResponseListener.ResponseListener) data.get(SOCIAL_LISTENER);
	}

	public boolean execute(Activity a) {
        activity = a;
        checkProviders();
		return true;
	}
	
	

	public boolean isAsynchronous() {
		return true;
	}

    /**
     * Each call advances to the next provider. A registered provider recurses straight on, while
     * an unregistered one waits until the dialog answer or the login response calls back in.
     */
    protected void checkProviders() {
        if (checkData == null) {
            checkData = providerData.values().iterator();
        }

        if (checkData.hasNext()) {
            at = checkData.next();
            if (!SocialConnect.getInstance().isRegistered(at.p)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Yes starts a login whose response reaches processLoginResponse, which
                        // resumes the walk; No marks the provider as canceled and moves on at
                        // once.
                        if (whichButton == AlertDialog.BUTTON1) {
                            SocialConnect.getInstance().login(at.p, activity, responseListener);
                        } else {
                            at.status = USERCANCELED_CODE;
                            checkProviders();
                        }
                        dialog.dismiss();
                    }
                };
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.setMessage(String.format(activity.getString(R.string.notLoggedInFormat), Utils.capitalize(at.name)));
                dialog.setButton(AlertDialog.BUTTON1, activity.getString(R.string.yes), listener);
                dialog.setButton(AlertDialog.BUTTON2, activity.getString(R.string.no), listener);
                dialog.setCancelable(false); // only Yes or No goes on with the providers
                dialog.show();
            } else {
                checkProviders();
            }
        } else {
            // Resetting the iterator and at ends the walk, so a later processPostCanceled does
            // nothing.
            checkData = null;
            at = null;
            if (clientListener != null) {
                clientListener.postCanceled();
            }

            postUpdates();
        }
    }

    protected SocialResponseListener.ResponseListener responseListener = new SocialResponseListener.ResponseListener() {
        // A response counts as a login when its type is login (in any case) or exactly
        // addConnection; every other type is handled as the result of a posted update.
        private boolean isLoginRequest(String requestType) {
            return (requestType.equalsIgnoreCase("login") || requestType.equals("addConnection"));
        }

        public void postCanceled() {
            processPostCanceled();

            if (clientListener != null) {
                clientListener.postCanceled();
            }
        }

        public void postStarted() {
            if (clientListener != null) {
                clientListener.postStarted();
            }
        }

        public void response(SocialResponse resp) {
            if (isLoginRequest(resp.getRequestType())) {
                processLoginResponse(resp);
            } else {
                processUpdateResponse(resp);
            }
        }

        public void response(List<SocialResponse> resp) {
        }
    };

    /**
     * Marks the provider being checked as canceled and continues the walk; when no walk is active
     * it does nothing.
     */
    protected void processPostCanceled() {
        if (at != null) {
            at.status = USERCANCELED_CODE;
            checkProviders();
        }
    }
	
	/**
	 * On a login error the user has to acknowledge the dialog before the walk resumes; on success
	 * the provider keeps SUCCESS_CODE and checking continues.
	 */
	protected void processLoginResponse(SocialResponse resp) {
        if (resp.getErrorCode() != SocialResponse.socialResponseErrorCodes.NO_ERROR) {
            // status code for a failed login
            at.status = 6;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    checkProviders();
                }
            };
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setTitle(activity.getString(R.string.error) + ": " + Utils.capitalize(at.name));
            dialog.setMessage("There was an error logging in");
            dialog.setButton(AlertDialog.BUTTON1, activity.getString(R.string.ok), listener);
            dialog.show();
        } else {
            checkProviders();
        }
    }

	
	/**
	 * Builds an array in the same sorted order as providerData, with NONE in place of every
	 * provider whose status is not SUCCESS_CODE; for example, statuses 0, -1, 0 give [p1, NONE,
	 * p3] and two posts.
	 */
	protected void postUpdates() {
        boolean updateToPost = false;

        int length = providerData.size();
        SocialProviderFactory.Provider[] providers = new SocialProviderFactory.Provider[length];
        int i = 0;
        for (ProviderData pd : providerData.values()) {
            if (pd.status == SUCCESS_CODE) {
                providers[i] = pd.p;
                updateToPost = true;
            } else {
                providers[i] = SocialProviderFactory.Provider.NONE;
            }
            i++;
        }

        if (updateToPost) {

            for (SocialProviderFactory.Provider p : providers) {
                if (p == SocialProviderFactory.Provider.NONE) {
                    continue;
                }
                // Both paths pass responseListener, so each result comes back through response
                // into processUpdateResponse; the editable path also takes the capitalized
                // provider name as its dialog title.
                if (editable) {
                    SocialConnect.getInstance().postEditableUpdate(activity, Utils.capitalize(SocialConnect.getInstance().getProviderString(p)), Branding.txtProductName, msg, "", p, responseListener);
                } else {
                    SocialConnect.getInstance().postUpdate(p, msg, responseListener);
                }
            }

        } else {
            // With no provider left to post to, a locally built SocialResponse goes to
            // processUpdateResponse so the client listener still gets a response.
            if (clientListener != null) {
                processUpdateResponse(new SocialResponse("If you see this String, follow to UNFINISHED", 0, "User Canceled Posting"));
            }
        }
	}
	
	/**
	 * Passes a copy of the response to the client listener and then drops the listener and the
	 * Activity, so only the first response reaches the client.
	 */
	protected void processUpdateResponse(SocialResponse resp) {
        if (clientListener != null) {
            clientListener.response(new SocialResponse(resp));

            activity = null;
            clientListener = null;
        }
	}

    /**
     * Writes a JSON object listing each provider's name and numeric status in the map's order,
     * with commas only between entries; a single entry n with status -1 gives
     * {"providers":[{"provider":"n","response":-1}]}, and an empty map gives {"providers":[]}.
     */
    public String getJsonResults(TreeMap<String, ProviderData> values) {
        StringBuilder jsonResults = new StringBuilder();
        jsonResults.append("{\"providers\":[");
        ProviderData provider = null;
        Iterator<ProviderData> it = values.values().iterator();
        while (it.hasNext()) {
            provider = it.next();
            jsonResults.append("{\"provider\":\"");
            jsonResults.append(provider.name);
            jsonResults.append("\",\"response\":");
            jsonResults.append(Integer.toString(provider.status));
            jsonResults.append("}");

            if (it.hasNext()) {
                jsonResults.append(",");
            }
        }
        jsonResults.append("]}");

        return jsonResults.toString();
    }
}
