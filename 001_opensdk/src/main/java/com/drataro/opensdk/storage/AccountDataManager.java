/*
 * Stores account records (name, permission, public key, private key and net type) in the SQLite
 * table that SdkDatabaseHelper creates. saveAccount validates a record, looks for an existing row
 * with the same name on the current net type, and encrypts the private key with the in-memory seed
 * from SettingsStore. It then inserts or updates the row inside a transaction. Lookups load every
 * row into AccountData objects and filter them in Java, and every write goes through execSql,
 * which logs SQL errors and swallows them. A seed must be set through SettingsStore.setSeed before
 * saving, or nothing is written.
 */
package com.drataro.opensdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drataro.opensdk.base.NetTypeEnum;
import com.drataro.opensdk.innerwallet.model.AccountData;
import com.drataro.opensdk.utils.CryptoUtils;
import com.drataro.opensdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountDataManager{
    /**
     * Opened once in the constructor and reused by every method in this class.
     */
    private SdkDatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public AccountDataManager(Context context) {
        dbHelper = new SdkDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * If validation fails or the seed is null, the method returns before setTransactionSuccessful,
     * so endTransaction in finally ends the transaction with nothing written. Because execSql
     * catches SQL errors, a statement that fails still reaches setTransactionSuccessful.
     */
    public void saveAccount(Context context, AccountData itemModel) {
        database.beginTransaction();
        try {
            if (!isDataAvailable(context, itemModel)) {
                return;
            }

            // Matches on the net type currently stored in settings, not on itemModel's net type,
            // while the insert branch below writes itemModel's own net type.
            AccountData account = queryAccount(context, itemModel.getAccount(), SettingsStore.getInstance().getNetType(context));
            String key = SettingsStore.getInstance().getSeed();
            String pk = itemModel.getPk();
            // A null seed means none has been set, so nothing is saved. An empty seed stores the
            // private key exactly as given, and any other seed encrypts it through CryptoUtils.
            if (key == null){
                logMessage("addorreplace seed null ");
                return;
            }else if (!TextUtils.isEmpty(key)){
                pk = CryptoUtils.encrypt(context, pk, key);
            }

            String sql;
            Object[] args;
            if (account == null){
                sql = "INSERT INTO " + dbHelper.getTableName() + " ("
                        + SdkDatabaseHelper.columnAccount + ", " + SdkDatabaseHelper.columnPerm
                        + ", " + SdkDatabaseHelper.columnPublicKey + ", " + SdkDatabaseHelper.columnPrivateKey
                        + ", " + SdkDatabaseHelper.columnNetType
                        + ") values(?, ?, ?, ?, ?)";
                // The net type is stored as the text form of its numeric value, which matches the
                // varchar column and the string that deleteAccount passes.
                args = new Object[]{itemModel.getAccount(), itemModel.getPerm(), itemModel.getKey(), pk,
                        String.valueOf(itemModel.getNetType().getValue())};
            }else {
                sql = "update " + dbHelper.getTableName() + " set "
                        + (SdkDatabaseHelper.columnPublicKey + "=?, ")
                        + (SdkDatabaseHelper.columnPrivateKey + "=?, ")
                        + (SdkDatabaseHelper.columnPerm + "=?")
                        + (" where id=?");
                // The update is keyed on the row id found above and leaves the account name and
                // net type of that row unchanged.
                args = new Object[]{itemModel.getKey(), pk, itemModel.getPerm(), account.getId()};
            }

            logMessage("addorreplace account " + sql);
            execSql(sql, args);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("addorreplace account error" + e.getMessage());
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Rejects a null record, and any record with an empty permission, account, public key or
     * private key. It also accepts only chain codes 4 and 6, the two codes that
     * SettingsStore.getChainCode assigns.
     */
    private boolean isDataAvailable(Context context, AccountData accountData){
        if (accountData == null){
            logMessage("isDataAvailable: accountData null");
            return false;
        }

        if (TextUtils.isEmpty(accountData.getPerm())
                || TextUtils.isEmpty(accountData.getAccount())
                || TextUtils.isEmpty(accountData.getKey())
                || TextUtils.isEmpty(accountData.getPk())){
            logMessage("isDataAvailable: param error " + accountData.getAccount());
            return false;
        }

        int chainCode = SettingsStore.getInstance().getChainCode(context);
        if (chainCode != 4 && chainCode != 6){
            //不支持的链
            return false;
        }
        return true;
    }

    /**
     * Deletes every row with this name on the given net type. A null netType throws from getValue
     * before any SQL runs.
     */
    public void deleteAccount(String account, NetTypeEnum netType) {
        logMessage("delete: " + account);
        String sql = "delete from " + dbHelper.getTableName() + " where " +
                SdkDatabaseHelper.columnAccount + " = ? and " +
                SdkDatabaseHelper.columnNetType + "=?";
        execSql(sql, new Object[]{account, String.valueOf(netType.getValue())});
    }

    /**
     * Reads the whole table on every call and maps each row into an AccountData, with the private
     * key still in its stored, possibly encrypted, form. The varchar net type is read back with
     * getInt, which relies on SQLite converting the numeric text.
     */
    public List<AccountData> queryAllAccounts(Context context) {
        List<AccountData> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from " + this.dbHelper.getTableName(), null);
        while (cursor.moveToNext()) {
            AccountData accountData = new AccountData();
            accountData.setId(cursor.getLong(cursor.getColumnIndex(SdkDatabaseHelper.columnId)));
            accountData.setAccount(cursor.getString(cursor.getColumnIndex(SdkDatabaseHelper.columnAccount)));
            accountData.setPerm(cursor.getString(cursor.getColumnIndex(SdkDatabaseHelper.columnPerm)));
            accountData.setKey(cursor.getString(cursor.getColumnIndex(SdkDatabaseHelper.columnPublicKey)));
            accountData.setPk(cursor.getString(cursor.getColumnIndex(SdkDatabaseHelper.columnPrivateKey)));
            accountData.setNetType(NetTypeEnum.typeOfValue(cursor.getInt(cursor.getColumnIndex(SdkDatabaseHelper.columnNetType))));
            list.add(accountData);
        }
        cursor.close();

        logMessage("queryAllAccounts: " + list.size());
        return list;
    }

    /**
     * Encrypts the new private key with the current seed and rewrites only that column for the
     * record's id. It follows the same null and empty seed rules as saveAccount, but opens no
     * transaction.
     */
    public void updatePrivateKey(Context context, AccountData accountData){
        if (accountData == null){
            logMessage("update: accountData null");
            return;
        }
        String key = SettingsStore.getInstance().getSeed();
        String pk = accountData.getPk();
        if (key == null){
            logMessage("update seed error");
            return;
        }else if (!TextUtils.isEmpty(key)){
            pk = CryptoUtils.encrypt(context, pk, key);
        }
        String sql = "update " + dbHelper.getTableName() + " set "
                + (SdkDatabaseHelper.columnPrivateKey + "=?")
                + (" where id=?");
        execSql(sql, new Object[]{pk, accountData.getId()});
    }

    /**
     * Does a linear scan over queryAllAccounts and returns the first row whose name and net type
     * both match, or null. Example: with rows (alice, EOS_MAINNET) and (alice, KYLIN), asking for
     * alice on KYLIN returns the second row.
     */
    public AccountData queryAccount(Context context, String accountName, NetTypeEnum netType) {
        logMessage("queryAccount account " + accountName);

        List<AccountData> allAccounts = queryAllAccounts(context);
        for (AccountData accountData : allAccounts){
            if (TextUtils.equals(accountName, accountData.getAccount())
                    && netType == accountData.getNetType()){
                return accountData;
            }
        }
        return null;
    }

    /**
     * This is the single write path for the class. An empty statement is ignored, and any
     * exception is logged and swallowed, so callers cannot tell whether a write succeeded.
     */
    private void execSql(String sql, Object[] args){
        if (TextUtils.isEmpty(sql)){
            return;
        }
        logMessage("log  execSQL: " + sql + " exception " );
        try {
            database.execSQL(sql, args);
        }catch (Exception e){
            e.printStackTrace();
            logMessage("execSQL: " + sql + " exception " + e.getMessage());
        }
    }

    private void logMessage(String msg){
        LogUtils.log("DataManager", msg);
    }

}
