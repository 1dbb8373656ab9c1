/*
 * Opens the problem report from a fragment: when created, it opens ReportIssue and finishes its
 * host activity. createArgs packs tags into an argument Bundle under the key "tags".
 */
package com.velvadex.android.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velvadex.android.activity.ReportIssue;

/**
 * A support ticket with the given tags: hands on to ReportIssue, the program's problem report.
 */
public class ZendeskCreateTicketFragment extends Fragment {

	public static Bundle createArgs(String[] tags) {
		Bundle args = new Bundle();
		args.putStringArray("tags", tags);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ReportIssue.show receives the activity before finish is called on it.
		ReportIssue.show(0, getActivity());
		getActivity().finish();
	}
}
