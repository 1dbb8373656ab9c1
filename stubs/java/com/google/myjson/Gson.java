// Stand-in for com.google.myjson, a repackaged Gson: hands on to Gson (com.google.gson), naming each field
// by its com.google.myjson.annotations.SerializedName where it has one.
package com.google.myjson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.google.myjson.annotations.SerializedName;

import java.io.Reader;
import java.lang.reflect.Field;

public class Gson {

	private final com.google.gson.Gson gson = new GsonBuilder()
			.setFieldNamingStrategy(new FieldNamingStrategy() {
				@Override
				public String translateName(Field field) {
					SerializedName name = field.getAnnotation(SerializedName.class);
					return name != null ? name.value() : field.getName();
				}
			})
			.create();

	public <T> T fromJson(Reader json, Class<T> classOfT) {
		try {
			return gson.fromJson(json, classOfT);
		} catch (com.google.gson.JsonSyntaxException e) {
			throw new JsonSyntaxException(e);
		}
	}

	public void toJson(Object src, Appendable writer) {
		gson.toJson(src, writer);
	}
}
