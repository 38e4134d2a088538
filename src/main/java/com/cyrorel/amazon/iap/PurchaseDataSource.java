package com.cyrorel.amazon.iap;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of Amazon receipts, one PurchaseRecord per receipt id, so a receipt that comes
 * back again is granted only once.
 */
public class PurchaseDataSource {

	private static final String TABLE = "purchases";
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase database;

	public PurchaseDataSource(Context context) {
		// A schema change needs this version raised, since onUpgrade leaves the table as it is.
		helper = new SQLiteOpenHelper(context, "cyrorel_amazon_iap.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// receipt_id is the primary key, so a second insert of the same receipt is a
				// conflict.
				db.execSQL("CREATE TABLE " + TABLE
						+ " (receipt_id TEXT PRIMARY KEY, user_id TEXT, status TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Call this before createPurchase or updatePurchaseStatus, because database is null until
	 * then.
	 */
	public void open() {
		database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Stores the receipt; a receipt id already stored keeps its row and status, and null is returned.
	 */
	public PurchaseRecord createPurchase(String receiptId, String userId, PurchaseStatus status) {
		ContentValues values = new ContentValues();
		values.put("receipt_id", receiptId);
		values.put("user_id", userId);
		values.put("status", status.name());
		// With CONFLICT_IGNORE the insert returns -1 instead of replacing the row, so a repeated
		// receipt cannot reset its status.
		if (database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			return null;
		}
		PurchaseRecord record = new PurchaseRecord();
		record.setReceiptId(receiptId);
		record.setUserId(userId);
		record.setStatus(status);
		return record;
	}

	/**
	 * True only when the receipt's row was in status from and is now in status to.
	 */
	public boolean updatePurchaseStatus(String receiptId, PurchaseStatus from, PurchaseStatus to) {
		ContentValues values = new ContentValues();
		values.put("status", to.name());
		// Matching on the old status makes this a compare-and-set, so a second call from the same
		// state returns false.
		return database.update(TABLE, values, "receipt_id = ? AND status = ?",
				new String[] { receiptId, from.name() }) == 1;
	}
}
