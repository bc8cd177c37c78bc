/*
 * An SQLiteOpenHelper for the "AutoTaskKillerOptions" database, whose single table holds
 * TYPE/VALUE text pairs. No key or uniqueness constraint is declared on the table. An upgrade
 * drops the table and recreates it, which discards all stored options.
 */
package unknown.AutoTaskKiller.com;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OptionDataBase extends SQLiteOpenHelper {

	static final String DataBaseName = "AutoTaskKillerOptions";
	private static final int  DataBaseVersion = 1;
	public OptionDataBase(Context context) {
	
		super(context, DataBaseName, null, DataBaseVersion);		
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "+DataBaseName+" ("
				+"TYPE TEXT, "
				+"VALUE TEXT"
				+");"
				);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DataBaseName);
		onCreate(db);
	}
}
