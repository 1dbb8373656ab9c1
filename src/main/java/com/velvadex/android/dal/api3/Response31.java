/*
 * Wraps an API 3.1 reply whose "result" holds a status, an output of type T and error texts, all
 * read and written with the shared Gson from GsonFactory. A subclass fixes T, and fromJson builds
 * that subclass. When parsing fails, fromJson still returns an instance, marked with status -1, so
 * callers check getResultStatus or test getData for null instead of catching exceptions. A file
 * made by writeFile can be read back with fromJson.
 */
package com.velvadex.android.dal.api3;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.GsonFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

/**
 * An API 3.1 reply, {"result":{"status":..,"output":..,"errors":[..]}}, whose output is of type T.
 * A subclass fixes T and is what fromJson reads (dal.friend.retrieval.ResponseCustom is the same
 * for replies whose output is a list).
 */
public class Response31<T>
{
	/**
	 * Starts as an empty Result31, so the getters and the fallback in fromJson never meet a null
	 * result on a newly built reply.
	 */
	@SerializedName("result")
	private Result31<T> result = new Result31<T>();

	public T getData()
	{
		return result.output;
	}

	public List<String> getErrors()
	{
		return result.errors;
	}

	/** The reply's status; -1 when the reply could not be read; null when it carried none. */
	public Integer getResultStatus()
	{
		return result.status;
	}

	/** Writes the reply as JSON, to be read back with fromJson. False if it could not be written. */
	public boolean writeFile(String filename)
	{
		try
		{
			Writer out = new FileWriter(filename);
			try
			{
				GsonFactory.getInstance().toJson(this, out);
			}
			finally
			{
				// The writer is closed even when toJson throws. A failure while closing is caught
				// as an IOException and also gives false.
				out.close();
			}
			return true;
		}
		catch (IOException e)
		{
			MmfLogger.warn("Could not save file " + filename, e);
			return false;
		}
	}

	/**
	 * Reads a reply. JSON of another shape gives an empty reply with status -1 and the parse error
	 * as its error; an empty stream gives null.
	 */
	public static <T1 extends Response31<?>> T1 fromJson(InputStream json, Class<T1> type)
	{
		try
		{
			return GsonFactory.getInstance().fromJson(new InputStreamReader(json, "UTF-8"), type);
		}
		catch (JsonSyntaxException | IOException e)
		{
			try
			{
				// The type needs a no-argument constructor; setAccessible lets it be private or
				// protected, as nested reply classes are.
				Constructor<T1> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				T1 response = constructor.newInstance();
				// Typed as Response31 so the private result field can be reached; through the
				// subclass type it could not be.
				Response31<?> failed = response;
				failed.result.status = -1;
				failed.result.errors = Collections.singletonList("Object Parsing Error: " + e.getMessage());
				return response;
			}
			catch (ReflectiveOperationException e2)
			{
				MmfLogger.error("Parsing Error Failed", e2);
				return null;
			}
		}
	}
}
