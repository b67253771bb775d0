/*
 * Defines and opens the local SQLite database "database.db" with three tables: chat messages,
 * conversations per partner, and name/value config entries. The column name constants are public
 * so other code can build queries against the same schema. onCreate builds the tables and indexes
 * on first open. Any version change runs onUpgrade, which drops all three tables and rebuilds
 * them, losing stored rows. insertMessage is the write path here and relies on column defaults for
 * the timestamp.
 */
package com.obvevo.interracialdatingsite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SimpleSqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_MESSAGES = "messages";
    public static final String MESSAGE_ID = "_id";
    public static final String MESSAGE_FROM_USER = "from_user";
    public static final String MESSAGE_TEXT = "text";
    public static final String MESSAGE_CONVERSATION_WITH = "conversation_with";
    public static final String MESSAGE_UNIX_TIME = "unix_time";
    public static final String MESSAGE_UUID = "uuid";
    public static final String MESSAGE_CONVERSATION_ID = "conversation_id";
    public static final String MESSAGE_IS_SEEN_BY_SERVER = "is_seen_by_server";
    public static final String MESSAGE_IS_SEEN_BY_PERSON = "is_seen_by_person";





    public static final String TABLE_CONVERSATIONS = "conversations";
    public static final String CONVERSATION_ID = "_id";
    public static final String CONVERSATION_WITH_USER = "with_user";
    public static final String CONVERSATION_UPDATED_AT = "updated_at";
    public static final String CONVERSATION_IS_SEEN = "is_seen";


    public static final String TABLE_CONFIGS = "configs";
    public static final String CONFIG_ID = "_id";
    public static final String CONFIG_NAME = "name";
    public static final String CONFIG_VALUE = "value";


    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this number on an existing install triggers onUpgrade and so wipes every table.
     */
    private static final int DATABASE_VERSION = 2;


    /**
     * unix_time defaults to the current epoch seconds via strftime('%s','now'), so inserts that
     * omit it are timestamped by SQLite; the uuid and seen columns have no default and start null.
     */
    private static final String TABLE_CREATE_MESSAGES = "create table "
            + TABLE_MESSAGES + "(" + MESSAGE_ID + " integer primary key autoincrement, "
            + MESSAGE_FROM_USER + " text,"
            + MESSAGE_TEXT + " text not null,"
            + MESSAGE_CONVERSATION_WITH + " text,"
            + MESSAGE_UNIX_TIME + " timestamp default (strftime('%s', 'now')),"
            + MESSAGE_CONVERSATION_ID + " integer,"
            + MESSAGE_UUID + " text,"
            + MESSAGE_IS_SEEN_BY_SERVER + " text,"
            + MESSAGE_IS_SEEN_BY_PERSON + " text"



            + " );";



    /**
     * is_seen defaults to 0, so a new conversation row starts unseen unless the insert sets it.
     */
    private static final String TABLE_CREATE_CONVERSATIONS = "create table "
            + TABLE_CONVERSATIONS + "(" + CONVERSATION_ID + " integer primary key autoincrement, "
            + CONVERSATION_WITH_USER + " text,"
            + CONVERSATION_UPDATED_AT + " integer, "
            + CONVERSATION_IS_SEEN + " integer default 0 "
            + " );";



    private static final String TABLE_CREATE_CONFIGS = "create table "
            + TABLE_CONFIGS + "(" + CONFIG_ID + " integer primary key autoincrement, "
            + CONFIG_NAME + " text not null,"
            + CONFIG_VALUE + " text "
            + " );";

    public SimpleSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE_MESSAGES);
        db.execSQL(TABLE_CREATE_CONVERSATIONS);
        db.execSQL(TABLE_CREATE_CONFIGS);

        // The unique index rejects a second config row with the same name, so each name maps to at
        // most one value.
        db.execSQL("CREATE UNIQUE INDEX index_config  on " + TABLE_CONFIGS + " (" +
                CONFIG_NAME + ");");

        // This composite index matches lookups by partner that also filter or sort by time; the
        // uuid index below serves finding one message by its uuid.
        db.execSQL("CREATE INDEX common_index_on_messages  on " + TABLE_MESSAGES + " (" +
                MESSAGE_CONVERSATION_WITH + "," + MESSAGE_UNIX_TIME + ");");

        db.execSQL("CREATE INDEX uuid_index_on_messages  on " + TABLE_MESSAGES + " (" +
                MESSAGE_UUID + ");");


        db.execSQL("CREATE INDEX common_index_on_conversations  on " + TABLE_CONVERSATIONS + " ("
                + CONVERSATION_WITH_USER + "," + CONVERSATION_UPDATED_AT + ");");


    }

    /**
     * Values are bound as ? parameters, so quotes in message text need no escaping. unix_time,
     * conversation_id and the seen columns are left to their defaults. text is declared not null,
     * so a null text makes execSQL throw.
     */
    public void insertMessage(String fromUser, String text, String conversationWith, String uuid) {
        getWritableDatabase().execSQL("insert into " + TABLE_MESSAGES + " (" + MESSAGE_FROM_USER + ", " + MESSAGE_TEXT + ", "
                + MESSAGE_CONVERSATION_WITH + ", " + MESSAGE_UUID + ") values (?, ?, ?, ?)",
                new Object[]{fromUser, text, conversationWith, uuid});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SimpleSqliteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGS);

        // Recreates the tables and indexes through the same path as a fresh install.
        onCreate(db);
    }
}
