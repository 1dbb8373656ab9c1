/*
 * Connects RecordFinishFragment to a Dagger object graph. attach asks the Linker for one binding
 * per injected field, plus one binding for the members of BaseFragment. getDependencies reports
 * all of those bindings so the graph can be checked as a whole. get and injectMembers then copy
 * each binding's current value into the fragment's package-visible fields. attach must run before
 * get or injectMembers, because until then every binding field is null. Each binding is found by a
 * fully qualified class-name string, so moving or renaming a dependency class means changing its
 * key here as well.
 */
package com.velvadex.android.activity.record;

import com.velvadex.android.activity.format.CadenceFormat;
import com.velvadex.android.activity.format.CaloriesFormat;
import com.velvadex.android.activity.format.DistanceFormat;
import com.velvadex.android.activity.format.DurationFormat;
import com.velvadex.android.activity.format.PaceSpeedFormat;
import com.velvadex.android.activity.format.RouteNameFormat;
import com.velvadex.android.activity.format.WorkoutNameFormat;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.common.RecordSettingsStorage;
import com.velvadex.android.common.StatsDataManager;
import com.velvadex.android.common.UaExceptionHandler;
import com.velvadex.android.config.AppStoreHelper;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.velvadex.android.dal.workouts.pending.PendingWorkoutManager;
import com.velvadex.android.dal.workouts.pending.WorkoutConverter;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.social.SocialManager;
import com.velvadex.android.trainingplan.TrainingPlanManager;
import com.ua.sdk.activitytype.ActivityTypeManager;
import com.ua.sdk.internal.workoutrating.RatingBadgeManager;
import com.ua.sdk.internal.workoutrating.RatingCampaignManager;
import com.ua.sdk.premium.user.UserManager;
import com.ua.sdk.workout.WorkoutManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding that can either build a new RecordFinishFragment (get) or fill one that already exists
 * (injectMembers). The second path lets a fragment instance created outside this binding still
 * receive every dependency.
 */
public final class RecordFinishFragment$$InjectAdapter extends Binding<RecordFinishFragment>
{
  private Binding<WorkoutManager> workoutManager;
  private Binding<UserManager> userManager;
  private Binding<AppStoreHelper> appStoreHelper;
  private Binding<PendingWorkoutManager> pendingWorkoutManager;
  private Binding<StatsDataManager> statsDataManager;
  private Binding<EventBus> eventBus;
  private Binding<RouteNameFormat> routeNameFormat;
  private Binding<WorkoutNameFormat> workoutNameFormat;
  private Binding<DistanceFormat> distanceFormat;
  private Binding<DurationFormat> durationFormat;
  private Binding<PaceSpeedFormat> paceSpeedFormat;
  private Binding<CadenceFormat> cadenceFormat;
  private Binding<CaloriesFormat> caloriesFormat;
  private Binding<SocialManager> socialManager;
  private Binding<RatingCampaignManager> ratingCampaignManager;
  private Binding<RatingBadgeManager> ratingBadgeManager;
  private Binding<WorkoutConverter> workoutConverter;
  private Binding<ActivityTypeManager> activityTypeManager;
  private Binding<ActivityTypeManagerHelper> activityTypeManagerHelper;
  private Binding<UaExceptionHandler> uaExceptionHandler;
  private Binding<TrainingPlanManager> trainingPlanManager;
  private Binding<ImageCache> imageCache;
  private Binding<RecordSettingsStorage> recordSettingsStorage;
  /**
   * Binding for the injected members that BaseFragment itself declares. It fills the inherited
   * fields on the same object, without providing a separate BaseFragment.
   */
  private Binding<BaseFragment> supertype;

  public RecordFinishFragment$$InjectAdapter()
  {
    // The first key is the provision key, the plain class name. The second is the
    // members-injection key, prefixed with members/. false marks the binding as not a singleton,
    // so each get call builds a fresh fragment, and the class is recorded as the requiring type.
    super("com.velvadex.android.activity.record.RecordFinishFragment", "members/com.velvadex.android.activity.record.RecordFinishFragment", false, RecordFinishFragment.class);
  }

  /**
   * Resolves every dependency key through the linker. It names the fragment class as the
   * requester, so a missing binding is reported against it, and passes this class's loader so the
   * named types can be loaded.
   */
  public void attach(Linker linker)
  {
    this.workoutManager = ((Binding)linker.requestBinding("com.ua.sdk.workout.WorkoutManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.userManager = ((Binding)linker.requestBinding("com.ua.sdk.premium.user.UserManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.appStoreHelper = ((Binding)linker.requestBinding("com.velvadex.android.config.AppStoreHelper", RecordFinishFragment.class, getClass().getClassLoader()));
    this.pendingWorkoutManager = ((Binding)linker.requestBinding("com.velvadex.android.dal.workouts.pending.PendingWorkoutManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.statsDataManager = ((Binding)linker.requestBinding("com.velvadex.android.common.StatsDataManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.eventBus = ((Binding)linker.requestBinding("com.velvadex.android.event.EventBus", RecordFinishFragment.class, getClass().getClassLoader()));
    this.routeNameFormat = ((Binding)linker.requestBinding("com.velvadex.android.activity.format.RouteNameFormat", RecordFinishFragment.class, getClass().getClassLoader()));
    this.workoutNameFormat = ((Binding)linker.requestBinding("com.velvadex.android.activity.format.WorkoutNameFormat", RecordFinishFragment.class, getClass().getClassLoader()));
    this.distanceFormat = ((Binding)linker.requestBinding("com.velvadex.android.activity.format.DistanceFormat", RecordFinishFragment.class, getClass().getClassLoader()));
    this.durationFormat = ((Binding)linker.requestBinding("com.velvadex.android.activity.format.DurationFormat", RecordFinishFragment.class, getClass().getClassLoader()));
    this.paceSpeedFormat = ((Binding)linker.requestBinding("com.velvadex.android.activity.format.PaceSpeedFormat", RecordFinishFragment.class, getClass().getClassLoader()));
    this.cadenceFormat = ((Binding)linker.requestBinding("com.velvadex.android.activity.format.CadenceFormat", RecordFinishFragment.class, getClass().getClassLoader()));
    this.caloriesFormat = ((Binding)linker.requestBinding("com.velvadex.android.activity.format.CaloriesFormat", RecordFinishFragment.class, getClass().getClassLoader()));
    this.socialManager = ((Binding)linker.requestBinding("com.velvadex.android.social.SocialManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.ratingCampaignManager = ((Binding)linker.requestBinding("com.ua.sdk.internal.workoutrating.RatingCampaignManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.ratingBadgeManager = ((Binding)linker.requestBinding("com.ua.sdk.internal.workoutrating.RatingBadgeManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.workoutConverter = ((Binding)linker.requestBinding("com.velvadex.android.dal.workouts.pending.WorkoutConverter", RecordFinishFragment.class, getClass().getClassLoader()));
    this.activityTypeManager = ((Binding)linker.requestBinding("com.ua.sdk.activitytype.ActivityTypeManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.activityTypeManagerHelper = ((Binding)linker.requestBinding("com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper", RecordFinishFragment.class, getClass().getClassLoader()));
    this.uaExceptionHandler = ((Binding)linker.requestBinding("com.velvadex.android.common.UaExceptionHandler", RecordFinishFragment.class, getClass().getClassLoader()));
    this.trainingPlanManager = ((Binding)linker.requestBinding("com.velvadex.android.trainingplan.TrainingPlanManager", RecordFinishFragment.class, getClass().getClassLoader()));
    this.imageCache = ((Binding)linker.requestBinding("com.velvadex.android.common.ImageCache", RecordFinishFragment.class, getClass().getClassLoader()));
    this.recordSettingsStorage = ((Binding)linker.requestBinding("com.velvadex.android.common.RecordSettingsStorage", RecordFinishFragment.class, getClass().getClassLoader()));
    // Unlike the others, this request uses the members/ key of BaseFragment, because it injects
    // into an existing object instead of supplying a value of its own.
    this.supertype = ((Binding)linker.requestBinding("members/com.velvadex.android.config.BaseFragment", RecordFinishFragment.class, getClass().getClassLoader(), false, true));
  }

  /**
   * Every binding goes into injectMembersBindings and none into getBindings. The fragment is built
   * with its no-argument constructor, so all of its dependencies arrive through field injection
   * rather than construction.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this.workoutManager);
    injectMembersBindings.add(this.userManager);
    injectMembersBindings.add(this.appStoreHelper);
    injectMembersBindings.add(this.pendingWorkoutManager);
    injectMembersBindings.add(this.statsDataManager);
    injectMembersBindings.add(this.eventBus);
    injectMembersBindings.add(this.routeNameFormat);
    injectMembersBindings.add(this.workoutNameFormat);
    injectMembersBindings.add(this.distanceFormat);
    injectMembersBindings.add(this.durationFormat);
    injectMembersBindings.add(this.paceSpeedFormat);
    injectMembersBindings.add(this.cadenceFormat);
    injectMembersBindings.add(this.caloriesFormat);
    injectMembersBindings.add(this.socialManager);
    injectMembersBindings.add(this.ratingCampaignManager);
    injectMembersBindings.add(this.ratingBadgeManager);
    injectMembersBindings.add(this.workoutConverter);
    injectMembersBindings.add(this.activityTypeManager);
    injectMembersBindings.add(this.activityTypeManagerHelper);
    injectMembersBindings.add(this.uaExceptionHandler);
    injectMembersBindings.add(this.trainingPlanManager);
    injectMembersBindings.add(this.imageCache);
    injectMembersBindings.add(this.recordSettingsStorage);
    injectMembersBindings.add(this.supertype);
  }

  /**
   * Creates a fragment with the no-argument constructor and field-injects it before returning.
   * Callers therefore never see a fragment whose fields are still null.
   */
  public RecordFinishFragment get()
  {
    RecordFinishFragment result = new RecordFinishFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns each fragment field from its binding's get, then hands the same object to the
   * BaseFragment binding for the inherited fields. Any binding left unset because attach never ran
   * makes this throw on its first get call.
   */
  public void injectMembers(RecordFinishFragment object)
  {
    object.workoutManager = this.workoutManager.get();
    object.userManager = this.userManager.get();
    object.appStoreHelper = this.appStoreHelper.get();
    object.pendingWorkoutManager = this.pendingWorkoutManager.get();
    object.statsDataManager = this.statsDataManager.get();
    object.eventBus = this.eventBus.get();
    object.routeNameFormat = this.routeNameFormat.get();
    object.workoutNameFormat = this.workoutNameFormat.get();
    object.distanceFormat = this.distanceFormat.get();
    object.durationFormat = this.durationFormat.get();
    object.paceSpeedFormat = this.paceSpeedFormat.get();
    object.cadenceFormat = this.cadenceFormat.get();
    object.caloriesFormat = this.caloriesFormat.get();
    object.socialManager = this.socialManager.get();
    object.ratingCampaignManager = this.ratingCampaignManager.get();
    object.ratingBadgeManager = this.ratingBadgeManager.get();
    object.workoutConverter = this.workoutConverter.get();
    object.activityTypeManager = this.activityTypeManager.get();
    object.activityTypeManagerHelper = this.activityTypeManagerHelper.get();
    object.uaExceptionHandler = this.uaExceptionHandler.get();
    object.trainingPlanManager = this.trainingPlanManager.get();
    object.imageCache = this.imageCache.get();
    object.recordSettingsStorage = this.recordSettingsStorage.get();
    // Inherited fields are filled last, through BaseFragment's own members binding rather than by
    // assigning them here.
    this.supertype.injectMembers(object);
  }
}
