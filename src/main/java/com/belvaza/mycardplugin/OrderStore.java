/*
 * Keeps payment vouchers in one SQLite table so that their server notification can be retried. A
 * single instance, created on the first getInstance, owns the helper and the database and cursor
 * fields that every method reuses. Each public method opens the database, does one operation and
 * closes it again in a finally block. Errors are logged and swallowed rather than thrown. Rows are
 * keyed by voucher: saveOrder skips a voucher already stored, and updateFailedTimes deletes a row
 * once its count would reach 21.
 */
package com.belvaza.mycardplugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvaza.payjar.BelvaZaPluginApi;

import java.util.ArrayList;
import java.util.List;

public class OrderStore {

    private static final String DB_NAME = "belvaza_purchase_db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "belvaza_order";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_ORDER_INFO = "order_info";
    private static final String COLUMN_VOUCHER = "voucher";
    private static final String COLUMN_FAILED_TIMES = "failed_times";
    /**
     * Column order matters here. getOrders and queryByVoucher read columns by position 0 to 3, so
     * time, order_info, voucher and failed_times must stay in this order.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists "
            + TABLE_NAME
            + "("
            + COLUMN_TIME
            + " text,"
            + COLUMN_ORDER_INFO
            + " text,"
            + COLUMN_VOUCHER
            + " text,"
            + COLUMN_FAILED_TIMES
            + " integer)";
    private final String logTag = "db";
    private Context context;
    private OrderDbHelper orderHelper;
    /**
     * Shared by every method; closeDatabase closes whatever the last call opened.
     */
    private SQLiteDatabase database;
    private Cursor cursor;

    /**
     * BelvaZaPluginApi must already hold a context before the first getInstance call.
     */
    private OrderStore() {
        // BelvaZaPluginApi must already hold a context before the first getInstance call.
        this.context = BelvaZaPluginApi.getInstance().getContext();
        orderHelper = new OrderDbHelper(context);
    }


    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * volatile together with the double check in getInstance, so another thread never sees a
     * half-built instance.
     */
    private static volatile OrderStore instance;

    public static OrderStore getInstance() {
        if (instance == null) {
            synchronized (OrderStore.class) {
                if (instance == null) {
                    instance = new OrderStore();
                }
            }
        }
        return instance;
    }

    public static void logMessage(String msg) {
    }



    /**
     * Looks up the voucher first, which opens and closes the database, then opens it again as
     * writable for the insert. For a voucher already stored, the existing row and its failure
     * count stay unchanged.
     */
    public void saveOrder(String time,
                          String orderInfo,
                          String voucher,
                          int failedTimes) {

        OrderRecord record = queryByVoucher(voucher);
        if (record == null) {
            try {
                database = orderHelper.getWritableDatabase();
                if (database != null) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_TIME, time);
                    values.put(COLUMN_ORDER_INFO, orderInfo);
                    values.put(COLUMN_VOUCHER, voucher);
                    values.put(COLUMN_FAILED_TIMES, failedTimes);

                    database.insert(TABLE_NAME, null, values);
                    logMessage("写入数据 " + orderInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "insert error:" + e.getMessage());
            } finally {
                closeDatabase();
            }
        } else {
            logMessage("已存在，不写入数据");
        }

    }

    /**
     * Returns every row. The list is empty when the table is empty or the query throws, and the
     * database is closed before returning.
     */
    public List<OrderRecord> getOrders() {
        List<OrderRecord> orders = new ArrayList<>();
        try {
            database = orderHelper.getReadableDatabase();
            if (database != null) {
                cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    OrderRecord order = new OrderRecord(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3)
                    );
                    orders.add(order);
                    logMessage(cursor.getString(0)
                            + "\n" + cursor.getString(1)
                            + "\n" + cursor.getString(2)
                            + "\n" + cursor.getInt(3));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "query error:" + e.getMessage());
        } finally {
            closeDatabase();
        }

        logMessage("数据库查询到的数据:" + orders.size());
        return orders;
    }


    /**
     * Returns the first row whose voucher matches, or null when none matches or the query fails.
     */
    private OrderRecord queryByVoucher(String voucher) {
        OrderRecord record = null;
        try {
            database = orderHelper.getReadableDatabase();
            if (database != null) {
                cursor = database.query(TABLE_NAME, null, COLUMN_VOUCHER + " = ?", new String[]{voucher}, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    record = new OrderRecord(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getInt(3)
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "queryCheck error:" + e.getMessage());
        } finally {
            closeDatabase();
        }
        return record;
    }

    /**
     * 清除存在数据库的数据
     */
    public void deleteByVoucher(String voucher) {
        try {
            database = orderHelper.getWritableDatabase();
            if (database != null) {
                database.delete(TABLE_NAME, COLUMN_VOUCHER + " = ?", new String[]{voucher});
                logMessage("删除数据库数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "delete error: " + e.getMessage());
        } finally {
            closeDatabase();
        }
    }


    /**
     * Reads the row, adds one to its failure count and rewrites the whole row. For example, a
     * stored count of 3 becomes 4. A stored count of 20 gives 21, which fails the check, so the
     * row is deleted instead. A voucher with no row is ignored.
     */
    public void updateFailedTimes(String voucher) {
        OrderRecord record = queryByVoucher(voucher);
        try {
            database = orderHelper.getWritableDatabase();
            if (record == null || database == null) return;
            int failedTimes = record.getFailedTimes() + 1;
            if (failedTimes < 21) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TIME, record.getTime());
                values.put(COLUMN_ORDER_INFO, record.getOrderInfo());
                values.put(COLUMN_VOUCHER, voucher);
                values.put(COLUMN_FAILED_TIMES, failedTimes);
                database.update(TABLE_NAME, values, COLUMN_VOUCHER + " = ?", new String[]{voucher});
                logMessage("更新数据 失败次数:" + failedTimes);
            } else {
                logMessage("验证失败超过20次删除");
                // deleteByVoucher closes the database itself. The finally below then finds it
                // closed and skips the second close.
                deleteByVoucher(voucher);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "update error:" + e.getMessage());
        } finally {
            closeDatabase();
        }
    }


    /**
     * Can be called when nothing is open. The cursor is closed and cleared to null, and the
     * database is closed only while it is open.
     */
    public void closeDatabase() {
        closeCursor();
        if (database != null && database.isOpen()) {
            database.close();
        }
    }


    private class OrderDbHelper extends SQLiteOpenHelper {

        public OrderDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // The statement uses "if not exists", so running it where the table already exists
            // changes nothing.
            sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }
}
