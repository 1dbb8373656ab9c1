/*
 * Hosts a configurable WebView screen: static show helpers and createIntent pack a URL or HTML
 * data, title, ad key and back/menu key behaviour into Intent extras, and setupViews reads them
 * back, configures the WebView and starts the load. While a page loads, webViewClient drives the
 * inline spinner and a 30-second stall check, and it routes client links to app commands and
 * mailto/market/Play links to the device. Command and social listeners passed with client links
 * report back to share one loading dialog, tracked as a bitmask in loadingWindowKey. Back, home
 * and quit all go through performBackAction, whose behaviour is chosen by backKeyFunctionality.
 */
package com.velvadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.api.MMFAPIWebView;
import com.velvadex.android.commands.MmfCommand;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;
import com.velvadex.android.storage.UserInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewWindow extends MMFActivityWithAds
{
	/**
	 * Intent extra keys written by createIntent and read in setupViews; a caller that builds its
	 * own Intent must use the same keys and value types (enums are passed as Serializable).
	 */
	public static final String URL_KEY = "url";
	public static final String DATA_KEY = "data";
	public static final String BACK_KEY_ACTION = "backKeyAction";
	public static final String MENU_KEY_ACTION = "menuKeyAction";
	public static final String TITLE_KEY = "title";
	public static final String TOP_BAR_KEY = "showTopBar";
	public static final String AD_MARVEL_ID_KEY = "adMarvelId";
	public static final String USE_DOM_STORAGE_KEY = "useDomStorage";
	public static final String USE_CACHE_KEY = "useCache";
	
	/**
	 * Extra set only by showUserProfile; onCreateOptionsMenu adds the skip item when it is true.
	 */
	private static final String PROFILE_SKIP_HACK = "profileSkipHack";
	
	/**
	 * Bit flags for the shared loading dialog: SOCIAL_LOADING is bit 1, COMMAND_LOADING is bit 4,
	 * and ALL_LOADING_KEYS is 1|4 = 5, so clearing it clears both.
	 */
	protected final static int SOCIAL_LOADING = 1;
	protected final static int COMMAND_LOADING = 4;
	protected final static int ALL_LOADING_KEYS = 5;
	
	public enum MenuKeyAction
	{
		DEFAULT_MENU,
		HOME_BUTTON, 		// MENU key does the same as the Home button
		EXIT_APPLICATION,	// MENU key exits the application
		MATCH_BACK_KEY,	// MENU key does the same as the Back button
		DISABLE_MENU_KEY
	}
	
	public enum BackKeyAction
	{
		BACK_IN_WEBVIEW_STACK,				// BACK does standard back up the web view stack
		BACK_IN_WINDOW_STACK,				// BACK goes back up the android activity stack (close window)
		EXIT_APPLICATION_AFTER_PROMPT,		// BACK will exit the application after a prompt.
		EXIT_APPLICATION_WITHOUT_PROMPT,	// BACK will exit the application.
		DISABLE_BACK_KEY					// BACK does nothing. Another way out must be provided
	}
	
	/**
	 * URL from the Intent; getUrl falls back to it when the WebView has no URL yet.
	 */
	protected String baseUrl = null;
	protected String data = null;
	protected MMFActivityWithAds.AD_KEY siteId = null;
	protected boolean topBar = true;
	protected boolean bottomNav = true; 
	protected BackKeyAction backKeyFunctionality = BackKeyAction.BACK_IN_WEBVIEW_STACK;
	protected MenuKeyAction menuKeyFunctionality = MenuKeyAction.DEFAULT_MENU;
	protected AlertDialog dialog = null;
	protected Intent webViewIntent = null;
	
	/**
	 * Bitmask of who currently wants the loading dialog; it is only dismissed when every bit is
	 * cleared.
	 */
	protected int loadingWindowKey = 0;
	protected ProgressDialog progressDialog = null;
	
	protected WebView webView = null;
	protected RelativeLayout loadingModal = null;
	
	/**
	 * True from onPageStarted until the page finishes or fails; doBackButton only stops a load
	 * while it is set.
	 */
	protected boolean webViewLoading = false;
	
	// Sets up client options for web activity.
	protected WebViewClient webViewClient = new WebViewClient() 
	{
		// State for networkTimeout: the WebView and URL being loaded and the progress seen at the
		// last check, all reset when a page starts, finishes or fails.
		private String myUrl = null;
		private WebView myWebView = null;
		private int myReadAmount = 0;
		
		// Returning true keeps the WebView from loading the URL itself; only links that fall to
		// the last else are loaded normally.
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean result = true;
			
			MmfLogger.debug("webViewClient.shouldOverrideUrlLoading(" + url + ")");
			
			try
			{
				Uri uri = Uri.parse(url);
				// Any URL containing new_account=y uploads a registration event before the scheme
				// is handled, so this also fires for ordinary http links.
				if(uri.toString().contains("new_account=y"))
				{
					MmfLogger.debug("New user registered. Sending data to fiksu");
					FiksuTrackingManager.uploadRegistrationEvent(MMFApplication.context,"" );
				}
				if("client".equalsIgnoreCase(uri.getScheme()))
				{
					// Only the mobile web site's own pages may run app commands; a client link from
					// any other page (a shop or dealer site) is dropped.
					if(!MMFAPIWebView.isMobilePage(view.getUrl()))
						return true;
					// The listeners go along with the command so that its progress and results
					// come back through mmfCommandListener and socialListener below.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("__src__", "client");
					map.put("__socialListener__", socialListener);
					map.put("__commandListener__", mmfCommandListener);
					MMFAPIWebView.handleClientSchemeRequest(WebViewWindow.this, map, uri);
				}
				else if("mailto".equalsIgnoreCase(uri.getScheme()))
				{
					MMFAPIWebView.handleMailtoSchemeRequest(WebViewWindow.this, uri);
					view.reload();
				}
				else if("market".equalsIgnoreCase(uri.getScheme()))
				{
					MMFAPIWebView.handlerMarketSchemeRequest(WebViewWindow.this, uri);
					view.reload();
				}
				else if(url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com"))
				{
					url = "market://details?" + uri.getQuery();
					MMFAPIWebView.handlerMarketSchemeRequest(WebViewWindow.this, Uri.parse(url));
					view.reload();
				}
				else
				{
					// Any other scheme, such as http or https, is left to the WebView.
					result = false;
				}
			}
			catch(Exception ex)
			{
				MmfLogger.error("An exception in WebViewWindow that should not happen", ex);
				// On any exception the WebView is left to load the URL itself.
				result = false;
			}

			return result;
		}
		
		// Shows the spinner and arms the first stall check 30 seconds out; progress is measured
		// against 0 at that first check.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			showLoadingInline();
			webViewLoading = true;
			
			myWebView = view;
			myUrl = url;
			myReadAmount = 0;
			uiHandler.postDelayed(networkTimeout, 30000);
		}

		// Cancels the pending stall check so it cannot stop a page that has already loaded, and
		// clears the tracked load.
		@Override
		public void onPageFinished(WebView view, String url)
		{
			uiHandler.removeCallbacks(networkTimeout);
			webViewLoading = false;
			
			myReadAmount = 0;
			myUrl = null;
			myWebView = null;
			
			hideLoadingInline();
		}
		
		// Same cleanup as a finished page, then showError replaces the content and may show a
		// dialog or close the window.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			uiHandler.removeCallbacks(networkTimeout);
			webViewLoading = false;
			
			myReadAmount = 0;
			myUrl = null;
			myWebView = null;
			
			hideLoadingInline();
			showError(errorCode, failingUrl);
		}
		
		// Runs 30 seconds after a page starts and then every 30 seconds while progress keeps
		// moving. Example: progress 40 at the first check differs from 0, so 40 is stored and the
		// check is reposted; if progress is still 40 at the next check, the load is stopped and
		// reported as ERROR_TIMEOUT.
		public Runnable networkTimeout = new Runnable()
		{
			@Override
			public void run()
			{
				if(myWebView != null)
				{
					int currentAmount = myWebView.getProgress();
					if(currentAmount == 100)
					{
						// Finished before this check ran.
						myReadAmount = 0;
						myUrl = null;
						myWebView = null;
					}
					else if(currentAmount == myReadAmount)
					{
						// No progress since the last check counts as a stall.
						myWebView.stopLoading();
						hideLoadingInline();
						showError(WebViewClient.ERROR_TIMEOUT, myUrl == null ? "" : myUrl);
						
						myReadAmount = 0;
						myUrl = null;
						myWebView = null;
					}
					else
					{
						// We are still making progress, wait another 30 seconds and check again.
						myReadAmount = currentAmount;
						uiHandler.postDelayed(networkTimeout, 30000);
					}
				}
			}
		};
	};
	
	private WebChromeClient webChromeClient = new WebChromeClient() 
	{
	   // The WebView reports 0 to 100; multiplying by 100 gives the value passed to
	   // setSupportProgress, e.g. 45 becomes 4500.
	   public void onProgressChanged(WebView view, int newProgress) 
	   {
		   int progress = newProgress * 100;
		   setSupportProgress(progress);
	   }
	   // When the app cache is full, grant twice the space that is needed.
	   public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater)
	   {
		   quotaUpdater.updateQuota(requiredStorage * 2);
	   }
	};
	
	/**
	 * Gets status from client commands started in shouldOverrideUrlLoading and maps it onto the
	 * COMMAND_LOADING bit of the loading dialog.
	 */
	private MmfCommand.MmfCommandListener mmfCommandListener = new MmfCommand.MmfCommandListener()
	{
		@Override
		public void updateStatus(String commandName, MmfCommand.UpdateAction status, Map<String, Object> infoMap)
		{
			switch(status)
			{
				case SUCCESS : 
					hideLoadingDialog(COMMAND_LOADING);
					break;
					
				case FAILURE :
				{
					hideLoadingDialog(COMMAND_LOADING);
					
					Object errorObject = infoMap.get("errorCode");
					// A missing or non-Integer errorCode becomes 0, which showError shows with the
					// generic message.
					int errorCode = (errorObject instanceof Integer) ? ((Integer)errorObject).intValue() : 0;
					
					// The failing URL is "client:" plus the command name, so it never matches the
					// registration check in showError and the generic dialog path is used.
					showError(errorCode, "client:" + commandName);
					break;
				}
				case ASYNCH_REQUEST : 
					showLoadingDialog(COMMAND_LOADING);
					break;
				
				case HIDE_LOADING_DISPLAY : 
					// Clears the social bit as well as the command bit, dismissing the dialog
					// whichever flow opened it.
					hideLoadingDialog(ALL_LOADING_KEYS);
					break;
					
				case REQUEST_URL : 
				{
					// The client command has returned a URL to Load.
					Object urlObject = infoMap.get("request");
					if(urlObject instanceof String)
					{
						// Only a String request is loaded; in every case the command bit is still
						// cleared.
						loadUrl((String)urlObject);
					}
					hideLoadingDialog(COMMAND_LOADING);
					break;
				}
				default:
					break;
			}
			
		}
	};
	
	
	// Listener for social responses
	private SocialResponseListener.ResponseListener socialListener = new SocialResponseListener.ResponseListener()
	{
		// An error code or a missing request type counts as a failure. On success, a login (any
		// case) or an exact addConnection loads the merge URL built from the response, and any
		// other request type only clears the social loading bit.
		@Override
		public void response(SocialResponse resp) 
		{  
			// Check for errors.
			if(resp.getErrorCode()!=SocialResponse.socialResponseErrorCodes.NO_ERROR || resp.getRequestType() == null)
			{
				MmfLogger.warn("WebViewWindow Social Login Error received");
				// Hide the "Please wait" dialog.
				hideLoadingDialog(SOCIAL_LOADING);
				
				// Show error message.
				if(isVisible())
				{
					dialog = new AlertDialog.Builder(WebViewWindow.this).create();
					dialog.setMessage("You must log in to use this feature.");
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
				        public void onCancel(DialogInterface dialog)
				        {
				        }
				    });
					dialog.show();
				}
			}
			// Received a response: a login loads the merge URL, anything else just hides the loading dialog.
			else
			{
				String reqType = resp.getRequestType();
				System.out.println("ResponseListener.getRequestType() " + reqType);
				if(reqType.equalsIgnoreCase("login")|| reqType.equals("addConnection"))
				{
					loadUrl(MMFAPIWebView.getMergeUrl(resp));
				}
				else
				{
					hideLoadingDialog(SOCIAL_LOADING);
				}
			}


		}

		@Override public void response(List<SocialResponse> resp)
		{
			// Ignore - no multiple POST in webview
		}

		@Override
		public void postCanceled()
		{
			hideLoadingDialog(SOCIAL_LOADING);
		}

		@Override
		public void postStarted()
		{
			showLoadingDialog(SOCIAL_LOADING);
		}
	};
	
	// Runs the network timeout checks on the UI thread.
	private Handler uiHandler = new Handler();
	
	/**
	 * Each show helper picks a URL and title, and sets top bar, back/menu behaviour, DOM storage,
	 * cache and an optional ad key, through createIntent. Those started for a result return to the
	 * caller's onActivityResult when the window finishes.
	 */
	public static void showTermsOfUseIntent(int requestCode, Activity caller)
	{
		String url = caller.getString(R.string.termsUrl);
		Intent intent = createIntent(caller, url, MMFApplication.res.getString(R.string.termsOfUse), 
									true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
									false, true);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showGpsFaq(int requestCode, Activity caller)
	{
		String url = caller.getString(R.string.faqUrl) + "/entries/21538749-Android-GPS";
		Intent intent = createIntent(caller, url, MMFApplication.res.getString(R.string.faq),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				false, false, MMFActivityWithAds.AD_KEY.FAQ);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showLogin(Activity caller)
	{
		// The login, relogin and lead-in screens hide the top bar, make BACK exit the app after a
		// prompt and disable the menu. They are started without a result code.
		Intent intent = createIntent(caller, MMFAPIWebView.getLoginUrl(), null, false, BackKeyAction.EXIT_APPLICATION_AFTER_PROMPT, MenuKeyAction.DISABLE_MENU_KEY, false, false);
		caller.startActivity(intent);
	}
	
	public static void showRelogin(String userName, Activity caller)
	{
		Intent intent = createIntent(caller, MMFAPIWebView.getReloginUrl(userName), null, false, BackKeyAction.EXIT_APPLICATION_AFTER_PROMPT, MenuKeyAction.DISABLE_MENU_KEY, false, false);
		caller.startActivity(intent);
	}

	public static void showLeadIn(Activity caller)
	{
		Intent intent = createIntent(caller, MMFAPIWebView.getLeadInUrl(), null, false, BackKeyAction.EXIT_APPLICATION_AFTER_PROMPT, MenuKeyAction.DISABLE_MENU_KEY, false, false);
		caller.startActivity(intent);
	}
	
	public static void showAddFriends(int requestCode, Activity caller)
	{
		Intent intent = createIntent(caller, MMFAPIWebView.getAddFriendsUrl(),MMFApplication.res.getString(R.string.friends),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				true, true, MMFActivityWithAds.AD_KEY.FRIENDS);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showBuyGear(int requestCode, Activity caller)
	{
		Intent intent = createIntent(caller, "http://www.trackerapp.example/shop/", MMFApplication.res.getString(R.string.buyGear),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				false, true);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showGetApps(int requestCode, Activity caller)
	{
		Intent intent = createIntent(caller, "http://static.trackerapp.example/d/mobile/appstore/", MMFApplication.res.getString(R.string.moreApps),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				false, true, MMFActivityWithAds.AD_KEY.MORE_APPS);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showFriends(int requestCode, Activity caller)
	{
		Intent intent = createIntent(caller, MMFAPIWebView.getFriendsUrl(),MMFApplication.res.getString(R.string.friends),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				true, true, MMFActivityWithAds.AD_KEY.FRIENDS);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showFaq(int requestCode, Activity caller)
	{
		String url = caller.getString(R.string.faqUrl);
		Intent intent = createIntent(caller, url, MMFApplication.res.getString(R.string.faq),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				false, false, MMFActivityWithAds.AD_KEY.FAQ);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showNutrition(int requestCode, Activity caller)
	{
		Intent intent = createIntent(caller, MMFAPIWebView.getNutritionUrl(),MMFApplication.res.getString(R.string.nutrition),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				true, true, MMFActivityWithAds.AD_KEY.NUTRITION);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showDealer(int requestCode, Activity caller)
	{
		Intent intent = createIntent(caller, "http://www.carmaker.example/mobile/find-dealer/index.html",MMFApplication.res.getString(R.string.dealer),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				true, true, MMFActivityWithAds.AD_KEY.PROFILE);
		caller.startActivityForResult(intent, requestCode);
	}
	
	public static void showUserProfile(int requestCode, Activity caller)
	{
		Intent intent = createIntent(caller, MMFAPIWebView.getProfileUrl(),MMFApplication.res.getString(R.string.userProfile),
				true, BackKeyAction.BACK_IN_WEBVIEW_STACK, MenuKeyAction.DEFAULT_MENU,
				true, true, MMFActivityWithAds.AD_KEY.ROUTES);
		
	    // Brand 3 offers a skip item on the profile page.
	    if(AppConfig.getBrand() == 3)
	    {
	    	// Brand 3 only: the extra makes onCreateOptionsMenu add the skip item.
	    	intent.putExtra(PROFILE_SKIP_HACK, true);
	    }
		caller.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Passes this screen's layout and title resource to the base activity.
	 */
	public WebViewWindow()
	{
		super(R.layout.webviewwindow, R.string.app_name);
	}
	
	/**
	 * Reads every Intent extra, so the Intent must come from createIntent or carry the same keys.
	 * A URL takes priority over HTML data; with neither, an error dialog closes the window on OK
	 * or cancel.
	 */
	@Override
	public void setupViews(Bundle savedInstanceState)
	{
		webViewIntent = getIntent();
		ActionBar actionBar = getSupportActionBar();
		// getExtras() is called directly, so the Intent must carry at least one extra.
		actionBar.setTitle(webViewIntent.getExtras().getString(TITLE_KEY));
		
		boolean useDomStorage = webViewIntent.getBooleanExtra(USE_DOM_STORAGE_KEY, false);
		boolean useCache = webViewIntent.getBooleanExtra(USE_CACHE_KEY, false);
		
		webView = (WebView) findViewById(R.id.wvWebView);
		WebViewWindow.setWebViewConfiguration(this, webView, webViewClient, webChromeClient, useDomStorage, useCache);
		loadingModal = (RelativeLayout)findViewById(R.id.loadingModal);

		// Without an ad key, such as from the eight-argument createIntent, the banner is hidden.
		siteId = (MMFActivityWithAds.AD_KEY)webViewIntent.getSerializableExtra(AD_MARVEL_ID_KEY);
		if(siteId != null)
		{
			setBannerAd(Branding.getAdSiteId(siteId));
		}
		else
		{
			hideBannerAd();
		}

		// When the top bar is hidden, showLoadingInline uses the loading modal, because the action
		// bar spinner cannot be seen.
		topBar = webViewIntent.getBooleanExtra(TOP_BAR_KEY, true);
		if(!topBar)
		{
			actionBar.hide();
		}
		
		// A missing back or menu extra keeps the field defaults: back through the web history and
		// the default menu.
		BackKeyAction backKey = (BackKeyAction)webViewIntent.getSerializableExtra(BACK_KEY_ACTION);
		if(backKey != null)
		{
			backKeyFunctionality = backKey;
		}
		
		MenuKeyAction menuKey = (MenuKeyAction)webViewIntent.getSerializableExtra(MENU_KEY_ACTION);
		if(menuKey != null)
		{
			menuKeyFunctionality = menuKey;
		}

		baseUrl = webViewIntent.getStringExtra(URL_KEY);
		data = webViewIntent.getStringExtra(DATA_KEY);
		
		if (baseUrl != null && baseUrl.length()>0)
		{
			loadUrl(baseUrl);
		}
		else if (data!=null && data.length()>0) 
		{
			loadData(data);
		}
		else
		{
			dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("SOCIAL CONNECTION ERROR");
			dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {				
					finish();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
		        public void onCancel(DialogInterface dialog)
		        {
		        	finish();
		        }
		    });
			dialog.show();
		}
	}
	
	@Override
	public void onResume()
	{
		// showLoadingDialog(0) sets no new bit but shows the dialog again if a flag is still set,
		// e.g. one that was set while the window was not visible.
		if(loadingWindowKey != 0)
		{
			showLoadingDialog(0);
		}
		
		super.onResume();
	}
	
	/**
	 * Detaching the clients stops further callbacks into this activity. Clearing every loading bit
	 * dismisses any open dialog.
	 */
	@Override
	public void onDestroy()
	{
		if(webView != null)
		{
			// Stop any potential page load and remove any client binding.
			webView.stopLoading();
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
		}
		
		hideLoadingDialog(ALL_LOADING_KEYS);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		performBackAction();
		
		// performBackAction does all the work (no call to super.onBackPressed())
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		boolean result = false;
		
		// Add the skip item when requested.
		if(webViewIntent != null && webViewIntent.getBooleanExtra(PROFILE_SKIP_HACK, false))
		{
			// This item id must match the one checked in onMenuItemSelected.
			menu.add(Menu.NONE, -100663290, Menu.NONE, R.string.skip)
				  .setIcon(android.R.drawable.ic_media_next)
				  .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		switch(menuKeyFunctionality) 
		{
			case DEFAULT_MENU:
				result = super.onCreateOptionsMenu(menu);
				break;
			case HOME_BUTTON:
				result = super.onCreateOptionsMenu(menu);
				break;
			case EXIT_APPLICATION:
				// The quit item id must match the one checked in onMenuItemSelected.
				menu.add(Menu.NONE, -100663295, Menu.NONE, R.string.quit)
					  .setIcon(R.drawable.ic_menu_quit)
					  .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
				result = menu.hasVisibleItems();
				break;
			case MATCH_BACK_KEY:
				switch(backKeyFunctionality)
				{
					case BACK_IN_WEBVIEW_STACK:
					case BACK_IN_WINDOW_STACK:
						result = menu.hasVisibleItems();
						break;
					case EXIT_APPLICATION_AFTER_PROMPT:
					case EXIT_APPLICATION_WITHOUT_PROMPT:
						menu.add(Menu.NONE, -100663295, Menu.NONE, R.string.quit)
							  .setIcon(R.drawable.ic_menu_quit)
							  .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
						result = menu.hasVisibleItems();
						break;
					case DISABLE_BACK_KEY:
						// With back disabled, the home-as-up arrow is turned off as well, so home
						// cannot be used to leave.
						getSupportActionBar().setDisplayHomeAsUpEnabled(false);
						break;
				}
				break;
		}
		return result;
	}
	
	/**
	 * Home follows the back key setting: history/window modes use performBackAction, and exit
	 * modes quit at once without a prompt. Any other back mode, such as DISABLE_BACK_KEY, is
	 * passed to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean result;
		
		// Skip item
		if(item.getItemId() == -100663290)
		{
			showSkipProfileDialog();
			result = true;
		}
		
		else if(item.getItemId() == android.R.id.home)
		{
			switch(backKeyFunctionality)
			{
			case BACK_IN_WEBVIEW_STACK:
			case BACK_IN_WINDOW_STACK:
				result = performBackAction();
				break;
			case EXIT_APPLICATION_AFTER_PROMPT:
			case EXIT_APPLICATION_WITHOUT_PROMPT:
				((MMFApplication)getApplication()).exitApplication();
				finish();
				result = true;
				break;
			default:
				result = super.onMenuItemSelected(featureId, item);
			}
		}
		// Quit item
		else if(item.getItemId() == -100663295)
		{
			((MMFApplication)getApplication()).exitApplication();
			finish();

			// After exiting and finishing, the quit item is still passed on to the superclass for
			// its result.
			result = super.onMenuItemSelected(featureId, item);
		}
		else
		{
			result = super.onMenuItemSelected(featureId, item);
		}
		
		return result;
	}
	
	/**
	 * The neutral choice saves the skipProfilePrompt flag and then falls through to finish, like
	 * the positive choice; the negative choice leaves the window open.
	 */
	private void showSkipProfileDialog()
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        switch (which) 
		        {
			        case DialogInterface.BUTTON_NEUTRAL:
			        	// Don't prompt the user again.
			        	UserInfo.setUserInfoDataBoolean("skipProfilePrompt", true);
		            // Reached from BUTTON_NEUTRAL as well, because that case has no break.
		            case DialogInterface.BUTTON_POSITIVE:
		            	finish();
			            break;
		
		            case DialogInterface.BUTTON_NEGATIVE:
		            	// Do nothing
		            	break;
		        }
		    }
		};
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton("Remind Me Later", dialogClickListener);
		dialog.setNeutralButton("Don't Show Me Again", dialogClickListener);
		dialog.setNegativeButton(R.string.cancel, dialogClickListener);
		dialog.setCancelable(true);
		
		dialog.setMessage("PartnerRewards requires calories to be reported to earn Reward Points for your workouts.");
		
		dialog.create().show();
	}

	/**
	 * Prefers the WebView's current URL, then its original URL, then baseUrl, and returns an empty
	 * string when all are null.
	 */
	protected String getUrl() 
	{
		String url = webView.getUrl();
		if(url == null)
		{
			url = webView.getOriginalUrl();
			if (url == null)
			{
				url = baseUrl == null ? "" : baseUrl;
			}
		}
		return url;
	}
	
	protected void loadData(String data)
	{
		MmfLogger.info("webView.loadData(" + data + ")");
		
		// The HTML is loaded with a fixed http base URL, so relative links and scripts in the data
		// resolve against that origin.
		webView.loadDataWithBaseURL("http://trackerapp.example/mobile/data.tmp", data, "text/html", "utf-8", null);
	}

	protected boolean showLoad(String urlForCache) 
	{
		boolean result = false;
		
		MmfLogger.debug("In showLoad");
		
		String URLCache = urlForCache.replace("http://", "webview_");
		
		// Flatten the URL into a file name.
		while(URLCache.contains("/"))
		{
			URLCache = URLCache.replace("/", "_");
		}
		while(URLCache.contains("."))
		{
			URLCache = URLCache.replace(".", "_");
		}
		if(URLCache.contains("?"))
		{
			int questionIndex = URLCache.indexOf("?");
			URLCache = URLCache.substring(0, questionIndex);
		}
		
		MmfLogger.debug("showLoad url breakdown " + URLCache);
		
		String cacheDirectory = getCacheDir() + "/" + URLCache;
		File[] fileArray = getCacheDir().listFiles();
		if(fileArray.length != 0)
		{
			//inspect each file name our URL against what we have stored
			MmfLogger.debug("showLoad searching cache directory");		
			boolean foundCache = false;
			for (int i = 0; i < fileArray.length; i++)
			{
				if(fileArray[i].toString().equals(cacheDirectory))
				{
					MmfLogger.debug("showLoad cache found: " + fileArray[i].toString());
					foundCache =  true;
					break;
				}
			}
			if(!foundCache)
			{
				result = true;
				try
				{
					MmfLogger.debug("showLoad cache file not found. Creating.");
					PrintWriter out = new PrintWriter(new FileWriter(cacheDirectory));
					out.println("No ninjas here");	
					out.close();
				}
				catch(IOException e)
				{
					MmfLogger.error("showLoad cache file creation error", e);
				}	
			}
		}
		else
		{
			MmfLogger.debug("showLoad cache file not found");
			result = true;
			try
			{
				PrintWriter out = new PrintWriter(new FileWriter(cacheDirectory));
				out.println("No ninjas here");	
				out.close();
				MmfLogger.debug("showLoad cache file created");							
			}
			catch(IOException e) 
			{
				MmfLogger.error("showLoad cache file creation error", e);
			}
		}
		
		return result;
	}

	/**
	 * url must be non-empty because charAt(0) is read. A fragment is applied through JavaScript,
	 * so only the hash changes and the page is not reloaded, e.g. "#top" becomes
	 * javascript:window.location.hash='#top'.
	 */
	protected void loadUrl(String url)
	{
		if(url.charAt(0) == '#')
		{
			url = "javascript:window.location.hash='" + url + "'";
		}
		
		MmfLogger.info("webView.loadUrl(" + url + ")");
		webView.loadUrl(url);
	}

	
	/**
	 * The WebView is blanked first so the failed page is not left on screen. A registration page
	 * failure leaves the window: it returns RESULT_CANCELED when the window is not visible, or
	 * opens the Dashboard after a dialog. Other errors show a dialog only when visible.
	 */
	protected void showError(int errorCode, String failingUrl) 
	{
		// Clear the current view.
		webView.loadDataWithBaseURL("http://www.trackerapp.example", "<html></html>", "text/html", "utf-8", null);
		if(failingUrl.contains("/registration.html"))
		{
			if(!isVisible())
			{
				// When not visible, no dialog can be shown, so the window reports cancellation to
				// its caller and closes.
				setResult(RESULT_CANCELED);
				finish();
			}
			else
			{
				// Show an error dialog
				dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle(getString(R.string.webViewErrorTitle));
				dialog.setMessage(getString(R.string.webViewLoginError));
				dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						Dashboard.show(WebViewWindow.this);
						finish(); 
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
			        public void onCancel(DialogInterface dialog)
			        {
						Dashboard.show(WebViewWindow.this);
						finish();
			        }
			    });
				dialog.show();
			}
		}
		else if(isVisible())
		{
			// Show an error dialog
			dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(getString(R.string.webViewErrorTitle));
			// Only bad URL, timeout and too-many-requests codes get their own message; everything
			// else, including 0, gets the generic one.
			switch(errorCode)
			{
				case WebViewClient.ERROR_BAD_URL:
					dialog.setMessage(getString(R.string.webViewBadUrlError));
					break;
				case WebViewClient.ERROR_TIMEOUT :
					dialog.setMessage(getString(R.string.webViewTimoutError));
					break;
				case WebViewClient.ERROR_TOO_MANY_REQUESTS :
					dialog.setMessage(getString(R.string.webViewTooManyRequestsError));
					break;
				default :
					dialog.setMessage(getString(R.string.webViewGenericError));
					break;
			}
			dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					// Steps back two history entries instead of one; if the history is too short,
					// performBackAction finishes the window.
					performBackAction(2);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
		        public void onCancel(DialogInterface dialog)
		        {
		        	performBackAction(2);
		        }
		    });
			dialog.show();
		}
	}
	
	private boolean performBackAction()
	{
		return performBackAction(1);
	}

	/**
	 * backSteps is negated for goBackOrForward, e.g. 2 becomes -2. Every known mode returns true,
	 * meaning the key was handled.
	 */
	private boolean performBackAction(int backSteps)
	{
		boolean result;
		
		switch(backKeyFunctionality)
		{
			case BACK_IN_WEBVIEW_STACK:
				// Going back is only tried when that many entries exist; otherwise the window
				// closes instead of staying on the current page.
				if(webView.canGoBackOrForward(backSteps * -1))
				{
					webView.goBackOrForward(backSteps * -1);
				}
				else
				{
					finish();
				}
				result = true;
				break;
			case BACK_IN_WINDOW_STACK:
				finish();
				result = true;
				break;
			case EXIT_APPLICATION_AFTER_PROMPT:
				// The prompt is only shown while visible; the key still counts as handled, so
				// nothing else happens when hidden.
				if(isVisible())
				{
					doQuitWithToast();
				}
				result = true;
				break;
			case EXIT_APPLICATION_WITHOUT_PROMPT:
				((MMFApplication)getApplication()).exitApplication();
				finish();
				result = true;
				break;
			case DISABLE_BACK_KEY:
				// DO NOTHING!
				result = true;
				break;
			default:
				result = false;
				break;
		}
		
		return result;
	}

	// Stops a running page load; leaves the window if there is no page to go back to.
	private boolean doBackButton()
	{
	    // Only acts while a page is loading. If there is no earlier history entry, the normal back
	    // action runs after the load is stopped.
	    if (webViewLoading)
	    {
	        webView.stopLoading();
	        if(!webView.canGoBack())
	        {
	        	performBackAction();
	        }
	    }
	    return true;
	}

	/**
	 * The inline spinner covers the whole page only when the action bar is hidden.
	 */
	private void showLoadingInline()
	{
		if(!getSupportActionBar().isShowing())
		{
			loadingModal.setVisibility(View.VISIBLE);
		}
		setSupportProgressBarIndeterminateVisibility(true);
	}
	
	private void hideLoadingInline()
	{
		loadingModal.setVisibility(View.GONE);
		setSupportProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Clears only the given bits. Example: with both flags set (5), hiding 4 leaves 1 and the
	 * dialog stays up; hiding 1 then reaches 0 and dismisses it.
	 */
	private void hideLoadingDialog(int keys)
	{
		loadingWindowKey = loadingWindowKey & (~keys);
		if(loadingWindowKey == 0 && progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Sets the bit even when not visible, so onResume can show the dialog later. A second caller
	 * while it is showing only adds its bit.
	 */
	private void showLoadingDialog(int key)
	{
		loadingWindowKey = loadingWindowKey | key;
		if(isVisible() && loadingWindowKey != 0 && (progressDialog == null || !progressDialog.isShowing()))
		{
			progressDialog = ProgressDialog.show(this, getString(R.string.loading), "", true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent event) 
				{
					if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
					{
						doBackButton();
					}
					// Returning false lets the dialog handle the key as usual after doBackButton
					// runs.
					return false;
				} 
			});
		}
	}
	
	/**
	 * Static so other WebViews can share the same setup. JavaScript and file access are always
	 * turned on; DOM storage and the app cache only when the flags ask for them.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void setWebViewConfiguration(Context context, WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient, boolean useDomStorage, boolean useCache)
	{
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true); 
		
		// Only enable DOM storage when told to.
		if(useDomStorage)
		{
			webView.getSettings().setDomStorageEnabled(true);
		}
		// Only enable the cache when told to.
		if (useCache && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			MmfLogger.debug("WebViewWindow enabling cache");
			
			File appCacheDir = context.getCacheDir();
			// The app cache is only turned on when the context has a cache directory; the cache
			// mode is still set to LOAD_NORMAL either way.
			if (appCacheDir != null)
			{
				webView.getSettings().setAppCachePath(appCacheDir.getAbsolutePath());
				webView.getSettings().setAppCacheEnabled(true);
			}
			
			/* LOAD_NORMAL
			 * Use the cache normally */
			webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		}
		else
		{
			/* LOAD_NO_CACHE
			 * Don't use the cache, load from network */
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}
	
	/**
	 * Writes every extra setupViews reads except the ad key, so windows built with this overload
	 * show no banner.
	 */
	public static Intent createIntent(Context context, String url, String title, boolean topBar, BackKeyAction backKeyAction, MenuKeyAction menuKeyAction, boolean useDomStorage, boolean useCache) 
	{
		Intent intent = new Intent(context, WebViewWindow.class);
		intent.putExtra(URL_KEY, url);
		intent.putExtra(TITLE_KEY, title);
		intent.putExtra(TOP_BAR_KEY, topBar);
		intent.putExtra(BACK_KEY_ACTION, backKeyAction);
		intent.putExtra(MENU_KEY_ACTION, menuKeyAction);
		intent.putExtra(USE_DOM_STORAGE_KEY, useDomStorage);
		intent.putExtra(USE_CACHE_KEY, useCache);
		return intent;
	}
	
	/**
	 * Same as the eight-argument overload, plus the ad key that setupViews uses to choose the
	 * banner.
	 */
	public static Intent createIntent(Context context, String url, String title, boolean topBar, BackKeyAction backKeyAction, MenuKeyAction menuKeyAction, boolean useDomStorage, boolean useCache, MMFActivityWithAds.AD_KEY siteId) 
	{
		Intent intent = createIntent(context, url, title, topBar, backKeyAction, menuKeyAction, useDomStorage, useCache);
		intent.putExtra(AD_MARVEL_ID_KEY, siteId);
		
		return intent;
	}
}
