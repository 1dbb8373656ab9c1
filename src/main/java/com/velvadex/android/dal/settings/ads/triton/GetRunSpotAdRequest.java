package com.velvadex.android.dal.settings.ads.triton;

import com.google.gson.Gson;
import com.velvadex.android.dal.GsonFactory;
import com.velvadex.android.dal.Request;
import com.velvadex.android.dal.ResponseCallback;
import com.velvadex.android.dal.ServerRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Makes a request to the runspot server to get an ad to play while recording the route.
 *
 */
public class GetRunSpotAdRequest extends Request<Void, Void, Void>
{
	/**
	 * The callback for the GetRunSpotAdRequest.  This class gets invoked when a response
	 * either succeeds or fails.
	 * 
	 * The onDataReceived returns a RunSpotResult on success
	 * The onDataError returns the error code.
	 */
	public interface GetRunSpotAdRequestCallback extends ResponseCallback<RunSpotResult> {}
	
	/**
	 * Only the base endpoint. onExecute appends the query string.
	 */
	private static final String GETRUNSPOTAD_URL = "http://runspot4.tritondigital.com/RunSpotV4.svc/GetRunSpotAd";
	
	private int httpStatus;
	private String stationId;
	private String zipCode;
	private String dmaId;
	private RunSpotResult result;
	private GetRunSpotAdRequestCallback callback;
	
	/**
	 * GetRunSpotAdRequest constructor  
	 * 
	 * @param stationId The station id.
	 * @param dmaId The DMA id, or null to leave it out.
	 * @param zipCode The zip code, or null to leave it out.
	 * @param callback The callback to use when a response is received.
	 */
	public GetRunSpotAdRequest(String stationId, String dmaId, String zipCode, GetRunSpotAdRequestCallback callback) 
	{
		this.stationId = stationId;
		this.dmaId = dmaId;
		this.zipCode = zipCode;
		this.callback = callback;
	}
	
	@Override
	protected Void onExecute(Void... params) 
	{
		// For station S1 with zip 12345 and DMA 7, the query is
		// "?StationID=S1&MediaFormat=1&AdCategory=1&AdLevelPlacement=1&ZipCode=12345&DMA=7".
		// Values are appended as given, so they must already be valid query text.
		StringBuilder url = new StringBuilder(GETRUNSPOTAD_URL);
		url.append("?");
		url.append("StationID=").append(stationId).append("&");
		url.append("MediaFormat=1").append("&");
		url.append("AdCategory=1").append("&");
		url.append("AdLevelPlacement=1");
		// Each optional parameter adds its own leading '&'. Null leaves the parameter out, but an
		// empty string still sends "ZipCode=".
		if (zipCode != null)
		{
			url.append("&");
			url.append("ZipCode=").append(zipCode);
		}
		if (this.dmaId != null)
		{
			url.append("&");
			url.append("DMA=").append(dmaId);
		}
		
		GetRunSpotAdServerRequest req = new GetRunSpotAdServerRequest();
		httpStatus = req.doGetRequest(url.toString());
		// Only a 200 response is parsed. Any other status leaves result null for onPostExecute.
		if (httpStatus == HttpURLConnection.HTTP_OK) 
		{
			result = req.getHttpResponse();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void arg0) 
	{
		// A non-200 status, whatever it is, goes to onDataError unchanged.
		if (httpStatus == HttpURLConnection.HTTP_OK) 
		{
			callback.onDataReceived(result);
		} 
		else 
		{
			callback.onDataError(httpStatus);
		}
	}
	
	protected class GetRunSpotAdServerRequest extends ServerRequest<RunSpotResult> 
	{

		public GetRunSpotAdServerRequest() 
		{
		
		}
		
		@Override
		public RunSpotResult parseResponse(InputStream inputStream)
		{		
			Gson gson = GsonFactory.getInstance();
			// Gson returns null for an empty body, and then onDataReceived gets null.
			return gson.fromJson(new BufferedReader(
					new InputStreamReader(inputStream)), RunSpotResult.class);
		}
		
	}

}
