// Stand-in for the maker's SDK UserManager: the current user is the user signed in on the handset
// (the app's UserInfo), or none.
package com.ua.sdk.premium.user;

import com.ua.sdk.user.User;
import com.ua.sdk.user.UserRef;
import com.velvadex.android.storage.UserInfo;

import javax.inject.Inject;

public class UserManager {

    @Inject
    public UserManager() {
    }

    public UserRef getCurrentUserRef() {
        User user = getCurrentUser();
        return user == null ? null : UserRef.getBuilder().setId(user.getId()).build();
    }

    public User getCurrentUser() {
        return UserInfo.getIsLoggedIn() ? new User(UserInfo.getUserId()) : null;
    }
}
