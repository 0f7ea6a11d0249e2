/*
 * Collects what the blood pressure and weight screens share: registering a receiver for service
 * results under the default category, building the intent that opens a body composition page from
 * a weight record, and reading numeric text leniently. Every value reaches the intent as a float
 * from number, so a blank or malformed field arrives on the page as 0 instead of stopping it from
 * opening.
 */
package tw.com.lanritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.WeightRecord;

/**
 * What the blood pressure and weight screens share: their service receivers, and the extras with
 * which they open a body composition page (BodyInfoActivity, iCareBodyInfoActivity).
 */
final class MeasureScreens
{
	private MeasureScreens()
	{
	}

	/** Registers the receiver for the service broadcast (category DEFAULT), not exported from API 33. */
	static void register(Context context, BroadcastReceiver receiver, String action)
	{
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		CommonFunction.registerAppReceiver(context, receiver, filter);
	}

	/**
	 * The body composition page of a record. Protein is what the muscle leaves over the water, in
	 * percent of the weight, as the weight list shows it.
	 */
	static Intent bodyInfo(Context context, Class<? extends BodyInfoActivity> page, WeightRecord record)
	{
		// The weight is parsed once because it feeds both its own extra and the protein formula
		// below.
		float weight = number(record.getWeight());
		Intent intent = new Intent(context, page);
		intent.putExtra("Weight", weight);
		intent.putExtra("Bmr", number(record.getBasalMetabolism()));
		intent.putExtra("Fat", number(record.getBodyFat()));
		intent.putExtra("Fwater", number(record.getWater()));
		intent.putExtra("Fmuscle", number(record.getMuscle()));
		intent.putExtra("Fbone", number(record.getBone()));
		intent.putExtra("FvisceralFat", number(record.getVisceralFatLevel()));
		// Protein is (muscle − weight × water / 100) / weight × 100. For example, weight 60,
		// muscle 45 and water 55 give (45 − 33) / 60 × 100 = 20. A weight of 0 or less sends 0,
		// which avoids dividing by zero.
		intent.putExtra("Fprotein", weight > 0 ? ((number(record.getMuscle()) - weight * (number(record.getWater()) / 100)) / weight) * 100 : 0f);
		return intent;
	}

	/** The number in the text; 0 for an empty or missing one. */
	static float number(String text)
	{
		try
		{
			// A null text makes trim throw, and that lands in the same catch as a parse failure,
			// so both give 0.
			return Float.parseFloat(text.trim());
		}
		catch (Exception e)
		{
			return 0f;
		}
	}
}
