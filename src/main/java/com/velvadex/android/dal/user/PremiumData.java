/*
 * Gson fills both fields from the premium status JSON. Either may be null when its key is absent,
 * and there are no setters.
 */
package com.velvadex.android.dal.user;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The premium status from the mobile store (store/user/me/premium_status).
 */
class PremiumData
{
	/** Days of premium left; 0 or none for a user who has not paid. */
	@SerializedName("days_remaining")
	private Long daysRemaining;

	@SerializedName("oauth_key")
	private List<String> oauthKey;

	public Long getDaysRemaining()
	{
		return daysRemaining;
	}

	public List<String> getOauthKey()
	{
		return oauthKey;
	}
}
