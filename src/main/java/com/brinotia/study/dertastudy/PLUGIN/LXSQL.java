/*
 * Opens a SQLite database through SQLiteOpenHelper and defines a single table, main, with a text
 * primary key id and a text name column. The framework calls onCreate when the database is first
 * opened and onUpgrade when a higher version is passed. An upgrade discards all rows by dropping
 * and recreating the table, and onCreate also makes a folder on external storage.
 */
package com.brinotia.study.dertastudy.PLUGIN;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class LXSQL extends SQLiteOpenHelper{
    public final static int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "main";
    /**
     * Computed once, when the class loads, from the external storage path.
     */
    public final static String FILE_DIR = Environment.getExternalStorageDirectory().getPath()+"/SQLiteTest/";

    /**
     * Uses the default cursor factory and DATABASE_VERSION, so onUpgrade runs only after that
     * constant is raised.
     */
    public LXSQL(Context context, String name) {
        this(context, name, null, DATABASE_VERSION);

        System.out.println(">>>>>>>>>>>>>>> SQL TEST - LXSQL Check point 1");
    }

    public LXSQL(Context context, String name, SQLiteDatabase.CursorFactory factory,
                 int version) {
        this(context, name, factory, version, null);
    }

    public LXSQL(Context context, String name, SQLiteDatabase.CursorFactory factory,
                 int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public void createTable(SQLiteDatabase sqLiteDatabase){
        // if not exists keeps a second call from failing when the table is already there.
        sqLiteDatabase.execSQL("create table if not exists "+TABLE_NAME + "(id text primary key,name text)");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        System.out.println(">>>>>>>>>>>>>>> SQL TEST - onCreate");
        File dir = new File(FILE_DIR);
        if(!dir.exists()){
            // mkdir creates only the last directory level, and its result is not checked.
            dir.mkdir();
            System.out.println(">>>>>>>>>>>>>>> SQL TEST - File Not Exists");
        }
        try {
            createTable(sqLiteDatabase);
            System.out.println(">>>>>>>>>>>>>>> SQL TEST - Creating Table");
        }catch (SQLException e){
            System.out.println(">>>>>>>>>>>>>>> SQL TEST Error - Create Failure");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        System.out.println(">>>>>>>>>>>>>>> SQL TEST - onUpgrade");
        if(newVersion > oldVersion){
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }
}
