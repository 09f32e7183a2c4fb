package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which is a part
 * of Android that Robolectric lacks: calendars, events and reminders in an SQLite database, with
 * insert, query and delete by URL. Deleting an event deletes its reminders.
 */
public class CalendarProvider extends ContentProvider
{
    private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate()
    {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
        mDatabase.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT,"
                + " dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
        mDatabase.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
        return true;
    }

    /**
     * The table that the URL's first path segment names.
     */
    private String table(Uri uri)
    {
        String table = uri.getPathSegments().get(0);
        if (!TABLES.contains(table))
            throw new IllegalArgumentException("Unknown URL " + uri);
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = mDatabase.insert(table(uri), null, values);
        return (id < 0) ? null : ContentUris.withAppendedId(uri, id);
    }

    /**
     * Deletes the row whose id ends the URL.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        String table = table(uri);
        String[] id = { uri.getLastPathSegment() };
        if (table.equals("events"))
            mDatabase.delete("reminders", "event_id = ?", id);
        return mDatabase.delete(table, "_id = ?", id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("update is not called");
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
