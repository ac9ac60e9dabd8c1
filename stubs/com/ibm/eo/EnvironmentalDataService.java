// Stand-in for EO Core's environmental data service (EO Core itself can't be had): reads the
// running device through Android's own APIs from the current Application.
package com.ibm.eo;

import com.ibm.eo.model.OrientationData;
import com.ibm.eo.model.StorageType;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.WindowManager;

public final class EnvironmentalDataService {

	private final BatteryReceiver batteryReceiver = new BatteryReceiver();
	private final ConnectionReceiver connectionReceiver = new ConnectionReceiver();

	private static Application app() {
		return ActivityThread.currentApplication();
	}

	public long getStorage(StorageType storageType) {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	public long getAvailableMemory() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	public BatteryReceiver getBatteryReceiver() {
		return batteryReceiver;
	}

	public ConnectionReceiver getConnectionReceiver() {
		return connectionReceiver;
	}

	public String getIpAddress() {
		WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
	}

	public String getCarrier() {
		return ((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}

	/**
	 * @return the display's rotation, Surface.ROTATION_0 to ROTATION_270
	 */
	public int getRotation() {
		return ((WindowManager) app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	/**
	 * @return Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
	 */
	public int getPageOrientation() {
		return app().getResources().getConfiguration().orientation;
	}

	public int getDeviceHeight() {
		return app().getResources().getDisplayMetrics().heightPixels;
	}

	public int getDeviceWidth() {
		return app().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * @return Configuration.keyboardHidden
	 */
	public int getKeyboardStateType() {
		return app().getResources().getConfiguration().keyboardHidden;
	}

	public OrientationData createOrientationData() {
		return new OrientationData(getRotation(), getPageOrientation());
	}

	/** Reads the battery level. */
	public static final class BatteryReceiver {
		/**
		 * @return the battery level in percent
		 */
		public int getValue() {
			return ((BatteryManager) app().getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		}
	}

	/** Reads the active network. */
	public static final class ConnectionReceiver {
		private static NetworkInfo activeNetwork() {
			return ((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		}

		public String getConnectionType() {
			NetworkInfo info = activeNetwork();
			return info == null ? "NONE" : info.getTypeName();
		}

		public String getNetworkReachability() {
			NetworkInfo info = activeNetwork();
			return info != null && info.isConnected() ? "Reachable" : "NotReachable";
		}
	}
}
