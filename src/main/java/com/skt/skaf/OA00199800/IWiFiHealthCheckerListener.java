/*
 * Receives a WiFi health-check result and supplies a Context.
 */
package com.skt.skaf.OA00199800;

import android.content.Context;

interface IWiFiHealthCheckerListener {
	public void OnHealthCheckResult(boolean isSuccess);
	public Context GetContext();
}
