/*
 * Gives one lazily opened SQLite database per index, shared across the app through
 * getDBAdapterInstance. Every query or statement goes through open(). open() reopens the file when
 * the stored storage folder has changed, then runs the schema lines for that index.
 */
package com.brabeRio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One SQLite file per index in the app's folder (see README). The tables of each file are made
 * from assets/Data/Schema/&lt;index&gt;.sql when they are absent.
 */
public class DBAdapter
{
	static final String[] DB_FILES = {"Lugat.db", "UserData.db", "Books.db", "", "", "HisnulMuslim.db"};

	/**
	 * One adapter per index for the life of the process.
	 */
	private static final Map<Integer, DBAdapter> instances = new HashMap<Integer, DBAdapter>();

	private final Context context;
	private final int index;
	private SQLiteDatabase db;

	private DBAdapter(Context context, int index)
	{
		this.context = context.getApplicationContext();
		this.index = index;
	}

	public static synchronized DBAdapter getDBAdapterInstance(Context context, int index)
	{
		DBAdapter adapter = instances.get(index);
		if (adapter == null)
		{
			adapter = new DBAdapter(context, index);
			instances.put(index, adapter);
		}
		return adapter;
	}

	/** Opens the file, made with its tables on first use, or again when the folder has changed. */
	private synchronized SQLiteDatabase open()
	{
		File file = new File(MainSettingsActivity.StorageDirectory(context), DB_FILES[index]);
		// Reopens when there is no database, it was closed, or its path no longer equals the file
		// under the current folder.
		if (db == null || !db.isOpen() || !new File(db.getPath()).equals(file))
		{
			if (db != null && db.isOpen())
				db.close();
			// The folder may be new, so it is created before SQLite creates the file.
			file.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			// The schema runs on every open, and again through CreateTablesIfNotExists, so each
			// statement must work when its table already exists.
			CreateTables(db);
		}
		return db;
	}

	public synchronized void CreateTablesIfNotExists()
	{
		CreateTables(open());
	}

	private void CreateTables(SQLiteDatabase database)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("Data/Schema/" + index + ".sql"), "UTF-8"));
			// One statement per line, with blank lines skipped, so a statement cannot span lines.
			for (String line; (line = reader.readLine()) != null; )
				if (line.trim().length() > 0)
					database.execSQL(line);
			reader.close();
		}
		catch (IOException e)
		{
			// A missing schema asset becomes an unchecked error; SQL errors from execSQL are not
			// caught here.
			throw new IllegalStateException("No schema for database " + index, e);
		}
	}

	/** Every row of the query, each as its columns' text (null stays null). */
	public ArrayList<ArrayList<String>> selectRecordsFromDBList(String query, String[] selectionArgs)
	{
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		Cursor cursor = open().rawQuery(query, selectionArgs);
		try
		{
			while (cursor.moveToNext())
			{
				ArrayList<String> row = new ArrayList<String>();
				// Columns come back in the query's order, each read with getString.
				for (int column = 0; column < cursor.getColumnCount(); column++)
					row.add(cursor.getString(column));
				rows.add(row);
			}
		}
		finally
		{
			cursor.close();
		}
		return rows;
	}

	public void execSQL(String query)
	{
		open().execSQL(query);
	}

	public void execSQL(String query, Object[] args)
	{
		open().execSQL(query, args);
	}
}
