package com.velvadex.android.dal.user;

import com.velvadex.android.config.AppConfig;
import com.velvadex.android.dal.ResponseCallback;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.storage.UserInfo;

@SuppressWarnings({"unchecked"})
public class UserManager
{
    // Each call builds a new retriever. The cached state lives in UserInfo, so every instance sees
    // the same values.
    protected PremiumDataRetriever getPremiumDataRetriever()
    {
        return new PremiumDataRetriever();
    }

    public void clearUserData()
    {
        // After this, isUserPremium falls back to its default until the next fetch succeeds.
        getPremiumDataRetriever().clearCacheValue();
    }

    /**
     * User is premium status callback
     */
    public interface PremiumDataCallback extends ResponseCallback<PremiumInfo>
    {
    }


    /**
     * Get if the user is  premium and oauth keys. A background service call will keep the cached data up to date.
     * <p>
     * Return true, if this is a premimum user, <false, otherwise.
     *
     * @param callback callback if user is premium status changes or cache misses
     */
    public Retriever<?, ?, ?> getIsUserPremium(PremiumDataCallback callback)
    {
        // The callback receives the cached value when it is under a day old; otherwise it receives
        // the server result.
        PremiumDataRetriever retriever = getPremiumDataRetriever();
        retriever.setCallback(callback);
        retriever.execute();
        return retriever;
    }

    /**
     * Get if the user is premium. A background service call will keep the cached data up to date.
     * <p>
     * Return true, if this is a premium user, <false, otherwise.
     */
    public Boolean isUserPremium(boolean defaultUserPremiumStatus)
    {
        return isUserPremium(defaultUserPremiumStatus, true);
    }

    /**
     * Get if the user is premium.
     * <p>
     * Return true, if this is a premium user, <false, otherwise.
     *
     * @param defaultUserPremiumStatus the status to report if the data is not in the cache
     * @param executeRetriever         true to execute the retriever
     */
    public Boolean isUserPremium(boolean defaultUserPremiumStatus, boolean executeRetriever)
    {
        // if we force the premium config, then the user is premium
        if (AppConfig.getForcePremium())
        {
            return true;
        }
        // if the user isn't logged in, they aren't premium
        else if (!UserInfo.getIsLoggedIn())
        {
            return false;
        }
        else
        {
            Boolean isPremium = defaultUserPremiumStatus;

            PremiumDataRetriever retriever = getPremiumDataRetriever();
            // Reads only the cache. When the cache is older than a day, the caller's default is
            // returned.
            PremiumInfo response = retriever.getCacheValue();

            if (response != null)
            {
                isPremium = response.isPremium();
            }

            if (executeRetriever)
            {
                // The value returned below comes from the cache read above and never from this
                // retrieval.
                retriever.execute();
            }

            return isPremium;
        }
    }

    // Returns the cached, ";"-joined keys, or null when the cache has expired. It never calls the
    // server.
    public String getUserPremiumOauthKey()
    {
        String response = null;

        PremiumDataRetriever retriever = getPremiumDataRetriever();
        PremiumInfo info = retriever.getCacheValue();
        if (info != null)
        {
            response = info.getOauthKey();
        }

        return response;
    }

    protected UserSummaryRetriever getUserSummaryRetriever()
    {
        return new UserSummaryRetriever();
    }


    public Retriever<?, ?, ?> getUserSummary(Long userId, UserSummaryCallback callback)
    {
        return getUserSummary(userId, false, callback);
    }

    // ignoreCache true forces a server fetch even when the stored summary is under an hour old.
    public Retriever<?, ?, ?> getUserSummary(Long userId, boolean ignoreCache, UserSummaryCallback callback)
    {
        UserSummaryRetriever retriever = getUserSummaryRetriever();
        retriever.setCallback(callback);
        retriever.setForceRefresh(ignoreCache);
        retriever.execute(userId);

        return retriever;
    }

    // Returns the stored row whatever its age, without contacting the server.
    public UserSummary getUserSummaryCached(Long userId)
    {
        UserSummaryRetriever retriever = getUserSummaryRetriever();
        return retriever.getCacheValue(userId);
    }

    public interface UserSummaryCallback extends ResponseCallback<UserSummary>
    {
    }

}
