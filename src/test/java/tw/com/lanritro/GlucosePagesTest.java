/*
 * Opens the pages reachable from the glucose page and checks what they show: the colour meaning
 * page's local HTML, the meter user guide, and the share chooser with the page's picture. The
 * share test forgets FileProvider's cached roots and grants storage permission before the page
 * writes its picture.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.wgh3h_SEE.R;

/** Glucose jobs 5 and 6: the colour meaning page, the meter guide, and sharing the page's picture. */
@RunWith(RobolectricTestRunner.class)
public class GlucosePagesTest {

	@Test
	public void colourMeaningAndMeterGuide() throws Exception {
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		page.findViewById(R.id.linearLayout_note).performClick();
		GLUInfoActivity info = GlucosePages.open(GLUInfoActivity.class, GlucosePages.next(page, GLUInfoActivity.class));
		String url = shadowOf((WebView) info.findViewById(R.id.wvnews_content)).getLastLoadedUrl();
		// The English asset is expected because Robolectric runs with the default English locale.
		assertEquals("file:///android_asset/glucose_colormean_en.htm", url);
		// The asset is opened by the file name after the last '/', and must mention the 140 mg/dL
		// limit.
		try (InputStream in = info.getAssets().open(url.substring(url.lastIndexOf('/') + 1))) {
			// With the delimiter \A the Scanner reads the whole stream as a single token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("140 mg/dL"));
		}

		// The guide handler is called directly; the null view shows that it does not use the view.
		page.onClickGluBtUserGuide(null);
		gluBtUserGuide guide = GlucosePages.open(gluBtUserGuide.class, GlucosePages.next(page, gluBtUserGuide.class));
		assertEquals(guide.getString(R.string.btUserGuide), GlucosePages.text(guide, R.id.textView1));
	}

	@Test
	public void shareSendsThePagePicture() {
		FileProviderRoots.forget();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		NewOrEditBloodglucose page = GlucosePages.openFromMainPage();
		page.findViewById(R.id.btn_share).performClick();
		// Idling lets the page finish writing the picture and start the chooser.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The picture goes out as a FileProvider content URI with the app's authority, not as a
		// file path.
		assertEquals("tw.com.wgh3h_SEE.fileprovider", picture.getAuthority());
		assertTrue(picture.getPath().endsWith("/BGResult.png"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(page.getString(R.string.str_share_glucose_from)));
	}
}
