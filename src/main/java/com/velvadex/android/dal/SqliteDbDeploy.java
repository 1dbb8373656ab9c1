package com.velvadex.android.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fills a database from a zip in the app's assets. Each file in the zip is either an SQLite
 * database, whose tables are copied with their rows, or an SQL script (statements ending in ";" at
 * a line end), which is run. It works inside the helper's onCreate/onUpgrade transaction.
 */
public class SqliteDbDeploy
{
	private static final String SQLITE_HEADER = "SQLite format 3";

	public static void deploy(SQLiteDatabase db, Context context, String zipAsset) throws IOException
	{
		ZipInputStream zip = new ZipInputStream(context.getAssets().open(zipAsset));
		try
		{
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
			{
				if (!entry.isDirectory())
				{
					byte[] content = readAll(zip);
					String text = new String(content, Charset.forName("UTF-8"));
					if (text.startsWith(SQLITE_HEADER))
					{
						copyTables(db, context, content);
					}
					else
					{
						runScript(db, text);
					}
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

	private static void copyTables(SQLiteDatabase db, Context context, byte[] content) throws IOException
	{
		File file = File.createTempFile("deploy", ".db", context.getCacheDir());
		SQLiteDatabase source = null;
		try
		{
			OutputStream out = new FileOutputStream(file);
			try
			{
				out.write(content);
			}
			finally
			{
				out.close();
			}
			source = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor tables = source.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table'"
					+ " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
			try
			{
				while (tables.moveToNext())
				{
					db.execSQL(tables.getString(1));
					copyRows(source, db, tables.getString(0));
				}
			}
			finally
			{
				tables.close();
			}
		}
		finally
		{
			if (source != null)
			{
				source.close();
			}
			file.delete();
		}
	}

	private static void copyRows(SQLiteDatabase source, SQLiteDatabase db, String table)
	{
		Cursor rows = source.query("`" + table + "`", null, null, null, null, null, null);
		try
		{
			while (rows.moveToNext())
			{
				ContentValues values = new ContentValues();
				for (int i = 0; i < rows.getColumnCount(); i++)
				{
					String column = rows.getColumnName(i);
					switch (rows.getType(i))
					{
						case Cursor.FIELD_TYPE_INTEGER:
							values.put(column, rows.getLong(i));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							values.put(column, rows.getDouble(i));
							break;
						case Cursor.FIELD_TYPE_BLOB:
							values.put(column, rows.getBlob(i));
							break;
						case Cursor.FIELD_TYPE_STRING:
							values.put(column, rows.getString(i));
							break;
						default:
							values.putNull(column);
					}
				}
				db.insertOrThrow("`" + table + "`", null, values);
			}
		}
		finally
		{
			rows.close();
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
