/*
 * A plain mutable holder: premium is false and oauthKey is null until set, and nothing here checks
 * that the key string matches the flag.
 */
package com.velvadex.android.dal.user;

/**
 * Whether the user is premium, with the user's premium OAuth keys joined as "a;b;".
 */
public class PremiumInfo
{
	private boolean premium;
	private String oauthKey;

	public boolean isPremium()
	{
		return premium;
	}

	public void setPremium(boolean premium)
	{
		this.premium = premium;
	}

	public String getOauthKey()
	{
		return oauthKey;
	}

	public void setOauthKey(String oauthKey)
	{
		this.oauthKey = oauthKey;
	}
}
