/*
 * Fills a read-only view from the intent extras, replacing the 'T' separator in the comment date
 * with a space before showing it.
 */
package tw.com.lanritro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * One weekly comment of a service provider, opened from the suggestion list of SPNewMainPage: the
 * provider's picture (as the provider list saved it, else the default one), name and phone, the comment
 * date and the comment. Extras profileimgurl, spname, phone, commentdate, comment (also commentid,
 * txdate, isnews, isQA, NeedFeed, which it does not show).
 */
public class SPSuggestion extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithTitle(R.layout.sp_suggestion, R.string.sp_tab_comments);

		Bundle extras = getIntent().getExtras();
		String profileImgUrl = extras.getString("profileimgurl");
		if (profileImgUrl != null && profileImgUrl.length() > 0) {
			// Only the file name after the last '/' is looked up, so a/b/pic.png becomes pic.png;
			// with no '/', lastIndexOf gives -1 and the whole string is used.
			Bitmap bm = commonfun.loadBitmap(this, profileImgUrl.substring(profileImgUrl.lastIndexOf("/") + 1), 70);
			// When no saved picture is found, the layout's default image stays.
			if (bm != null) {
				((ImageView) findViewById(R.id.ivProfile)).setImageBitmap(bm);
			}
		}
		((TextView) findViewById(R.id.tvSPName)).setText(extras.getString("spname"));
		((TextView) findViewById(R.id.tvPhone)).setText(extras.getString("phone"));
		((TextView) findViewById(R.id.tvCommentDate)).setText(extras.getString("commentdate").replace('T', ' '));
		((TextView) findViewById(R.id.tvComment)).setText(extras.getString("comment"));
	}
}
