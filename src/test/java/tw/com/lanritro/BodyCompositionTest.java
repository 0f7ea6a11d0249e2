/*
 * Enters a full measurement as amy on the weight page and opens the body composition page from it.
 * It then checks the intent extras, the eight table ids and the values written into the web page.
 * Next it saves the record, runs the upload and opens the record again from the record list. Both
 * routes end in a BodyInfoActivity, whose table ids tables reads.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.service.WeightRecordUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import tw.com.wgh3h_SEE.R;

/**
 * Job 3: the body composition page opens from the weight page (iCareBodyInfoActivity) and from a
 * listed record (BodyInfoActivity) with the record's values, colours its tables by the user's age,
 * gender and height from the database, and fills the values into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BodyCompositionTest {

	@Test
	public void bodyPagesFromWeightScreens() {
		MyMainPage main = MeasurePages.mainPageAsAmy();
		// The birthday gives the user an age, which the table colouring reads from the database.
		new DatabaseHelper(main).updateBirthdayInUserTable("amy", "1990/05/01");
		MeasurePages.click(main, R.string.menu_measure);
		wgt_add page = MeasurePages.open(wgt_add.class);
		// Fields are found by resource name, so each name must match a view id in the page's
		// layout.
		String[][] values = { { "et_weight", "66.3" }, { "et_bodyFat", "30.5" }, { "et_water", "50" }, { "et_muscle", "45" },
				{ "et_bone", "4" }, { "et_bmr", "1300" }, { "et_vfat", "7" } };
		for (String[] value : values) {
			((EditText) page.findViewById(page.getResources().getIdentifier(value[0], "id", page.getPackageName()))).setText(value[1]);
		}
		page.findViewById(R.id.btn_bodyInfo).performClick();
		Intent shown = MeasurePages.started(iCareBodyInfoActivity.class);
		assertEquals(66.3f, shown.getFloatExtra("Weight", 0), 0.001f);
		// 45 kg of muscle less half of 66.3 kg (33.15) leaves 11.85, which is 17.87% of the
		// weight.
		assertEquals(17.87f, shown.getFloatExtra("Fprotein", 0), 0.01f);	// (45 - 66.3 * 50%) / 66.3
		iCareBodyInfoActivity info = Robolectric.buildActivity(iCareBodyInfoActivity.class, shown).setup().get();
		assertEquals("1_2_2 2_4_1 3_1_2 4_2_3 5_2_3 6_1_2 7_1_1 8_2_2", tables(info));
		WebView web = (WebView) info.findViewById(R.id.wvnews_content);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("file:///android_asset/body_info_en.htm", shadow.getLastLoadedUrl());
		// Robolectric never renders the page, so the test fires onPageFinished itself. That is
		// when the values are written through javascript: URLs, with the protein value last,
		// rounded to 17.9.
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		assertEquals("javascript:setValue(\"8_1_0\",\" <B>17.9</B>\")", shadow.getLastLoadedUrl());

		// Saving makes the record row 0 of the record list once the upload service has run.
		page.findViewById(R.id.btnTitle).performClick();
		StartedServices.run(WeightRecordUploadService.class);
		wgt_list list = MeasurePages.open(wgt_list.class);
		shadowOf((ListView) list.findViewById(R.id.lvRecords)).performItemClick(0);
		BodyInfoActivity listed = MeasurePages.open(BodyInfoActivity.class);
		assertEquals(30.5f, listed.getIntent().getFloatExtra("Fat", 0), 0.001f);
		// Only the second table differs from the colouring reached from the weight page.
		assertEquals("1_2_2 2_4_2 3_1_2 4_2_3 5_2_3 6_1_2 7_1_1 8_2_2", tables(listed));
	}

	/**
	 * Also accepts iCareBodyInfoActivity, a subtype, and joins the eight ids in table order.
	 */
	private static String tables(BodyInfoActivity info) {
		return info.table1Id + " " + info.table2Id + " " + info.table3Id + " " + info.table4Id + " " + info.table5Id + " "
				+ info.table6Id + " " + info.table7Id + " " + info.table8Id;
	}
}
