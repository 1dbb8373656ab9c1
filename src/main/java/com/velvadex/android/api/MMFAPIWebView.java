/*
 * Builds the mobile web page URLs the app opens, each through getPageUrl, with the user key added
 * by MMFAPIParameters. It also answers the links those pages follow: isMobilePage checks where a
 * link comes from, and handleClientSchemeRequest parses a client: link into a command key and
 * data, builds the matching MmfCommand and runs it on the activity.
 */
package com.velvadex.android.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velvadex.android.commands.Login;
import com.velvadex.android.commands.MmfCommand;
import com.velvadex.android.commands.social.PostSocialUpdate;
import com.velvadex.android.commands.social.PostWorkoutToSocial;
import com.velvadex.android.commands.social.SendSocialFriends;
import com.velvadex.android.commands.social.SocialLogin;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.socialutils.SocialResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The mobile web pages shown in WebViewWindow, and the client:, mailto: and market: links those
 * pages send back to the app.
 */
public class MMFAPIWebView extends MMFAPI
{
	/**
	 * The fields of a social login reply copied into the merge page's query, in this order; a null
	 * field is left out by composeParams.
	 */
	private static final String[] MERGE_KEYS = {
		SocialResponse.PROVIDER_ID, SocialResponse.FIRST_NAME, SocialResponse.LAST_NAME, SocialResponse.NAME,
		SocialResponse.EMAIL, SocialResponse.GENDER, SocialResponse.SOCIAL_UID, SocialResponse.BIRTHDAY,
		SocialResponse.USER_IMAGE, SocialResponse.SOCIAL_ID, SocialResponse.SOCIAL_NAME};

	public MMFAPIWebView()
	{
	}

	public static String getLeadInUrl()
	{
		return getPageUrl("leadin", new MMFAPIParameters());
	}

	public static String getLoginUrl()
	{
		return getPageUrl("login", new MMFAPIParameters());
	}

	public static String getReloginUrl(String userName)
	{
		MMFAPIParameters parameters = new MMFAPIParameters();
		parameters.put("username", userName);
		return getPageUrl("login", parameters);
	}

	public static String getFriendsUrl()
	{
		return getPageUrl("friends", new MMFAPIParameters());
	}

	public static String getAddFriendsUrl()
	{
		return getPageUrl("friends/add", new MMFAPIParameters());
	}

	public static String getNutritionUrl()
	{
		return getPageUrl("nutrition", new MMFAPIParameters());
	}

	public static String getProfileUrl()
	{
		return getPageUrl("profile", new MMFAPIParameters());
	}

	/**
	 * The page that ties a social network account (the reply of a social login) to the site account.
	 */
	public static String getMergeUrl(SocialResponse response)
	{
		MMFAPIParameters parameters = new MMFAPIParameters();
		for (String key : MERGE_KEYS)
		{
			parameters.put(key, response.get(key));
		}
		return getPageUrl("merge", parameters);
	}

	/**
	 * True for a page of the mobile web site (same scheme, host and port), the only pages whose
	 * client: links the app runs.
	 */
	public static boolean isMobilePage(String url)
	{
		Uri site = Uri.parse(getMowebEndpoint());
		Uri page = Uri.parse(url == null ? "" : url);
		// Only scheme and authority (host and port) are compared, ignoring case; the path is not.
		// A null url parses with no scheme and gives false. Example: an "https" page against an
		// "http" site is false.
		return site.getScheme().equalsIgnoreCase(page.getScheme()) && site.getEncodedAuthority().equalsIgnoreCase(page.getEncodedAuthority());
	}

	private static String getPageUrl(String page, MMFAPIParameters parameters)
	{
		try
		{
			return composeUrlMobile(page, parameters.getParameters());
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always there.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Splits a query string such as "a=1&b=2" into its names and values; decode undoes the URL
	 * encoding of both.
	 */
	public static Map<String, String> getQueryMap(String query, boolean decode)
	{
		Map<String, String> map = new HashMap<String, String>();
		// Example: "a=1&b&c=x=y" gives {a=1, b="", c="x=y"}, as only the first "=" splits. An
		// empty query gives one empty name with an empty value, and a repeated name keeps its last
		// value.
		for (String pair : query.split("&"))
		{
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			if (decode)
			{
				try
				{
					// A malformed escape such as "%zz" makes URLDecoder throw
					// IllegalArgumentException, which is not caught here.
					name = URLDecoder.decode(name, "UTF-8");
					value = URLDecoder.decode(value, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					MmfLogger.error("MMFAPIWebView.getQueryMap", e);
				}
			}
			map.put(name, value);
		}
		return map;
	}

	/**
	 * Runs the command a page asks for with client:KEY?name=value&..., the query added to data.
	 */
	public static void handleClientSchemeRequest(Activity activity, Map<String, Object> data, Uri uri)
	{
		String request = uri.getEncodedSchemeSpecificPart();
		while (request.startsWith("/"))
		{
			request = request.substring(1);
		}
		int question = request.indexOf('?');
		String key = question < 0 ? request : request.substring(0, question);
		if (question >= 0)
		{
			// The encoded part is used, so values are decoded exactly once here. They overwrite
			// entries of the same name already in the caller's map.
			data.putAll(getQueryMap(request.substring(question + 1), true));
		}
		// Put after the query, so a query parameter of that name cannot change the command key.
		data.put(MmfCommand.COMMAND_IDENTIFIER, key);

		MmfCommand command;
		if (Login.KEY.equals(key))
		{
			command = new Login(data);
		}
		else if (SocialLogin.KEY.equals(key))
		{
			command = new SocialLogin(data);
		}
		else if (PostSocialUpdate.KEY.equals(key))
		{
			command = new PostSocialUpdate(data);
		}
		else if (PostWorkoutToSocial.KEY.equals(key))
		{
			command = new PostWorkoutToSocial(data);
		}
		else if (SendSocialFriends.KEY.equals(key))
		{
			command = new SendSocialFriends(data);
		}
		else
		{
			// An unknown key runs nothing; only the warning is logged.
			MmfLogger.warn("MMFAPIWebView: no client command " + key);
			return;
		}
		command.execute(activity);
	}

	public static void handleMailtoSchemeRequest(Activity activity, Uri uri)
	{
		// startActivity throws ActivityNotFoundException when no app on the device takes the
		// intent.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
	}

	public static void handlerMarketSchemeRequest(Activity activity, Uri uri)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
