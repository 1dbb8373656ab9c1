/*
 * Holds the string values that Gson reads from a JSON object, binding each field to the key named
 * in its SerializedName annotation rather than to its Java name. Any key missing from the JSON
 * leaves its field null. Spot keeps one instance under its "Bindings" key, and because both
 * implement Serializable, Java serialization of a Spot carries these values along.
 */
package com.velvadex.android.dal.settings.ads.triton;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bindings implements Serializable
{
	/**
	 * Keep this fixed unless the serialized form changes, since a different value makes earlier
	 * serialized copies fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The JSON key, not the field name, drives parsing, so renaming a field is harmless but
	 * editing an annotation changes which key fills it.
	 */
	@SerializedName("AdBannerBinding")
	private String adBannerBinding;
	@SerializedName("AdBannerHREFBinding")
	private String adBannerHrefBinding;
	@SerializedName("AdBinding_128")
	private String adBinding128;
	@SerializedName("AdBinding_192")
	private String adBinding192;
	@SerializedName("AdBinding_32")
	private String adBinding32;
	@SerializedName("AdBinding_64")
	private String adBinding64;
	
	/**
	 * Gson can create instances through this no-argument constructor, then it writes the fields
	 * directly instead of calling the setters.
	 */
	public Bindings()
	{
	}

	public String getAdBannerBinding() 
	{
		return adBannerBinding;
	}

	public void setAdBannerBinding(String adBannerBinding) 
	{
		this.adBannerBinding = adBannerBinding;
	}

	public String getAdBannerHrefBinding() 
	{
		return adBannerHrefBinding;
	}

	public void setAdBannerHrefBinding(String adBannerHrefBinding) 
	{
		this.adBannerHrefBinding = adBannerHrefBinding;
	}

	public String getAdBinding128() 
	{
		return adBinding128;
	}

	public void setAdBinding128(String adBinding128) 
	{
		this.adBinding128 = adBinding128;
	}

	public String getAdBinding192() 
	{
		return adBinding192;
	}

	public void setAdBinding192(String adBinding192) 
	{
		this.adBinding192 = adBinding192;
	}

	public String getAdBinding32() 
	{
		return adBinding32;
	}

	public void setAdBinding32(String adBinding32) 
	{
		this.adBinding32 = adBinding32;
	}

	public String getAdBinding64() 
	{
		return adBinding64;
	}

	public void setAdBinding64(String adBinding64) 
	{
		this.adBinding64 = adBinding64;
	}

	@Override
	public String toString() 
	{
		// Prints every field, showing "null" for any that was not set.
		return "Bindings [adBannerBinding=" + adBannerBinding
				+ ", adBannerHrefBinding=" + adBannerHrefBinding
				+ ", adBinding128=" + adBinding128 + ", adBinding192="
				+ adBinding192 + ", adBinding32=" + adBinding32
				+ ", adBinding64=" + adBinding64 + "]";
	}
}
