/*
 * Two requests on the users/ directory of API 3.1, both sent through call. call builds a GET
 * request whose reply is parsed into a ProfileWrapper, stores the HTTP code in the response and
 * returns the parsed reply or null. Each request then reads the wrapper's result status, where 1
 * means success, to fill the response data.
 */
package com.velvadex.android.api;

import com.velvadex.android.api.data.ProfileInfo;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The signed-in user's profile on the server: read it (data ProfileInfo) and change it (data
 * api.Result).
 */
public class MMFAPIProfile extends MMFAPI
{
	private static final String GET_PROFILE_METHOD = "get_profile";
	private static final String SET_PROFILE_METHOD = "set_profile";

	public static class GetProfileInfo implements ApiRequest.MMFAPIRequest
	{
		@Override
		public ApiRequest.MMFAPIResponse execute()
		{
			ApiRequest.MMFAPIResponse response = new ApiRequest.MMFAPIResponse();
			ProfileWrapper wrapper = call(GET_PROFILE_METHOD, new MMFAPIParameters("json"), response);
			// Integer.valueOf(1).equals keeps a null status from throwing; on any other status the
			// data stays null.
			if (wrapper != null && Integer.valueOf(1).equals(wrapper.getResultStatus()))
			{
				response.setData(wrapper.getData());
			}
			return response;
		}
	}

	/** Sends the profile's birth date, sex, height and weight. */
	public static class SetProfileSettings implements ApiRequest.MMFAPIRequest
	{
		private final ProfileInfo profileInfo;

		public SetProfileSettings(ProfileInfo profileInfo)
		{
			this.profileInfo = profileInfo;
		}

		@Override
		public ApiRequest.MMFAPIResponse execute()
		{
			ApiRequest.MMFAPIResponse response = new ApiRequest.MMFAPIResponse();
			MMFAPIParameters parameters = new MMFAPIParameters("json");
			if (profileInfo.getBirthdate() != null)
			{
				parameters.put("birthdate", profileInfo.getBirthdate().getServerDate());
			}
			// Sex, height and weight are always put; composeParams leaves any null among them out
			// of the query.
			parameters.put("sex", profileInfo.getSexString());
			parameters.put("height", profileInfo.getHeight());
			parameters.put("weight", profileInfo.getWeight());
			ProfileWrapper wrapper = call(SET_PROFILE_METHOD, parameters, response);

			boolean successful = wrapper != null && Integer.valueOf(1).equals(wrapper.getResultStatus());
			List<String> errors = wrapper == null ? null : wrapper.getErrors();
			// Example: no wrapper after a code of 500 gives the error "HTTP 500". Server errors,
			// when present, win, and only the first is kept.
			String error = errors != null && !errors.isEmpty() ? errors.get(0) : "HTTP " + response.getHttpCode();
			response.setData(new Result(successful, successful ? null : error));
			return response;
		}
	}

	private static ProfileWrapper call(String method, MMFAPIParameters parameters, ApiRequest.MMFAPIResponse response)
	{
		ServerRequest<ProfileWrapper> request = new ServerRequest<ProfileWrapper>()
		{
			@Override
			public ProfileWrapper parseResponse(InputStream stream)
			{
				return Response31.fromJson(stream, ProfileWrapper.class);
			}
		};
		try
		{
			response.setHttpCode(request.doGetRequest(composeUrl("users/", method, parameters.getParameters())));
		}
		catch (UnsupportedEncodingException e)
		{
			// An encoding failure is kept in the response, and doGetRequest never ran, but the
			// reply is still read below.
			response.setServerException(e);
		}
		return request.getHttpResponse();
	}

	protected static class ProfileWrapper extends Response31<ProfileInfo>
	{
	}
}
