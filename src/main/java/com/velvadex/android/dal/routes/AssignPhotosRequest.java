/*
 * Links a set of photos to a route on the server using a form-encoded POST to the photo
 * association method. Photo UUIDs are joined into one comma-separated string, either from a
 * PhotoInfo list or passed in ready-made. doRequest returns the status code from doPostRequest,
 * and the reply is parsed as an AssignPhotosResponse.
 */
package com.velvadex.android.dal.routes;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.api.data.PhotoInfo;
import com.velvadex.android.dal.ServerRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class AssignPhotosRequest extends ServerRequest<AssignPhotosResponse> 
{
    //****************************
    //Static Constants
    //****************************
    private static final String ASSOCIATE_WITH_ROUTE_METHOD = "associate_with_route";

    //****************************
    //Instance Variables
    //****************************
    private String user;
    private String password;
    private String routeKey;
    private String photoIds;
    
    /**
     * Joins the uuid of each photo with commas. For example, uuids a, b and c give "a,b,c", while
     * a null or empty list gives an empty string.
     */
    public static String createPhotoString(List<PhotoInfo> photos) {
        StringBuilder sb = new StringBuilder();
        if (photos != null) {
            for(PhotoInfo p : photos) {
                // A comma is written only before the second and later items, so the result never
                // starts or ends with a comma.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(p.uuid);
            }
        }
        return sb.toString();
    }


    public AssignPhotosRequest(String user, String password, List<PhotoInfo> photos, String routeKey)
    {
        this(user, password, createPhotoString(photos), routeKey);
    }

    public AssignPhotosRequest(String user, String password, String photoIds, String routeKey)
    {
        this.user = user;
        this.password = password;
        this.routeKey = routeKey;
        this.photoIds = photoIds;
    }
    
    @Override
    public AssignPhotosResponse parseResponse(InputStream is) 
    {
        return(AssignPhotosResponse.parseData(is));
    }
    
    public int doRequest() throws InvalidParameterException, UnsupportedEncodingException
    {
        // The URL parameters carry only the "json" value. The credentials, uuids and route key
        // travel in the POST body instead.
        MMFAPIParameters urlParams = new MMFAPIParameters("json");
        MMFAPIParameters params = new MMFAPIParameters(null);
        params.put("u", user);
        params.put("p", password);
        params.put("uuids", photoIds);
        params.put("route_key", routeKey);
        String url = MMFAPI.composeUrl4("photo/", ASSOCIATE_WITH_ROUTE_METHOD, urlParams.getParameters());
        // The body is built by composeParams from the map. This StringEntity constructor may throw
        // UnsupportedEncodingException, which doRequest declares.
        StringEntity postEntity = new StringEntity(MMFAPI.composeParams(params.getParameters()));
        
        return(doPostRequest(url, postEntity));
    }

}
