/*
 * Keeps logged-in users in a local SQLite table, one JSON row per user id, with a login-time
 * column that orders the list newest first. A single instance built from the application context
 * serves all callers, and its public methods are synchronized so reads and writes don't
 * interleave. Every add or update stamps the current time, so saving a user again also moves it to
 * the front.
 */
package com.evrovan.game.user.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.game.common.CommonModule;
import com.evrovan.game.user.data.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地用户库：每个用户一行，以 userId 为键保存用户的json
 */
public class UserDbDataSource extends SQLiteOpenHelper {

    private static final String DB_NAME = "game_sdk_users.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "users";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_JSON = "json";
    private static final String COL_LOGIN_TIME = "login_time";

    /**
     * Serializes every User field, so a stored row holds whatever session key, refresh token and
     * password the object had when it was saved.
     */
    private final Gson mGson = new GsonBuilder().create();

    private UserDbDataSource(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static UserDbDataSource getInstance() {
        return UserDbDataSourceHolder.INSTANCE;
    }

    /**
     * The holder class delays building the helper until getInstance is first called, and
     * CommonModule must already have its application context by then.
     */
    private static final class UserDbDataSourceHolder {
        private static final UserDbDataSource INSTANCE = new UserDbDataSource(CommonModule.getInstance().getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_USER_ID + " INTEGER PRIMARY KEY, "
                + COL_JSON + " TEXT NOT NULL, " + COL_LOGIN_TIME + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 最近登录的在前
     */
    public synchronized List<User> getUsers() {
        List<User> users = new ArrayList<User>();
        // user_id is an INTEGER PRIMARY KEY and so aliases rowid; rowid DESC therefore breaks
        // equal login times in favour of the larger user id.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COL_JSON}, null, null, null, null,
                COL_LOGIN_TIME + " DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                users.add(mGson.fromJson(cursor.getString(0), User.class));
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    public synchronized long addUser(User user) {
        // CONFLICT_REPLACE turns an insert of an existing user_id into a replacement of that row;
        // the result is the row id (equal to the user id), or -1 on error.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return 更新的行数
     */
    public synchronized long updateUser(User user) {
        // Returns 0 when the user isn't stored yet, and then nothing is written.
        return getWritableDatabase().update(TABLE, toValues(user), COL_USER_ID + " = ?",
                new String[]{String.valueOf(user.getUserId())});
    }

    /**
     * @return 库中保存的该用户，没有时为 null
     */
    public synchronized User hasUser(User user) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COL_JSON}, COL_USER_ID + " = ?",
                new String[]{String.valueOf(user.getUserId())}, null, null, null);
        try {
            return cursor.moveToFirst() ? mGson.fromJson(cursor.getString(0), User.class) : null;
        } finally {
            cursor.close();
        }
    }

    private ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, user.getUserId());
        values.put(COL_JSON, mGson.toJson(user));
        values.put(COL_LOGIN_TIME, System.currentTimeMillis());
        return values;
    }
}
