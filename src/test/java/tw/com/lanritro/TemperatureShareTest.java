/*
 * Presses Share on the new-record screen twice. The first press comes with storage refused for
 * good and must bring up the settings dialog. The second comes after the permission is granted and
 * must start a chooser wrapping a send intent. The picture in that intent is mapped back to a file
 * through the provider's external or files root and decoded, to check it has the width of the
 * screen's main layout.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.meldarix.temperature.ui.TemperatureNewActivityV3;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;

/** Job 5: Share sends a picture of the screen through the app's FileProvider, once storage is allowed. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureShareTest {

	@Test
	public void shareSendsScreenPicture() {
		FileProviderRoots.forget();
		TemperatureNewActivityV3 screen = TemperatureScreens.open("amy", "amy2024");
		// Storage refused for good: the dialog asks for it in the settings.
		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_share)).performClick();
		// The permission result is delivered by hand with the request code the screen used, since
		// the request itself gets no answer in the test.
		screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Please allow the storage permission in the settings.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With the permission granted at the application, the second press goes straight to
		// sharing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TemperatureScreens.button(screen, screen.getString(R.string.tempsdk_share)).performClick();

		// The chooser is the next start, because open drained the earlier ones.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Shared from the Temperature app: Temperature record\n\nhttp://www.vendor.example", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The authority is the app's package followed by ".fileprovider".
		assertEquals("tw.com.wgh3h_SEE.fileprovider", picture.getAuthority());
		// The provider's external root is the external storage, its files root the app's files.
		File file = picture.getPath().startsWith("/external/")
				? new File(Environment.getExternalStorageDirectory(), picture.getPath().substring("/external/".length()))
				: new File(screen.getFilesDir(), picture.getPath().substring("/files/".length()));
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		assertNotNull(bitmap);
		// A width equal to the main layout's shows the picture was drawn from that view.
		assertEquals(screen.findViewById(R.id.relativeLayout_main).getWidth(), bitmap.getWidth());
	}
}
