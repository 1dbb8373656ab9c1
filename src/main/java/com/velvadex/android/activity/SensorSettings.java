/*
 * Shows the hardware sensors this device can use and opens a connect screen for the one tapped.
 * The inner adapter builds its list once, at construction, from HwSensorEnum values filtered by
 * ANT and BTLE support, and setupViews hands that adapter to the list view. A tap maps the row
 * position back through the adapter to a sensor id for SensorConnect. When that screen returns and
 * checkActivityResult reports false, the adapter is invalidated so each row's status is read again
 * from HwSensorController.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.common.Branding;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;
import com.wahoofitness.api.WFHardwareConnector;

import java.util.ArrayList;

public class SensorSettings extends MMFActivityWithAds implements AdapterView.OnItemClickListener {

	private SensorSettingsAdapter adapter;
	
	/**
	 * The caller receives this screen's result in its own onActivityResult under the requestCode
	 * it passed.
	 */
	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, SensorSettings.class), requestCode);
	}
	
	public SensorSettings() {
		super(R.layout.sensorsettings, R.string.sensorsettings);
	}
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		
		// The adapter must exist before the list view is given it below, and onItemClick and
		// onActivityResult both dereference this field, so setupViews has to run before either.
		adapter = new SensorSettingsAdapter(this);
		
		RelativeLayout lSensorSettings = (RelativeLayout) findViewById(R.id.lSensorSettings);
		lSensorSettings.setBackgroundResource(Branding.bkrdRes);

		setBannerAd(Branding.getAdSiteId(AD_KEY.SETTINGS));
				
		ListView lvAntSensorSettings = (ListView) findViewById(R.id.lvAntSensorSettings);
		lvAntSensorSettings.setAdapter(adapter);
		lvAntSensorSettings.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the tapped row at once; getView resets every row to the default colour the next
		// time it is bound.
		view.setBackgroundResource(R.color.mmfBackgroundSelected);			
		// the list only shows supported sensors, so map the position through the adapter
		SensorConnect.show(((HwSensorEnum) adapter.getItem(position)).getId(), 0, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The request code is not checked, so any return for which checkActivityResult is false
		// forces all rows to redraw, picking up connection changes made in SensorConnect.
		if(!checkActivityResult(resultCode, data)){
			adapter.notifyDataSetInvalidated();
		}
	}
	
	private class SensorSettingsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
    	/**
    	 * Filled only in the constructor and never rebuilt, so a change in radio support shows
    	 * only when the activity is created again.
    	 */
    	private ArrayList<HwSensorEnum> supportedItems = new ArrayList<HwSensorEnum>();  // keep supported sensors
    	
		public SensorSettingsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
        	// Both support checks run once, before the loop, and apply to every enum value.
        	boolean hasAnt = WFHardwareConnector.hasAntSupport(SensorSettings.this.getApplicationContext());
        	boolean hasBtle = HwSensorController.hasBTLESupport(SensorSettings.this.getApplicationContext());
        	
        	for (HwSensorEnum hwSensor: HwSensorEnum.values()) {
        		// The else-if chain stops at the first match, so each sensor is added at most
        		// once. For example, with ANT present, a sensor that passes both flag 2 and flag 4
        		// is added by the first branch only. Flag 1 is tested whatever radios the device
        		// has.
        		if ((hasAnt) && (hwSensor.isSensorSupported(2))) {
        			supportedItems.add(hwSensor);
        		}
        		else if ((hasBtle) && (hwSensor.isSensorSupported(4))) {
        			supportedItems.add(hwSensor);
        		}
        		else if ((hwSensor.isSensorSupported(1))) {
        			supportedItems.add(hwSensor);
        		}        		
        	}
		}

		public int getCount() {
			return supportedItems.size();
		}

		public Object getItem(int position) {
			// A position at or past the size gives null instead of throwing; a negative position
			// still reaches ArrayList.get.
			return  position < getCount()
					? supportedItems.get(position)
					: null;
		}

		public long getItemId(int position) {
			// The row id is the sensor's own id, not its position in the list.
			return supportedItems.get(position).getId();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder stored as the tag so later binds skip findViewById.
			if (convertView == null) {
			
				convertView = inflater.inflate(R.layout.sensorsettingslist, null);
				
				holder = new ViewHolder();
				
				holder.tvSensorName = (TextView) convertView.findViewById(R.id.tvSensorNameSensorSettingsList);
				holder.tvSensorStatus = (TextView) convertView.findViewById(R.id.tvSensorStatusSensorSettingsList);
				holder.ivNextIcon = (ImageView) convertView.findViewById(R.id.ivNextSensorSettingsList);
				
				convertView.setTag(holder);
				
			}  else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled row may still carry the selected colour set in onItemClick, so each bind
			// resets it.
			convertView.setBackgroundResource(R.color.mmfBackgroundDefault);
					
			HwSensorEnum item = (HwSensorEnum) getItem(position);
			
			holder.tvSensorName.setText(item.getResName());
			// Status is asked for on every bind, which is why invalidating the adapter is enough
			// to refresh it.
			if (HwSensorController.isSensorActive(item.getId())) {
				holder.tvSensorStatus.setText(R.string.connected);
				holder.tvSensorStatus.setTextColor(Color.GREEN);                    
				holder.tvSensorStatus.setTypeface(null, Typeface.BOLD);
			} else {
    			holder.tvSensorStatus.setText(R.string.noconnection);
    			holder.tvSensorStatus.setTextColor(Color.BLACK);
    			holder.tvSensorStatus.setTypeface(null, Typeface.ITALIC);
			}
			// Uses the name view's current size, which is 0 until that view has been laid out
			// once.
			holder.tvSensorStatus.setWidth(holder.tvSensorName.getWidth());
			holder.ivNextIcon.setMinimumHeight(holder.tvSensorName.getHeight() + holder.tvSensorStatus.getHeight());
			
			return convertView;
		}
	}
	
	/**
	 * Child views of one list row, kept in the row's tag by getView.
	 */
	static class ViewHolder {
		TextView tvSensorName;
		TextView tvSensorStatus;
		ImageView ivNextIcon;
	}
}
