/*
 * Checks two pieces of the bundled common library as the app uses them: the cipher that stores
 * login info, and the SQLite helper's upgrade of a version-1 Dfnapp.db to version 2. Each test
 * works on the application that AppTestBase sets up.
 */
package com.melretra.honda.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melretra.honda.AppTestBase;
import com.melretra.honda.type.UserInfo;
import com.melretra.honda.utils.CipherKeyGeneraterHelper;
import com.szlanyou.common.enums.CipherType;

import java.util.HashMap;

import org.junit.Test;

/** The maker's library as the app uses it: login info cipher, database upgrade. */
public class CommonLibraryTest extends AppTestBase {

	@Test
	public void loginInfoRoundTripSurvivesRestart() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("userid", "U42");
		info.put("PHONE", "13800000001");
		app().setDecryUserLoginInfo(info);
		// The stored form must not contain the phone number in clear text.
		assertFalse(UserInfo.getInstance(app()).getUserLoginEncryInfo().contains("13800000001"));
		app().onCreate(); // the app starting again keeps its keys
		// Equality with the original map shows that the keys held after onCreate still decrypt the
		// stored info.
		assertEquals(info, app().getDecryUserLoginInfo());
	}

	@Test
	public void version1DatabaseUpgradesThroughUpdater002() {
		// The helper is closed before the delete, so a version-1 file can be written under the
		// same name.
		app().getSQLiteHelper().close();
		app().deleteDatabase("Dfnapp.db");
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("Dfnapp.db"), null);
		v1.execSQL(CipherKeyGeneraterHelper.SQL_CREATE_SCRIPT);
		v1.execSQL("CREATE TABLE [T_TABLE_ALL_DLR_DOWNLOAD] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT,[ESP_SHOP_NO] VARCHAR(50))");
		v1.execSQL("INSERT INTO T_TABLE_ALL_DLR_DOWNLOAD (ESP_SHOP_NO) VALUES (?)", new Object[] { "D1" });
		v1.execSQL("INSERT INTO T_Table_cipher_key_generater (Key_Type_Value, Key_Type_Name, Key) VALUES (?, ?, ?)",
				new Object[] { CipherType.AES.value(), "AES", "a2V5" });
		// Version 1 makes the helper's next open take its upgrade path.
		v1.setVersion(1);
		v1.close();

		// The AES key row written into the version-1 file is read back unchanged.
		assertEquals("a2V5", new CipherKeyGeneraterHelper(app()).getKey(CipherType.AES.value(), "AES"));
		SQLiteDatabase db = app().getSQLiteHelper().getReadableDatabase();
		assertEquals(2, db.getVersion());
		Cursor dealers = db.rawQuery("SELECT * FROM T_TABLE_ALL_DLR_DOWNLOAD", null);
		// After the upgrade the dealer table holds no rows (the D1 row is gone) and has a PIC
		// column.
		assertEquals(0, dealers.getCount());
		assertTrue(dealers.getColumnIndex("PIC") >= 0);
		dealers.close();
		// These queries only have to succeed, which shows the tables with the selected columns
		// exist after the upgrade.
		db.rawQuery("SELECT DOWNLOADID FROM T_TABLE_FILE_INFO_DOWNLOAD", null).close();
		db.rawQuery("SELECT CITY_CODE FROM T_Table_city_download", null).close();
	}
}
