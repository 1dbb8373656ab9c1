/*
 * Gson model of the create_route reply: a Response31 envelope whose data holds the server's route
 * key and numeric route id. CreateRouteRequest.parseResponse reaches it through parseData.
 */
package com.velvadex.android.dal.routes;

import com.google.gson.annotations.SerializedName;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;

public class CreateRouteResponse extends Response31<CreateRouteResponse.CreateRouteData> 
{
    //=============================
    //member classes
    //=============================
    public static class CreateRouteData 
    {
        /**
         * Read back as a string, even though the request sent the local id as a number under the
         * same name.
         */
        @SerializedName("route_key")
        private String key;
        
        @SerializedName("route_id")
        private Integer id;
        
        public String getRouteKey()
        {
            return(key);
        }
        
        public Integer getRouteId()
        {
            return(id);
        }
        
    }
    
    //=============================
    //Methods
    //=============================
    public static CreateRouteResponse parseData(InputStream is)
    {
        return(fromJson(is, CreateRouteResponse.class));
    }
}
