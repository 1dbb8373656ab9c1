package com.velvadex.android.dal.friend.retrieval;

import com.google.gson.Gson;
import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.friend.FriendManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the server user search through execute. The criteria are stored on the instance first, so
 * retrieveData reads the last values set.
 */
public class UserDataRetriever extends Retriever<Integer, List<FriendDataObject>, FriendManager.FriendDataCallback> {

    // Server side user search
    public static final String USER_SEARCH_PATH     = "http://www.fitnessapp.example/people/friends/api/users/?&o=json&user_key=";
    /**
     * Relative path used to build every search request below.
     */
    public static final String SEARCH_PATH      = "people/friends/api/users/";
    
    /**
     * Local Members
     */
    
    private int serverResponse = 0;
    
    // Search criteria
    private String keyword = null;
    private int offset = 0;
    private int limit = 0;
    private List<FriendDataObject> searchResult = null;
    
    
    /**
     * 
     * @param keyword
     * @param offset
     * @param limit
     */
    public void searchForMMFFriend(String keyword, int offset, int limit) {
        
        // A null keyword starts no request and leaves earlier criteria in place.
        if (keyword != null) {
            this.keyword = keyword;
            this.offset = offset;
            this.limit = limit;
            
            // Set the search info then call execute, which will call
            //  retrieveData for us
            execute();        
        }
    }
    
    
    
    protected static class UserSearchDataWrapper extends ResponseCustom<UserSearchData> {

        /**
         * Shared across instances and replaced on every parse.
         */
        private static Gson gson;

        /** HTTP status code (OK or not) */
        private int httpResponse = 0;

        public int getHttpResponse() {
            return httpResponse;
        }

        public void setHttpResponse(int httpResponse) {
            this.httpResponse = httpResponse;
        }

        /**
         * Parse a Json search result.
         * 
         * @param stream
         *            InputStream of json
         * 
         * @return UserSearchData query result.
         */
        protected static UserSearchDataWrapper parseData(InputStream stream) {
            Reader isReader = new InputStreamReader(stream);
            gson = new Gson();
            return gson.fromJson(isReader, UserSearchDataWrapper.class);
        }
    }

    protected static class UserSearchDataServerRequest extends ServerRequest<UserSearchDataWrapper> {
        @Override
        public UserSearchDataWrapper parseResponse(InputStream inputStream) {
            return UserSearchDataWrapper.parseData(inputStream);
        }
    }
    
    private UserSearchDataWrapper searchServerForUsers() {

        InputStream inputStream = null;
        try {
            String suffix = null;
            MMFAPIParameters parameters = new MMFAPIParameters();

            // Build query url

            if (limit <= 0) {
                // A limit of zero or less falls back to 2 and is written back to the field.
                limit = 2;
            }

            // A negative offset leaves out the offset parameter. Offset 10, limit 20 and keyword
            // "ann lee" append "&offset=10&limit=20&keyword=ann+lee".
            if (offset < 0) {
                suffix = MMFAPI.composeUrlNoVersion(SEARCH_PATH, null, parameters.getParameters()) + "&limit="
                        + limit + "&keyword=" + URLEncoder.encode(keyword, "UTF-8");                
            } else {
                suffix = MMFAPI.composeUrlNoVersion(SEARCH_PATH, null, parameters.getParameters()) + "&offset="
                        + offset + "&limit=" + limit + "&keyword=" + URLEncoder.encode(keyword, "UTF-8");
            }


            // Make request
            UserSearchDataServerRequest serverRequest = new UserSearchDataServerRequest();

            serverRequest.doGetRequest(suffix);
            // The HTTP status is stored in the field. The local named serverResponse in
            // parseUserSearch hides it.
            serverResponse = serverRequest.getHttpStatus();
            return serverRequest.getHttpResponse();

        } catch (InvalidParameterException invalidParameterException) {
            // Build query url error
            UserSearchDataWrapper wrapper = new UserSearchDataWrapper();
            // URL building failures return a wrapper with status 400 and a null result status,
            // which parseUserSearch treats as a failed search.
            wrapper.setHttpResponse(HttpURLConnection.HTTP_BAD_REQUEST);
            return wrapper;
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // Http error
            UserSearchDataWrapper wrapper = new UserSearchDataWrapper();
            wrapper.setHttpResponse(HttpURLConnection.HTTP_BAD_REQUEST);
            return wrapper;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ioException) {}
        }
    }

    /**
     * Runs the server side user search and converts each returned entry into a FriendDataObject.
     *        
     * @return the found users, or null when the response is not valid
     */
    protected List<FriendDataObject> parseUserSearch() {
        
        // Retrieve the result
        UserSearchDataWrapper serverResponse = searchServerForUsers();
        // Reset the search result holder
        searchResult = new ArrayList<FriendDataObject>();
        
        // Check here for a valid response
        if (serverResponse == null || serverResponse.getResultStatus() == null) {

            // Report a failed search; the holder stays empty
            return null;

        } else {

            // Got a valid response so now populate each entry in the returned
            //  UserSearchData list into a FriendDataObject
            List<UserSearchData> friendList = serverResponse.getData();

            // Sort the friend data into suggested friends
            if (friendList.size() > 0) {
                // Entries are converted one at a time. One that throws is logged and skipped, and
                // the rest are still added.
                for (int i = 0; i < friendList.size(); i++) {
                    try {
                        // Source, state and location are fixed for search results. The name joins
                        // first and last with a space, so a missing part shows as "null".
                        searchResult.add(new FriendDataObject(
                                
                                (friendList.get(i).getUserKey() != null) ? friendList.get(i).getUserKey() : null,
                                (friendList.get(i).getFirstName() != null) ? friendList.get(i).getFirstName() : null,
                                (friendList.get(i).getLastName() != null) ? friendList.get(i).getLastName() : null,
                                "MMF",
                                (friendList.get(i).getUserId() != null) ? friendList.get(i).getUserId() : null,
                                "FRIEND",
                                "New Xanzibar",
                                friendList.get(i).getFirstName() + " " + friendList.get(i).getLastName()
                                ));
                    } catch (Exception e) {
                        MmfLogger.error("UserDataRetriever FriendDataObject populator died: " + e);
                    }
                }
                System.out.println("Completed search for MMF user");
            }
        }

        // An empty list when the response had a status but no entries.
        return searchResult;
    }

    /**
     * Returns the field, not parseUserSearch's result. A failed search therefore yields an empty
     * list rather than null. The key is not read.
     */
    @Override
    protected List<FriendDataObject> retrieveData(Integer key) {

        // Run the search; it fills the search result holder
        parseUserSearch();

        // Return the result
        return searchResult;
    }
}
