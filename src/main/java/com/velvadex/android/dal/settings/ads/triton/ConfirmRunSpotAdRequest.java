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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes a request to the runspot confirmation URL of an ad, with the current date appended.
 *
 */
public class ConfirmRunSpotAdRequest extends Request<Void, Void, Void>
{
	/**
	 * The callback for the ConfirmRunSpotAdRequest.  This class gets invoked when a response
	 * either succeeds or fails.
	 * 
	 * The onDataReceived returns a ConfirmRunSpotResult on success
	 * The onDataError returns the error code.
	 */
	public interface ConfirmRunSpotAdRequestCallback extends ResponseCallback<ConfirmRunSpotResult> {}

	private int httpStatus;
	private String confirmUrl;
	private ConfirmRunSpotResult result;
	private ConfirmRunSpotAdRequestCallback callback;
	
	/**
	 * ConfirmRunSpotAdRequest constructor  
	 * 
	 * @param confirmUrl The confirmation URL to which the current date is appended.
	 * @param callback The callback to use when a response is received.
	 */
	public ConfirmRunSpotAdRequest(String confirmUrl, ConfirmRunSpotAdRequestCallback callback) 
	{
		this.confirmUrl = confirmUrl;
		this.callback = callback;
	}
	
	@Override
	protected Void onExecute(Void... params) 
	{
		// Locale.US keeps the digits and layout independent of the device locale. The '+' signs
		// are literal text, and Z adds the zone offset, such as -0500.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy+HH:mm:ss+Z", Locale.US);
		// The date is appended with no separator, so confirmUrl must end exactly where the date
		// value belongs.
		String url = confirmUrl + dateFormat.format(new Date());
		
		ConfirmRunSpotAdServerRequest req = new ConfirmRunSpotAdServerRequest();
		httpStatus = req.doGetRequest(url);
		// Only a 200 response is parsed. Any other status leaves result null.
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
	
	protected class ConfirmRunSpotAdServerRequest extends ServerRequest<ConfirmRunSpotResult> 
	{

		public ConfirmRunSpotAdServerRequest() 
		{
		
		}
		
		@Override
		public ConfirmRunSpotResult parseResponse(InputStream inputStream)
		{		
			Gson gson = GsonFactory.getInstance();
			// Gson returns null for an empty body. JSON keys with no matching field are ignored.
			return gson.fromJson(new BufferedReader(
					new InputStreamReader(inputStream)), ConfirmRunSpotResult.class);
		}
		
	}

}
