/*
 * Lets the user choose one of three shoe models for an Atlas device and stores the choice on that
 * device. A tap on a shoe view records the model and restyles the three tiles, and Continue runs a
 * single SetGearIdTask that sets the model on the device at the given address, or on a remembered
 * device if no address is set. A failed task or a failed AtlasDeviceCreateEvent restores the
 * Continue button so the user can retry; a successful event opens the getting-started tour.
 * Analytics events carry a label derived from the current selection.
 */
package com.velvadex.android.activity.device.atlas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvadex.android.R;
import com.velvadex.android.activity.device.atlas.gettingstarted.AtlasGettingStartedTourFragment;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.device.atlas.AtlasDeviceWrapper;
import com.velvadex.android.sensor.events.AtlasDeviceCreateEvent;
import com.velvadex.android.ui.widget.Button;
import com.squareup.otto.Subscribe;
import com.ua.sdk.UaException;

import java.util.Map;

import javax.inject.Inject;

public class AtlasSelectModelFragment extends BaseFragment
{
    /**
     * Argument key written by createArgs and read back in onCreateSafe.
     */
    private static final String DEVICE_ADDRESS = "device_address";
    private Button continueButton;
    private String deviceAddress;
    private RelativeLayout geminiView;
    private ImageView geminiText;
    private ImageView geminiBackground;
    private RelativeLayout europaView;
    private ImageView europaText;
    private ImageView europaBackground;
    private RelativeLayout velocitiView;
    private ImageView velocitiText;
    private ImageView velocitiBackground;

    private ProgressBar progressBar;

    /**
     * Stays null until a shoe view is tapped; SetGearIdTask fails while it is null.
     */
    private AtlasDeviceWrapper.AtlasShoeModel atlasShoeModel = null;

    /**
     * Non-null only while a task is pending; this is what stops repeated Continue taps from
     * starting parallel tasks.
     */
    private SetGearIdTask setGearIdTask;

    @Inject
    DeviceManagerWrapper deviceManagerWrapper;
    @Inject
    AnalyticsManager analyticsManager;

    public static Bundle createArgs(String deviceAddress)
    {
        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString, which still returns the String
        // because both use the same bundle key.
        args.putSerializable(DEVICE_ADDRESS, deviceAddress);
        return args;
    }

    @Override
    public String getAnalyticsKey()
    {
        return "Select Shoe Model";
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getHostActivity().setContentTitle(R.string.select_shoe_model);

        View fragmentView = inflater.inflate(R.layout.fragment_atlas_select_model, container, false);

        continueButton = (Button) fragmentView.findViewById(R.id.continueButton);
        // All three shoe views get their own instance of the same listener class, which tells them
        // apart by view id.
        continueButton.setOnClickListener(new ContinueOnClickListener());
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);

        geminiView = (RelativeLayout) fragmentView.findViewById(R.id.gemini_view);
        geminiView.setOnClickListener(new ShoeViewClickListener());
        geminiText = (ImageView) fragmentView.findViewById(R.id.gemini_text);
        geminiBackground = (ImageView) fragmentView.findViewById(R.id.gemini_background);

        europaView = (RelativeLayout) fragmentView.findViewById(R.id.europa_view);
        europaView.setOnClickListener(new ShoeViewClickListener());
        europaText = (ImageView) fragmentView.findViewById(R.id.europa_text);
        europaBackground = (ImageView) fragmentView.findViewById(R.id.europa_background);

        velocitiView = (RelativeLayout) fragmentView.findViewById(R.id.velociti_view);
        velocitiView.setOnClickListener(new ShoeViewClickListener());
        velocitiText = (ImageView) fragmentView.findViewById(R.id.velociti_text);
        velocitiBackground = (ImageView) fragmentView.findViewById(R.id.velociti_background);

        return fragmentView;
    }

    @Override
    public void onCreateSafe(Bundle savedInstanceState)
    {
        // A missing argument leaves deviceAddress null, which sends SetGearIdTask to the
        // remembered-devices path.
        deviceAddress = getArguments().getString(DEVICE_ADDRESS, null);
    }

    @Override
    public void onStartSafe()
    {
        // Registration lasts only from start to stop, so an AtlasDeviceCreateEvent posted while
        // the fragment is stopped is not delivered here.
        eventBus.register(this);
    }

    @Override
    public void onStopSafe()
    {
        eventBus.unregister(this);
    }

    @Override
    public boolean onBackPressed()
    {
        // The label reflects the model chosen so far, or "No Shoe Selected" if none.
        analyticsManager.trackGenericEvent(
                AnalyticsManager.EventCategory.SELECT_SHOE_MODEL,
                "Back",
                getAnalyticsLabel(),
                AtlasSelectModelFragment.class.toString());
        return super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelectedSafe(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The home case has no break and falls into default. Either way the method returns
            // false, so the item is not marked as consumed and normal up navigation still happens.
            case android.R.id.home:
            {
                analyticsManager.trackGenericEvent(
                        AnalyticsManager.EventCategory.SELECT_SHOE_MODEL,
                        "Back",
                        getAnalyticsLabel(),
                        AtlasSelectModelFragment.class.toString());
            }
            default:
                break;
        }
        return false;
    }

    private String getAnalyticsLabel()
    {
        // A null model and any enum value not listed below both give "No Shoe Selected".
        String label = "No Shoe Selected";
        if(atlasShoeModel == null)
        {
            label = "No Shoe Selected";
        }
        else
        {
            switch (atlasShoeModel)
            {
                case GEMINI:
                    label = "Gemini Selected";
                    break;
                case EUROPA:
                    label = "Europa Selected";
                    break;
                case VELOCITI:
                    label = "Velociti Selected";
                    break;
                default:
                    label = "No Shoe Selected";
            }
        }

        return label;
    }

    @Subscribe
    public void onAtlasDeviceCreateEvent(AtlasDeviceCreateEvent event)
    {
        // On failure the spinner is hidden and Continue shown again, the same recovery
        // SetGearIdTask uses for its own failure.
        if (event.isSuccess())
        {
            getHostActivity().show(AtlasGettingStartedTourFragment.class, AtlasGettingStartedTourFragment.createArgs());
        }
        else
        {
            Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    private class ContinueOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            analyticsManager.trackGenericEvent(
                    AnalyticsManager.EventCategory.SELECT_SHOE_MODEL,
                    "Continue",
                    getAnalyticsLabel(),
                    AtlasSelectModelFragment.class.toString());

            // A tap while a task is pending only records analytics and does not start a second
            // task.
            if (setGearIdTask == null)
            {
                setGearIdTask = new SetGearIdTask();
                setGearIdTask.execute();
            }
        }
    }

    /**
     * The result is null on success and an exception on failure; onPostExecute reacts only to the
     * failure case.
     */
    private class SetGearIdTask extends ExecutorTask<Void, Void, UaException>
    {
        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
        }

        @Override
        protected UaException onExecute(Void... params)
        {
            // Without a selected model, execution skips straight to the failure return.
            if (atlasShoeModel != null)
            {
                // Without an address, fall back to the first remembered atlas device
                AtlasDeviceWrapper atlasDeviceWrapper = null;
                if (deviceAddress != null)
                {
                    atlasDeviceWrapper = deviceManagerWrapper.getRememberedAtlasDevice(deviceAddress);
                }
                else
                {
                    Map<String, AtlasDeviceWrapper> rememberedAtlasDevices = deviceManagerWrapper.getRememberedAtlasDevices();
                    if (!rememberedAtlasDevices.isEmpty())
                        atlasDeviceWrapper = (AtlasDeviceWrapper) rememberedAtlasDevices.values().toArray()[0];
                }

                // If no matching device is found, whether by address or because none are
                // remembered, execution falls through to the failure return.
                if (atlasDeviceWrapper != null)
                {
                    atlasDeviceWrapper.setAtlasShoeModel(atlasShoeModel);
                    return null;
                }

            }
            return new UaException("SetGearIdTask failed");
        }

        @Override
        protected void onPostExecute(UaException error)
        {
            // On success nothing changes here: the spinner stays visible and Continue stays
            // hidden, and within this class only onAtlasDeviceCreateEvent or a later failure
            // restores them.
            if (error != null)
            {
                Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                // As for a failed AtlasDeviceCreateEvent: the user can try again.
                progressBar.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onFinally()
        {
            // Clearing the field once the task finishes lets a later Continue tap start a new
            // task, for example a retry after a failure.
            setGearIdTask = null;
        }
    }

    private class ShoeViewClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {

            // Only the three shoe views use this listener, so one branch always matches.
            if (v.getId() == geminiView.getId())
            {
                atlasShoeModel = AtlasDeviceWrapper.AtlasShoeModel.GEMINI;
            }
            else if (v.getId() == europaView.getId())
            {
                atlasShoeModel = AtlasDeviceWrapper.AtlasShoeModel.EUROPA;
            }
            else if (v.getId() == velocitiView.getId())
            {
                atlasShoeModel = AtlasDeviceWrapper.AtlasShoeModel.VELOCITI;
            }
            // Each tile's full image and background appear only for the tapped view, so exactly
            // one tile looks selected after every tap.
            geminiText.setImageResource(v.getId() == geminiView.getId() ? R.drawable.gemini_full : R.drawable.gemini);
            geminiBackground.setVisibility(v.getId() == geminiView.getId() ? View.VISIBLE : View.GONE);
            europaText.setImageResource(v.getId() == europaView.getId() ? R.drawable.europa_full : R.drawable.europa);
            europaBackground.setVisibility(v.getId() == europaView.getId() ? View.VISIBLE : View.GONE);
            velocitiText.setImageResource(v.getId() == velocitiView.getId() ? R.drawable.velocity_full : R.drawable.velocity);
            velocitiBackground.setVisibility(v.getId() == velocitiView.getId() ? View.VISIBLE : View.GONE);

            // Continue becomes visible on any selection, even while a task is pending.
            continueButton.setVisibility(View.VISIBLE);
            // getAnalyticsLabel runs after atlasShoeModel is updated, so the event names the model
            // just tapped.
            analyticsManager.trackGenericEvent(
                    AnalyticsManager.EventCategory.SELECT_SHOE_MODEL,
                    "Shoe Selected",
                    getAnalyticsLabel(),
                    AtlasSelectModelFragment.class.toString());
        }
    }

}
