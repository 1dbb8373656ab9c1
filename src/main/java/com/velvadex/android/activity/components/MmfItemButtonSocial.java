/*
 * Settings row for one social provider, labelled with the provider name from SocialConnect,
 * capitalized, and carrying no data item. updateEnabled sets the row's extra text to on or off.
 * customizeView shows the start icon and an interval summary based on UserInfo settings. The two
 * methods test different conditions: on/off needs publish authorization plus either posting mode,
 * while the icons need post permission and registration.
 */
package com.velvadex.android.activity.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.Utils;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.storage.UserInfo;

public class MmfItemButtonSocial extends MmfItemButton<Void> {
    
    private SocialProviderFactory.Provider provider = null;
    private boolean active;
    
    public MmfItemButtonSocial(Context context, SocialProviderFactory.Provider provider, Object data, com.velvadex.android.activity.components.MmfItemButton.OnClickListener<Void> onClickListener) {
        
        super(context, Utils.capitalize(SocialConnect.getInstance().getProviderString(provider)), null, false, onClickListener);
        this.provider = provider;
    }
    


    /**
     * This method simply returns the resource id of the layout
     * for this view
     **/
    @Override
    public int getLayoutId() {
        return R.layout.mmfitembuttonsocial;
    }
    
	public void updateEnabled(){
		boolean state = true;
		
		// Shows on only when all three hold: at least one posting mode is set, the provider is
		// registered, and it is authorized to publish.
		if((UserInfo.getSocialPostOnInterval(provider, true) || UserInfo.getSocialPostOnStart(provider, true)) &&
				SocialConnect.getInstance().isRegistered(provider) && SocialConnect.getInstance().isAuthedForPublish(provider)){
			state = true;
		} else {
			state = false;
		}
		
		setExtraText((state) ? getString(R.string.on) : getString(R.string.off));
		
	}
    
    @Override
    public void customizeView(View v) {
        super.customizeView(v);
        
        // states
		boolean state = false;
		
		// This gate controls both the start icon and the interval text below.
		if(UserInfo.getSocialAllowPost(provider) && SocialConnect.getInstance().isRegistered(provider)){
			state = true;
		} else {
			state = false;
		}
		
		// icons
		ImageView play = (ImageView) v.findViewById(R.id.ivStart);
		if(play != null){
			
			if(state && UserInfo.getSocialPostOnStart(provider, true)){
				play.setVisibility(View.VISIBLE);
			} else {
				play.setVisibility(View.GONE);
			}
		}
		
		ImageView stop = (ImageView) v.findViewById(R.id.ivStop);
		// Always hidden, and looked up without a null check, so the layout must contain ivStop.
		stop.setVisibility(View.GONE);
				
		// time interval
		TextView duration = (TextView)v.findViewById(R.id.tvDuration);
		if(duration != null){
			if(state && UserInfo.getSocialPostOnInterval(provider, true)){
				// Any unit other than "distance", including null, is treated as time. For a
				// distance frequency of 5 in metric, the text is the distance label, a space, "5",
				// then the km string with no space between them.
				if("distance".equals(UserInfo.getSocialPostOnIntervalUnit(provider))){
					duration.setText(new StringBuilder(MMFApplication.res.getString(R.string.distAbv)).append(" ").append(UserInfo.getSocailPostOnIntervalFrequency(provider)).append(MMFApplication.res.getString(UserInfo.isEnglishUnits() ? R.string.mile : R.string.km)).toString());
				} else {
					// The time form reads as the time label, the frequency and the minute string,
					// separated by spaces.
					duration.setText(new StringBuilder(MMFApplication.res.getString(R.string.timeAbv)).append(" ").append(UserInfo.getSocailPostOnIntervalFrequency(provider)).append(" ").append(MMFApplication.res.getString(R.string.minute)).toString());
				}
				duration.setVisibility(View.VISIBLE);
			} else {
				duration.setVisibility(View.GONE);
			}
		}
    }
    
}
