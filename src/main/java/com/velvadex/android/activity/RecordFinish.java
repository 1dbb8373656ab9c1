/*
 * Shows a just-recorded workout so the user can set its activity type, route name, notes, privacy,
 * social posting toggles and run rating, then save or discard it. All editable state lives in a
 * serializable Model, built from the extras written by createIntent or restored from saved
 * instance state. The activity picker, privacy dialog and social toggles write into
 * model.workoutInfo and then call updatedWorkoutInfo, which refreshes the views from the model;
 * the text watchers only write back. Saving hands the workout to SaveManager, clears the route and
 * photo holders, then shows a GPS help prompt or a rating prompt before forwarding to
 * WorkoutDetail. The inProgress flag, set by save, blocks back, discard, the pickers and the text
 * watchers.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemButtonVertical;
import com.velvadex.android.activity.components.MmfItemSettingsGroup;
import com.velvadex.android.activity.components.MmfItemToggleButton;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.activity.dialog.PrivacyDialog;
import com.velvadex.android.activity.dialog.PrivacyDialog.PrivacyDialogListener;
import com.velvadex.android.activity.format.RouteNameFormat;
import com.velvadex.android.activity.format.WorkoutNameFormat;
import com.velvadex.android.api.data.PhotoInfo;
import com.velvadex.android.api.data.WorkoutPrivacy;
import com.velvadex.android.common.CalorieCalculator;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.user.UserSummary;
import com.velvadex.android.dal.workouts.MetsSpeedInfo;
import com.velvadex.android.dal.workouts.RunRating;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory.Provider;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponse.socialResponseErrorCodes;
import com.velvadex.android.socialutils.SocialResponseListener.ResponseListener;
import com.velvadex.android.storage.UserInfo;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Allow the user to edit the details on a workout before saving or discarding
 * the workout.
 */
public class RecordFinish extends MMFActivityWithAds {

	/**
	 * Bundle key under which onSaveInstanceState stores the Model and setupViews reads it back
	 * after recreation.
	 */
	private static final String MODEL_KEY = "workoutFinishModel";
	public static final String SELECT_TO_POST = "Select to post"; 
	/**
	 * Extra keys written by createIntent and read by setupViews when there is no saved state.
	 */
	public static final String WORKOUT_INFO_KEY = "workoutInfo";
	public static final String WORKOUT_ACTIVITY_KEY = "workoutActivity";
	public static final String LEARN_BAD_GPS_KEY = "learnBadGps";
	
	/**
	 * Request code passed to WorkoutActivities.show; onActivityResult handles only results that
	 * carry it.
	 */
	private static final int REQUEST_WORKOUT_ACTIVITY = 1;
	private static final int FACEBOOK_SETUP = 5;
	private static final int TWITTER_SETUP = 6;
	
	/**
	 * Holds everything the user has edited. It is rebuilt from the saved bundle on recreation, so
	 * view state is never the source of truth.
	 */
	private Model model;
	/**
	 * Set once by the save button and never cleared in this class, so after a save every gated
	 * handler ignores input.
	 */
	private boolean inProgress;
	
	private Button discardButton;
	private Button saveButton;
	private MmfItemButton<String> activityTypeButton;
	private MmfItemButton<String> privacyButton;
	private EditText routeNameText;
	private EditText notesText;
	private MyRunRatingController runRatingController;
	/**
	 * Note row shown in place of the Facebook and Twitter rows while privacy is PRIVATE; hidden
	 * for brand 10.
	 */
	private LinearLayout privacyDescription;
	
	private MmfItemToggleButton facebookButton;
	private MmfItemToggleButton twitterButton;
	private RouteNameFormat routeNameFormat = new RouteNameFormat();
	private WorkoutNameFormat workoutNameFormat = new WorkoutNameFormat();
	private WorkoutRouteManager addedRouteManager = WorkoutRouteManager.getInstance();

	/**
	 * Facebook connection is two-step: the toggle sets facebookAuth and starts login, and
	 * MySocialResponseListener moves it to facebookAuth2 and requests publish rights before
	 * enabling post-on-finish.
	 */
	private boolean facebookAuth = false;
	private boolean facebookAuth2 = false;
	/**
	 * Twitter needs only one step: a successful response after login enables posting.
	 */
	private boolean twitterAuth = false;

	
	
	/**
	 * Hands the layout and the title string resource to the base activity.
	 */
	public RecordFinish() {
		super(R.layout.recordfinish, 
				R.string.saveWorkout);
	}
	
	
	/**
	 * Builds the launch intent; setupViews reads these three extras back only when there is no
	 * saved state.
	 */
	public static Intent createIntent(
			WorkoutInfo workoutInfo,
			WorkoutActivity workoutActivity,
			boolean showLearnBadGps,
			Context context) {
	
		Intent intent = new Intent(context, RecordFinish.class);
		intent.putExtra(WORKOUT_INFO_KEY, workoutInfo);
		intent.putExtra(WORKOUT_ACTIVITY_KEY, workoutActivity);
		intent.putExtra(LEARN_BAD_GPS_KEY, showLearnBadGps);
		
		return intent;
	}
	
	@Override
	public void setupViews(Bundle savedInstanceState) {

		// Saved state wins over the intent so that edits such as notes or a run rating survive a
		// rotation instead of being reset from the original extras.
		if(savedInstanceState != null){
			model = (Model) savedInstanceState.getSerializable(MODEL_KEY);
		} else {
			model = new Model();
			
			Bundle extras = getIntent().getExtras();
			model.workoutInfo = (WorkoutInfo)extras.get(WORKOUT_INFO_KEY);
			model.workoutActivity = (WorkoutActivity)extras.get(WORKOUT_ACTIVITY_KEY);
			model.showLearnBadGps = extras.getBoolean(LEARN_BAD_GPS_KEY, false);
			// The route name starts as the default present-tense name; the same string becomes the
			// hint, and the save button treats an unchanged default as no custom name.
			model.workoutInfo.setRouteName(routeNameFormat.getNamePresentTense(model.workoutInfo));
			// Null means no run rating has been chosen.
			model.runRating = null;
		}

		discardButton = (Button) findViewById(R.id.discardButton);
		discardButton.setOnClickListener(new DiscardOnClickListener());
		
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new SaveOnClickListener());
		
		// The activity type and privacy buttons only appear once wrapped into their layout rows
		// below.
		activityTypeButton = new MmfItemButtonVertical<String>(
				this, 
				getString(R.string.workoutSelectType), 
				null, 
				new ActivityTypeOnClickListener());
		
		privacyButton = new MmfItemButtonVertical<String>(
				this, 
				getString(R.string.privacy), 
				null, 
				new PrivacyOnClickListener());
			
		routeNameText = (EditText)findViewById(R.id.routeName);
		routeNameText.addTextChangedListener(new RouteNameTextWatcher());
		routeNameText.setHint(routeNameFormat.getNamePresentTense(model.workoutInfo));
		notesText = (EditText)findViewById(R.id.notes);
		notesText.addTextChangedListener(new NotesTextWatcher());
		
		// The controller must be initialised before updatedWorkoutInfo, because updateView uses
		// its buttons.
		runRatingController = new MyRunRatingController();
		runRatingController.init(findViewById(R.id.runRatingLayout));

		// The toggles start unchecked; updateSocialButtonText then sets their real state from
		// publish authorisation and the stored preference.
		facebookButton = new MmfItemToggleButton(
				this,
				getString(R.string.facebook),
				false,
				new MyFacebookListener());
		
		twitterButton = new MmfItemToggleButton(
				this,
				getString(R.string.twitter),
				false,
				new MyTwitterListener());
		
	    
		privacyDescription = (LinearLayout)findViewById(R.id.privacyDescriptionRow);
		
		// Configuration specific
		MmfItemWidget activityTypeRow = (MmfItemWidget) findViewById(R.id.activityTypeRow);
		activityTypeRow.wrap(activityTypeButton);
		// Brand 10 hides the sharing, privacy, social rows and privacy note instead of wrapping
		// buttons into them; updateSocialButtonText returns early for that brand.
		if (AppConfig.getBrand() != 10) {
			MmfItemWidget socialPostingRow = (MmfItemWidget) findViewById(R.id.socialPostingRow);
			socialPostingRow.wrap(new MmfItemSettingsGroup(this, R.string.sharing));
			
			MmfItemWidget privacyRow = (MmfItemWidget) findViewById(R.id.privacyRow);
			privacyRow.wrap(privacyButton);
			
		    MmfItemWidget facebookRow = (MmfItemWidget)findViewById(R.id.facebookRow); 
			facebookRow.wrap(facebookButton);
			
			MmfItemWidget twitterRow = (MmfItemWidget)findViewById(R.id.twitterRow); 
			twitterRow.wrap(twitterButton);
		} else {
			MmfItemWidget socialPostingRow = (MmfItemWidget) findViewById(R.id.socialPostingRow);
			socialPostingRow.setVisibility(View.GONE);
			
			MmfItemWidget privacyRow = (MmfItemWidget) findViewById(R.id.privacyRow);
			privacyRow.setVisibility(View.GONE);
			
			MmfItemWidget facebookRow = (MmfItemWidget)findViewById(R.id.facebookRow); 
			facebookRow.setVisibility(View.GONE);
			
			MmfItemWidget twitterRow = (MmfItemWidget)findViewById(R.id.twitterRow); 
			twitterRow.setVisibility(View.GONE);
			
			privacyDescription.setVisibility(View.GONE);
		}
		
		// Fills every view from the model now that all widgets exist.
		updatedWorkoutInfo();
	}
	
	/**
	 * The model is stored only if setupViews has created it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (model != null) {
			outState.putSerializable(MODEL_KEY, model);
		}
	}

	
	/**
	 * Back is ignored during a save; otherwise it asks for confirmation, so back never leaves
	 * without an explicit discard.
	 */
	@Override
	public void onBackPressed() {
		if(!inProgress) {
			promprtDiscard();
		}
	}

	/**
	 * Estimates calories from distance, duration, the cached user summary and the METs speed table
	 * for the current activity id. If any input is missing, or the calculator returns null, the
	 * stored calories stay as they were.
	 */
	private void autoCompleteCalories() {
		Double distanceMeters = model.workoutInfo.getDistanceMeters();
		Integer durationSeconds = model.workoutInfo.getTimeTaken();
		WorkoutActivity workoutActivity = model.workoutActivity;
		UserManager userManager = new UserManager();
		UserSummary userSummary = userManager.getUserSummaryCached(UserInfo.getUserIdAsLong());
		if (userSummary != null && workoutActivity != null && distanceMeters != null && durationSeconds != null) {
			List<MetsSpeedInfo> metsSpeed = WorkoutManager.getMetsSpeedByWorkoutActivityType(this, model.workoutActivity.getActivityId());
			CalorieCalculator calorieCalculator = new CalorieCalculator(userSummary, workoutActivity, metsSpeed);
			Integer caloriesBurned = calorieCalculator.calculateCalories(distanceMeters.floatValue(), durationSeconds.longValue());
			if (caloriesBurned != null) {
				model.workoutInfo.setCaloriesBurned(caloriesBurned);
			}
		}
	}
	
	
	/**
	 * Handles only a successful result from the activity picker. Choosing the same activity id as
	 * the current one changes nothing; a different one updates the type and parent type ids,
	 * recalculates calories and refreshes the views.
	 */
	@Override
	protected void	onActivityResult (int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_WORKOUT_ACTIVITY && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			WorkoutActivity newWorkoutActivity = (WorkoutActivity)extras.get("workoutActivity");
			if(newWorkoutActivity != null
					&& newWorkoutActivity.getActivityId() != model.workoutInfo.getActivityTypeId().intValue()) {
				model.workoutActivity = newWorkoutActivity;
				model.workoutInfo.setActivityTypeId(model.workoutActivity.getActivityId());
				model.workoutInfo.setParentWorkoutTypeId(model.workoutActivity.getParentActivityTypeId());
				autoCompleteCalories();
				updatedWorkoutInfo();
			}
		}
	}

	/**
	 * Regenerates the workout name in past tense from the current info, then redraws every
	 * section. For a PRIVATE workout both post-on-finish preferences are cleared before
	 * updateSocialButtonText reads them, so the toggles show unchecked once privacy changes back.
	 */
	private void updatedWorkoutInfo() {
		if(model.workoutInfo != null) {
			model.workoutInfo.setName(workoutNameFormat.getNamePastTense(model.workoutInfo));
		}

		if(model.workoutInfo.getPrivacy() == WorkoutPrivacy.PRIVATE) {
			UserInfo.setSocialPostOnFinish(Provider.FACEBOOK, false);
			UserInfo.setSocialPostOnFinish(Provider.TWITTER, false);
		}
		
		updateWorkoutActivityButtonText();
		updateRouteNameText();
		updatePrivacyButtonText();
		updateSocialButtonText();
		updateNotesText();
		runRatingController.updateView();
	}
	
	/**
	 * Shows the activity name beside the button; with no activity the extra text is cleared, and
	 * with no workout info it shows dashes and drops the activity.
	 */
	private void updateWorkoutActivityButtonText(){
		if(model.workoutInfo != null) { 
		    if (model.workoutActivity != null)
		        activityTypeButton.setExtraText(model.workoutActivity.getActivityTypeName());
		    else {
			activityTypeButton.setExtraText(null);
		    }
		} else {
		    model.workoutActivity = null;
		    activityTypeButton.setExtraText(getString(R.string.dashes));
		}
	}
	
	/**
	 * Uses the privacy enum's toString as the button text, or dashes when privacy is missing.
	 */
	private void updatePrivacyButtonText(){
		if(model.workoutInfo != null && model.workoutInfo.getPrivacy() != null) { 
			privacyButton.setExtraText(model.workoutInfo.getPrivacy().toString());
		} else {
			privacyButton.setExtraText(getString(R.string.dashes));
		}
	}
	
	/**
	 * setText fires RouteNameTextWatcher, which trims and writes back into the model, so comparing
	 * first also keeps a refresh from rewriting what the user is typing.
	 */
	private void updateRouteNameText() {
		if(model.workoutInfo != null && model.workoutInfo.getRouteName() != null) {
			// Don't want to just always set the text here because that causes the cursor
			// to jump to the front.
			if(!model.workoutInfo.getRouteName().equals(routeNameText.getText().toString())) {
				routeNameText.setText(model.workoutInfo.getRouteName());
			}
		} else {
			// Clears the field only when it has text, which avoids a needless watcher callback.
			if(routeNameText.getText().length() != 0) {
				routeNameText.setText(null);
			}
		}
	}


	/**
	 * Same pattern as updateRouteNameText; the hint is then refreshed because it depends on the
	 * activity type.
	 */
	private void updateNotesText() {
		if(model.workoutInfo != null && model.workoutInfo.getNotes() != null) {
			// Don't want to just always set the text here because that causes the cursor
			// to jump to the front.
			if(!model.workoutInfo.getNotes().equals(notesText.getText().toString())) {
				notesText.setText(model.workoutInfo.getNotes());
			}
		} else {
			if(notesText.getText().length() != 0) {
				notesText.setText(null);
			}
		}
		
		notesText.setHint(getNoteHint());
	}

	
	private void updateSocialButtonText() {
		// Brand 10 never wraps these rows (setupViews hides them), so they stay hidden.
		if (AppConfig.getBrand() == 10) {
			return;
		}
		MmfItemWidget facebookRow = (MmfItemWidget)findViewById(R.id.facebookRow); 
		MmfItemWidget twitterRow = (MmfItemWidget)findViewById(R.id.twitterRow); 

		// Private workouts hide both social rows and show the privacy note. Otherwise a toggle is
		// checked only when the provider is authorised for publishing and the post-on-finish
		// preference is on; for example, authorised with the preference off gives unchecked.
		if(model.workoutInfo.getPrivacy().equals(WorkoutPrivacy.PRIVATE)){
			facebookRow.setVisibility(View.GONE);
			twitterRow.setVisibility(View.GONE);
			privacyDescription.setVisibility(View.VISIBLE);
		} else {
			facebookRow.setVisibility(View.VISIBLE);
			twitterRow.setVisibility(View.VISIBLE);
			privacyDescription.setVisibility(View.GONE);
			
			boolean facebookAllowPublish = SocialConnect.getInstance().isAuthedForPublish(Provider.FACEBOOK);
			boolean facebookAllowPost = UserInfo.getSocialPostOnFinish(Provider.FACEBOOK);
			boolean facebookButtonState = facebookAllowPublish == true && facebookAllowPost == true;
			if(facebookButton.isChecked() != facebookButtonState) {
				facebookButton.setChecked(facebookButtonState);
			}
				
			boolean twitterAllowPublish = SocialConnect.getInstance().isAuthedForPublish(Provider.TWITTER);
			boolean twitterAllowPost = UserInfo.getSocialPostOnFinish(Provider.TWITTER);
			boolean twitterButtonState = twitterAllowPublish == true && twitterAllowPost == true;
			if(twitterButton.isChecked() != twitterButtonState) {
				twitterButton.setChecked(twitterButtonState);
			}
		}
    }
	
	/**
	 * Picks a notes hint from the activity's icon key: run, bike, walk or hike each have their own
	 * string, and any other key gets the generic workout hint. A workout activity must be set.
	 */
	private String getNoteHint () {
	    String iconUrl = model.workoutActivity.getIconUrl();
	    String answer;
	    if (iconUrl.equals("run")) {
		answer = getString(R.string.workoutNotesHintRun);
	    } else if (iconUrl.equals("bike")) {
		answer = getString(R.string.workoutNotesHintRide);
	    } else if (iconUrl.equals("walk")) {
		answer = getString(R.string.workoutNotesHintWalk);
	    } else if (iconUrl.equals("hike")) {
		answer = getString(R.string.workoutNotesHintHike);
	    } else {
		answer = getString(R.string.workoutNotesHintWorkout);
	    }
	    return answer;
	}
	
	/**
	 * Offers the rating prompt once. If it was already shown, or for brand 10, it goes straight to
	 * the workout detail screen and finishes. Otherwise each button forwards to WorkoutDetail and
	 * finishes; the positive button also opens the store listing built from app_scheme, and the
	 * neutral button also opens ReportIssue.
	 */
	private void rateAppAndFinish() {
		if(UserInfo.getUserInfoDataBoolean("hasShownRated") || AppConfig.getBrand() == 10) {
			WorkoutDetail.forward(model.workoutInfo, true, RecordFinish.this);
			finish();
		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						WorkoutDetail.forward(model.workoutInfo, true, RecordFinish.this);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.app_scheme))));
						finish();
						trackActionEvent("rate_it");
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						WorkoutDetail.forward(model.workoutInfo, true, RecordFinish.this);
						ReportIssue.show(0, RecordFinish.this);
						finish();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						WorkoutDetail.forward(model.workoutInfo, true, RecordFinish.this);
						finish();
						break;
					}
				}
			};

			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.rateTitle, getString(R.string.app_name)))
			.setMessage(getString(R.string.rateMsg))
			.setNegativeButton(R.string.noThanks, listener)
			.setNeutralButton(R.string.reportIssue, listener)
			.setPositiveButton(R.string.rateIt, listener)
			.setCancelable(false) // each button finishes; back or an outside tap would leave the screen stuck
			.create();
			showDialogNowOrOnResume(dialog);
			
			// The flag is set when the dialog is shown, not when it is answered, so the prompt is
			// not offered again after this save.
			UserInfo.setUserInfoDataBoolean("hasShownRated", true);
		}
	}
	
	/**
	 * Shown when the recording flagged bad GPS. The positive button also opens the GPS FAQ, and
	 * the negative button stores hideLearnMoreGps so later saves skip straight to the detail
	 * screen; each button forwards to WorkoutDetail and finishes.
	 */
	private void learnMoreGpsAndFinish() {
		if(UserInfo.getUserInfoDataBoolean("hideLearnMoreGps")) {
			WorkoutDetail.forward(model.workoutInfo, true, RecordFinish.this);
			finish();
		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						WorkoutDetail.forward(model.workoutInfo, true, RecordFinish.this);
						WebViewWindow.showGpsFaq(0, RecordFinish.this);
						finish();
					} else if (which == DialogInterface.BUTTON_NEUTRAL) {
						WorkoutDetail.forward(model.workoutInfo, true, RecordFinish.this);
						finish();
					} else if (which == DialogInterface.BUTTON_NEGATIVE) {
						UserInfo.setUserInfoDataBoolean("hideLearnMoreGps", true);
						WorkoutDetail.forward(model.workoutInfo, true, RecordFinish.this);
						finish();
					}
				}
			};

			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.learnMoreGpsTitle))
			.setMessage(getString(R.string.learnMoreGpsMsg))
			.setPositiveButton(R.string.learnMore, listener)
			.setNeutralButton(R.string.noThanks, listener)
			.setNegativeButton(R.string.doNotPrompt, listener)
			.setCancelable(false) // each button finishes; back or an outside tap would leave the screen stuck
			.create();
			showDialogNowOrOnResume(dialog);
		}
	}
	
	/**
	 * Only Yes acts: it deletes the recorded data, opens the Dashboard and finishes. No just
	 * closes the dialog and leaves the screen as it was.
	 */
	private void promprtDiscard() {
		DialogInterface.OnClickListener listener =
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(whichButton == DialogInterface.BUTTON_POSITIVE) {
					MmfLogger.info("DISCARD RECORDING");
					removeRecordedData();
					Dashboard.show(RecordFinish.this);
					finish();
					trackActionEvent("record_workout_discard");
				}
			}
		};
		AlertDialog dialogDiscard = new AlertDialog.Builder(this)
		.setMessage(getString(R.string.workoutDiscard))
		.setPositiveButton(R.string.yes, listener)
		.setNegativeButton(R.string.no, listener)
		.create();
		showDialogNowOrOnResume(dialogDiscard);
	}
	
	/**
	 * Deletes the time series stored under SaveManager's current local id, then clears the shared
	 * route and photo holders. Any exception is logged and swallowed, so the discard still
	 * navigates away.
	 */
	private void removeRecordedData() {
		try{
			long localId = SaveManager.getLocalId();
			WorkoutManager workoutManager = new WorkoutManager(RecordFinish.this);
			workoutManager.deleteTimeSeries(localId);
			
			addedRouteManager.removeRoute();
			PhotoInfo.resetPhotoInfo();
		} catch (Exception e) {
			MmfLogger.error("Failed to remove workout data", e);
		}
	}
	
	
	/**
	 * Serialized whole into the saved-instance bundle, so each field's type must be serializable
	 * for recreation to work.
	 */
	private static class Model implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Main workout info.  
		 */
		private WorkoutInfo workoutInfo;

		/**
		 * Workout activity.
		 */
		private WorkoutActivity workoutActivity;
		
		/**
		 * Chooses, after a save, between the GPS help prompt and the rating prompt.
		 */
		private boolean showLearnBadGps;
		
		/**
		 * The user can specify how their run made them feel.  This can be null at any time. 
		 */
		private RunRating runRating;
	}

	
	/**
	 * Sets inProgress first, so a second tap cannot save twice. When the route name is empty or
	 * still equals the default, the workout name is computed with no route name, then the default
	 * route name is put back. For example, an untouched default yields a generic past-tense name.
	 * A custom route name is kept and used in the name.
	 */
	private class SaveOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if(!inProgress) {
				inProgress = true;
				setSupportProgressBarIndeterminateVisibility(false);
				
				String editRouteName = model.workoutInfo.getRouteName();
				String defaultRouteName = routeNameFormat.getNamePresentTense(model.workoutInfo);

				if(editRouteName == null || editRouteName.length() == 0 || editRouteName.equals(defaultRouteName)) {
					model.workoutInfo.setRouteName(null);
					model.workoutInfo.setName(workoutNameFormat.getNamePastTense(model.workoutInfo));
					model.workoutInfo.setRouteName(defaultRouteName);
				} else {
					model.workoutInfo.setRouteName(editRouteName);
					model.workoutInfo.setName(workoutNameFormat.getNamePastTense(model.workoutInfo));
				}
				
				// Saves with the stored credentials, the activity's route type, the current photo
				// info and the run rating.
				SaveManager saveManager = new SaveManager(RecordFinish.this);
				saveManager.createOrUpdateWorkoutInfo(
						model.workoutInfo, 
						UserInfo.getUserName(), 
						UserInfo.getPassword(), 
						false, 
						model.workoutActivity.getRouteTypeId(), 
						PhotoInfo.getPhotoInfo(), 
						model.runRating,
						null,
						null);
												
				// Clears the shared route and photo holders that were just passed to the save.
				addedRouteManager.removeRoute();
				PhotoInfo.resetPhotoInfo();
				// Give more GPS info if needed, otherwise ask for a rating.
				if(model.showLearnBadGps) {
					learnMoreGpsAndFinish();
				} else {
					rateAppAndFinish();
				}
				trackActionEvent("record_workout_save");
			}
		}
	}

	/**
	 * Same guard as back: discard is ignored once a save has started.
	 */
	private class DiscardOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if(!inProgress) {
				promprtDiscard();
			}
		}
	}
	
	/**
	 * Opens the activity picker; its result is handled in onActivityResult. Returning false during
	 * a save reports the click as not handled.
	 */
	private class ActivityTypeOnClickListener implements MmfItemButton.OnClickListener<String>
	{

		public boolean onClick(View v, String data) {
			if(!inProgress) {
				WorkoutActivities.show(REQUEST_WORKOUT_ACTIVITY, RecordFinish.this);
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Writes trimmed notes into the model as the user types, storing null for blank or
	 * whitespace-only text. The field itself is not rewritten, so the user's spacing stays on
	 * screen.
	 */
	private class NotesTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!inProgress) {
				String text = s.toString().trim();
				if(text.length() == 0) {
					model.workoutInfo.setNotes(null);
				} else {
					model.workoutInfo.setNotes(text);
				}
			}
		}
		
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}
	
	/**
	 * Same as NotesTextWatcher for the route name; a null route name makes the save button fall
	 * back to the default name.
	 */
	private class RouteNameTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!inProgress) {
				String text = s.toString().trim();
				if(text.length() == 0) {
					model.workoutInfo.setRouteName(null);
				} else {
					model.workoutInfo.setRouteName(text);
				}
			}
		}
		
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	}
	
	/**
	 * Opens PrivacyDialog. The chosen value is set on the workout, the views are refreshed (which
	 * clears post-on-finish for PRIVATE), and the choice is persisted through
	 * WorkoutManager.saveWorkoutPrivacy.
	 */
	private class PrivacyOnClickListener implements MmfItemButton.OnClickListener<String>
	{

		public boolean onClick(View v, String data) {
			if(inProgress) {
				return false;
			} else {
				MmfLogger.debug("PrivacyOnClickListener");
				PrivacyDialog dialog = new PrivacyDialog();
				dialog.setListener(new PrivacyDialogListener() {
					
					public void onResult(WorkoutPrivacy privacy) {
						model.workoutInfo.setPrivacy(privacy);
						RecordFinish.this.updatedWorkoutInfo();
						WorkoutManager.saveWorkoutPrivacy(privacy);
					}
				});
				// Show the dialog
				dialog.show( getSupportFragmentManager(), "PrivacyDialog");
				return true;
			}
		}
	}
	
	/**
	 * Stores both the allow-post and post-on-finish preferences, and starts a Facebook login when
	 * turned on without publish rights. This handler is not gated by inProgress. Because the
	 * refresh checks the toggle only with publish rights, a toggle turned on before authorisation
	 * shows unchecked again until login succeeds.
	 */
	protected class MyFacebookListener implements MmfItemToggleButton.OnToggleListener {

		public void onToggle(View v, boolean state) {
			UserInfo.setSocialAllowPost(Provider.FACEBOOK, state);
			UserInfo.setSocialPostOnFinish(Provider.FACEBOOK, state);
			
			if(state == true) {
				if(SocialConnect.getInstance().isAuthedForPublish(Provider.FACEBOOK) == false) {
					facebookAuth = true;  // Force connection to Facebook
					
					SocialConnect.getInstance().login(Provider.FACEBOOK, RecordFinish.this, new MySocialResponseListener());
				}
			}
			
			updatedWorkoutInfo();
		}
	}
	
	/**
	 * Twitter counterpart of MyFacebookListener, using the single twitterAuth flag.
	 */
	protected class MyTwitterListener implements MmfItemToggleButton.OnToggleListener {

		public void onToggle(View v, boolean state) {
			UserInfo.setSocialAllowPost(Provider.TWITTER, state);
			UserInfo.setSocialPostOnFinish(Provider.TWITTER, state);
			
			if(state == true) {
				if(SocialConnect.getInstance().isAuthedForPublish(Provider.TWITTER) == false) {
					twitterAuth = true;  // Force connection to Twitter
					
					SocialConnect.getInstance().login(Provider.TWITTER, RecordFinish.this, new MySocialResponseListener());
				}
			}
			
			updatedWorkoutInfo();
		}
	}

	
	/**
	 * One listener serves both providers, and the pending flags decide what a successful response
	 * means. On a Facebook login success, the first block sets facebookAuth2 and requests publish
	 * rights, so the second block also passes in the same call and enables post-on-finish. A null
	 * or failed response changes no flags and only refreshes the views.
	 */
	protected class MySocialResponseListener implements ResponseListener {

		public void postCanceled() {
		}

		public void postStarted() {
		}

		public void response(SocialResponse resp) {
			if(resp != null && resp.getErrorCode() == socialResponseErrorCodes.NO_ERROR && facebookAuth == true) {
				facebookAuth = false;
				facebookAuth2 = true;
				SocialConnect.getInstance().authorizeForPublish(Provider.FACEBOOK);
			}
			if(resp != null && resp.getErrorCode() == socialResponseErrorCodes.NO_ERROR && facebookAuth2 == true) {
				facebookAuth2 = false;
				UserInfo.setSocialPostOnFinish(Provider.FACEBOOK, true);
			}
			if(resp != null && resp.getErrorCode() == socialResponseErrorCodes.NO_ERROR && twitterAuth == true) {
				twitterAuth = false;
				UserInfo.setSocialPostOnFinish(Provider.TWITTER, true);
				UserInfo.setSocialAllowPost(Provider.TWITTER, true);
			}
			RecordFinish.this.updatedWorkoutInfo();
		}

		public void response(List<SocialResponse> resp) {
		}   
	}
	
	/**
	 * Drives the five run-rating buttons, with at most one selected via model.runRating, plus an
	 * arrow that slides under the selection and a text label naming it.
	 */
	protected class MyRunRatingController {
		private View container;
		private ImageButton happyButton;
		private ImageButton goalButton;
		private ImageButton kickButton;
		private ImageButton easyButton;
		private ImageButton strongButton;
		private ImageView arrowImage;
		private ImageButton curArrowPosition;
		private TextView ratingText;
		
		
		/**
		 * Must run before updateView; each view is looked up inside the rating container.
		 */
		public void init(View view) {
			container = view;
			
			happyButton = (ImageButton)view.findViewById(R.id.happyButton); 
			happyButton.setOnClickListener(new MyOnClickListener(RunRating.HAPPY));
			goalButton = (ImageButton)view.findViewById(R.id.goalButton); 
			goalButton.setOnClickListener(new MyOnClickListener(RunRating.GOAL));
			kickButton = (ImageButton)view.findViewById(R.id.kickButton);
			kickButton.setOnClickListener(new MyOnClickListener(RunRating.KICK));
			easyButton = (ImageButton)view.findViewById(R.id.easyButton); 
			easyButton.setOnClickListener(new MyOnClickListener(RunRating.EASY));
			strongButton = (ImageButton)view.findViewById(R.id.strongButton); 
			strongButton.setOnClickListener(new MyOnClickListener(RunRating.STRONG));
			arrowImage = (ImageView)view.findViewById(R.id.ratingArrow);
			ratingText = (TextView)view.findViewById(R.id.ratingText);
		}
		
		/**
		 * The rating row shows only for English-language locales on run activities; in any other
		 * case it is hidden and the rating is cleared, so none is saved. The selected states then
		 * mirror model.runRating.
		 */
		public void updateView() {
			if(Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) == false ||
					model.workoutActivity.getIconUrl().equals("run") == false) {
				container.setVisibility(View.GONE);
				model.runRating = null;
			} else {
				container.setVisibility(View.VISIBLE);
			}
			
			happyButton.setSelected(model.runRating == RunRating.HAPPY);
			goalButton.setSelected(model.runRating == RunRating.GOAL);
			kickButton.setSelected(model.runRating == RunRating.KICK);
			easyButton.setSelected(model.runRating == RunRating.EASY);
			strongButton.setSelected(model.runRating == RunRating.STRONG);
			
			if(model.runRating == null) {
				arrowImage.setVisibility(View.GONE);
				ratingText.setVisibility(View.GONE);
				curArrowPosition = null;
			} else {
				arrowImage.setVisibility(View.VISIBLE);
				
				ImageButton newArrowPosition = getImageButton(model.runRating);
				if(newArrowPosition != curArrowPosition) {
					// The arrow targets the button's centre minus 14; for a button with left 100
					// and width 60 that gives 100 + 30 - 14 = 116. oldX stays 0 with no previous
					// selection, so the first arrow slides in from the start.
					float newX = newArrowPosition.getLeft() + (newArrowPosition.getWidth() / 2) - 14;
					float oldX = 0;
					if(curArrowPosition != null) {
						oldX = curArrowPosition.getLeft() + (curArrowPosition.getWidth() / 2) - 14;
					}
					
					ObjectAnimator.ofFloat(arrowImage, "translationX", oldX, newX)
						.setDuration(500)
						.start();
							
					// Remembered so that a refresh with an unchanged rating does not replay the
					// animation.
					curArrowPosition = newArrowPosition;
				}
				
				ratingText.setVisibility(View.VISIBLE);
				ratingText.setText(model.runRating.getDisplay());
			}
		}
		
		/**
		 * Maps each rating value to its button; a value outside these five cases returns null.
		 */
		private ImageButton getImageButton(RunRating runRating) {
			ImageButton button = null;
			switch (runRating) {
			case HAPPY:
				button = happyButton;
				break;
			case GOAL:
				button = goalButton;
				break;
			case KICK:
				button = kickButton;
				break;
			case EASY:
				button = easyButton;
				break;
			case STRONG:
				button = strongButton;
				break;
			}
			return button;
		}

		/**
		 * Tapping the button of the current rating clears it; tapping any other selects that
		 * rating. The row then redraws either way.
		 */
		private class MyOnClickListener implements View.OnClickListener {
			private RunRating runRating;

			private MyOnClickListener(RunRating runRating) {
				this.runRating = runRating;
			}

			public void onClick(View v) {
				if(runRating == model.runRating) {
					model.runRating = null;
				} else {
					model.runRating = runRating;
				}
				updateView();
			}
		}
	}
	
	
}
