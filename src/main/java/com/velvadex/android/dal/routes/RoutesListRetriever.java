/*
 * Makes one get_routes request per call, with the route type id as "route_type_id". The body is
 * read through Response31.fromJson into RoutesListWrapper, whose output holds the "routes" list.
 * The HTTP status is always passed to setStatus. The returned list is null whenever the answer,
 * its output or the list is missing.
 */
package com.velvadex.android.dal.routes;

import com.google.gson.annotations.SerializedName;
import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * Gets the signed-in user's routes from the server, all of them or those of one route type.
 */
class RoutesListRetriever extends Retriever<Integer, List<RouteData>, RouteManager.RoutesListCallback>
{
    protected static final String GET_ROUTES_METHOD = "get_routes";
    
    @Override
    protected List<RouteData> retrieveData(Integer routeTypeId)
    {
        List<RouteData> routes = null;
        try
        {
            MMFAPIParameters apiParams = new MMFAPIParameters(null);
            apiParams.put("route_type_id", routeTypeId);
            String url = MMFAPI.composeUrl("routes/", GET_ROUTES_METHOD, apiParams.getParameters());
            RoutesListServerRequest request = new RoutesListServerRequest();
            request.doGetRequest(url);
            // Set before the body is checked, so a 200 whose JSON failed to parse reports 200 with
            // null routes; callers need to check both.
            setStatus(request.getHttpStatus());
            if (request.getHttpResponse() != null && request.getHttpResponse().getData() != null)
            {
                routes = request.getHttpResponse().getData().routes;
            }
        }
        catch (InvalidParameterException | UnsupportedEncodingException e)
        {
            // A failure while building the url reports 400 and leaves routes null.
            setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        }
        
        return (routes);
    }
    
    protected static class RoutesListServerRequest extends ServerRequest<RoutesListWrapper>
    {
        @Override
        public RoutesListWrapper parseResponse(InputStream is)
        {
            return (RoutesListWrapper.parseData(is));
        }
    }
    
    protected static class RoutesListWrapper extends Response31<RoutesList>
    {
        public static RoutesListWrapper parseData(InputStream is)
        {
            return (fromJson(is, RoutesListWrapper.class));
        }
    }
    
    /**
     * The enclosing class reads the private routes field directly, which the access rules for
     * nested classes allow.
     */
    protected static class RoutesList
    {
        @SerializedName("routes")
        private List<RouteData> routes;
    }
}
