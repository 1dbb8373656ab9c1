// Stand-in for the maker's SDK RatingBadgeManager: the badges of a campaign, from the program's RunRating values.
package com.ua.sdk.internal.workoutrating;

import com.ua.sdk.EntityList;
import com.velvadex.android.dal.workouts.RunRating;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class RatingBadgeManager {

    @Inject
    public RatingBadgeManager() {
    }

    public EntityList<RatingBadge> fetchBadges(String badgesRef) {
        List<RatingBadge> badges = new ArrayList<>();
        if (RatingCampaignManager.RUN_CAMPAIGN.equals(badgesRef)) {
            for (RunRating rating : RunRating.values()) {
                badges.add(new RatingBadge(rating.name(), rating.getDisplay()));
            }
        }
        return new EntityList<>(badges);
    }
}
