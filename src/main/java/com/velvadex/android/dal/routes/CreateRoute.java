/*
 * Uploads a new route. The fields captured at construction, together with the local id passed to
 * retrieveData, are handed to CreateRouteRequest.doRequest. The parsed CreateRouteResponse is
 * returned, and the HTTP status is stored on the retriever.
 */
package com.velvadex.android.dal.routes;

import android.location.Location;

import com.velvadex.android.dal.Retriever;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.List;

public class CreateRoute extends Retriever<Long, CreateRouteResponse, RouteManager.CreateRouteCallback>
{
    /**
     * Privacy values that callers can pass as privacy. They are sent unchanged as privacy_setting.
     */
    public static final int ROUTE_PRIVATE = 0;
    public static final int ROUTE_FRIENDS = 1;
    public static final int ROUTE_PUBLIC = 3;
    
    private String user;
    private String password;
    private String name;
    private Integer privacy;
    private Double distanceMiles;
    private Integer routeType;
    private List<Location> locations;
    
    public CreateRoute(String user, 
                       String password,
                       String name, 
                       Integer privacy, 
                       Double distanceMiles,
                       Integer routeType,
                       List<Location> locations)
    {
        super();
        this.user = user;
        this.password = password;
        this.name = name;
        this.privacy = privacy;
        this.distanceMiles = distanceMiles;
        this.routeType = routeType;
        this.locations = locations;
    }
    
    /**
     * The local id becomes the route_key parameter when it is not null.
     */
    @Override
    protected CreateRouteResponse retrieveData(Long localId)
    {
        CreateRouteResponse response = null;
        try
        {
            CreateRouteRequest request = new CreateRouteRequest();            
            request.doRequest(localId, user, password, name, privacy, distanceMiles, routeType, locations);
            setStatus(request.getHttpStatus());
            response = request.getHttpResponse();
            
        } catch (InvalidParameterException | UnsupportedEncodingException e)
        {
            // Parameter or encoding errors are recorded as 400, and the method returns a null
            // response.
            setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        }

        return(response);
    }
}
