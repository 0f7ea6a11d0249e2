/*
 * Walks one provider round trip: the providers grid from GetSPService with pictures saved to files
 * and the database, applying to one provider in SPApply, then leaving it again, with each step's
 * result shown in a dialog on SPNewMainPage. Services are run in the order the screens start them,
 * and the grid's adapter is cleared before each reload so that SPPages.filled waits for a new
 * list. The question button tracks whether the member has a provider: invisible, shown after the
 * apply, hidden after leaving.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.SPMainInfo;
import com.zendarel.service.ApplySPService;
import com.zendarel.service.CheckSPPermissionService;
import com.zendarel.service.GetSPService;
import com.zendarel.service.RejectSPService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.wgh3h_SEE.R;

/**
 * Job 1: the providers page lists the providers of GetSPService (SP.asmx GetServiceProviders_v2) in its
 * grid, with their pictures downloaded and kept; a tap opens SPApply, which applies (checkSPPermission,
 * AddSPCustomer) and, for the member's own provider, cancels (RejectSP), each ending in SPNewMainPage's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SPProvidersTest {

	@Test
	public void listApplyAndCancel() {
		SPNewMainPage page = SPPages.open("paula", "paula2024");
		StartedServices.run(GetSPService.class);
		GridView grid = (GridView) page.findViewById(R.id.gvSPMain);
		Adapter providers = SPPages.filled(grid);
		// The grid holds three providers, and each has a downloaded bitmap.
		assertEquals(3, providers.getCount());
		assertEquals("Hillside Fitness Coaches", ((SPMainInfo) providers.getItem(1)).getSPName());
		for (int i = 0; i < 3; i++) {
			assertNotNull(((SPMainInfo) providers.getItem(i)).getBitmap());
		}
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// The second provider's picture is written as sp2.png in the files directory and recorded
		// in the database.
		assertTrue(new File(files, "sp2.png").length() > 0);
		assertTrue(db.CheckPicExist("sp2.png"));
		// With no provider yet, the question button is INVISIBLE.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btnTitle).getVisibility());

		// Apply to the second provider.
		grid.performItemClick(null, 1, 1);
		Intent open = SPPages.next(page, SPApply.class);
		assertEquals("http://www.vendor.example/sp/hillside.aspx", open.getStringExtra("url"));
		// Tapping position 1 passes that provider's page URL and customer id 131 to SPApply, whose
		// web view loads the URL.
		assertEquals(131, open.getIntExtra("customerid", 0));
		ActivityController<SPApply> applying = Robolectric.buildActivity(SPApply.class, open).setup();
		SPApply apply = applying.get();
		assertEquals(open.getStringExtra("url"), shadowOf((WebView) apply.findViewById(R.id.wvSPInfo)).getLastLoadedUrl());
		SPPages.assertText(apply.getString(R.string.sp_apply), apply, R.id.btnTitle);
		apply.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(CheckSPPermissionService.class);
		// The permission check runs first, then the apply service.
		StartedServices.run(ApplySPService.class);
		assertTrue(apply.isFinishing());
		// The apply screen is taken through its end, and the page underneath then shows
		// apply_success in its title view.
		applying.pause().stop().destroy();
		AlertDialog applied = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.apply_success), ((TextView) applied.findViewById(R.id.tvTitle)).getText().toString());

		// OK reloads the list: the member's provider comes first, and the question button shows.
		applied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the adapter makes the wait below see the reloaded list, not the old one.
		grid.setAdapter(null);
		StartedServices.run(GetSPService.class);
		providers = SPPages.filled(grid);
		SPMainInfo own = (SPMainInfo) providers.getItem(0);
		// The joined provider, id 2, now comes first with status 1201.
		assertEquals(2, own.getSPID());
		assertEquals(1201, own.getStatus());
		assertTrue(page.findViewById(R.id.btnTitle).isShown());

		// Cancel it again.
		grid.performItemClick(null, 0, 0);
		SPApply leave = Robolectric.buildActivity(SPApply.class, SPPages.next(page, SPApply.class)).setup().get();
		SPPages.assertText(leave.getString(R.string.sp_leave), leave, R.id.btnTitle);
		leave.findViewById(R.id.btnTitle).performClick();
		// Leaving asks first, and RejectSPService is run only after yes and an idle looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StartedServices.run(RejectSPService.class);
		assertTrue(leave.isFinishing());
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		// The cancel message names the provider that was left.
		assertTrue(((TextView) cancelled.findViewById(R.id.tvMessage)).getText().toString().contains("Hillside Fitness Coaches"));
		// After leaving, the question button is hidden again.
		assertFalse(page.findViewById(R.id.btnTitle).isShown());
	}
}
