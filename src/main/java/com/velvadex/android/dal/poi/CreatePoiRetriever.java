/*
 * Sends one PointOfInterest to the server as a JSON POST and returns the list of POIs parsed from
 * the reply. The POI must be set, through the constructor or setPoi, before retrieveData runs,
 * because the body is serialized from the field at call time. The HTTP status is copied onto the
 * retriever so callers can check it. If the body cannot be encoded, the status is set to 400 and
 * null is returned. CreatePoiRequest supplies the parsing step, reading the reply as a
 * PoiRetrieverResponseList.
 */
package com.velvadex.android.dal.poi;

import com.google.gson.Gson;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.GsonFactory;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class CreatePoiRetriever extends Retriever<Void, List<PointOfInterest>, PoiManager.CreatePoiCallback>
{
    
    //  ===========================================================================
    //  member variables
    //  ===========================================================================
    
    private PointOfInterest toSavePoi;
    
    //  ===========================================================================
    //  methods
    //  ===========================================================================
    //  =====================================
    //  constructors
    //  -------------------------------------
    public CreatePoiRetriever()
    {}
    
    public CreatePoiRetriever(PointOfInterest poi)
    {
        // Stores the POI whose JSON becomes the request body when retrieveData runs.
        toSavePoi = poi;
    }
    
    //  =====================================
    //  getters and setters
    //  -------------------------------------
    public PointOfInterest getPoi()
    {
        return (toSavePoi);
    }
    
    public void setPoi(PointOfInterest poi)
    {
        toSavePoi = poi;
    }
    
    //  =====================================
    //  Retriever methods
    //  -------------------------------------
    @Override
    protected List<PointOfInterest> retrieveData(Void params)
    {
        MmfLogger.debug("Starting server call");
        // Stays null if the encoding step throws, so callers must handle a null list together with
        // a 400 status.
        List<PointOfInterest> pois = null;
        Gson gson = GsonFactory.getInstance();
        String body = gson.toJson(toSavePoi);
        CreatePoiRequest request = new CreatePoiRequest();
        StringEntity parms = null;
        try
        {
            // The charset is named explicitly, so non-ASCII POI text is sent as UTF-8. The catch
            // below exists because this constructor declares UnsupportedEncodingException.
            parms = new StringEntity(body, "UTF-8");
            parms.setContentType("application/json");
            request.doPostRequestJson("http://www.trail-app.example/regions/geonames.json", parms);
            // The status is recorded before the reply is unpacked, so it is available to callers
            // whatever the list turns out to be.
            setStatus(request.getHttpStatus());
            pois = request.getHttpResponse().getPoiList();
        } catch (UnsupportedEncodingException e)
        {
            MmfLogger.error("Unable to parse message for saving", e);
            setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        }
        return (pois);
    }
    
    //  ===========================================================================
    //  nested classes
    //  ===========================================================================
    public static class CreatePoiRequest extends ServerRequest<PoiRetrieverResponseList>
    {
        @Override
        public PoiRetrieverResponseList parseResponse(InputStream is)
        {
            // Turns the reply stream into the list wrapper using the shared fromJson helper, and
            // getPoiList is then read from that object.
            return(PoiRetrieverResponse.fromJson(is, PoiRetrieverResponseList.class));
        }
    }
}
