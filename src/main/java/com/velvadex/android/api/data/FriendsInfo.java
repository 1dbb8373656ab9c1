/*
 * Plain data holder with one public field, the friend's name, and no logic.
 */
package com.velvadex.android.api.data;

/**
 * One friend of the signed-in user, as MMFAPIUser.GetFriends lists them by user id.
 */
public class FriendsInfo {
	public String friendName;
}
