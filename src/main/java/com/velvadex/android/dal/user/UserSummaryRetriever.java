/*
 * Supplies a user's summary from the row stored by UserDao, unless that row is absent, a forced
 * refresh was asked for, or its update date is more than an hour old. In those cases it asks the
 * server, and a usable answer replaces the stored row through updateCache, which deletes the old
 * row first. The HTTP or result status of the server call is passed to setStatus on the Retriever
 * base.
 */
package com.velvadex.android.dal.user;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.Date;

public class UserSummaryRetriever extends Retriever<Long, UserSummary, UserManager
        .UserSummaryCallback>
{

    private final static String UPDATE_USER = "update_user";
    private final static String USER_SUMMARY = "user_summary";
    /**
     * One hour: 1000 × 60 × 60 = 3,600,000 ms.
     */
    private final static long CACHE_DURATION_MS =  1000 * 60 * 60;


    private UserDao userDao;

    public UserSummaryRetriever(){
        super();
        userDao = new UserDao();
    }


    protected UserSummary getCacheValue(Long userId)
    {
        return userDao.getUserSummary(userId);
    }


    /**
     * Retrieve data from the server, or return cached data.
     *
     * @return data from the server
     */
    @Override
    protected UserSummary retrieveData(Long userId)
    {
        UserSummary response = getCacheValue(userId);

        // Refreshes when updateDate is older than now minus an hour. For example, a row stored at
        // 10:00 and read at 11:30 gives a cutoff of 10:30, so the server is asked; read at 10:45,
        // the stored copy is used.
        if (response == null || getForceRefresh() || response.getUpdateDate().before(new Date
                (System.currentTimeMillis()- CACHE_DURATION_MS)))
        {
            UserSummaryWrapper wrapper = retrieveDataFromServer();

            // When the server gives nothing, the stored summary is still returned, even a stale
            // one; with nothing stored, the result is null.
            if (wrapper != null && wrapper.getData() != null)
            {
                response = wrapper.getData();

                MmfLogger.debug("UserSummary=" + wrapper.getData());

                updateCache(response);
            }
        }

        return response;
    }




    /**
     * Update the cached version with new data.
     *
     * @param newUserSummary
     */
    protected void updateCache(UserSummary newUserSummary)
    {
        // Looks up by the new summary's own userId, so each user keeps one stored summary, and the
        // old last-workout row is removed with it.
        UserSummary oldUserSummary = getCacheValue(newUserSummary.getUserId());
        if(oldUserSummary!=null){
            userDao.delete(oldUserSummary);
        }
        userDao.save(newUserSummary);
    }

    /**
     * Retrieve data from the server or return null
     *
     * @return data from the server or null
     */
    protected UserSummaryWrapper retrieveDataFromServer()
    {
        UserSummaryWrapper wrapper = null;

        try
        {
            MMFAPIParameters parameters = new MMFAPIParameters("json");


            String urlString = MMFAPI.composeUrl("users/", USER_SUMMARY, parameters.getParameters());

            UserSummaryServerRequest request = new UserSummaryServerRequest();
            int status = request.doGetRequest(urlString);

            // check the status, if bad or the result status is negative, drop the response
            if (status == HttpURLConnection.HTTP_OK)
            {
                // Reached only on HTTP 200; any other code returns null without calling setStatus.
                wrapper = request.getHttpResponse();

                if (wrapper.getResultStatus() != null)
                {
                    // A result status in the body replaces the HTTP code, and 200 is kept when it
                    // is missing. For example, a body status of -1 nulls the wrapper and sets
                    // status -1.
                    status = wrapper.getResultStatus();
                }

                if (status < 0)
                {
                    wrapper = null;
                }

                setStatus(status);
            }
        }
        catch (InvalidParameterException | UnsupportedEncodingException e)
        {
            setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        }

        return wrapper;
    }

    /**
     * The Server request that will perform the DAL request.
     */
    protected static class UserSummaryServerRequest extends ServerRequest<UserSummaryWrapper>
    {
        @Override
        public UserSummaryWrapper parseResponse(InputStream stream)
        {
            // Delegates to UserSummaryWrapper.parseData, which maps the JSON body through the
            // inherited fromJson.
            return UserSummaryWrapper.parseData(stream);
        }
    }

    /**
     * The wrapper that is returned from the server request
     */
    public static class UserSummaryWrapper extends Response31<UserSummary>
    {
        public static UserSummaryWrapper parseData(InputStream data) {

            return UserSummaryWrapper.fromJson(data, UserSummaryWrapper.class);
        }
    }


}
