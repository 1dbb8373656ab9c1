/*
 * Builds the twitter4j Configuration on every call from one host. That host is
 * MMFApplication.twitterEndpoint unless Utils.isEmpty reports it empty, and otherwise the fixed
 * Twitter host. All REST and OAuth URLs are derived from it.
 */
package com.velvadex.android.socialutils;

import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.Utils;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.ConfigurationFactory;

/**
 * The configuration of every twitter4j client and token (MMFApplication names this class in the
 * system property twitter4j.configurationFactory at start): Twitter's own host, or the one that
 * MMFApplication.twitterEndpoint names, read anew each time.
 */
public class TwitterConfigurationFactory implements ConfigurationFactory {

	private static final String TWITTER_HOST = "https://api.twitter.com/";

	public Configuration getInstance() {
		// The paths are appended with no separator, so an endpoint must end in a slash. For a host
		// H, the REST base becomes H + "1.1/".
		String host = Utils.isEmpty(MMFApplication.twitterEndpoint) ? TWITTER_HOST : MMFApplication.twitterEndpoint;
		return new ConfigurationBuilder().setRestBaseURL(host + "1.1/")
				.setOAuthRequestTokenURL(host + "oauth/request_token")
				.setOAuthAuthorizationURL(host + "oauth/authorize")
				.setOAuthAuthenticationURL(host + "oauth/authenticate")
				.setOAuthAccessTokenURL(host + "oauth/access_token").build();
	}

	/**
	 * Every configuration tree gets the same settings; treePath is ignored.
	 */
	public Configuration getInstance(String treePath) {
		return getInstance();
	}

	/**
	 * Nothing is cached, so there is nothing to release.
	 */
	public void dispose() {
	}
}
