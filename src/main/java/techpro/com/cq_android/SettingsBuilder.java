/*
 * Gathers the status widgets of one settings screen from the main activity and gives them a
 * uniform look. The private constructor picks the gateway or mini view set by screen ID, stores
 * the views in fields, and then calls setupUIElements. That method sizes the text through the
 * activity's globals and builds the rotation animation. Every view is looked up through
 * MainActivity.instance, so that activity must exist and hold the screen's layout before
 * construction.
 */
package techpro.com.cq_android;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsBuilder 
{
	private LinearLayout object_image_view;

	private LinearLayout object_info_scroll_view_container;
	private TextView o_name_title;
	private TextView o_firmware_title;

	private ImageView o_display_batt_icon;
	private TextView o_display_batt_percentage;
	private TextView o_display_batt_voltage;
	private ImageView o_display_signal_icon;
	private TextView o_display_signal_rssi_simblee;
	private TextView o_display_signal_rssi;

	/**
	 * Static, so every instance shares one animation object, and each new construction replaces
	 * it.
	 */
	private static RotateAnimation rotateAnim;
    private boolean METHOD_TRACE_DEBUGGING = false;


    /**
     * Only SSID_GATEWAY and SSID_MINI fill the fields. Any other ID leaves them null, and
     * setupUIElements then throws a NullPointerException at the first setTextSize.
     */
    private SettingsBuilder(int settingsScreenID)
	{
		// Populate each objects UI elements
		switch(settingsScreenID)
		{
			case Constants.SSID_GATEWAY:
				// findViewById returns null when the ID is not in the activity's current layout,
				// so the matching screen must already be inflated.
				object_image_view = (LinearLayout) MainActivity.instance.findViewById(R.id.gateway_image_view);

				object_info_scroll_view_container = (LinearLayout) MainActivity.instance.findViewById(R.id.gateway_info_scroll_view_container);
				o_name_title = (TextView) MainActivity.instance.findViewById(R.id.g_name_title);
				o_firmware_title = (TextView) MainActivity.instance.findViewById(R.id.g_firmware_title);

				o_display_batt_icon = (ImageView) MainActivity.instance.findViewById(R.id.g_display_batt_icon);
				o_display_batt_percentage = (TextView) MainActivity.instance.findViewById(R.id.g_display_batt_percentage);
				o_display_batt_voltage = (TextView) MainActivity.instance.findViewById(R.id.g_display_batt_voltage);
				o_display_signal_icon = (ImageView) MainActivity.instance.findViewById(R.id.g_display_signal_icon);
				o_display_signal_rssi_simblee = (TextView) MainActivity.instance.findViewById(R.id.g_display_signal_rssi_simblee);
				o_display_signal_rssi = (TextView) MainActivity.instance.findViewById(R.id.g_display_signal_rssi);
			break;

			case Constants.SSID_MINI:
				object_image_view = (LinearLayout) MainActivity.instance.findViewById(R.id.mini_image_view);

				object_info_scroll_view_container = (LinearLayout) MainActivity.instance.findViewById(R.id.mini_info_scroll_view_container);
				o_name_title = (TextView) MainActivity.instance.findViewById(R.id.m_name_title);
				// On the mini screen the firmware field holds the m_sn_title view, so code that
				// writes to it here changes that view.
				o_firmware_title = (TextView) MainActivity.instance.findViewById(R.id.m_sn_title);

				o_display_batt_icon = (ImageView) MainActivity.instance.findViewById(R.id.m_display_batt_icon);
				o_display_batt_percentage = (TextView) MainActivity.instance.findViewById(R.id.m_display_batt_percentage);
				o_display_batt_voltage = (TextView) MainActivity.instance.findViewById(R.id.m_display_batt_voltage);
				o_display_signal_icon = (ImageView) MainActivity.instance.findViewById(R.id.m_display_signal_icon);
				o_display_signal_rssi_simblee = (TextView) MainActivity.instance.findViewById(R.id.m_display_signal_rssi_simblee);
				o_display_signal_rssi = (TextView) MainActivity.instance.findViewById(R.id.m_display_signal_rssi);
			break;
		}

		setupUIElements();
	}
	
	private void setupUIElements()
	{
		// The name title gets the xxl size and the firmware title gets l. All four battery and
		// signal readouts share the m size, and each is resolved through getRealTextSize.
		o_name_title.setTextSize(MainActivity.instance.mGlobals.getRealTextSize(R.dimen.text_size_xxl));
		o_firmware_title.setTextSize(MainActivity.instance.mGlobals.getRealTextSize(R.dimen.text_size_l));

		o_display_batt_percentage.setTextSize(MainActivity.instance.mGlobals.getRealTextSize(R.dimen.text_size_m));
		o_display_batt_voltage.setTextSize(MainActivity.instance.mGlobals.getRealTextSize(R.dimen.text_size_m));

		o_display_signal_rssi_simblee.setTextSize(MainActivity.instance.mGlobals.getRealTextSize(R.dimen.text_size_m));

		o_display_signal_rssi.setTextSize(MainActivity.instance.mGlobals.getRealTextSize(R.dimen.text_size_m));

		// The view turns from 0 to 545 degrees, one full turn plus 185, around its own centre
		// (pivot 0.5, 0.5 relative to itself).
		rotateAnim = new RotateAnimation(0,545,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		// With the linear interpolator this is a constant 2000 ms sweep, about 0.27 degrees per
		// millisecond.
		rotateAnim.setDuration(2000);
		rotateAnim.setInterpolator(new LinearInterpolator());

		if(MainActivity.instance.mGateway.isConnected)
		{
		}
	}

}
