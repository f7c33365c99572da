/*
 * Callbacks a login process uses to report success, failure or disconnection.
 */
package com.skt.skaf.OA00199800;

interface IAOMLoginListener {
	public void onLoginCompleted ( int errno, String guid , boolean isForcedLogin);
	public void onLoginFailed ( int errno, int subCode );
	public void onDisconnected ( int errno );
}
