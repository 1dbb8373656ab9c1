/*
 * Shows the success screen of the connection flow, worded either for a plain connect or for the
 * reconnect path, depending on the isFotaReconnect argument. Its button does no work itself: it
 * calls the Binder that the parent fragment supplies on attach. That opens the getting-started
 * guide or, on the reconnect path, finishes the flow.
 */
package com.velvadex.android.activity.device.atlas;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.ua.sdk.premium.user.UserManager;

import javax.inject.Inject;

public class AtlasConnectedFragment extends BaseFragment {

    @Inject
    UserManager userManager;

    @Inject
    DeviceManagerWrapper deviceManagerWrapper;

    private TextView header;
    private TextView textBody;
    private Button finishButton;

    private Binder binder;

    /**
     * Key shared by createArgs and onCreateSafe; a bundle without it, or no arguments at all,
     * leaves the flag false.
     */
    private static final String IS_FOTA_RECONNECT = "isFotaReconnect";

    private boolean isFotaReconnect = false;

    @Inject
    public AtlasConnectedFragment() {
    }

    public static Bundle createArgs(boolean isFotaReconnect){
        Bundle args = new Bundle();
        args.putBoolean(IS_FOTA_RECONNECT, isFotaReconnect);
        return args;
    }

    @Override
    public String getAnalyticsKey() {
        return "atlas_connect_success";
    }

    /**
     * The parent must implement BinderProvider: any other parent throws ClassCastException, and a
     * fragment with no parent throws NullPointerException here, before a click can use binder.
     */
    @Override
    public void onAttachSafe(Activity activity) {
        // the parent fragment provides the binder
        binder = ((AtlasConnectedFragment.BinderProvider) getParentFragment()).createBinder(this);
    }

    @Override
    public void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            isFotaReconnect = args.getBoolean(IS_FOTA_RECONNECT, false);
        }
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_atlas_connected, container, false);

        header = (TextView) view.findViewById(R.id.text_header);
        textBody = (TextView) view.findViewById(R.id.text_body);
        finishButton = (Button) view.findViewById(R.id.finishBtn);

        // Both branches set the same button label; only the header, the body text and the click
        // action differ.
        if(isFotaReconnect){
            header.setText(R.string.update_complete);
            textBody.setText(R.string.your_shoes_have_the_latest_features);
            finishButton.setText(R.string.continue_string);
            finishButton.setOnClickListener(new  MyOnFinishedButtonClickListener());
        } else {
            header.setText(R.string.your_shoes_are_connected);
            textBody.setText(R.string.your_shoes_have_been_successfully_connected);
            finishButton.setText(R.string.continue_string);
            finishButton.setOnClickListener(new  MyOnLearnMoreButtonClickListener());
        }

        return view;
    }

    private class MyOnFinishedButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            binder.onFinished();
        }
    }

    /**
     * Calls the binder before logging; this.getClass() here is the listener class, so the event is
     * tagged with that name instead of the fragment's.
     */
    private class MyOnLearnMoreButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            binder.onGettingStartedGuide();
            analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Post Connect Learn More", null, this.getClass().getName());
        }
    }

    public interface BinderProvider {

        Binder createBinder(AtlasConnectedFragment fragment);
    }

    /**
     * Implemented by the parent fragment; onFinished is wired up on the reconnect path and
     * onGettingStartedGuide otherwise.
     */
    public interface Binder {

        void onGettingStartedGuide();

        String getDeviceAddress();

        void onFinished();
    }

}
