package com.velvadex.android.dal.friend.retrieval;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// Holds the data loaded from the search results
public class UserSearchResult<T> {
    
    /**
     * Package visible so ResponseCustom can set it. Null means the response carried no status.
     */
    @SerializedName("status")
    Integer status;
    
    @SerializedName("output")
    public List<T> output;
    
    @SerializedName("errors")
    public List<String> errors;
}
