// Stand-in for com.google.myjson, a repackaged Gson: thrown by com.google.myjson.Gson when the input is
// not JSON of the expected shape.
package com.google.myjson;

public class JsonSyntaxException extends RuntimeException {

	JsonSyntaxException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
