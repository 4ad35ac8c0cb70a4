/*
 * Wraps the system WifiManager to find, build, add and enable network configurations and to keep a
 * snapshot of scan results. Saved SSIDs are quoted, so findConfiguration and buildConfiguration
 * both wrap the plain name in double quotes before comparing or assigning it. buildConfiguration
 * removes any saved network with the same SSID and returns a new configuration that is not yet
 * saved; saveAndEnable then adds it and connects. getScanResults returns only what the last
 * startScan cached.
 */
package cn.dranoren.guard;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Manages all the interactions with WiFi.
 */
final class WifiHelper {

	// instance variables
	private WifiManager	   wifiManager			= null;
	/**
	 * Captured once in the constructor and not refreshed afterwards.
	 */
	private WifiInfo	   wifiInfo				= null;
	/**
	 * Filled only by startScan, so it stays null until startScan has run.
	 */
	private List wifiScanResultList = null;
	private List<WifiConfiguration> configuredNetworks = null;

	// constructor
	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
	}

	/**
	 * Finds a saved configuration by SSID.
	 */
	public WifiConfiguration findConfiguration(String SSID) {
		List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
		// The list is null while WiFi is off, and then no configuration is found.
		if (wifiConfigList == null)
			return null;
		for (WifiConfiguration wifiConfiguration : wifiConfigList) {
			// Matches a stored "\"Home\"" for the name Home; only the first match in the list is
			// returned.
			if (wifiConfiguration.SSID.equals("\"" + SSID + "\"")) {
				return wifiConfiguration;
			}
		}
		return null;
	}

	/**
	 * Type selects the security setup: 1, 2 or 3 as marked below. Any other value leaves every
	 * allowed set cleared. The result is not added to the system until it is passed to
	 * saveAndEnable.
	 */
	public WifiConfiguration buildConfiguration(String SSID, String Passwd, int Type) {
		WifiConfiguration configuration = new WifiConfiguration();
		// Starting from empty bitsets means only the flags set below for the chosen Type apply.
		configuration.allowedAuthAlgorithms.clear();
		configuration.allowedGroupCiphers.clear();
		configuration.allowedKeyManagement.clear();
		configuration.allowedPairwiseCiphers.clear();
		configuration.allowedProtocols.clear();
		configuration.SSID = "\"" + SSID + "\"";
		// The old saved entry for this SSID is removed now, before the new configuration is added
		// anywhere, so it is gone even if the new one is never saved.
		WifiConfiguration tempConfig = this.findConfiguration(SSID);
		if (tempConfig != null) {
			wifiManager.removeNetwork(tempConfig.networkId);
		}

		if (Type == 1) // WIFICIPHER_NOPASS
		{
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			configuration.status = WifiConfiguration.Status.ENABLED;

		}
		if (Type == 2) // WIFICIPHER_WEP
		{
			configuration.hiddenSSID = true;
			// Stores the WEP key in slot 0 as quoted ASCII text; wepTxKeyIndex 0 below selects
			// that slot for sending.
			configuration.wepKeys[0] = "\"" + Passwd + "\"";
			configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			configuration.wepTxKeyIndex = 0;
		}
		if (Type == 3) // WIFICIPHER_WPA
		{
			// The surrounding quotes mark the pre-shared key as a passphrase rather than a raw hex
			// key.
			configuration.preSharedKey = "\"" + Passwd + "\"";
			configuration.hiddenSSID = true;
			configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

			configuration.status = WifiConfiguration.Status.ENABLED;
		}
		return configuration;
	}

	/**
	 * Start to search wifi and get access to wifi AP list。
	 */
	public void startScan() {
		// startScan only requests a scan, so getScanResults returns the results the system already
		// holds, which can predate this request.
		wifiManager.startScan();
		wifiScanResultList = wifiManager.getScanResults();
		configuredNetworks = wifiManager.getConfiguredNetworks();
	}

	/**
	 * Enables the given network and connects to it.
	 * @param netId
	 *            The network ID of WiFi AP.
	 */
	public void enableNetwork(int netId) {
		// Passing true disables the other saved networks, so the device tries to join this one.
		wifiManager.enableNetwork(netId, true);
	}

	/**
	 * Adds a network configuration and enables it.
	 */
	public void saveAndEnable(WifiConfiguration config) {
		// addNetwork returns -1 on failure; enableNetwork is still called with that id, and both
		// values are only printed to standard output.
		int netID = wifiManager.addNetwork(config);
		boolean bRet = wifiManager.enableNetwork(netID, true);
		System.out.println("a--" + netID);
		System.out.println("b--" + bRet);
	}

	/**
	 * 获取搜索到的热点.
	 */
	public List getScanResults() {
		// Returns the list cached by the last startScan, or null if startScan was never called.
		return wifiScanResultList;
	}
}
