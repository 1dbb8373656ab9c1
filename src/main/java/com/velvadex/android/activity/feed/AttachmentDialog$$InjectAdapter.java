/*
 * Dagger 1 binding that builds AttachmentDialog instances and injects their fields. attach
 * resolves four bindings: the activity-qualified Context, PermissionsManager, CameraManager and
 * the BaseDialogFragment members binding. getDependencies reports all four as members-injection
 * dependencies. get constructs the dialog with the no-argument constructor and calls
 * injectMembers, which assigns the three fields before passing the object to the supertype
 * binding. attach must run first.
 */
package com.velvadex.android.activity.feed;

import android.content.Context;

import com.velvadex.android.common.PermissionsManager;
import com.velvadex.android.config.BaseDialogFragment;
import com.velvadex.android.record.CameraManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class for Dependency Injection
 */
public final class AttachmentDialog$$InjectAdapter extends Binding<AttachmentDialog> implements Provider<AttachmentDialog>, MembersInjector<AttachmentDialog> {
  private Binding<Context> context;
  private Binding<PermissionsManager> permissionsManager;
  private Binding<CameraManager> cameraManager;
  private Binding<BaseDialogFragment> supertype;

  public AttachmentDialog$$InjectAdapter() {
    super("com.velvadex.android.activity.feed.AttachmentDialog", "members/com.velvadex.android.activity.feed.AttachmentDialog", false, AttachmentDialog.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key carries the ForActivity qualifier, so only a Context bound with that qualifier
    // satisfies it, not a plain Context binding.
    context = (Binding<Context>) linker.requestBinding("@com.velvadex.android.config.qualifier.ForActivity()/android.content.Context", AttachmentDialog.class, getClass().getClassLoader());
    permissionsManager = (Binding<PermissionsManager>) linker.requestBinding("com.velvadex.android.common.PermissionsManager", AttachmentDialog.class, getClass().getClassLoader());
    cameraManager = (Binding<CameraManager>) linker.requestBinding("com.velvadex.android.record.CameraManager", AttachmentDialog.class, getClass().getClassLoader());
    // The false, true arguments fetch the superclass members binding without requiring it to
    // declare injectable fields.
    supertype = (Binding<BaseDialogFragment>) linker.requestBinding("members/com.velvadex.android.config.BaseDialogFragment", AttachmentDialog.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(context);
    injectMembersBindings.add(permissionsManager);
    injectMembersBindings.add(cameraManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AttachmentDialog get() {
    AttachmentDialog result = new AttachmentDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AttachmentDialog object) {
    // Fields are assigned directly on the object, so they must stay visible from this package in
    // AttachmentDialog.
    object.context = context.get();
    object.permissionsManager = permissionsManager.get();
    object.cameraManager = cameraManager.get();
    supertype.injectMembers(object);
  }

}
