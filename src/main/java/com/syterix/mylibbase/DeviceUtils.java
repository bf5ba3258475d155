/*
 * Gathers Android device and network details: it logs build properties, reads the telephony device
 * id, resolves host names, finds the active network's IPv4 address, lists network interfaces with
 * their hardware addresses, and reads system build properties. The constructor stores a context in
 * a static field, and getIMEI uses it when the caller passes null. The WLAN hardware address is
 * cached statically after the first scan that finds one. getDeviceId chains getIMEI and
 * getWLANMACAddress, and the interface scans format hardware addresses with byte2hex.
 */
package com.syterix.mylibbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

	/**
	 * Each constructor call overwrites this; only getIMEI reads it, as a fallback for a null
	 * argument.
	 */
	private static Context mContext;
	/**
	 * Cache for getWLANMACAddress, set only when a scan finds an address, so while it stays empty
	 * each call scans again.
	 */
	private static String WLANMACAddress;

	public DeviceUtils(Context context) {
		mContext = context;
	}

	/**
	 * Logs six separate info entries in this order: header with build fields, the three ABI lists,
	 * the remaining build fields, then the version block. An ABI list that is unavailable is
	 * logged as an empty string.
	 */
	public static void printAndroidOsBuildInfo(Logger ilog) {
		String buildinfo = "****************************************************************\n"
				+ "* App start\n" + "*\n" + "*   Build\n";

		buildinfo += "*    ID: " + Build.ID + "\n";
		buildinfo += "*    DISPLAY: " + Build.DISPLAY + "\n";
		buildinfo += "*    PRODUCT: " + Build.PRODUCT + "\n";
		buildinfo += "*    DEVICE: " + Build.DEVICE + "\n";
		buildinfo += "*    BOARD: " + Build.BOARD + "\n";
		buildinfo += "*    CPU_ABI: " + Build.CPU_ABI + "\n";
		buildinfo += "*    CPU_ABI2: " + Build.CPU_ABI2 + "\n";
		buildinfo += "*    MANUFACTURER: " + Build.MANUFACTURER + "\n";
		buildinfo += "*    BRAND: " + Build.BRAND + "\n";
		buildinfo += "*    MODEL: " + Build.MODEL + "\n";
		buildinfo += "*    BOOTLOADER: " + Build.BOOTLOADER + "\n";
		buildinfo += "*    RADIO: " + Build.getRadioVersion() + "\n";
		buildinfo += "*    RADIO: " + Build.RADIO + "\n";
		buildinfo += "*    HARDWARE: " + Build.HARDWARE + "\n";
		buildinfo += "*    SERIAL: " + Build.SERIAL + "\n";
		String SUPPORTED_ABIS = "";
		// Reading this field where the runtime Build class lacks it throws NoSuchFieldError.
		// Catching it here, and in the two loops below, leaves that list empty and lets the method
		// go on.
		try {
			for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
				SUPPORTED_ABIS += "*    SUPPORTED_ABIS[" + i
						+ "]: " + Build.SUPPORTED_ABIS[i] + "\n";
			}
		} catch (NoSuchFieldError e) {
		}
		String SUPPORTED_32_BIT_ABIS = "";
		try {
			for (int i = 0; i < Build.SUPPORTED_32_BIT_ABIS.length; i++) {
				SUPPORTED_32_BIT_ABIS += "*    SUPPORTED_32_BIT_ABIS[" + i
						+ "]: " + Build.SUPPORTED_32_BIT_ABIS[i] + "\n";
			}
		} catch (NoSuchFieldError e) {
		}
		String SUPPORTED_64_BIT_ABIS = "";
		try {
			for (int i = 0; i < Build.SUPPORTED_64_BIT_ABIS.length; i++) {
				SUPPORTED_64_BIT_ABIS += "*    SUPPORTED_64_BIT_ABIS[" + i
						+ "]: " + Build.SUPPORTED_64_BIT_ABIS[i] + "\n";
			}
		} catch (NoSuchFieldError e) {
		}
		String buildinfo2 = "*    TYPE: " + Build.TYPE + "\n";
		buildinfo2 += "*    TAGS: " + Build.TAGS + "\n";
		buildinfo2 += "*    FINGERPRINT: " + Build.FINGERPRINT + "\n";
		buildinfo2 += "*    TIME: " + Build.TIME + "\n";
		buildinfo2 += "*    USER: " + Build.USER + "\n";
		buildinfo2 += "*    HOST: " + Build.HOST + "\n";
		buildinfo2 += "*\n*\n";
		String versioninfo = "*   Version\n";
		versioninfo += "*    INCREMENTAL: " + Build.VERSION.INCREMENTAL + "\n";
		versioninfo += "*    RELEASE: " + Build.VERSION.RELEASE + "\n";
		versioninfo += "*    SDK: " + Build.VERSION.SDK + "\n";
		versioninfo += "*    SDK_INT: " + Build.VERSION.SDK_INT + "\n";
		versioninfo += "*    CODENAME: " + Build.VERSION.CODENAME + "\n";
		versioninfo += "*\n****************************************************************";
		ilog.info(buildinfo);
		ilog.info(SUPPORTED_ABIS);
		ilog.info(SUPPORTED_32_BIT_ABIS);
		ilog.info(SUPPORTED_64_BIT_ABIS);
		ilog.info(buildinfo2);
		ilog.info(versioninfo);
	}

	/**
	 * 获取IMEI码
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		// A null context falls back to the stored one; if both are null, null is returned without
		// touching telephony.
		if (context == null) {
			context = mContext;
		}
		if (context != null) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getDeviceId();
		} else
			return null;
	}

	/**
	 * Returns ip as is when it passes the four-part numeric check; otherwise returns the host
	 * address that InetAddress.getByName resolves for it. Returns null for null input or an
	 * UnknownHostException.
	 */
	public static String logonServer(String ip) {
		String server = null;
		if (ip != null) {
			String[] ips = ip.split(".");
			try {
				if ((ips.length == 4) && (Integer.parseInt(ips[0]) >= 0)
						&& (Integer.parseInt(ips[1]) >= 0)
						&& (Integer.parseInt(ips[2]) >= 0)
						&& (Integer.parseInt(ips[3]) >= 0)) {
					server = ip;
				}
			} catch (NumberFormatException e1) {
				// A non-numeric part only logs the error; server stays null, so the lookup below
				// runs.
				ConfigureLog4J.printStackTrace(e1, BroadcastNotice.Log);
			}
			if (server == null) {
				try {
					server = InetAddress.getByName(ip).getHostAddress();
				} catch (UnknownHostException e) {
					ConfigureLog4J.printStackTrace(e, BroadcastNotice.Log);
				}
			}
		}
		return server;
	}

	/**
	 * 将byte转为16进制
	 * 
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte[] b) {
		// Each byte becomes two lowercase hex characters, so {0x0A, (byte) 0xFF} gives "0aff" and
		// an empty array gives "".
		StringBuffer sb = new StringBuffer(b.length);
		String sTemp;
		for (int i = 0; i < b.length; i++) {
			// The 0xFF mask maps the signed byte to 0..255, so (byte) 0xFF gives "ff", not
			// "ffffffff"; single characters get a leading "0".
			sTemp = Integer.toHexString(0xFF & b[i]);
			if (sTemp.length() == 1)
				sb = sb.append("0").append(sTemp);
			else
				sb = sb.append(sTemp);
		}
		return new String(sb);
	}

	/**
	 * get current network connect status
	 **/
	public static boolean networkConnect(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * get IP address by device active network state
	 * */
	@SuppressWarnings("deprecation")
	public static String getIPAddress(Context context) {
		// Mobile and Ethernet networks take the first non-loopback IPv4 address across all
		// interfaces, which need not belong to the active network. Wi-Fi reads the address from
		// WifiInfo. Any other type, no connected network, or a SocketException gives null.
		String ip = null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE
					|| info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				try {
					ip = null;
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()) {
								if (inetAddress instanceof Inet4Address) {
									ip = inetAddress.getHostAddress();
									return ip;
								}
							}
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ipAddress = wifiInfo.getIpAddress();
				ip = intIP2StringIP(ipAddress);
				return ip;
			}
		}
		return null;
	}

	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ (ip >> 24 & 0xFF);
	}

	/**
	 * 获取MAC地址 默认通过WLAN获取
	 * 
	 * @return
	 */
	public static String getWLANMACAddress() {
		// Scans only when nothing is cached; interfaces with a null or empty hardware address are
		// skipped.
		if (TextUtils.isEmpty(WLANMACAddress)) {
			ArrayList<String> WLANMACAddressS = new ArrayList<String>();
			try {
				Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
				while (networks != null && networks.hasMoreElements()) {
					NetworkInterface network = networks.nextElement();
					BroadcastNotice.Log.info("network.getName()=" + network.getName());
					BroadcastNotice.Log.info("network.getDisplayName()=" + network.getDisplayName());
					if (network.getHardwareAddress() != null) {
						String network_address = byte2hex(network.getHardwareAddress());
						BroadcastNotice.Log.info("network.getHardwareAddress()=" + network_address);
						if (network_address != null && network_address.length() > 0) {
							if (network.getName() != null
									&& network.getName().toLowerCase().contains("wlan")) {
								// The first interface whose name contains "wlan" goes to the front
								// and ends the scan. Without one, the first address in enumeration
								// order is used.
								WLANMACAddressS.add(0, byte2hex(network.getHardwareAddress()));
								break;
							} else {
								WLANMACAddressS.add(byte2hex(network.getHardwareAddress()));
							}
						}
					}
				}
				if (networks == null) {
					BroadcastNotice.Log.info("no networkinterfaces found.");
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}

			// With no address found, the cache is left unchanged, so a first failed scan returns
			// null and the next call scans again.
			if (WLANMACAddressS.size() > 0) {
				WLANMACAddress = WLANMACAddressS.get(0);
				WLANMACAddressS.clear();
			}
		}
		return WLANMACAddress;
	}

	/**
	 * Builds one object per interface with a non-empty hardware address, holding its name, its hex
	 * address and its first non-loopback IPv4 address ("" if it has none). Unlike
	 * getWLANMACAddress, the scan does not stop at a wlan interface.
	 */
	public static JSONArray getNetworkList() {
		JSONArray networkJA = new JSONArray();
		ArrayList<JSONObject> networkJOS = new ArrayList<JSONObject>();
		try {
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			if (networks == null) {
				BroadcastNotice.Log.info("no networkinterfaces found.");
			} else {
				while (networks != null && networks.hasMoreElements()) {
					NetworkInterface network = networks.nextElement();
					BroadcastNotice.Log.info("network.getName()=" + network.getName());
					BroadcastNotice.Log.info("network.getDisplayName()=" + network.getDisplayName());
					if (network.getHardwareAddress() != null) {
						String network_address = byte2hex(network.getHardwareAddress());
						BroadcastNotice.Log.info("network.getHardwareAddress()=" + network_address);
						if (network_address != null && network_address.length() > 0) {
							String IPAddress = "";
							Enumeration<InetAddress> addresses = network.getInetAddresses();
							while (addresses.hasMoreElements()) {
								InetAddress address = addresses.nextElement();
								if (!address.isLoopbackAddress()) {
									if (address instanceof Inet4Address) {
										IPAddress = address.getHostAddress();
										break;
									}
								}
							}

							JSONObject networkJO = new JSONObject();
							try {
								networkJO.put("name", network.getName());
								networkJO.put("hardwareAddress",
										byte2hex(network.getHardwareAddress()));
								networkJO.put("ipAddress", IPAddress);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (network.getName() != null
									&& network.getName().toLowerCase().contains("wlan")) {
								// Each wlan interface is inserted at index 0, so enumeration eth0,
								// wlan0, wlan1 yields wlan1, wlan0, eth0.
								networkJOS.add(0, networkJO);
							} else {
								networkJOS.add(networkJO);
							}
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		// This runs after the try block, so objects gathered before a SocketException are still
		// returned; with none, the array is empty, not null.
		if (networkJOS.size() > 0) {
			for (JSONObject networkJO : networkJOS) {
				networkJA.put(networkJO);
			}
			networkJOS.clear();
		}
		return networkJA;
	}

	/**
	 * 通过IMEI或WLAN MAC获取设备ID
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// A null or empty IMEI falls back to the WLAN hardware address, which may itself be null.
		String device_id = getIMEI(context);
		if (TextUtils.isEmpty(device_id)) {
			device_id = getWLANMACAddress();
		}
		return device_id;
	}

	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

	/**
	 * 判断是否是MIUI系统
	 * 
	 * @return
	 */
	public static boolean isMIUI() {
		// Loads build.prop from the system root directory; an IOException gives false. Any of the
		// three keys being present, with any value, gives true.
		Properties prop = new Properties();
		try {
			prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
				|| prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
				|| prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
	}

	/**
	 * 总是返回true
	 * 
	 * @param context
	 * @param op
	 * @return
	 */
	public static boolean checkAppops(Context context, String op) {
		return true;
	}
}
