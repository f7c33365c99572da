/*
 * A controller uses this callback contract to query and drive its owner: whether login succeeded
 * or is in progress, the 3G versus WiFi preference, HIPRI support, timers, forced relogin and
 * network type, and starting or stopping login on either network. It also obtains a Context
 * through it.
 */
package com.skt.skaf.OA00199800;

import android.content.Context;

interface ConnectivityControlListener {
	public boolean Is3GPreferred();
	public void OnDisconnected(boolean bSoftDisconnect);
	public boolean IsLoginSuccess(boolean bSoftDisconnect );
	public boolean IsLoginInprogress();
	public void onWifiHealthCheckResult(boolean isSuccess);
	public Context GetContext();
	public boolean CheckHIPRIAvailableDevice();
	public boolean IsLoginRequestAlarmRegistered();
	public void SetForcedReLogin(boolean bForce);
	public void StartLoginWith3GNetwork();
	public void StartLoginWithWiFiNetwork();
	public void StopLoginWithWiFiNetwork();
	public void Cancel3GConnWaitTimer();
	public void SetHIPRIAvailableDevices(boolean supported);
	public boolean IsHIPRIAvailableDevice();
	public void StopForcedUsing3GHandler();
	public void SetDataNetworkType(int destType);
	public void Login(boolean bSystemBoot);
}
