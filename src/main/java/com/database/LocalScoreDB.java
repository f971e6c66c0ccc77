/*
 * Keeps a per-mode top-ten score list in SQLite, with one table per mode holding an auto-numbered
 * id, a name and an integer score. Callers must call open before canInsert, insertScore or
 * getScore, because those use the database handle that open obtains; close releases it through the
 * helper. MODE_NORMAL or MODE_TIMED picks the table each call reads or writes.
 */
package com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsafen.ScoreRecord;

import java.util.ArrayList;

public class LocalScoreDB
{
	private static final boolean D = false;

	// Database
	private static final String DATABASE_NAME = "CrossingTheStreet";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_TABLE_NORMAL = "ScoresNormal";
	public static final int MODE_NORMAL = 1;
	private static final String DATABASE_TABLE_TIMED = "ScoresTimed";
	public static final int MODE_TIMED = 2;

	private static final String DATABASE_CREATE_NORMAL = " CREATE TABLE "
			+ DATABASE_TABLE_NORMAL
			+ " ("
			+ "    _ID INTEGER PRIMARY KEY AUTOINCREMENT," + "    NAME TEXT NOT NULL,"
			+ "    SCORE INT NOT NULL"
			+ "  ) ";
	private static final String DATABASE_CREATE_TIMED = " CREATE TABLE "
		+ DATABASE_TABLE_TIMED
		+ " ("
		+ "    _ID INTEGER PRIMARY KEY AUTOINCREMENT," + "    NAME TEXT NOT NULL,"
		+ "    SCORE INT NOT NULL"
		+ "  ) ";

	private static final String DATABASE_DROP_NORMAL = " DROP TABLE IF EXISTS "
			+ DATABASE_TABLE_NORMAL;
	private static final String DATABASE_DROP_TIMED = " DROP TABLE IF EXISTS "
		+ DATABASE_TABLE_TIMED;
	private static final String TAG = "LocalScoreDB";

	// Database Context
	private Context mContext;
	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDB;
	private SQLiteDatabase scoresDB;


	/**
	 * The first time a writable database is requested, this helper runs onCreate, which creates
	 * both score tables.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		private static final String LOG_TAG = "DatabaseHelper";

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// Method is called during creation of the database
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DATABASE_CREATE_NORMAL);
			db.execSQL(DATABASE_CREATE_TIMED);
		}


		// Method is called during an upgrade of the database,
		// e.g. if you increase the database version
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL(DATABASE_DROP_NORMAL);
			db.execSQL(DATABASE_DROP_TIMED);
		}
	}

	public LocalScoreDB(Context context)
	{
		mContext = context;
	}

	public void open()
	{
		mDBHelper = new DatabaseHelper(mContext);
		mDB = mDBHelper.getWritableDatabase();
	}

	public void close()
	{
		mDBHelper.close();
	}

	/**
	 * Decides whether a score would enter the top ten: true while fewer than ten rows exist (an
	 * empty table included), otherwise true only if the score beats the lowest stored one, which
	 * is the first row in ascending order. If the lowest stored score is 40, a score of 40 gives
	 * false and 41 gives true.
	 */
	public boolean canInsert(int score, int mode)
	{
		String[] colunms = {"SCORE"}; // columns to return
		String table = "";
		if(mode == MODE_NORMAL)
		{
			table = "ScoresNormal";
		}
		else if(mode == MODE_TIMED)
		{
			table = "ScoresTimed";
		}

		Cursor c = mDB.query(table, colunms, null, null, null, null, "SCORE ASC");
		try
		{
			if(c.getCount() < 10)
				return true;
			else
			{
				if(c.moveToFirst())
				{
					return (c.getLong(c.getColumnIndex("SCORE")) < score);
				}
			}
			return false;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Adds the row with bound parameters, then reads the scores highest first. When more than ten
	 * rows exist, it deletes everything below the tenth-best score. Rows tied with that score
	 * stay, so with eleven rows whose tenth and eleventh scores are both 50, nothing is removed.
	 */
	public void insertScore(String name, int score, int mode)
	{
		String table = "";
		if(mode == MODE_NORMAL)
		{
			table = "ScoresNormal";
		}
		else if(mode == MODE_TIMED)
		{
			table = "ScoresTimed";
		}
		mDB.execSQL("INSERT INTO " + table + " (NAME, SCORE) VALUES (?, ?);",
				new Object[] { String.valueOf(name), score });

		String[] colunms = {"SCORE"}; // columns to return
		Cursor c = mDB.query(table, colunms, null, null, null, null, "SCORE DESC");
		c.moveToFirst();
		do
		{
			c.getInt(c.getColumnIndex("SCORE"));
		}
		while(c.moveToNext());

		// keep only the ten best scores
		if(c.getCount() > 10)
		{
			c.moveToPosition(9);
			int min = c.getInt(c.getColumnIndex("SCORE"));

			mDB.delete(table, "SCORE < " + min, null);
		}
		c.close();

		mDB.close();
	}

	public ArrayList<ScoreRecord> getScore(int mode)
	{
		String table = "";
		if(mode == MODE_NORMAL)
		{
			table = "ScoresNormal";
		}
		else if(mode == MODE_TIMED)
		{
			table = "ScoresTimed";
		}

		// The query limit yields at most ten rows, highest score first; an empty table gives an
		// empty list.
		Cursor c = mDB.query(table, null, null, null, null, null, "SCORE DESC", "10");
		ArrayList<ScoreRecord> a = new ArrayList<ScoreRecord>();

		if(c.moveToFirst())
		{
			do
			{
				ScoreRecord sr = new ScoreRecord(
						c.getString(c.getColumnIndex("NAME")),
						c.getInt(c.getColumnIndex("SCORE")));
				a.add(sr);
			}
			while(c.moveToNext());
		}
		c.close();
		return a;
	}
}
