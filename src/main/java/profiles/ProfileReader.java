/*
 * Opens the profiles.db SQLite database at version 1, creates a profiles table keyed by name, and
 * looks up one profile's username by that name.
 */
package profiles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProfileReader extends SQLiteOpenHelper {

	public ProfileReader(Context ctx, int mode) {
		super(ctx, "profiles.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE profiles (name TEXT PRIMARY KEY, username TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Profile getProfile(String name) {
		// The name is bound as a parameter, and try-with-resources closes the cursor on return or
		// on an exception. Because name is the primary key, at most one row matches.
		try (Cursor cursor = getReadableDatabase().rawQuery("SELECT username FROM profiles WHERE name = ?", new String[] { name })) {
			cursor.moveToFirst();
			Profile profile = new Profile();
			profile.username = cursor.getString(0);
			return profile;
		}
	}
}
