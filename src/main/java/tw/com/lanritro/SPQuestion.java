/*
 * Registers for the iCare_SEND_QUESTION_SERVICE reply in onCreate and drops it in onDestroy. The
 * title button starts the service with the typed text behind a progress dialog, and the receiver
 * closes that dialog before acting on the string result.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendarel.service.SendQuestionService;
import com.zendarel.utility.MainActivity;

import tw.com.wgh3h_SEE.R;

/**
 * Asks the member's service provider a question (the title button of SPNewMainPage). The title button
 * sends the text through SendQuestionService (NurseService.asmx SendQuestion): "0" tells the member it
 * was sent and closes the screen, "2" ends the session, any other answer says it failed.
 */
public class SPQuestion extends MainActivity {

	private EditText etQuestion;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithTitle(R.layout.sp_question, R.string.strspquestion);
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		myTitleBtn.setText(R.string.submit);
		myTitleBtn.setVisibility(View.VISIBLE);
		etQuestion = (EditText) findViewById(R.id.etQuestion);

		IntentFilter filter = new IntentFilter("iCare_SEND_QUESTION_SERVICE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onSendQuestionService, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onSendQuestionService);
	}

	public void onClickTitleBarButton(View v) {
		// When offline, no dialog is shown and nothing is sent.
		if (commonfun.haveInternet(SPQuestion.this, true)) {
			progressDialog = ProgressDialog.show(SPQuestion.this, "", getString(R.string.processing), true);
			Intent intent = new Intent();
			intent.setClass(SPQuestion.this, SendQuestionService.class);
			// The text is sent as typed, untrimmed, and an empty question is not stopped here.
			intent.putExtra("question", etQuestion.getText().toString());
			startService(intent);
		}
	}

	private BroadcastReceiver onSendQuestionService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the dialog opened by onClickTitleBarButton, which always comes before a
			// reply.
			progressDialog.cancel();
			String result = intent.getStringExtra("result");
			if (result.equals("0")) {
				AlertDialog dialog = new AlertDialog.Builder(SPQuestion.this).setMessage(R.string.sp_question_sent)
						.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
				// The dialog is not cancelable, so the screen closes only through the OK button's
				// finish.
				dialog.setCancelable(false);
				dialog.show();
			} else if (result.equals("2")) {
				commonfun.Logout(SPQuestion.this, false);
			} else {
				Toast.makeText(SPQuestion.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
