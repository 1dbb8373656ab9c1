package com.velvadex.android.config.qualifier;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the HostActivity a screen is shown in, as a Context.
 */
@Qualifier
@Retention(RUNTIME)
public @interface ForActivity {
}
