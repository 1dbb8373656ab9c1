/*
 * Collects the user's description of a problem and emails it, together with app, device, locale
 * and account details and the latest log file, to the support address, then closes the screen.
 * show opens the screen for a result, setupViews fills in the directions and wires the send
 * button, and the button builds the whole message only when it is clicked.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.common.Device;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.storage.UserInfo;

/**
 * Report a Problem Activity.  This activity allows users to email the latest
 * log file.
 */
public class ReportIssue extends MMFBaseActivity {

	//=============================================================================================
	// Static methods
	//=============================================================================================

	public static void show(final int requestCode, final Activity startedFrom) {
		Intent intent = new Intent(startedFrom, ReportIssue.class);
		startedFrom.startActivityForResult(intent, requestCode);
	}

    //=============================================================================================
    // Constructors
    //=============================================================================================

	public ReportIssue() {
		super(R.layout.reportissue, R.string.reportIssue);
	}

    //=============================================================================================
    // Override MMFBaseActivity methods
    //=============================================================================================


	@Override
	public void setupViews(final Bundle savedInstanceState) {

		TextView directions = (TextView)findViewById(R.id.issueDirections);
		directions.setText(getString(R.string.reportIssueDirections, getString(R.string.app_name)));
		// Declared final so the click listener below can read it; its text is read at click time,
		// so anything typed after setup is included.
		final EditText editText = (EditText)findViewById(R.id.issueText);

		Button sendEmail = (Button)findViewById(R.id.sendEmail);
		sendEmail.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View v) {

				// The user's text comes first under a "Problem:" heading, so it leads the email
				// body.
				StringBuilder body = new StringBuilder();
				body.append("Problem:\n").append(editText.getText().toString());

				// The diagnostic block is separated from the problem text by a blank line, one
				// field per line, and each value is read when the button is pressed.
				body.append("\n\n")
				.append("App: ").append(AppConfig.getAppName()).append(" ").append(AppConfig.getVersionName())
                .append("\nHandset: ").append(Device.getManufacturer()).append(" ").append(Device.getModel())
                .append("\nCarrier: ").append(Device.getCarrier(ReportIssue.this))
                .append("\nAndroid Vers: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")")
                .append("\nLocale: ").append(Device.getLocal()).append(" - ").append(Device.getLocalName())
				.append("\nUser: ").append(UserInfo.getUserName()).append(" - ").append(UserInfo.getUserId());

				// The subject comes from the emailLogFile string, the recipient from AppConfig,
				// and the attachment is the newest log file path.
				Utils.sendEmailWithAttachment(ReportIssue.this,
						getString(R.string.emailLogFile),
						body.toString(),
                        AppConfig.getSupportEmailAddress(),"", "", MmfLogger.getLatestLogFilePath());


				trackActionEvent("report_problem");

				// The screen closes right after the email request and the tracking event.
				ReportIssue.this.finish();
            }
        });
	}
}
