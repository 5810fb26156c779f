/*
 * Owns the SQLite database behind the app. It holds a market table of titled lists and an item
 * table whose marketid column links each item to a market, with create, read, update and delete
 * methods for both, plus a row count and a per-market total. Callers create an instance, call
 * open, run their calls and call close, but every method also fetches the database itself through
 * getWritableDatabase or getReadableDatabase. Both select methods return rows newest first, which
 * the dialog managers mirror by adding new models at index 0.
 */
package com.quadatix.market.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quadatix.market.model.ItemModel;
import com.quadatix.market.model.MarketModel;

import java.util.ArrayList;

public class SQLiteManager extends SQLiteOpenHelper {

    public SQLiteManager(Context context) {
        // Sets the database file name and schema version 1; raising the version makes
        // SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, "market.db", null, 1);
    }

    /**
     * Opening the writable database creates the file and runs onCreate on first use.
     */
    public void open() {
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS market (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS item (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "marketid INTEGER, " +
                "title TEXT, " +
                "value INTEGER, " +
                "quantity INTEGER, " +
                "checked INTEGER" +
                ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int VersionAnt, int VersionNew) {
        // After the drop, onCreate's IF NOT EXISTS clauses keep any table that is still present,
        // rows included.
        db.execSQL("DROP TABLE IF EXISTS mark");
        onCreate(db);
    }

    /**
     * table is inserted into the query as a table name, so it must name a table created in
     * onCreate; an empty table gives 0.
     */
    public int numberRows(String table) {

        String[] cols = new String[]{"_id"};

        // Obtenemos todos los datos con el identificador del registro
        Cursor c = this.getReadableDatabase().query(table, cols, null, null, null, null, null);

        // Counts rows by fetching every _id.
        int count = c.getCount();
        c.close();
        return count;

    }

    public int insertMarket(MarketModel mMarketModel) {

        int id;

        ContentValues values = new ContentValues();
        values.put("title", mMarketModel.getTitle());

        // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure; the cast fits
        // it to the int id the models use.
        id = (int) this.getWritableDatabase().insert("market", null, values);

        Log.d("SQLite Dato insertado", String.valueOf(id));

        return id;
    }

    public ArrayList<MarketModel> selectAllMarket() {

        ArrayList<MarketModel> mMarketModel = new ArrayList<>();

        String[] cols = new String[]{
                "_id",
                "title"
        };

        // Sorted by _id DESC so the most recently inserted market comes first.
        Cursor c = this.getReadableDatabase().query("market", cols, null, null, null, null, "_id DESC");

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        c.moveToFirst();

        while (!c.isAfterLast()) {

            MarketModel market = new MarketModel();

            market.setId(c.getInt(c.getColumnIndex(cols[0])));
            market.setTitle(c.getString(c.getColumnIndex(cols[1])));
            mMarketModel.add(market);

            c.moveToNext();

        }
        c.close();

        return mMarketModel;
    }

    public void deleteMarket(MarketModel mMarketModel) {

        // The market's items are deleted first, since no foreign key in onCreate removes them
        // along with the market.
        this.getWritableDatabase().delete("item", "marketid=" + mMarketModel.getId(), null);
        this.getWritableDatabase().delete("market", "_id=" + mMarketModel.getId(), null);

        Log.d("SQLite Dato eliminado", String.valueOf(mMarketModel.getId()));
    }

    public void updateMarket(MarketModel mMarketModel) {

        ContentValues values = new ContentValues();
        values.put("title", mMarketModel.getTitle());

        this.getWritableDatabase().update("market", values, "_id=" + mMarketModel.getId(), null);

        Log.d("SQLite Dato actualizado", String.valueOf(mMarketModel.getId()));
    }

    public int insertItem(ItemModel mItemModel) {

        int id;

        ContentValues values = new ContentValues();
        values.put("marketid", mItemModel.getMarketId());
        values.put("title", mItemModel.getTitle());
        values.put("value", mItemModel.getValue());
        values.put("quantity", mItemModel.getQuantity());
        values.put("checked", mItemModel.getChecked());

        id = (int) this.getWritableDatabase().insert("item", null, values);

        Log.d("SQLite Dato insertado", String.valueOf(id));

        return id;
    }

    public ArrayList<ItemModel> selectAllItem(MarketModel mMarketModel) {

        ArrayList<ItemModel> mItemModel = new ArrayList<>();

        String[] cols = new String[]{
                "_id",
                "marketid",
                "title",
                "value",
                "quantity",
                "checked"
        };

        // Only items whose marketid equals the given market's id, newest first.
        Cursor c = this.getReadableDatabase().query("item", cols, "marketid=" + mMarketModel.getId(), null, null, null, "_id DESC");

        c.moveToFirst();

        while (!c.isAfterLast()) {

            ItemModel item = new ItemModel();

            item.setId(c.getInt(c.getColumnIndex(cols[0])));
            item.setMarketId(c.getInt(c.getColumnIndex(cols[1])));
            item.setTitle(c.getString(c.getColumnIndex(cols[2])));
            item.setValue(c.getInt(c.getColumnIndex(cols[3])));
            item.setQuantity(c.getInt(c.getColumnIndex(cols[4])));
            item.setChecked(c.getInt(c.getColumnIndex(cols[5])));
            mItemModel.add(item);

            c.moveToNext();

        }
        c.close();

        return mItemModel;
    }

    public void deleteItem(ItemModel mItemModel) {

        this.getWritableDatabase().delete("item", "_id=" + mItemModel.getId(), null);

        Log.d("SQLite Dato eliminado", String.valueOf(mItemModel.getId()));
    }

    /**
     * Writes every column, marketid included, so the model must carry all current values and not
     * only the changed ones.
     */
    public void updateItem(ItemModel mItemModel) {

        ContentValues values = new ContentValues();
        values.put("marketid", mItemModel.getMarketId());
        values.put("title", mItemModel.getTitle());
        values.put("value", mItemModel.getValue());
        values.put("quantity", mItemModel.getQuantity());
        values.put("checked", mItemModel.getChecked());

        this.getWritableDatabase().update("item", values, "_id=" + mItemModel.getId(), null);

        Log.d("SQLite Dato actualizado", String.valueOf(mItemModel.getId()));
    }

    public int selectTotal(MarketModel mMarketModel) {

        int total = 0;

        // Multiplies each item's value by its quantity and adds the products; for example, value
        // 250 with quantity 3 plus value 100 with quantity 2 gives 750 + 200 = 950.
        String query = "SELECT SUM((value * quantity)) FROM item WHERE marketid = " + mMarketModel.getId();

        Cursor cursor = this.getWritableDatabase().rawQuery(query, null);

        // If the cursor has no first row, total keeps its starting value of 0.
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();

        return total;
    }

}
