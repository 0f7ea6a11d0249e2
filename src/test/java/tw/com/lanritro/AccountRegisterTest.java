/*
 * Registers a member on the register screen opened from login, driving the date picker, the
 * group-member lookup and the photo picker by hand, and running each service the screen starts in
 * turn. It then checks the stored account and the return to login. A second test walks the
 * refusals in the order the screen checks them: required fields, birthday, then an account that
 * already exists. next is also used by AccountRecoverTest.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zendarel.service.CheckUserExistService;
import com.zendarel.service.CreateNewUserService;
import com.zendarel.service.GetUserInfoBy101GroupMemberService;
import com.zendarel.service.LoginService;
import com.zendarel.service.UploadProfileImageToTempService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tw.com.wgh3h_SEE.R;
import webservice.Store;
import webservice.WebServiceReplacement;

/**
 * Job 1: login → register. The group-member lookup fills gender and area, the photo goes up, the account
 * is made on MemberRegister.asmx and login, opened anew in place of the one under it, logs the new member
 * in: not activated yet, so it tells to activate. Then the checks: an account that exists, an empty e-mail, no birthday.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

	/**
	 * The register screen, rebuilt before each test from the intent login started.
	 */
	private MemberRegister screen;

	@Before
	public void openFromLogin() {
		WebServiceReplacement.ensureStarted();
		login loginScreen = Robolectric.buildActivity(login.class).setup().get();
		loginScreen.findViewById(R.id.tvRegister).performClick();
		screen = Robolectric.buildActivity(MemberRegister.class, next(loginScreen, MemberRegister.class)).setup().get();
	}

	@Test
	public void newMemberRegistersAndIsToldToActivate() throws Exception {
		fill("hana", "hana2024", "hana2024", "hana@mail.example");
		((EditText) screen.findViewById(R.id.etName)).setText("Mei Chen");
		// DatePicker months count from 0, so month 7 is August and the screen shows 1975/08/20.
		pickBirthday(1975, 7, 20);
		assertEquals("1975/08/20", ((TextView) screen.findViewById(R.id.tvBirthday)).getText().toString());
		// The lookup queued by the filled fields runs here; its answer checks Female and selects
		// Keelung City.
		StartedServices.run(GetUserInfoBy101GroupMemberService.class);
		assertTrue(((RadioButton) screen.findViewById(R.id.rbFemale)).isChecked());
		assertEquals("Keelung City", ((Spinner) screen.findViewById(R.id.spArea)).getSelectedItem());

		pickPhoto(screen, 8);
		screen.findViewById(R.id.btnRegister).performClick();
		// Run in the order the screen starts them: the existence check, then the temporary photo
		// upload, then account creation.
		StartedServices.run(CheckUserExistService.class);
		StartedServices.run(UploadProfileImageToTempService.class);
		StartedServices.run(CreateNewUserService.class);
		// The new password went over TLS, and the services' TrustManagerManipulator.allowAllSSL() left the
		// certificate checks on.
		assertEquals("https", WebServiceReplacement.lastScheme());
		assertUntrustedServerRefused();

		Store.Account hana = WebServiceReplacement.store().account("hana");
		assertEquals("hana2024", hana.get("password"));
		assertEquals("Mei Chen", hana.get("name"));
		// The server gets the birthday as yyyy-MM-dd, not in the screen's slash form.
		assertEquals("1975-08-20", hana.get("birthday"));
		// Area and gender go out as codes, 1402 and 0, not as the shown name and button.
		assertEquals("1402", hana.get("area"));
		assertEquals("0", hana.get("gender"));
		assertTrue(hana.get("photo").endsWith(".jpg"));
		assertFalse(hana.activated());
		// A successful registration closes the register screen.
		assertTrue(screen.isFinishing());

		// login opens anew in place of the one under the register screen and logs the new member in, who
		// awaits activation.
		Intent toLogin = next(screen, login.class);
		// Masking with FLAG_ACTIVITY_CLEAR_TOP tests that flag alone, whatever other flags are
		// set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("hana", toLogin.getStringExtra("username"));
		login loginScreen = Robolectric.buildActivity(login.class, toLogin).setup().get();
		// The LoginService intent marks this login as following a registration, with isRegister
		// set to the text true.
		assertEquals("true", StartedServices.run(LoginService.class).getStringExtra("isRegister"));
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loginScreen.getString(R.string.register_complete),
				((TextView) told.findViewById(R.id.tvLine2)).getText().toString());
	}

	@Test
	public void existingAccountMissingMailAndBirthdayAreRefused() {
		// An empty e-mail is caught first, before any service starts.
		fill("amy", "pw1", "pw1", "");
		screen.findViewById(R.id.btnRegister).performClick();
		assertEquals(screen.getString(R.string.reg_fill_required), message());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);

		((EditText) screen.findViewById(R.id.etEmail)).setText("new@mail.example");
		screen.findViewById(R.id.btnRegister).performClick();
		assertEquals(screen.getString(R.string.reg_birthday_required), message());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);

		// Month 0 is January, so the birthday is 1990/01/01.
		pickBirthday(1990, 0, 1);
		screen.findViewById(R.id.btnRegister).performClick();
		StartedServices.run(CheckUserExistService.class);
		// amy is already in the store, so the existence check stops registration: the screen stays
		// open and nothing more is started.
		assertEquals("The account amy already exists.", message());
		assertFalse(screen.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);
	}

	private void fill(String account, String password, String again, String mail) {
		((EditText) screen.findViewById(R.id.etAccount)).setText(account);
		((EditText) screen.findViewById(R.id.etPassword)).setText(password);
		((EditText) screen.findViewById(R.id.etPassword2)).setText(again);
		((EditText) screen.findViewById(R.id.etEmail)).setText(mail);
	}

	/**
	 * Opens the birthday picker, sets the date with a zero-based month and confirms; idling the
	 * main looper lets work posted by the confirm run before the caller reads tvBirthday.
	 */
	private void pickBirthday(int year, int month, int day) {
		screen.findViewById(R.id.tvBirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An https call to a server of a self-signed certificate that the process does not trust fails. */
	private static void assertUntrustedServerRefused() throws Exception {
		// A unique name under the temp directory keeps runs from reusing an old key store.
		File keys = new File(System.getProperty("java.io.tmpdir"), "untrusted-" + System.nanoTime() + ".p12");
		// The JDK's keytool makes a fresh self-signed RSA key for server.example, with the host
		// also in the SAN, so the host name matches and the failure has to come from the unknown
		// certificate.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "other",
				"-keyalg", "RSA", "-dname", "CN=server.example", "-ext", "SAN=dns:server.example", "-keystore", keys.getPath(),
				"-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(keys, "changeit".toCharArray()), "changeit".toCharArray());
		// The key material is already loaded into the KeyManagerFactory, so the file can go.
		keys.delete();
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		// Binds to whatever address server.example resolves to, on a free port chosen by the
		// system.
		HttpsServer other = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), 0), 0);
		other.setHttpsConfigurator(new HttpsConfigurator(tls));
		other.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		other.start();
		try {
			// A plain HttpURLConnection uses the process-wide default TLS settings, so a trust-all
			// default installed in this process would let this call through.
			HttpURLConnection call = (HttpURLConnection) URI.create("https://server.example:" + other.getAddress().getPort() + "/")
					.toURL().openConnection();
			// The handshake fails on the unknown certificate when the response code is first asked
			// for.
			assertThrows(SSLException.class, call::getResponseCode);
		} finally {
			// Stops at once, with no grace period, even when the assertion fails.
			other.stop(0);
		}
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the photo and picks, in the gallery, a picture of size × size pixels. */
	static void pickPhoto(Activity screen, int size) throws IOException {
		screen.findViewById(R.id.ivProfile).performClick();
		// The tap must start a gallery pick for a result; its intent is reused to address the
		// reply.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(screen.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank bitmap of the given size is written as PNG into the cache dir; PNG ignores
			// the quality value.
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers RESULT_OK with the file's URI as data, as a gallery would.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/** The next activity of that class that the screen started (permission requests are passed over). */
	static Intent next(Activity from, Class<?> wanted) {
		Intent next;
		// Takes started activities off the queue until one of the wanted class turns up; those
		// passed over are dropped.
		do {
			next = shadowOf(from).getNextStartedActivity();
		} while (next != null && !wanted.getName().equals(next.getComponent().getClassName()));
		// A null means the queue ran out without the wanted class.
		assertNotNull(wanted.getSimpleName() + " was not started", next);
		return next;
	}
}
