/*
 * Gson model of the reply to a photo-to-route association: a Response31 envelope whose data holds
 * a single "successful" flag. AssignPhotosRequest.parseResponse reaches it through parseData.
 */
package com.velvadex.android.dal.routes;

import com.google.gson.annotations.SerializedName;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;

public class AssignPhotosResponse extends Response31<AssignPhotosResponse.AddPhotoData> 
{
    //=============================
    //member classes
    //=============================
    public static class AddPhotoData 
    {
        /**
         * The field is a boxed Boolean, so a missing "successful" field reads as null, not false.
         */
        @SerializedName("successful")
        private Boolean successful;
        
        public Boolean getSuccess()
        {
            return(successful);
        }
    }
    
    //=============================
    //Methods
    //=============================
    public static AssignPhotosResponse parseData(InputStream is)
    {
        return(fromJson(is, AssignPhotosResponse.class));
    }
}
