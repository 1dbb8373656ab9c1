/*
 * Built by newInstance with one flag that picks the comment question or the post question. Report
 * calls the listener's onReport and Cancel calls its onCancel. The listener must be set through
 * setListener before either button is tapped, because the handlers call it without a null check.
 */
package com.velvadex.android.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velvadex.android.R;
import com.velvadex.android.config.BaseDialogFragment;

/**
 * Asks whether to report a comment or a post as inappropriate; the listener hears the answer.
 */
public class ReportContentDialogFragment extends BaseDialogFragment {

	/**
	 * Argument key written by newInstance and read in onCreateDialogSafe.
	 */
	private static final String IS_COMMENT = "isComment";

	private ReportContentDialogFragmentListener listener;

	public static ReportContentDialogFragment newInstance(boolean isComment) {
		Bundle args = new Bundle();
		args.putBoolean(IS_COMMENT, isComment);
		ReportContentDialogFragment dialog = new ReportContentDialogFragment();
		dialog.setArguments(args);
		return dialog;
	}

	public void setListener(ReportContentDialogFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public String getAnalyticsKey() {
		return null;
	}

	@Override
	public Dialog onCreateDialogSafe(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getBoolean(IS_COMMENT) ? R.string.reportCommentQuestion : R.string.reportPostQuestion)
				.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onReport();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.create();
	}

	public interface ReportContentDialogFragmentListener {
		void onReport();

		void onCancel();
	}
}
