/*
 * Sets amy's birthday and weight, taps the heart rhythm button, and checks the intent that starts
 * the next screen: it holds amy's body data, and the main page finishes.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zendarel.dao.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.wgh3h_SEE.R;

/** Job 4: the heart rhythm button hands the user's body data from the database to the ECG box, which returns to the main page. */
@RunWith(RobolectricTestRunner.class)
public class HeartRhythmTest {

	@Test
	public void heartRhythmStartsEcgWithUserData() {
		MyMainPage main = MeasurePages.mainPageAsAmy();
		DatabaseHelper db = new DatabaseHelper(main);
		db.updateBirthdayInUserTable("amy", "1990/05/01");
		db.updateUserWeight("amy", "66.3");
		MeasurePages.click(main, R.string.menu_heart_rhythm);

		Intent back = MeasurePages.started(MyMainPage.class);
		assertEquals("amy", back.getStringExtra("username"));
		assertEquals(162, back.getIntExtra("height", 0));
		// A weight stored as "66.3" is passed on as the int 66.
		assertEquals(66, back.getIntExtra("weight", 0));
		assertEquals("1990-1-1", back.getStringExtra("age"));
		assertFalse(back.getBooleanExtra("gender", true));
		assertTrue(main.isFinishing());
	}
}
