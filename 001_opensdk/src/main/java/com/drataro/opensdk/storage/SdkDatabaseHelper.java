/*
 * Opens sdk.db at schema version 1 and creates its single table, sdk_data. The column names are
 * public constants, so AccountDataManager builds its SQL from the same names.
 */
package com.drataro.opensdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SdkDatabaseHelper extends SQLiteOpenHelper {
    private static final String databaseName = "sdk.db";
    private static final String tableName = "sdk_data";
    private static final int databaseVersion = 1;

    public static final String columnId = "id";
    public static final String columnAccount = "account";
    public static final String columnPerm = "perm";
    public static final String columnPublicKey = "publicKey";
    public static final String columnPrivateKey = "privateKey";
    public static final String columnNetType = "netType";

    public SdkDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the autoincrement key that AccountDataManager uses for updates. Every other
        // column, including netType, is declared varchar, so numeric net types are stored as text.
        String columnStr = columnId + " integer primary key autoincrement, "
                + columnAccount + " varchar, "
                + columnPerm + " varchar, "
                + columnPublicKey + " varchar, "
                + columnPrivateKey + " varchar, "
                + columnNetType + " varchar";
        // "if not exists" makes the statement harmless if the table is already present, and any
        // failure is only printed, so opening the database still succeeds.
        String createDataTable = "create table if not exists " + tableName + "(" + columnStr + ")";
        try {
            db.execSQL(createDataTable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With databaseVersion fixed at 1, this callback is not invoked. Raising the version with this
     * body left empty would keep the existing table exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //do nothing
    }

    public String getTableName(){
        return tableName;
    }
}
