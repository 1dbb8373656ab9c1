// Stand-in for the maker's SDK RatingCampaign: a set of badges offered for an activity type.
package com.ua.sdk.internal.workoutrating;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a campaign's short name, autofill text and badges, and parcels itself through Java
 * serialization, so reading a parcel yields a deserialized copy.
 */
public class RatingCampaign implements Parcelable, Serializable {

    private final String shortName;
    private final String noteAutofillText;
    private List<RatingBadge> badges = new ArrayList<>();

    public RatingCampaign(String shortName, String noteAutofillText) {
        this.shortName = shortName;
        this.noteAutofillText = noteAutofillText;
    }

    public String getBadgesRef() {
        return shortName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getNoteAutofillText() {
        return noteAutofillText;
    }

    public List<RatingBadge> getBadges() {
        return badges;
    }

    public void setBadges(List<RatingBadge> badges) {
        this.badges = new ArrayList<>(badges);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<RatingCampaign> CREATOR = new Creator<RatingCampaign>() {
        public RatingCampaign createFromParcel(Parcel in) {
            return (RatingCampaign) in.readSerializable();
        }

        public RatingCampaign[] newArray(int size) {
            return new RatingCampaign[size];
        }
    };
}
