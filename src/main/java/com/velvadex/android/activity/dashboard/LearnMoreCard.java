/*
 * Full-screen dialog fragment that shows a learn-more card with back, connect shoes and see-on-web
 * buttons. onCreateDialogSafe inflates the layout through a themed context, wires one listener to
 * each button and sizes the window to the display. Each listener logs a generic event under the
 * RECOVERY_UPSELL_LEARN_MORE category with its own label, performs its navigation if it has one,
 * and then dismisses the dialog. analyticsManager must therefore be injected before any click.
 */
package com.velvadex.android.activity.dashboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.velvadex.android.R;
import com.velvadex.android.activity.WebViewFragment;
import com.velvadex.android.activity.device.atlas.AtlasConnectIntroFragment;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.config.BaseDialogFragment;

import javax.inject.Inject;

public class LearnMoreCard extends BaseDialogFragment
{
    @Inject
    AnalyticsManager analyticsManager;

    @Inject
    public LearnMoreCard()
    {

    }

    @Override
    public String getAnalyticsKey()
    {
        return "recovery_upsell_learn_more";
    }

    @Override
    public Dialog onCreateDialogSafe(Bundle savedInstanceState)
    {
        // The inflater context and the Dialog use the same full-screen style, so the inflated
        // views and the window share one theme.
        Context themeContext = new ContextThemeWrapper(getActivity(), R.style.MmfDialog_FullScreen);
        LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is null because the view becomes the dialog's content view rather than a
        // child of an existing layout.
        View view = inflater.inflate(R.layout.learn_more_card, null);

        View backButton = view.findViewById(R.id.backButton);
        View connectShoesButton = view.findViewById(R.id.connect_shoes);
        View seeOnUaButton = view.findViewById(R.id.see_on_ua);

        connectShoesButton.setOnClickListener(new MyOnConnectShoeListener());
        seeOnUaButton.setOnClickListener(new MyOnSeeOnUaListener());
        backButton.setOnClickListener(new MyOnBackListener());

        Dialog dialog = new Dialog(themeContext, R.style.MmfDialog_FullScreen);
        dialog.setContentView(view);

        // The size comes from the display metrics, so on a 1080x1920 screen the window is set to
        // 1080 by 1920 pixels.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        dialog.getWindow().setLayout(width, height);

        return dialog;
    }

    private class MyOnBackListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            analyticsManager.trackGenericEvent(AnalyticsManager.EventCategory.RECOVERY_UPSELL_LEARN_MORE, "Back", null, LearnMoreCard.class.getName());
            getDialog().dismiss();
        }
    }

    private class MyOnSeeOnUaListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            analyticsManager.trackGenericEvent(AnalyticsManager.EventCategory.RECOVERY_UPSELL_LEARN_MORE, "See On UA.com", null, LearnMoreCard.class.getName());
            WebViewFragment.showLearnMoreAtlasShoes(getHostActivity());
            getDialog().dismiss();
        }
    }

    private class MyOnConnectShoeListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            analyticsManager.trackGenericEvent(AnalyticsManager.EventCategory.RECOVERY_UPSELL_LEARN_MORE, "Connect", null, LearnMoreCard.class.getName());
            // The host activity shows the connect intro with the arguments from createArgs, and
            // only then is this card dismissed.
            getHostActivity().show(AtlasConnectIntroFragment.class, AtlasConnectIntroFragment.createArgs());
            getDialog().dismiss();
        }
    }
}
