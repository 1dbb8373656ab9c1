/*
 * Works out whether the signed-in user is premium and which oauth keys they hold. It answers from
 * values kept in UserInfo while they are less than a day old, and otherwise asks the server.
 * retrieveData tries getCacheValue first. On a miss it calls retrieveDataFromServer, turns the
 * days remaining into a flag, joins the key list with convetOauth and writes the date, flag and
 * key back through updateCache. These three UserInfo entries are shared state that clearCacheValue
 * resets together.
 */
package com.velvadex.android.dal.user;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;
import com.velvadex.android.storage.UserInfo;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.List;

class PremiumDataRetriever extends Retriever<Void, PremiumInfo, UserManager.PremiumDataCallback> {

    public static final String PREMIUM_STATUS_METHOD = "store/user/me/premium_status";
    protected final static String USER_INFO_OAUTH_KEY = "oauthKey";
    protected static final String USER_INFO_PREMIUM_CACHE = "isPremiumUser";
    protected static final String USER_INFO_PREMIUM_CACHE_DATE = "isPremiumUserDate";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    protected static final long USER_INFO_PREMIUM_CACHE_LENGTH = 24 * 60 * 60 * 1000; // 1 day

    protected void clearCacheValue()
    {
        // A date of 0 makes isCacheValid fail from now on, so the next retrieveData goes to the
        // server.
        UserInfo.setUserInfoDataLong(USER_INFO_PREMIUM_CACHE_DATE, 0);
        UserInfo.setUserInfoDataBoolean(USER_INFO_PREMIUM_CACHE, false);
        UserInfo.setUserInfoDataString(USER_INFO_OAUTH_KEY, null);
    }

    protected PremiumInfo getCacheValue()
    {
        PremiumInfo response = null;

        if (isCacheValid())
        {
            response = new PremiumInfo();
            response.setPremium(UserInfo.getUserInfoDataBoolean(USER_INFO_PREMIUM_CACHE));
            response.setOauthKey(UserInfo.getUserInfoDataString(USER_INFO_OAUTH_KEY));
        }

        return response;
    }

    protected boolean isCacheValid()
    {
        long cacheDate = UserInfo.getUserInfoDataLong(USER_INFO_PREMIUM_CACHE_DATE);
        // Uses the absolute gap, so a stored date up to a day in the future also counts as fresh.
        // For example, stored at 10:00 and read at 09:00 the next day is a 23-hour gap and valid,
        // while 10:01 the next day is past the limit.
        return Math.abs(System.currentTimeMillis() - cacheDate) < USER_INFO_PREMIUM_CACHE_LENGTH;
    }

    /**
     * Retrieve data from the server, or return cached data.
     *
     * @return data from the server
     */
    @Override
    protected PremiumInfo retrieveData(Void params)
    {
        // A null result here means the cached values are stale or were cleared.
        PremiumInfo response = getCacheValue();

        if (response == null)
        {
            PremiumData data = retrieveDataFromServer();

            if (data != null)
            {
                Long expires = data.getDaysRemaining();
                // A null or zero days-remaining value means not premium; any other value, for
                // example 30, counts as premium.
                boolean isPremiumUser = expires != null && expires != 0;

                String key = convetOauth(data.getOauthKey());

                response = new PremiumInfo();
                response.setPremium(isPremiumUser);
                response.setOauthKey(key);

                // Reached only when the server gave data. A failed call leaves the old cache
                // entries untouched, and the method returns null.
                updateCache(isPremiumUser, key);
            }
        }

        return response;
    }

    /**
     * Joins the keys with a ';' after each one, the last included, so ["a", "b"] gives "a;b;". A
     * null or empty list gives null.
     */
    private String convetOauth( List<String> oauthKey) {
        String answer = null;
        if(oauthKey != null && oauthKey.size() != 0) {
            StringBuilder t = new StringBuilder();
            for(String q : oauthKey) {
                t.append(q).append(";");
            }
            answer = t.toString();
        }
        return answer;
    }

    /**
     * Retrieve data from the server or return null
     *
     * @return data from the server or null
     */
    protected PremiumData retrieveDataFromServer()
    {
        PremiumData data = null;

        try
        {
            MMFAPIParameters mapmyfitnessapiparameters = new MMFAPIParameters(null);
            String urlString = MMFAPI.composeUrlMobile(PREMIUM_STATUS_METHOD, mapmyfitnessapiparameters.getParameters());

            PremiumDataServerRequest request = new PremiumDataServerRequest();
            request.doGetRequest(urlString);

            if (request.hasHttpResponse())
            {
                Integer resultStatus = request.getHttpResponse().getResultStatus();
                // Data is taken only when the body carries a result status of exactly 1; any other
                // or missing status leaves data null.
                if (resultStatus != null && resultStatus == 1) {
                    data = request.getHttpResponse().getData();
                }
            }

            // set the status code at the end so that if it throws an exception we don't set the
            // status.
            int status = request.getHttpStatus();
            setStatus(status);
        }
        catch (InvalidParameterException | UnsupportedEncodingException e)
        {
            // Parameter or encoding failures while building the URL are reported as HTTP 400, and
            // null is returned.
            setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        }

        return data;
    }

    /**
     * Update the cached version with new data.
     *
     * @param isPremiumUser
     */
    protected void updateCache(boolean isPremiumUser, String oauthKey)
    {
        // Stamps the current time so getCacheValue treats the stored flag and key as fresh for the
        // next day.
        UserInfo.setUserInfoDataLong(USER_INFO_PREMIUM_CACHE_DATE, System.currentTimeMillis());
        UserInfo.setUserInfoDataBoolean(USER_INFO_PREMIUM_CACHE, isPremiumUser);
        UserInfo.setUserInfoDataString(USER_INFO_OAUTH_KEY, oauthKey);
    }

    /**
     * The Server request that will perform the DAL request.
     */
    protected static class PremiumDataServerRequest extends ServerRequest<PremiumDataWrapper>
    {
        @Override
        public PremiumDataWrapper parseResponse(InputStream stream)
        {
            return PremiumDataWrapper.parseData(stream);
        }
    }

    /**
     * Response31 envelope whose payload is PremiumData; parseData hands the stream to the
     * inherited fromJson.
     */
    protected static class PremiumDataWrapper extends Response31<PremiumData> {

        public static PremiumDataWrapper parseData(InputStream data) {

            return PremiumDataWrapper.fromJson(data, PremiumDataWrapper.class);
        }
    }
}
