/*
 * Runs SQL scripts shipped zipped in assets against an open database, file by file in zip order.
 * Statements go through execSQL one at a time, and an SQL error propagates to the caller.
 */
package com.velvadex.android.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fills a database from a zip in the app's assets: each file in the zip is an SQL script
 * (statements ending in ";" at a line end), which is run. It works inside the helper's
 * onCreate/onUpgrade transaction.
 */
public class SqliteDbDeploy
{
	public static void deploy(SQLiteDatabase db, Context context, String zipAsset) throws IOException
	{
		ZipInputStream zip = new ZipInputStream(context.getAssets().open(zipAsset));
		try
		{
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
			{
				if (!entry.isDirectory())
				{
					// readAll stops at the end of the current entry, not of the zip, so each file
					// becomes one script, decoded as UTF-8.
					runScript(db, new String(readAll(zip), Charset.forName("UTF-8")));
				}
			}
		}
		finally
		{
			zip.close();
		}
	}

	private static void runScript(SQLiteDatabase db, String script)
	{
		// Splits at a semicolon that ends a line or the text: "A;\r\nB; \nC;" gives A, B and C,
		// while a semicolon in mid-line does not split.
		for (String statement : script.split(";[ \\t]*\\r?\\n|;\\s*$"))
		{
			String sql = statement.trim();
			// A dump's own transaction and pragmas would clash with the helper's transaction.
			if (sql.length() > 0 && !sql.matches("(?is)(BEGIN|COMMIT|PRAGMA)\\b.*"))
			{
				db.execSQL(sql);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1; )
		{
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
