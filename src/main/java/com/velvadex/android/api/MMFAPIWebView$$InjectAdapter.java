/*
 * Supplies MMFAPIWebView instances to Dagger. There are no dependencies to link, so get simply
 * constructs a new one on each call.
 */
package com.velvadex.android.api;

import dagger.internal.Binding;

public final class MMFAPIWebView$$InjectAdapter extends Binding<MMFAPIWebView> {

  public MMFAPIWebView$$InjectAdapter() {
    super("com.velvadex.android.api.MMFAPIWebView", "members/com.velvadex.android.api.MMFAPIWebView", false, MMFAPIWebView.class);
  }

  @Override
  public MMFAPIWebView get() {
    MMFAPIWebView result = new MMFAPIWebView();
    return result;
  }
}
