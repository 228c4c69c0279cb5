/*
 * Stores Java-serialized objects as blobs in SQLite tables, one row per integer key, and reads
 * them back. writeObject creates the named table on demand, deletes any row with the key and
 * inserts the new blob. readObject returns the object only when exactly one row has the key. Each
 * call opens the database through the nested helper and closes it again, so calls share no open
 * connection. Table names are spliced into the SQL text and must be valid identifiers.
 */
package com.qo.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qo.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class QOSerializer
{
    private DatabaseHelper mOpenHelper = null;
    
    public QOSerializer(Context ctx, String dbName)
    {
        mOpenHelper = new DatabaseHelper(ctx, dbName);
    }
    
    /**
     * Runs without a try block, so a missing table or any other SQL error propagates to the
     * caller.
     */
    public void clearTable(String tableName) 
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + tableName);
    }
    
    public boolean writeObject(String tableName, int key, Object obj)
    {
        boolean rslt = false;
        try
        {
            rslt = true;
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();

            mOpenHelper.createDrawHolderTable(db, tableName);
            // Deleting before inserting keeps at most one row per key, which readObject needs
            // because it ignores a key with several rows.
            db.execSQL("DELETE FROM " + tableName + " WHERE key=" + key);
            
            Cursor c = db.rawQuery("SELECT * FROM " + tableName + " WHERE key=" + key, null);
            c.getCount();
            c.close();

            byte[] buffer = serialize(obj);
            // serialize returns null when the object cannot be serialized, for example when it
            // does not implement Serializable; nothing is inserted then and false is returned.
            if (buffer!=null) {
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("data", buffer);
                db.insert(tableName, null, values);
            } else {
            	rslt = false;
            	Log.log("Can not serialize object");
            }
                
            c.close();
            db.close();
            mOpenHelper.close();
        }
        catch (Throwable ex)
        {
            Log.error("Error writing buffer to database:", ex);
            rslt = false;
        }
        
        return rslt;
    }

    public Object readObject(String tableName, int key)
    {
        Object obj_rslt = null;
        try
        {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();

            Cursor c = db.rawQuery("SELECT * FROM " + tableName + " WHERE key=" + key, null);
            // Zero rows or two or more rows for the key both leave the result null.
            if (c.getCount() == 1)
            {
                c.moveToFirst();
                int blobColumnIndex = c.getColumnIndexOrThrow("data");
                byte[] buffer = c.getBlob(blobColumnIndex);
                
                obj_rslt = unserialize(buffer);
            }

            c.close();
            db.close();
            mOpenHelper.close();
        }
        catch (Throwable ex)
        {
            Log.error("Error reading buffer from database:", ex);
        }
        
        return obj_rslt;
    }
    
    /**
     * Version 1 with empty onCreate and onUpgrade, so tables are made only by
     * createDrawHolderTable when an object is written.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context, String DB_NAME)
        {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }

        public void removeTable(SQLiteDatabase db, String tableName)
        {
            db.execSQL("DROP TABLE " + tableName);
        }

        public void createDrawHolderTable(SQLiteDatabase db, String tableName)
        {
            // The table has no primary key, so uniqueness of key depends on the delete in
            // writeObject.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ( key INTEGER, data BLOB );");
        }
    }
    
    private static byte[] serialize(Object obj) {

        byte[] bytes = null;
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            ObjectOutputStream oOut = new ObjectOutputStream(bOut);

            oOut.writeObject(obj);

            bytes = bOut.toByteArray();
            
            oOut.flush();
            oOut.close();
            bOut.flush();
            bOut.close();

        } catch (Throwable e) {
        	Log.error("Failed to serialize, IOException: ", e);
        }
        return bytes;
    }
    
    /**
     * Returns null on any failure, such as a blob whose class no longer matches, so readObject
     * cannot tell a failure from a missing row.
     */
    private static Object unserialize(byte[] bytes) {

        Object obj = null;
        try {
            ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
            ObjectInputStream oIn = new ObjectInputStream(bIn);
            obj = oIn.readObject();
            oIn.close();
            bIn.close();
        } catch (Throwable e) {
        	Log.error("Failed to unserialize, IOException: ", e);
        }
        return obj;
    }
   
}
