/*
 * Supplies TimeSeriesRetriever instances to a Dagger object graph. attach resolves bindings for
 * the workout database, the URL builder and the Retriever members, and getDependencies reports all
 * three as members-injection dependencies. get builds the object with its no-argument constructor
 * and then fills it through injectMembers. attach must run before get or injectMembers, since both
 * read the bindings it stores.
 */
package com.velvadex.android.dal.workouts.timeseries;

import com.velvadex.android.api.CustomUrlBuilder;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.workouts.WorkoutDatabase;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TimeSeriesRetriever$$InjectAdapter extends Binding<TimeSeriesRetriever> {
  private Binding<WorkoutDatabase> workoutDatabase;
  private Binding<CustomUrlBuilder> customUrlBuilder;
  private Binding<Retriever> supertype;

  public TimeSeriesRetriever$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get returns a new retriever.
    super("com.velvadex.android.dal.workouts.timeseries.TimeSeriesRetriever", "members/com.velvadex.android.dal.workouts.timeseries.TimeSeriesRetriever", false, com.velvadex.android.dal.workouts.timeseries.TimeSeriesRetriever.class);
  }

  @Override
  public void attach(Linker linker) {
    workoutDatabase = (Binding<WorkoutDatabase>) linker.requestBinding("com.velvadex.android.dal.workouts.WorkoutDatabase", com.velvadex.android.dal.workouts.timeseries.TimeSeriesRetriever.class, getClass().getClassLoader());
    customUrlBuilder = (Binding<CustomUrlBuilder>) linker.requestBinding("com.velvadex.android.api.CustomUrlBuilder", com.velvadex.android.dal.workouts.timeseries.TimeSeriesRetriever.class, getClass().getClassLoader());
    // Asks for the members binding of the superclass so fields declared on Retriever are injected
    // too; the two extra flags tell Dagger not to require injectable members there and to treat it
    // as library code.
    supertype = (Binding<Retriever>) linker.requestBinding("members/com.velvadex.android.dal.Retriever", com.velvadex.android.dal.workouts.timeseries.TimeSeriesRetriever.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(workoutDatabase);
    injectMembersBindings.add(customUrlBuilder);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TimeSeriesRetriever get() {
    TimeSeriesRetriever result = new TimeSeriesRetriever();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TimeSeriesRetriever object) {
    object.workoutDatabase = workoutDatabase.get();
    object.customUrlBuilder = customUrlBuilder.get();
    // Runs after this class's own fields are set and hands Retriever's fields to that class's own
    // binding.
    supertype.injectMembers(object);
  }

}
