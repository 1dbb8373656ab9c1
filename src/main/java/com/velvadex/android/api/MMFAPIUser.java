/*
 * Friend and avatar calls for API 3.1. GetAvatar only builds an image URL, while GetFriends runs
 * FriendDataRetriever's list request and turns its friends into a TreeMap of FriendsInfo for the
 * response.
 */
package com.velvadex.android.api;

import com.velvadex.android.api.data.FriendsInfo;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.friend.retrieval.FriendData;
import com.velvadex.android.dal.friend.retrieval.FriendDataResult;
import com.velvadex.android.dal.friend.retrieval.FriendDataRetriever;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.TreeMap;

public class MMFAPIUser extends MMFAPI
{
	private static final String USERS = "users/";
	private static final String GET_AVATAR = "get_avatar";

	public static class GetAvatar {
		public enum AvatarSize { THUMBNAIL }

		/**
		 * The URL of the user's avatar image in the given size.
		 */
		public static String getAvatarImageUrl(long userId, AvatarSize size) throws UnsupportedEncodingException, InvalidParameterException {
			// The cast picks the copying constructor, so no "o" format is sent; only the user key,
			// when a user is signed in, comes before size and uid.
			MMFAPIParameters parameters = new MMFAPIParameters((MMFAPIParameters) null);
			parameters.put("size", size.name().toLowerCase());
			parameters.put("uid", userId);
			// Example: user 42 at THUMBNAIL gives host +
			// "3.1/users/get_avatar?size=thumbnail&uid=42", with user_key first when signed in.
			return composeUrl(USERS, GET_AVATAR, parameters.getParameters());
		}
	}

	/**
	 * Lists the signed-in user's friends: the data is a TreeMap of FriendsInfo keyed by user id.
	 */
	public static class GetFriends implements ApiRequest.MMFAPIRequest {

		@Override
		public ApiRequest.MMFAPIResponse execute() {
			ApiRequest.MMFAPIResponse response = new ApiRequest.MMFAPIResponse();
			try {
				String url = composeUrl(FriendDataRetriever.FRIENDS_PATH, FriendDataRetriever.GET_FRIENDS, new MMFAPIParameters("json").getParameters());
				FriendDataRetriever.FriendListRequest request = new FriendDataRetriever.FriendListRequest();
				response.setHttpCode(request.doGetRequest(url));
				FriendDataResult<FriendData> result = request.hasHttpResponse() ? request.getHttpResponse().getData() : null;
				if (result != null && result.getFriends() != null) {
					TreeMap<String, FriendsInfo> friends = new TreeMap<String, FriendsInfo>();
					for (FriendData friend : result.getFriends()) {
						FriendsInfo info = new FriendsInfo();
						info.friendName = friend.getFriendName();
						// Only the name is filled. Ids sort as strings, so "10" comes before "9",
						// and a repeated id keeps the later name.
						friends.put(friend.getFriendUserId(), info);
					}
					response.setData(friends);
				}
			} catch (Exception serverError) {
				// Any failure, including a reply that cannot be parsed, is logged and stored, and
				// the data stays null.
				response.setServerException(serverError);
				MmfLogger.error("", serverError);
			}
			return response;
		}
	}
}
