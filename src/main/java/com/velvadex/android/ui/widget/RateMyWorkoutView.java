/*
 * Shows a campaign's badges as a row of toggle buttons and tracks which single badge, if any, is
 * selected. setRatingCampaign rebuilds the buttons and resets the selection. Each click recomputes
 * every button's checked state so that at most one stays checked, then notifies the listener. The
 * getters read the selection and return null when nothing is chosen.
 */
package com.velvadex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.ua.sdk.internal.workoutrating.RatingBadge;
import com.ua.sdk.internal.workoutrating.RatingBadgeRef;
import com.ua.sdk.internal.workoutrating.RatingCampaign;

/**
 * The badges of a rating campaign; one may be selected at a time. Hidden without a campaign.
 */
public class RateMyWorkoutView extends LinearLayout {

	public interface WorkoutRatingListener {
		void onWorkoutRatingChanged();

		void onRatingShownEvent();
	}

	private WorkoutRatingListener listener;
	private RatingCampaign ratingCampaign;
	private RatingBadge selected;

	public RateMyWorkoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setWorkoutRatingListener(WorkoutRatingListener listener) {
		this.listener = listener;
	}

	public void setRatingCampaign(RatingCampaign ratingCampaign) {
		this.ratingCampaign = ratingCampaign;
		// The old selection belonged to the buttons about to be removed, so it is dropped with
		// them.
		selected = null;
		removeAllViews();
		setVisibility(hasRatingCampaign() ? VISIBLE : GONE);
		if (!hasRatingCampaign()) {
			return;
		}
		for (final RatingBadge badge : ratingCampaign.getBadges()) {
			final ToggleButton button = new ToggleButton(getContext());
			button.setText(badge.getName());
			button.setTextOn(badge.getName());
			button.setTextOff(badge.getName());
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking a button that is already checked unchecks it, which clears the
					// selection instead of choosing its badge.
					selected = button.isChecked() ? badge : null;
					// Every button, the clicked one included, is reset, so only the clicked one
					// can stay checked and only while selected is set.
					for (int i = 0; i < getChildCount(); i++) {
						((ToggleButton) getChildAt(i)).setChecked(getChildAt(i) == button && selected != null);
					}
					// The listener must be set before any badge can be clicked.
					listener.onWorkoutRatingChanged();
				}
			});
			addView(button);
		}
		// Fires each time a campaign with badges is shown and needs a listener; a null or empty
		// campaign returns before reaching it.
		listener.onRatingShownEvent();
	}

	public boolean hasRatingCampaign() {
		// A campaign with no badges counts as none, so the view stays hidden.
		return ratingCampaign != null && !ratingCampaign.getBadges().isEmpty();
	}

	public boolean isRatingSelected() {
		return selected != null;
	}

	public String getSelectedBadgeCode() {
		return selected == null ? null : selected.getCode();
	}

	public RatingBadgeRef getSelectedBadgeRef() {
		return selected == null ? null : selected.getRef();
	}
}
