/*
 * Turns connectivity, Wi-Fi state and airplane-mode broadcasts into calls on a
 * ConnectivityControlListener. It chooses between mobile (3G) login, Wi-Fi login and plain login
 * based on whether the listener reports the device as HIPRI-capable and whether 3G is preferred.
 * The Wi-Fi flag and the last Wi-Fi IP are the only state kept between broadcasts, and they let
 * repeated connect or disconnect events be dropped. The listener must be passed to the
 * constructor, because onReceive and the re-login runnable call it with no null check. Static
 * helpers find local addresses and interfaces from java.net interfaces and /proc/net/route and
 * /proc/net/arp, pack addresses into ints for route requests, and run the system ping command.
 */
package com.skt.skaf.OA00199800;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Formatter;

import com.britedor.Minerva.NPALApi.NPNet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class ConnectivityControl extends BroadcastReceiver {

	/**
	 * One local address result. Only Get3GIPAddress fills ifName and isPrivateAddress. Every
	 * producer in this class sets isConnected to 0, but each fills ipInt differently: the raw
	 * WifiInfo int for Wi-Fi, the LookupHost value for mobile, and 0 for the active-network probe.
	 */
	public class AddressInfo {
		String ip; // e.g. 203.0.113.6
		/**
		 * Packed address whose byte order depends on which method filled it, so values from
		 * different producers cannot be compared with each other.
		 */
		long ipInt;
		int isConnected = 0;
		String macAddress;
		/**
		 * True when the address is site-local, e.g. 10.x.x.x or 192.168.x.x; only Get3GIPAddress
		 * sets it.
		 */
		boolean isPrivateAddress = false;
		/**
		 * Display name of the interface the address came from. Get3GIPAddress matches it against
		 * the route interface name; other producers leave it empty.
		 */
		String ifName = "";

		AddressInfo() {
		}
	}

	public class ConnectionInfo {
		public String ip = "";
		public boolean isConnected;
		public boolean isWifi;
		public boolean isRoaming;
		public NetworkInfo netInfo;
	}

	private ConnectivityControlListener m_listener       = null;

	private boolean m_isSpecial3GConnAvailable      = false;

	/**
	 * Wi-Fi connect state as last seen by onReceive. Together with m_wifiIpAddress it makes a
	 * repeated CONNECTED broadcast with the same IP, or a repeated DISCONNECTED broadcast, end
	 * without any listener call.
	 */
	private boolean m_isWiFiConnAvailable 		        = false;	// Wi-Fi
	/**
	 * Dotted IP stored on each accepted Wi-Fi connect and set back to null on disconnect.
	 */
	private String m_wifiIpAddress 			 	        = null;
	/**
	 * Set only when mobile data drops on a device the listener reports as not HIPRI-capable while
	 * a login is in progress; nothing here clears it.
	 */
	private boolean m_isDisconnectedWhileLoginProgress = false;

	/**
	 * Set when Wi-Fi connects after a successful login while the package queried in onReceive is
	 * installed; nothing here clears it.
	 */
	private boolean m_isDisconnectedForWifiEnabled	= false;

	// logging
	private static final String LOGTAG 					    = "AOMC";

	private static final int NETSTATE_CONNECTED = 1;
	private static final int NETSTATE_NOT_CONNECTED = 2;
	private static final int NETSTATE_UNKNOWN = 0;
	private static final int NET_MAX = 2;
	/**
	 * GetLocalIp treats only NET_WIFI specially; NET_MOBILE or any other value takes the mobile
	 * lookup.
	 */
	public static final int NET_MOBILE = 0;
	private static final int NET_UNKNOWN = -1;
	public static final int NET_WIFI = 1;
	private static final int TYPE_MOBILE_DUN = 4;
	/**
	 * Network type passed to requestRouteToHost in AddHostToRequestRoute; it equals the platform
	 * value of ConnectivityManager.TYPE_MOBILE_HIPRI.
	 */
	private static final int TYPE_MOBILE_HIPRI = 5;
	private static final int TYPE_MOBILE_MMS = 2;
	private static final int TYPE_MOBILE_SUPL = 3;
	private static final int TYPE_MOBILE_WAPGATEWAY = 7;
	private static final int TYPE_WIMAX = 6;

	private AddressInfo addrInfo[] = new AddressInfo[NET_MAX];

	/**
	 * The runnable built here marks the next login as forced and only then starts the
	 * mobile-network login, so the listener already sees the forced flag when the 3G login begins.
	 */
	public ConnectivityControl(ConnectivityControlListener listener) {
		m_listener = listener;

		m_reLoginRunnable = new Runnable() {
			// reLogin Handler CallBack method.
			@Override
			public void run() {
				AOMLog.d(LOGTAG,
						"Try to re-login. Connection was closed by Wi-Fi Enabling! : m_reLoginRunnable : ConnectivityControl");

				m_listener.SetForcedReLogin(true);
				m_listener.StartLoginWith3GNetwork();
			}
		};
	}

	private static long ipToInt(String addr) {
		String[] addrArray = addr.split("\\.");
		long num = 0;
		for (int i = 0; i < addrArray.length; i++) {
			int power = 3 - i;

			num += ((Integer.parseInt(addrArray[i]) % 256 * Math.pow(256,
					power)));
		}
		return num;
	}

	/**
	 * Host names a caller can hand to pingHostname as targets.
	 */
	public static final String PING_CANDIDATES[] = { "kns.kornet.net",
			"kns2.kornet.net", "ns.sktelink.com", "ns2.sktelink.com",
			"ns.dacom.co.kr", "ns.keris.or.kr", "ns.kornet.net",
			"ns2.kornet.net" };


	/**
	 * Returns ConnectivityManager.getNetworkPreference(), which is the system's preferred network
	 * type and not the network currently active. checkHIPRIAvailable compares the result with
	 * TYPE_WIFI.
	 */
	@SuppressWarnings("deprecation")
	public static int getPreferredNetworkType(Context context) {
		AOMLog.d(LOGTAG, "IN getPreferredNetworkType : ConnectivityControl");

 		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
 		int type = cm.getNetworkPreference();
 		
		AOMLog.d(LOGTAG, "Current Active Network type is "+ type + " : getPreferredNetworkType : ConnectivityControl");
		
		return type;
 	}


	/**
	 * When CheckHIPRIAvailableDevice reports true and the preferred network is anything other than
	 * Wi-Fi, this calls SetHIPRIAvailableDevices(false); otherwise it changes nothing. onReceive
	 * runs it on each accepted Wi-Fi connect, and once more 3 s later if the device is then not
	 * HIPRI-capable.
	 */
	private void checkHIPRIAvailable() {
		AOMLog.d(LOGTAG, "IN checkHIPRIAvailable : ConnectivityControl");

		int type = getPreferredNetworkType(m_listener.GetContext());
		
		if(m_listener.CheckHIPRIAvailableDevice())
		{
			// The device is marked not HIPRI-capable, and nothing here marks it capable again.
			if(type != ConnectivityManager.TYPE_WIFI)
			{
				AOMLog.w(LOGTAG, "Network Preference is NOT Wi-Fi!");
				m_listener.SetHIPRIAvailableDevices(false);
			}
		}
	}

	/**
	 * Reads the NetworkInfo from the intent, then branches on its type. Mobile connect starts a
	 * login and records the subtype; mobile disconnect reports OnDisconnected. Wi-Fi connect
	 * updates the stored Wi-Fi state and starts Wi-Fi or plain login; Wi-Fi disconnect stops the
	 * Wi-Fi login. Types other than mobile and Wi-Fi are logged and ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AOMLog.d(LOGTAG, "IN [action : " + intent.getAction() + "] onReceive : ConnectivityControl");

		String action = intent.getAction();
		NetworkInfo netInfo = null;

		// Only intent parsing is guarded here. A null action makes action.equals throw, and the
		// catch logs and returns. Exceptions from the listener calls further down are not caught.
		try {
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				netInfo = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			} else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				netInfo = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			} else if(action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				// Airplane-mode changes carry no NetworkInfo. The current setting is read and
				// handed to NPNet, and no listener method is called.
				boolean isAirPlaneMode = isAirplaneModeOn(m_listener.GetContext());
				AOMLog.i(LOGTAG, "NetInfo ======================= : onReceive : ConnectivityControl");
				AOMLog.i(LOGTAG, "AirPlane Mode  : " + isAirPlaneMode);
				AOMLog.i(LOGTAG, "=============================== : onReceive : ConnectivityControl");
				
				NPNet.SetAirplaneMode(isAirPlaneMode);
				return;
			} else {
				// this intent action is not matched our view point.
				AOMLog.e(LOGTAG, "action is not match, action:" + action + " : onReceive : ConnectivityControl");
				return;
			}
		} catch (Exception e) {
			AOMLog.e(LOGTAG, "e : " + AOMLog.PrintException(e) + " : onReceive : ConnectivityControl");
			return;
		}

		// A connectivity intent without the network-info extra ends here.
		if( netInfo == null)
		{
			AOMLog.e(LOGTAG, "netInfo is null : onReceive : ConnectivityControl");
			return;
		}

		AOMLog.i(LOGTAG, "NetInfo ======================= : onReceive : ConnectivityControl");
		AOMLog.i(LOGTAG, "Type  : " + netInfo.getType());
		AOMLog.i(LOGTAG, "Conn  : " + netInfo.isConnected());
		AOMLog.i(LOGTAG, "Reason: " + netInfo.getReason());
		AOMLog.i(LOGTAG, "=============================== : onReceive : ConnectivityControl");

		AOMLog.i(LOGTAG, "NetInfo Detail ================ : onReceive : ConnectivityControl");
		AOMLog.i(LOGTAG, " getType          : " + netInfo.getType());
		AOMLog.i(LOGTAG, " getTypeName      : " + netInfo.getTypeName());
		AOMLog.i(LOGTAG, " isConnected      : " + netInfo.isConnected());
		AOMLog.i(LOGTAG, " getSubtype       : " + netInfo.getSubtype());
		AOMLog.i(LOGTAG, " getSubtypeName   : " + netInfo.getSubtypeName());
		AOMLog.i(LOGTAG, " getExtraInfo     : " + netInfo.getExtraInfo());
		AOMLog.i(LOGTAG, " getReason        : " + netInfo.getReason());
		AOMLog.i(LOGTAG, " getDetailedState : " + netInfo.getDetailedState());
		AOMLog.i(LOGTAG, " toString         : " + netInfo.toString());
		AOMLog.i(LOGTAG, "=============================== : onReceive : ConnectivityControl");


		// The branches below key on the type of the network that changed, which need not be the
		// network that stays active.
		final int netType = netInfo.getType();
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			// 3G Data Network
			if (netInfo.isConnected()) {
				// MOBILE is connected
				AOMLog.v(LOGTAG, "3.3", "EVENT  ",
						"3G Data was connected");
				// On a HIPRI-capable device the 3G wait timer is cancelled before the mobile login
				// starts; other devices use Login(true). In both cases the mobile subtype is
				// recorded afterwards.
				if (m_listener.IsHIPRIAvailableDevice()) {
					// login with 3G data network
					AOMLog.d(LOGTAG,
							"TYPE_MOBILE is connected. Try to start using HIPRI and Login.. : onReceive : ConnectivityControl");
					m_listener.Cancel3GConnWaitTimer();
					m_listener.StartLoginWith3GNetwork();
				} else {
					AOMLog.d(LOGTAG,
							"TYPE_MOBILE is connected. Try to login with 3G data network : onReceive : ConnectivityControl");
					m_listener.Login(true);
				}
				// Set Data Network type
				m_listener.SetDataNetworkType(netInfo.getSubtype());
			} else {
				// MOBILE is disconnected
				AOMLog.d(LOGTAG, "TYPE_MOBILE is DISCONNECTED : onReceive : ConnectivityControl");
				AOMLog.v(LOGTAG, "3.3", "EVENT  ",
						"3G Data was DISCONNECTED");
				// TYPE_MOBILE disconnected!!!
				m_listener.OnDisconnected(true);
				
				// OnDisconnected(true) has already run at this point. The flag is raised only for
				// a device that is not HIPRI-capable while the listener reports a login in
				// progress.
				if (!m_listener.IsHIPRIAvailableDevice()
						&& m_listener.IsLoginInprogress()) {
					AOMLog.d(LOGTAG,
							"Connection was disconnected while login progress.. : onReceive : ConnectivityControl");
					m_isDisconnectedWhileLoginProgress = true;
				}
			}
		} else if (netType == ConnectivityManager.TYPE_WIFI) {
			// Wi-Fi
			if (netInfo.isConnected()) {
				// Wi-Fi is connected
				AOMLog.d(LOGTAG, "#@Wi-Fi is CONNECTED!!! : onReceive : ConnectivityControl");
				// De-duplicates CONNECTED broadcasts: when Wi-Fi is already marked connected and
				// the current Wi-Fi IP equals the stored one, nothing else runs. A changed IP
				// falls through and repeats the login steps below.
				if (m_isWiFiConnAvailable) {
					// Wi-Fi is alread connected, check IP address
					if (m_wifiIpAddress != null
							&& m_wifiIpAddress
									.equals(GetWifiIp(context).ip)) {
						AOMLog.d(LOGTAG,
								"#@Wi-Fi is Already CONNECTED. ignore this intent. : onReceive : ConnectivityControl");
						return;
					} else {
						AOMLog.d(LOGTAG,
								"#@Wi-Fi is Already CONNECTED. but IP address is changed. : onReceive : ConnectivityControl");

					}
				} else {
					// Wi-Fi is not connected, start login for Wi-Fi
					// interface
					AOMLog.v(LOGTAG, "3.3", "EVENT  ",
							"Wi-Fi was connected");
				}

				m_isWiFiConnAvailable = true;
				m_wifiIpAddress = GetWifiIp(context).ip;

				// The check runs at once. If the device is then not HIPRI-capable, it runs again
				// 3000 ms later on a Handler tied to the looper of the thread running onReceive.
				checkHIPRIAvailable();
				if (!m_listener.IsHIPRIAvailableDevice()) {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkHIPRIAvailable();
						}
					}, 3000);
				}

				// stop forced 3G when the A0000VS001 package is installed
				PackageManager pm = context.getPackageManager();

                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // skips the rest of the block. So forced 3G is stopped and
                // m_isDisconnectedForWifiEnabled is set only after a successful login with that
                // package installed.
                try {

                    if (m_listener.IsLoginSuccess(true))
                    {
                        pm.getPackageInfo("com.skt.skaf.A0000VS001", PackageManager.GET_META_DATA);
                        AOMLog.d(LOGTAG,
                                "WiFi is connected. start 3G login again after 5sec : onReceive : ConnectivityControl");
                        m_listener.StopForcedUsing3GHandler();
                        StopForce3G(context);

                        m_isDisconnectedForWifiEnabled = true;
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                }

				// A HIPRI-capable device starts the Wi-Fi login only when 3G is not preferred, and
				// otherwise does nothing more; other devices call Login(false).
				if (m_listener.IsHIPRIAvailableDevice()) {
					// HIPRI is enabled and wifi is connected
					if (!m_listener.Is3GPreferred()) {
						// connect Wi-Fi interface from service
						m_listener.StartLoginWithWiFiNetwork();
					}
				} else {
					m_listener.Login(false);
				}
			} else if (netInfo.isConnected() == false) {
				// Wi-Fi is disconnected
				AOMLog.d(LOGTAG, "#@Wi-Fi is DISCONNECTED!!! : onReceive : ConnectivityControl");
				// De-duplicates DISCONNECTED broadcasts, so StopLoginWithWiFiNetwork runs once per
				// accepted connect.
				if (m_isWiFiConnAvailable == false) {
					// Wi-Fi disconnect intent is already received. ignored.
					AOMLog.d(LOGTAG,
							"#@Wi-Fi is Already DISCONNECTED. ignore this intent. : onReceive : ConnectivityControl");
				} else {
					AOMLog.v(LOGTAG, "3.3", "EVENT  ",
							"Wi-Fi was disconnected");
					// Wi-Fi disconnect 
					m_isWiFiConnAvailable = false;
					m_wifiIpAddress = null;
					m_listener.StopLoginWithWiFiNetwork();
				}
			}
		}
	}

    /**
     * Reads Settings.System.AIRPLANE_MODE_ON with a default of 0, so a missing setting counts as
     * off and any non-zero value counts as on.
     */
    public boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), 
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
	
	public boolean isSpecial3GConnAvailable() {
		return m_isSpecial3GConnAvailable;
	}

	/**
	 * Asks the system to route a host through the HIPRI mobile network. The host string may be a
	 * literal or a name, and LookupHost turns it into an int. Returns false when
	 * requestRouteToHost reports failure.
	 */
	public static boolean AddHostToRequestRoute(Context context, String ip) {
		boolean bRet = true;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A failed lookup passes -1. LookupHost runs again for the log line, so a host name may
		// be resolved twice.
		if (cm.requestRouteToHost(TYPE_MOBILE_HIPRI, (int) LookupHost(ip)) == false) {
			AOMLog.e(LOGTAG, "#@requestRouteToHost() fail, ip: "
					+ ip + ", "
					+ Integer.toString((int) LookupHost(ip))
					+ " : AddHostToRequestRoute : ConnectivityControl");
			bRet = false;
		} else {
			AOMLog.d(LOGTAG, "#@requestRouteToHost() success, ip: "
					+ ip + ", "
					+ Integer.toString((int) LookupHost(ip))
					+ " : AddHostToRequestRoute : ConnectivityControl");
		}

		return bRet;
	}

	public boolean StartForce3G( Context context )
	{
		return true;
	}	
	
	/**
	 * Returns true and does nothing else; onReceive calls it when Wi-Fi connects after a
	 * successful login.
	 */
	public boolean StopForce3G( Context context )
	{
		return true;
	}	
	
	/**
	 * Wi-Fi lookups go through GetWifiIp. Every other type uses Get3GIPAddress, which returns null
	 * when no mobile address fits the route check.
	 */
	public AddressInfo GetLocalIp(int curNetType, Context context) {
		AddressInfo mobileAddress = null;
		if (curNetType == NET_WIFI) {
			// Wi-Fi
			mobileAddress = GetWifiIp(context); 
			if (mobileAddress == null) {
				AOMLog.e(LOGTAG, "wifiAddress is null : GetLocalIp : ConnectivityControl");
			} else {
				AOMLog.d(LOGTAG,
						String.format("WIFI ip:%s, macAddress:%s",
								mobileAddress.ip, mobileAddress.macAddress)
								+ " : GetLocalIp : ConnectivityControl");
			}
		} else {
			// MOBILE
			mobileAddress = Get3GIPAddress(context);

			if (mobileAddress == null) {
				AOMLog.e(LOGTAG, "mobileAddress is null  : GetLocalIp : ConnectivityControl");
			}
		}
		return mobileAddress;
	}

	/**
	 * Returns true while the mobile network is connected or still connecting, so a connecting
	 * network counts as available. A missing NetworkInfo, any exception, or a null
	 * ConnectivityManager gives false.
	 */
	public static boolean Is3GAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean bConnect = false;

		if (cm != null) {
			try {
				NetworkInfo info = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null) {
					bConnect = info.isConnectedOrConnecting();
					AOMLog.d(
							LOGTAG,
							"- #@Is3GAvailable() : "
									+ String.valueOf(info
											.isConnectedOrConnecting())
									+ ", " + info.getReason()
									+ " : Is3GAvailable : ConnectivityControl");
				} else {
					bConnect = false;
					AOMLog.d(LOGTAG, "HIPRI is not available : Is3GAvailable : ConnectivityControl");
				}
			} catch (Exception e) {
				bConnect = false;
				AOMLog.e(LOGTAG, "HIPRI is not available: " + AOMLog.PrintException(e)
						+ " : Is3GAvailable : ConnectivityControl");
			}
			return bConnect;
		}
		return false;
	}
	
	/**
	 * Requires the Wi-Fi network to be both available and connected. A null NetworkInfo throws
	 * inside the try, the exception is swallowed, and the result stays false.
	 */
	public static boolean IsWifiAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean bConnect = false;
		
		if (cm != null) {
			try {
				NetworkInfo info = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info.isAvailable() && info.isConnected()) {
					bConnect = true;
				} else {
					bConnect = false;
				}
			} catch (Exception e) {
			}
		}
		return bConnect;
	}	
	
	private static long LookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			AOMLog.e(LOGTAG, "UnknownHostException:" + AOMLog.PrintException(e) + " : LookupHost : ConnectivityControl");
			return -1;
		}

		byte[] addrBytes;
		int addr;

		addrBytes = inetAddress.getAddress();
		if (addrBytes == null) {
			AOMLog.e(LOGTAG, "addrBytes is null : LookupHost : ConnectivityControl");
			return -1;
		}
		addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
				| ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);

		return addr;
	}


	public AddressInfo GetActiveNetworkLocalIP(Context context) {
		AddressInfo mobileAddress = null;
		try (Socket socket = new Socket("www.google.com", 80)) {
			String sLocalIP = socket.getLocalAddress().toString();

			if (sLocalIP == null) {
				AOMLog.e(LOGTAG, "Local Address is null : getLocalAddress() : ConnectivityControl");
			} else if (sLocalIP.length() > 0) {
				int index = sLocalIP.indexOf('/');
				sLocalIP = sLocalIP.substring(index + 1);

				mobileAddress = new AddressInfo();
				mobileAddress.isConnected = 0;
				mobileAddress.ip = sLocalIP;
				mobileAddress.ipInt = 0;
				mobileAddress.macAddress = null;
			}
		} catch (Exception e) {
			AOMLog.e(LOGTAG, e.getMessage());
		}

		return mobileAddress;
	}	
	
	@SuppressWarnings("deprecation")
	private AddressInfo GetWifiIp(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wm.getConnectionInfo();

		AddressInfo wifiAddress = new AddressInfo();
		wifiAddress.isConnected = 0;
		wifiAddress.ipInt = connectionInfo.getIpAddress();
		wifiAddress.ip = Formatter.formatIpAddress(connectionInfo
				.getIpAddress());
		wifiAddress.macAddress = connectionInfo.getMacAddress();

		return wifiAddress;
	}

	/**
	 * Picks the mobile-data IPv4 address. It walks every interface and keeps addresses that are
	 * not null, loopback, link-local or the current Wi-Fi IP, taken only from interfaces whose
	 * name has a mobile marker and is not a plain usb interface. The first kept address becomes
	 * primary and each later one replaces secondary. The interface of the first route with flags 3
	 * then decides which address is returned, or null.
	 */
	private AddressInfo Get3GIPAddress(Context context) {
		try {
			AddressInfo wifiAddress = GetWifiIp(context);
			// select 3G local ip address which is not wifi.
			boolean isFound = false;
			int nLocalIPCount = 0;
			AddressInfo mobilePriAddress = null;
			AddressInfo mobileSecAddress = null;
			
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				AOMLog.d(LOGTAG, "net interface:" + intf.toString()
						+ " : Get3GIPAddress : ConnectivityControl");

				int i = 0;
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements(); i++) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress == null) {
						AOMLog.d(LOGTAG, String.format(
								"  [%d] ip: inetAddresss is null", i));
						continue;
					} else if (inetAddress.isLoopbackAddress()) {
						AOMLog.d(LOGTAG, String.format(
								"  [%d] ip: inetAddresss is LoopbackAddress", i));
						continue;
					} else if (inetAddress.isLinkLocalAddress()) {
						AOMLog.d(LOGTAG, String.format(
								"  [%d] ip: inetAddresss is LinkLocalAddress", i));
						continue;
			        }
					String ip = inetAddress.getHostAddress();
					if (ip.equals(wifiAddress.ip)) {
						AOMLog.d(LOGTAG,
								String.format("  [%d] ip: %s is WIFI", i, ip));
					} else {
						String intfName = intf.getDisplayName();

						// usb interfaces (tethering) are ignored, except
						// rmnet_usb which is a mobile data interface.
						 String usbInterfaceName = "usb";
                         String MobileUsbInterfaceName = "rmnet_usb";
						if( intfName.contains(usbInterfaceName) && !intfName.contains(MobileUsbInterfaceName))
						{
							AOMLog.d(LOGTAG, String.format("usb interface:%s, so ignored", intfName));
						}
						else
						{
							String _3gInterfaceNamePdp = "pdp";
							String _3gInterfaceNameRmnet = "rmnet";
							String _3gInterfaceNameVsnet = "vsnet";
							String _3gInterfaceNamePpp = "ppp";
							String _3gInterfaceNameUwbr = "uwbr";
							String _3gInterfaceNameWimax = "wimax";
							String _3gInterfaceNameQmi = "qmi";

							// Name markers for mobile-data interfaces. "rmnet_usb0" passes the usb
							// test above and then matches "rmnet" here.
							if (intfName.contains(_3gInterfaceNamePdp)
									|| intfName.contains(_3gInterfaceNameRmnet)
									|| intfName.contains(_3gInterfaceNameVsnet)
									|| intfName.contains(_3gInterfaceNamePpp)
									|| intfName.contains(_3gInterfaceNameUwbr)
									|| intfName.contains(_3gInterfaceNameWimax)
									|| intfName.contains(_3gInterfaceNameQmi)
									) {
								// The value passed here is a literal, so LookupHost needs no DNS
								// query; the packed value is stored as ipInt.
								long ipInt = LookupHost(ip);

								AOMLog.d(LOGTAG, String.format(
										"  [%d] [%s] ip: %s (0x%x)", i,
										intfName, ip, ipInt));

								// Only IPv4 is kept; IPv6 addresses are skipped before they are
								// counted.
								if (inetAddress.getClass() == Inet6Address.class) {
									AOMLog.d(
											LOGTAG,
											String.format(
													"  [%d] [%s] ip: %s (0x%x) is IPv6 Type, not support IPv6",
													i, intfName, ip, ipInt));
									continue;
								} else if (ip.contains(":")) {
									// include ipv6 address by any reason
									AOMLog.d(
											LOGTAG,
											String.format(
													"  [%d] [%s] ip: %s (0x%x) is IPv6 Type, not support IPv6",
													i, intfName, ip, ipInt));
									continue;
								} else {
									// Counts accepted IPv4 addresses across all interfaces. The
									// count, not the interface, decides which slot an address
									// fills.
									nLocalIPCount++;
									if (nLocalIPCount == 1) {
										mobilePriAddress = new AddressInfo();
										mobilePriAddress.isConnected = 0;
										mobilePriAddress.ip = ip;
										mobilePriAddress.ipInt = ipInt;
										mobilePriAddress.ifName = intfName;
										mobilePriAddress.macAddress = null;
										if (inetAddress.isSiteLocalAddress() == true) {
											AOMLog.d(LOGTAG, String.format(
													"  [%d] ip: inetAddresss is SiteLocalAddress", i));
											mobilePriAddress.isPrivateAddress = true;
										}
									} else {
										// With three or more accepted addresses each one
										// overwrites this slot, so only the first and the last
										// address found reach the route match.
										mobileSecAddress = new AddressInfo();
										mobileSecAddress.isConnected = 0;
										mobileSecAddress.ip = ip;
										mobileSecAddress.ipInt = ipInt;
										mobileSecAddress.ifName = intfName;
										mobileSecAddress.macAddress = null;
										if (inetAddress.isSiteLocalAddress() == true) {
											AOMLog.d(LOGTAG, String.format(
													"  [%d] ip: inetAddresss is SiteLocalAddress", i));
											mobileSecAddress.isPrivateAddress = true;
										}
									}
									isFound = true;
								}
							}							
						}
					}
				}

			}
			
			AOMLog.d(LOGTAG,String.format(" Local IP isFound [" + isFound + "]"));
			AOMLog.d(LOGTAG,String.format(" Local IP Count   [" + nLocalIPCount + "]"));
			if( mobilePriAddress != null )
				AOMLog.d(LOGTAG,String.format(" Primary IP       ["+mobilePriAddress.ip+"] ["+mobilePriAddress.ipInt+"] isPrivateIP ["+mobilePriAddress.isPrivateAddress+"]"));
			if( mobileSecAddress != null )
				AOMLog.d(LOGTAG,String.format(" Secondary IP     ["+mobileSecAddress.ip+"] ["+mobileSecAddress.ipInt+"] isPrivateIP ["+mobileSecAddress.isPrivateAddress+"]"));
			
			if (isFound == false) {
				AOMLog.w(LOGTAG, String.format("Local IP address is not exist"));
			} else {
				// Returns the interface of the first route whose flags field equals 3, meaning
				// RTF_UP plus RTF_GATEWAY. It returns null when no row matches or the table cannot
				// be read.
				String mobileTypeIFName = getIFNameFromRoute( 3 );
				
				// With one address: it is returned when the route interface name contains its
				// interface name, or when no route was found. A route on another interface gives
				// null.
				if( nLocalIPCount == 1 )
				{
					if( mobileTypeIFName != null )
					{
						if( mobileTypeIFName.contains( mobilePriAddress.ifName ) )
						{
							AOMLog.d(LOGTAG,String.format("@@ Matched Primary IP       ["+mobilePriAddress.ip+"] ifName ["+mobilePriAddress.ifName+"]"));
							return mobilePriAddress;
						}
					}
					else
					{
						// no route information, use the only address found
						return mobilePriAddress;
					}
				}
				else
				{
					// With two or more addresses: primary wins if its interface name is contained
					// in the route interface name, otherwise secondary is tried. No match, or no
					// route, gives null.
					if( mobileTypeIFName != null )
					{
						AOMLog.d(LOGTAG, "mobileType IFName[ "+ mobileTypeIFName + " ]");
						
						if( mobileTypeIFName.contains( mobilePriAddress.ifName ) )
						{
							AOMLog.d(LOGTAG,String.format("@@ Matched Primary IP       ["+mobilePriAddress.ip+"] ifName ["+mobilePriAddress.ifName+"]"));
							return mobilePriAddress;
						} 
						else if( mobileTypeIFName.contains( mobileSecAddress.ifName ) )
						{
							AOMLog.d(LOGTAG,String.format("@@ Matched Secondary IP       ["+mobileSecAddress.ip+"] ifName ["+mobileSecAddress.ifName+"]"));
							return mobileSecAddress;
						}
					}
					else
					{
						AOMLog.d(LOGTAG, "mobileType IFName is not exist");
					}
				}
				
			}
		} catch (SocketException e) {
			// Only SocketException from listing interfaces is caught, and it falls through to the
			// null return; other runtime exceptions propagate to the caller.
			AOMLog.e(LOGTAG, e.toString());
		}
		return null;
	}

    // Looks up the MAC address of the given ip in the kernel ARP table.
    public static String getMacFromArpCache(String ip) {
        // Rows of /proc/net/arp split on runs of spaces into IP, HW type, flags, HW address, mask
        // and device, so token 3 is the MAC, and the header row never equals an IP. The first row
        // whose IP matches ends the scan. Its MAC is returned only if it has the 17-character
        // xx:xx:xx:xx:xx:xx shape; otherwise the result is null. A null ip or any read error also
        // gives null.
        if (ip == null)
            return null;
        String ret = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line = null;
            while ( (line = br.readLine()) != null) {

                String[] splitted = line.split(" +");

                if (splitted != null && splitted.length >= 4 && ip.equals(splitted[0])) {
                    String mac = splitted[3];
                    // Basic sanity check
                    if (mac.matches("..:..:..:..:..:..")) {
                        ret = mac;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
	
	/**
	 * Reads /proc/net/route, skips the header row, and returns the interface name from the first
	 * row whose flags column (token 3) equals flag. The field is parsed with Integer.parseInt as
	 * decimal, so "0003" gives 3. A parse or read failure lands in the catch and returns null, and
	 * so does a table with no matching row.
	 */
	public static String getIFNameFromRoute(int flag) {

		BufferedReader br = null;

		int index = 0;
		int acthive = 0;
		String IFName = null;
		String command = "/proc/net/route";

		AOMLog.d("AOMC", "Exec : ["+command+"] : getIFNameFromRoute : ConnectivityControl");
		
		try {
			br = new BufferedReader(new FileReader( command ));

			String line = null;
			while ((line = br.readLine()) != null) {
				index++;
				
				AOMLog.d("AOMC", index + " : ["+line+"] : getIFNameFromRoute : ConnectivityControl");
				
				String[] splitted = line.split("\\s+");
				
				// the first line is the header
				if( splitted != null &&  splitted.length >= 4 
						&& index > 1 )
				{
					acthive = Integer.parseInt(splitted[3]);
					if(flag == acthive)
					{
						IFName = splitted[0];

						AOMLog.d("AOMC", "@@ Matched index : ["+IFName+"] Flag ["+splitted[3]+"] : getIFNameFromRoute : ConnectivityControl");
						
						break;
					}
				}
			}
		}
		catch (Exception e) {
			AOMLog.d("AOMC", e.toString() );
			return null;
		} 
		finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				AOMLog.d("AOMC", e.toString() );
			}
		}
		return IFName;
	}		

	// ping the host 3 times, optionally through the given interface
	public static int pingHostname(String hostName, String netInterface) {
		// Builds a command such as "ping -I rmnet0 -c 3 host", or "ping  -c 3 host" when no
		// interface is given; exec splits on whitespace, so the double space does no harm. waitFor
		// blocks the caller until ping exits. Returns 1 for exit status 0, 0 for status 1, and -1
		// for status 2, any other status, or an exception.
		try {
			String command = "ping ";
			if (netInterface != null && netInterface.length() > 0) {
				command += "-I " + netInterface;
			}

			command += " -c 3 " + hostName;

			AOMLog.d(LOGTAG, "Exec : ["+command+"] : pingHostname : ConnectivityControl");
			
			Process process = Runtime.getRuntime().exec(command);
			int status = process.waitFor();
			// Closes the process's pipes.
			process.destroy();

			if (status == 0) {
				AOMLog.d(LOGTAG,
						"ping success! : pingHostname : ConnectivityControl");
				return 1;
			} else if (status == 1) {
				AOMLog.e(LOGTAG,
						"ping failed - Host unreachable : pingHostname : ConnectivityControl");
				return 0;
			} else if (status == 2) {
				AOMLog.e(LOGTAG,
						"ping failed - Can't excute ping command : pingHostname : ConnectivityControl");
			}

		} catch (UnknownHostException e) {
			AOMLog.e(LOGTAG,
					"ping failed - Unknown Host : pingHostname : ConnectivityControlt");
		} catch (IOException e) {
			AOMLog.e(LOGTAG,
					"ping failed - IOException : pingHostname : ConnectivityControl");
		} catch (InterruptedException e) {
			AOMLog.e(LOGTAG,
					"ping failed - InterruptedException : pingHostname : ConnectivityControl");
		}

		return -1;
	}

	public static NetworkInterface getWifiNetworkInterface(Context context) {
		AOMLog.d(LOGTAG, "IN getWifiNetworkInterface : ConnectivityControl");

		Enumeration<NetworkInterface> interfaces;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			AOMLog.e(LOGTAG,
					"Fail to get Network Interfaces! : getWifiNetworkInterface : ConnectivityControl");
			return null;
		}

		// The literal "wifi" is the value of Context.WIFI_SERVICE.
		WifiManager wm = (WifiManager) context.getSystemService("wifi");
		WifiInfo wifiinfo = wm.getConnectionInfo();
		int wifiIP = wifiinfo.getIpAddress();
		int reverseWifiIP = Integer.reverseBytes(wifiIP);

		AOMLog.d(LOGTAG, "Try to find WiFi interface... : getWifiNetworkInterface : ConnectivityControl");

		while (interfaces.hasMoreElements()) {
			final NetworkInterface iface = interfaces.nextElement();
			Enumeration<InetAddress> inetAddresses = iface.getInetAddresses();

			while (inetAddresses.hasMoreElements()) {
				final InetAddress inetAddress = inetAddresses.nextElement();
				byte[] rawAddress = inetAddress.getAddress();

				int current_ip = byteArrayToInt(rawAddress, 0);

				if (current_ip == wifiIP) {
					AOMLog.d(LOGTAG,
							"WiFi interface is found. name - " + iface.getName()
									+ " : getWifiNetworkInterface : ConnectivityControl");
					return iface;
				}
				if (current_ip == reverseWifiIP) {
					AOMLog.d(LOGTAG,
							"WiFi interface is found. name - " + iface.getName()
									+ " : getWifiNetworkInterface : ConnectivityControl");
					return iface;
				}
			}
		}

		AOMLog.e(LOGTAG,
				"WiFi interface is not found! : getWifiNetworkInterface : ConnectivityControl");
		return null;
	}

	/**
	 * Returns the first interface whose name contains one of six mobile markers, without checking
	 * its addresses or state. Unlike Get3GIPAddress it has no "qmi" marker and no usb exclusion,
	 * and it matches on getName rather than the display name.
	 */
	public static NetworkInterface get3GNetworkInterface(Context context) {
		AOMLog.d(LOGTAG, "IN get3GNetworkInterface : ConnectivityControl");

		Enumeration<NetworkInterface> interfaces;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			AOMLog.e(LOGTAG,
					"Fail to get Network Interfaces! : get3GNetworkInterface : ConnectivityControl");
			return null;
		}

		AOMLog.d(LOGTAG, "Try to find 3G interface... : get3GNetworkInterface : ConnectivityControl");

		while (interfaces.hasMoreElements()) {
			final NetworkInterface iface = interfaces.nextElement();
			String intfName = iface.getName();
			String _3gInterfaceNamePdp = "pdp";
			String _3gInterfaceNameRmnet = "rmnet";
			String _3gInterfaceNameVsnet = "vsnet";
			String _3gInterfaceNamePpp = "ppp";
			String _3gInterfaceNameUwbr = "uwbr";
			String _3gInterfaceNameWimax = "wimax";

			if (intfName.contains(_3gInterfaceNamePdp)
					|| intfName.contains(_3gInterfaceNameRmnet)
					|| intfName.contains(_3gInterfaceNameVsnet)
					|| intfName.contains(_3gInterfaceNamePpp)
					|| intfName.contains(_3gInterfaceNameUwbr)
					|| intfName.contains(_3gInterfaceNameWimax)) {
				return iface;
			}
		}

		AOMLog.e(LOGTAG,
				"WiFi interface is not found! : get3GNetworkInterface : ConnectivityControl");
		return null;
	}

	/**
	 * Reads four bytes from offset as a big-endian int; the shifted parts do not overlap, so
	 * adding them gives the same result as OR. For bytes 192, 168, 0, 6 the result is 0xC0A80006,
	 * which is -1062731770 as an int. Returns -1 when arr is null or fewer than four bytes remain
	 * after offset.
	 */
	public static final int byteArrayToInt(byte[] arr, int offset) {
		if (arr == null || arr.length - offset < 4)
			return -1;

		int r0 = (arr[offset] & 0xFF) << 24;
		int r1 = (arr[offset + 1] & 0xFF) << 16;
		int r2 = (arr[offset + 2] & 0xFF) << 8;
		int r3 = arr[offset + 3] & 0xFF;
		return r0 + r1 + r2 + r3;
	}

	private final String ANDROID_INTENT_SERVICE_STATE = "android.intent.action.SERVICE_STATE";

	private Handler m_reLoginHandler = null;
	private Runnable m_reLoginRunnable = null;
	
}
