/*
 * Represents one ad entry decoded by Gson, with each field filled from the JSON key named in its
 * SerializedName annotation. A nested JSON object under "Bindings" becomes a Bindings instance, so
 * the whole entry is built in one parse. Every field has a getter and setter that read or replace
 * it with no checks. Implementing Serializable lets an instance, together with its Bindings, pass
 * through Java serialization.
 */
package com.velvadex.android.dal.settings.ads.triton;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Spot implements Serializable
{
	/**
	 * Keep this fixed unless the serialized form changes, or earlier serialized copies will not
	 * load.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("AdFormatReturned")
	private String adFormatReturned;
	/**
	 * adId and returnedAdDuration are Integer rather than int, so a missing or JSON null key
	 * leaves them null instead of 0, and unboxing them without a check throws.
	 */
	@SerializedName("AdID")
	private Integer adId;
	/**
	 * Decoded as a whole Bindings object, and null when the key is absent.
	 */
	@SerializedName("Bindings")
	private Bindings bindings;
	@SerializedName("CategoryReturned")
	private String categoryReturned;
	/**
	 * Stored exactly as it arrives, with no validation or decoding here.
	 */
	@SerializedName("ConfirmationURL")
	private String confirmationUrl;
	@SerializedName("Generator")
	private String generator;
	@SerializedName("Language")
	private String language;
	@SerializedName("ReturnedAdDuration")
	private Integer returnedAdDuration;
	@SerializedName("Title")
	private String title;
	@SerializedName("Version")
	private String version;
	
	public String getAdFormatReturned() 
	{
		return adFormatReturned;
	}

	public void setAdFormatReturned(String adFormatReturned) 
	{
		this.adFormatReturned = adFormatReturned;
	}

	public Integer getAdId() 
	{
		return adId;
	}

	public void setAdId(Integer adId) 
	{
		this.adId = adId;
	}

	public Integer getReturnedAdDuration() 
	{
		return returnedAdDuration;
	}

	public void setReturnedAdDuration(Integer returnedAdDuration) 
	{
		this.returnedAdDuration = returnedAdDuration;
	}

	public String getCategoryReturned() 
	{
		return categoryReturned;
	}

	public void setCategoryReturned(String categoryReturned) 
	{
		this.categoryReturned = categoryReturned;
	}

	public String getConfirmationUrl() 
	{
		return confirmationUrl;
	}
	
	public void setConfirmationUrl(String confirmationUrl) 
	{
		this.confirmationUrl = confirmationUrl;
	}

	public String getGenerator() 
	{
		return generator;
	}

	public void setGenerator(String generator) 
	{
		this.generator = generator;
	}

	public String getLanguage() 
	{
		return language;
	}

	public void setLanguage(String language) 
	{
		this.language = language;
	}

	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		this.title = title;
	}

	public String getVersion() 
	{
		return version;
	}

	public void setVersion(String version) 
	{
		this.version = version;
	}

	public Bindings getBindings() 
	{
		return bindings;
	}

	public void setBindings(Bindings bindings) 
	{
		this.bindings = bindings;
	}

	/**
	 * The bindings value is printed through Bindings.toString, so the nested values appear inline
	 * in the same string.
	 */
	@Override
	public String toString() 
	{
		return "Spot [adFormatReturned=" + adFormatReturned + ", adId=" + adId
				+ ", bindings=" + bindings + ", returnedAdDuration="
				+ returnedAdDuration + ", categoryReturned="
				+ categoryReturned + ", confirmationUrl=" + confirmationUrl
				+ ", generator=" + generator + ", language=" + language
				+ ", title=" + title + ", version=" + version + "]";
	}

	
}
