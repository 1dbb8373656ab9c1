/*
 * Removes or flags a POI on the server, chosen by the delete field, and returns true only when the
 * server answers exactly HTTP 200. For a delete, the id and user_id are appended as a query string
 * and a DELETE request is sent. For a flag, a JSON body holding user_id and flagged is POSTed to
 * the base URL with the POI id added as a path segment. The poiId, userId and delete fields must
 * be set, through the three-argument constructor or the setters, before retrieveData runs. The
 * HTTP status is stored on the retriever, and an encoding failure is recorded as 400.
 */
package com.velvadex.android.dal.poi;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvadex.android.api.MMFParameters;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.GsonFactory;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.entity.StringEntity;

/**
 * Deletes a POI on the server, or flags it when not deleting, and returns whether the server accepted it
 * 
 */
public class DeletePoiRetriever extends Retriever<Void, Boolean, PoiManager.DeletePoiCallback>
{
    //  =====================================
    //  member variables
    //  -------------------------------------
    private boolean delete;
    private String poiId;
    private String userId;
    
    //  =====================================
    //  methods
    //  -------------------------------------
    //  =====================================
    //  constructors
    //  -------------------------------------
    public DeletePoiRetriever()
    {
    }
    
    /**
     * Sets all three inputs that retrieveData reads. The no-argument constructor leaves them to be
     * set through the setters.
     */
    public DeletePoiRetriever(boolean delete, String poiId, String userId)
    {
        super();
        this.delete = delete;
        this.poiId = poiId;
        this.userId = userId;
    }
    
    //  =====================================
    //  bean methods
    //  -------------------------------------
    public boolean isDelete()
    {
        return (delete);
    }
    
    public void setDelete(boolean delete)
    {
        this.delete = delete;
    }
    
    public String getPoiId()
    {
        return (poiId);
    }
    
    public void setPoiId(String poiId)
    {
        this.poiId = poiId;
    }
    
    public String getUserId()
    {
        return (userId);
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    //  =====================================
    //  Retriever methods
    //  -------------------------------------
    @Override
    protected Boolean retrieveData(Void params)
    {
        // Starts as false, so an id of "0", any non-200 reply and an encoding failure all return
        // false.
        Boolean result = false;
        // An id of "0" is treated as "no POI": no request is sent and the status is left as it
        // was.
        if (getPoiId().equals("0"))
        {
            MmfLogger.error("No valid POI ID sent to delete");
        }
        else
        {
            Gson gson = GsonFactory.getInstance();
            DeletePoiRequest request = new DeletePoiRequest();
            String body = null;
            String url = "http://www.trail-app.example/regions/geonames.json";
            // The user_id object is built for both branches, but only the flag branch serializes
            // and sends it.
            JsonObject obj = new JsonObject();
            obj.addProperty("user_id", getUserId());
            // Delete the POI
            if (isDelete())
            {
                MMFParameters queryParams = new MMFParameters();
                queryParams.addParameter(new Pair<String, String>("id", getPoiId()));
                queryParams.addParameter(new Pair<String, String>("user_id", getUserId()));
                // The query string from MMFParameters is appended straight onto the base URL,
                // carrying both id and user_id.
                url += queryParams.toQueryString();
                request.doDeleteRequest(url);
                setStatus(request.getHttpStatus());
                
                // Only exactly 200 counts as success; other 2xx codes such as 204 still return
                // false.
                if (request.getHttpStatus() == HttpURLConnection.HTTP_OK)
                {
                    result = true;
                }
            }
            // Flag the POI instead of deleting it
            else
            {
                // The flag value is sent as the JSON string "true", not as a JSON boolean.
                obj.addProperty("flagged", "true");
                body = gson.toJson(obj);
                StringEntity parms = null;
                try
                {
                    // No charset or content type is passed here, unlike the create path, so the
                    // StringEntity defaults apply.
                    parms = new StringEntity(body);
                    // Adds the id as a path segment, so an id of "42" gives the base URL followed
                    // by "/42/".
                    url += "/" + getPoiId() + "/";
                    request.doPostRequestJson(url, parms);
                    setStatus(request.getHttpStatus());
                    
                    if (request.getHttpStatus() == HttpURLConnection.HTTP_OK)
                    {
                        result = true;
                    }
                } catch (UnsupportedEncodingException e)
                {
                    MmfLogger.error("Unable to update POI", e);
                    // An encoding failure is reported as 400, and result stays false.
                    setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
                }
            }
        }
        return (result);
    }
    
    //  ===========================================================================
    //  nested classes
    //  ===========================================================================
    public static class DeletePoiRequest extends ServerRequest<DeletePoiRetrieverResponse>
    {
        @Override
        public DeletePoiRetrieverResponse parseResponse(InputStream is)
        {
            // Parses the reply into DeletePoiRetrieverResponse, but retrieveData uses only the
            // HTTP status, never this parsed body.
            return (PoiRetrieverResponse.fromJson(is, DeletePoiRetrieverResponse.class));
        }
    }
}
