/*
 * Loads a route by id, preferring a cached copy. A RouteDatabase record maps the route id to a
 * JSON file under the app's files directory in "routes". On a cache miss or a forced refresh, the
 * route is fetched from the server's get_route method. When the reply's result status is positive,
 * the reply is written to a file and recorded in the database. The constructor must run, so
 * RouteDatabase.init is called, before getInstance is used. Returned data always has its points
 * converted to Locations.
 */
package com.velvadex.android.dal.routes;

import android.content.Context;

import com.velvadex.android.api.MMFAPI;
import com.velvadex.android.api.MMFAPIParameters;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidParameterException;

class RouteDataRetriever extends Retriever<Integer, RouteData, RouteManager.RouteDataCallback>
{
    protected static final String GET_ROUTE_METHOD = "get_route";
    
    private String routesDir;
    
    RouteDataRetriever(Context c)
    {
        super();
        // Initialises the database singleton that getInstance returns later in the cache methods.
        RouteDatabase.init(c);
        routesDir = c.getFilesDir().getAbsolutePath() + "/routes";
    }
    
    @Override
    protected RouteData retrieveData(Integer routeId)
    {
        RouteData routeData = null;
        
        // A forced refresh skips the cache, but a fresh reply still overwrites the cached file.
        if (!getForceRefresh())
        {
            routeData = getRouteFromDatabase(routeId);
        }
        
        if (routeData == null)
        {
            RouteDataWrapper rdw = getRouteFromServer(routeId);
            if (rdw != null)
            {
                // If resultStatus is null, the status set by getRouteFromServer is kept and null
                // is returned.
                if (rdw.getResultStatus() != null)
                {
                    int resultStatus = rdw.getResultStatus();
                    // Only a positive result status both returns the data and caches it. Zero or a
                    // negative value returns null.
                    if (resultStatus > 0)
                    {
                        routeData = rdw.getData();
                        saveRouteDataWrapperFile(routeId, rdw);
                    }
                    
                    // Replaces the HTTP status with the envelope's result status, so callers see,
                    // for example, 1 rather than 200.
                    setStatus(resultStatus);
                }
            }
            else
            {
                // A null wrapper comes from a failed request or a reply without data. Either way,
                // it is reported as 400 and replaces the HTTP status.
                setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
            }
        }
        
        if (routeData != null)
        {
            // Converts the GPS points for both cached and fresh data before the route is handed
            // back.
            routeData.setLocationPoints();
        }
        
        return (routeData);
    }
    
    /**
     * Returns the route from the database cache
     * 
     */
    protected RouteData getRouteFromDatabase(int routeId)
    {
        RouteData routeData = null;
        InputStream is = null;
        RouteDatabase rdb = null;
        RouteDatabase.RouteRecord record = null;
        try
        {
            rdb = RouteDatabase.getInstance();
            if (rdb != null)
            {
                record = rdb.getRouteRecord(routeId);
                if (record != null && !Utils.isEmpty(record.getFilePath()))
                {
                    File file = new File(record.getFilePath());
                    // A record whose file is gone is deleted, so the next lookup goes to the
                    // server instead of failing again.
                    if (file.exists())
                    {
                        is = new FileInputStream(file);
                        RouteDataWrapper rdw = RouteDataWrapper.parseData(is);
                        routeData = rdw.getData();
                    }
                    else
                    {
                        rdb.deleteRouteRecord(record);
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            // Covers a file that disappears between the exists check and the open; the stale
            // record is removed the same way.
            if (rdb != null && record != null)
            {
                rdb.deleteRouteRecord(record);
            }
        }
        finally
        {
            // Closes the stream on every path. A close failure is ignored because the data has
            // already been read.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ignore)
                {
                }
            }
        }
        
        return (routeData);
    }
    
    /**
     * Gets the route with the given id from the server. This returns a wrapper response object for the
     * actual data so that it can get a status.
     * 
     */
    protected RouteDataWrapper getRouteFromServer(int routeId)
    {
        RouteDataWrapper routeDataWrapper = null;
        try
        {
            MMFAPIParameters apiParams = new MMFAPIParameters(null);
            apiParams.put("route_id", routeId);
            String url = MMFAPI.composeUrl("routes/", GET_ROUTE_METHOD, apiParams.getParameters());
            RouteDataServerRequest request = new RouteDataServerRequest();
            request.doGetRequest(url);
            setStatus(request.getHttpStatus());
            // A wrapper is returned only when it carries data. Otherwise the caller gets null even
            // though the status was already set.
            if (request.getHttpResponse() != null && request.getHttpResponse().getData() != null)
            {
                routeDataWrapper = request.getHttpResponse();
            }
        }
        catch (InvalidParameterException | UnsupportedEncodingException e)
        {
            setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        }
        
        return (routeDataWrapper);
    }
    
    /**
     * Gets the path to the routes directory
     * 
     */
    protected String getRouteDataWrapperDir()
    {
        return (routesDir);
    }
    
    /**
     * Gets the path to the route file
     * 
     */
    protected String getRouteDataWrapperFile(int routeId)
    {
        // For example, route 123 maps to the files directory followed by "/routes/route_123".
        return (routesDir + "/route_" + routeId);
    }
    
    /**
     * Deletes the file associated with the route. This doesn't delete it from the database.
     * 
     */
    protected void deleteRouteDataWrapperFile(int routeId)
    {
        File dir = new File(getRouteDataWrapperDir());
        if (dir.exists())
        {
            String filePath = getRouteDataWrapperFile(routeId);
            File file = new File(filePath);
            if (file.exists())
            {
                // The database record is left alone; callers such as saveRouteDataWrapperFile
                // handle it.
                file.delete();
            }
        }
    }
    
    /**
     * Saves the route data to a file and records it in the database
     * 
     */
    protected void saveRouteDataWrapperFile(int routeId, RouteDataWrapper rdw)
    {
        RouteDatabase rdb = RouteDatabase.getInstance();
        if (rdb != null)
        {
            File dir = new File(getRouteDataWrapperDir());
            if (!dir.exists())
            {
                // mkdir creates only this single "routes" level under the files directory.
                dir.mkdir();
            }
            
            // Checked again because mkdir can fail, and writing is skipped in that case.
            if (dir.exists())
            {
                String filePath = getRouteDataWrapperFile(routeId);
                if (rdw.writeFile(filePath))
                {
                    RouteDatabase.RouteRecord record = new RouteDatabase.RouteRecord();
                    record.setRouteId(routeId);
                    record.setFilePath(filePath);
                    record.setCacheDate(System.currentTimeMillis());
                    
                    // If the record cannot be stored, the file is deleted, so no file is left
                    // without a database entry.
                    if (rdb.addRouteRecord(record) <= 0)
                    {
                        // the database failed
                        deleteRouteDataWrapperFile(routeId);
                    }
                }
            }
        }
    }
    
    protected static class RouteDataServerRequest extends ServerRequest<RouteDataWrapper>
    {
        @Override
        public RouteDataWrapper parseResponse(InputStream is)
        {
            return (RouteDataWrapper.parseData(is));
        }
    }
    
    /**
     * Response31 envelope around RouteData, giving both the result status and the route. The same
     * JSON is used for server replies and for the cached files.
     */
    protected static class RouteDataWrapper extends Response31<RouteData>
    {
        public static RouteDataWrapper parseData(InputStream is)
        {
            return (fromJson(is, RouteDataWrapper.class));
        }
    }
}
