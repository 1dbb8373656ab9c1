/*
 * Builds and posts a create_route call against API version 3.1. It first tries to reverse-geocode
 * the first location to get a city, state and country, and carries on without them if that fails.
 * It then adds the credentials and every optional field that is not null, plus the encoded track,
 * and form-encodes everything into the POST body. The locations list must hold at least one point.
 */
package com.velvadex.android.dal.routes;

import android.location.Location;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.api.MMFAPIRoutes;
import com.velvadex.android.api.data.AddressInfo;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.ServerRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class CreateRouteRequest extends ServerRequest<CreateRouteResponse> 
{
    //****************************
    //Static Constants
    //****************************
    private static final String CREATE_ROUTE_METHOD = "create_route";
    
    public CreateRouteRequest()
    {
        super();
    }
    
    @Override
    public CreateRouteResponse parseResponse(InputStream is)
    {
        return(CreateRouteResponse.parseData(is));
    }
    
    public int doRequest(Long localId, 
                         String user, 
                         String password, 
                         String routeName, 
                         Integer privacy, 
                         Double distanceMiles,
                         Integer routeType,
                         List<Location> locations) throws InvalidParameterException, UnsupportedEncodingException
    {
        AddressInfo addressInfo = null;
        try
        {
            // Any failure here is caught, including an empty locations list, so the route is still
            // created without address fields.
            addressInfo = MMFAPIRoutes.getGeoLocationFromServer(locations.get(0));
        }
        catch (Exception e)
        {
            MmfLogger.error("Could not get address, keep processing", e);
        }
                    
        MMFAPIParameters params = new MMFAPIParameters(null);
        params.put("u", user);
        params.put("p", password);
        // Null optional values are left out of the request entirely, rather than sent empty.
        if(localId != null)
            params.put("route_key", localId);
        if(routeName != null)
            params.put("route_name", routeName);
        if(privacy != null)
            params.put("privacy_setting", privacy);
        if(routeType != null)
            params.put("route_type_id", routeType);
          
        if (addressInfo != null)
        {
            // Address parts are sent only when they are non-empty.
            if (!Utils.isEmpty(addressInfo.city))
                params.put("city", addressInfo.city);
            if(!Utils.isEmpty(addressInfo.state))
                params.put("state", addressInfo.state);
            if (!Utils.isEmpty(addressInfo.country))
                params.put("country", addressInfo.country);
        }
        
        if(distanceMiles != null)
            params.put("total_distance", distanceMiles);
        
        // The full track is sent as one string, built by getRoutePointsString.
        params.put("route_data", getRoutePointsString(locations));
        
        String url = MMFAPI.composeUrlByVersion("3.1", "routes/", null, CREATE_ROUTE_METHOD);
        StringEntity postEntity = new StringEntity(MMFAPI.composeParams(params.getParameters()));
        
        return(doPostRequest(url, postEntity));
    }
    
    /**
     * Encodes each point as "lng,lat,flag,seconds|". The first point gets flag 4, the last gets
     * flag 5 and points in between get 0. For example, two points give
     * "lngA,latA,4,tA|lngB,latB,5,tB|". A single point produces only the flag-4 entry, and an
     * empty list throws on itr.next().
     */
    protected String getRoutePointsString(List<Location> locations)
    {    
        StringBuilder routePoints = new StringBuilder();
        Iterator<Location> itr = locations.iterator();
       
        Location point = itr.next();
        // Converts Location milliseconds to whole seconds by integer division, so 1500 ms becomes
        // 1.
        long timeSecs = point.getTime() / 1000;
        routePoints.append(point.getLongitude()).append(",").append(point.getLatitude()).append(",").append(4).append(",").append(timeSecs).append("|");
        
        while(itr.hasNext())
        {
            point = itr.next();
            timeSecs = point.getTime() / 1000;
            // Looking ahead with hasNext tells the loop whether the current point is the last one,
            // which then gets flag 5.
            if(itr.hasNext())
            {
                routePoints.append(point.getLongitude()).append(",").append(point.getLatitude()).append(",").append(0).append(",").append(timeSecs).append("|");
            }
            else
            {
                //this is for the last point        
                routePoints.append(point.getLongitude()).append(",").append(point.getLatitude()).append(",").append(5).append(",").append(timeSecs).append("|");
            }
        }
        
        return(routePoints.toString());
    }
}
