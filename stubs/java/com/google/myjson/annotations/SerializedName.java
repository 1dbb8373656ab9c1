// Stand-in for com.google.myjson, a repackaged Gson: the JSON name of a field. com.google.myjson.Gson
// (de)serializes an annotated field under this name.
package com.google.myjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {

	String value();
}
