/*
 * Exercises HighScoreContentProvider through the application's ContentResolver. Under each of two
 * authorities a user row is inserted, read, updated and deleted in the user table. An update after
 * emptying the table affects no rows, and an insert to a URI naming another table is refused.
 * setUp creates the provider before each test so the resolver can reach it, and morphineScore
 * reads a single user's score back for the checks.
 */
package com.welnetec.archielesson.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welnetec.archielesson.providers.CPUsername.CPUsernameCol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighScoreContentProviderTest {

	private ContentResolver resolver;

	@Before
	public void setUp() {
		// registers the provider under the authorities the manifest gives it
		Robolectric.buildContentProvider(HighScoreContentProvider.class).create();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void aUserIsInsertedReadUpdatedAndDeletedUnderEitherAuthority() {
		for (String authority : new String[] {HighScoreContentProvider.MORPHINE_AUTHORITY,
				HighScoreContentProvider.NEEDLE_CHEST_AUTHORITY}) {
			Uri table = Uri.parse("content://" + authority + "/" + ContentProviderSQLAdapter.USER_TABLE_NAME);
			// The name comes from the authority's length, so an authority of 30 characters gives
			// medic_30. Each pass deletes its row before the next one starts.
			String[] user = {"medic_" + authority.length()};
			ContentValues values = new ContentValues();
			values.put(CPUsernameCol.USERNAME, user[0]);
			values.put(CPUsernameCol.MORPHINE_SCORE, 80);

			Uri row = resolver.insert(table, values);
			// Stripping the row id appended to the returned URI must give back the table URI
			// itself.
			assertEquals(table, ContentUris.removeId(row));

			assertEquals(80, morphineScore(table, user));
			ContentValues update = new ContentValues();
			update.put(CPUsernameCol.MORPHINE_SCORE, 95);
			assertEquals(1, resolver.update(table, update, CPUsernameCol.USERNAME + "=?", user));
			assertEquals(95, morphineScore(table, user));

			assertEquals(1, resolver.delete(table, CPUsernameCol.USERNAME + "=?", user));
			Cursor gone = resolver.query(table, null, CPUsernameCol.USERNAME + "=?", user, null);
			assertEquals(0, gone.getCount());
			gone.close();
		}
	}

	@Test
	public void anUpdateOfAnEmptiedTableChangesNothing() {
		Uri table = Uri.parse("content://" + HighScoreContentProvider.AUTHORITY + "/" + ContentProviderSQLAdapter.USER_TABLE_NAME);
		resolver.delete(table, null, null); // every user, the ones the table starts with too

		ContentValues update = new ContentValues();
		update.put(CPUsernameCol.MORPHINE_SCORE, 95);
		assertEquals(0, resolver.update(table, update, null, null));
	}

	@Test
	public void aUriOfAnotherTableIsRefused() {
		Uri other = Uri.parse("content://" + HighScoreContentProvider.AUTHORITY + "/ScoreTable");
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> resolver.insert(other, new ContentValues()));
		// The exception message must equal this exact text followed by the refused URI.
		assertEquals("Unkown uri: " + other, e.getMessage());
	}

	/**
	 * Queries only the name and score columns for the one user, asserts exactly one row matches,
	 * and returns column 1, the morphine score.
	 */
	private int morphineScore(Uri table, String[] user) {
		Cursor c = resolver.query(table, new String[] {CPUsernameCol.USERNAME, CPUsernameCol.MORPHINE_SCORE},
				CPUsernameCol.USERNAME + "=?", user, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		int score = c.getInt(1);
		c.close();
		return score;
	}
}
