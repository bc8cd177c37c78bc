/*
 * An SQLiteOpenHelper for the "AutoTaskKiller" database, which holds one table of the same name.
 * Each row stores a package name in its single APP column. An upgrade drops the table and
 * recreates it, which discards every stored name.
 */
package unknown.AutoTaskKiller.com;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDataBase extends SQLiteOpenHelper {
	
	static final String DataBaseName = "AutoTaskKiller";
	private static final int  DataBaseVersion = 2;
	
	public MyDataBase(Context context) {
	
		super(context, DataBaseName, null, DataBaseVersion);	
	}

	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "+DataBaseName+" ("
				+"APP TEXT"
				+");"
				);
	}

	
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DataBaseName);
		onCreate(db);
	}

}
