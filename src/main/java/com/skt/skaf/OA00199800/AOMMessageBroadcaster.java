/*
 * Turns push client events into broadcast intents and sends them through the Context passed to the
 * constructor. Events for another app take the targeted path. There the intent gets the target
 * package name as a category, a flag that reaches stopped apps, and a receiver permission built
 * from the package name. Push messages and keep-alives are dropped when no matching receiver is
 * installed. Events for this app's own screens take the config path, which pins the intent to this
 * package. Each public method returns false only when a receiver check finds nothing or an account
 * id is missing.
 */
package com.skt.skaf.OA00199800;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

public class AOMMessageBroadcaster {

	/**
	 * Public action names for the config path. The methods below build the same strings as
	 * literals, so a change here must be made there too.
	 */
	public static final String RECEIVING_INTENT_APP_ADDED = "com.skt.aom.intent.receive.APP_ADDED";
	public static final String RECEIVING_INTENT_APP_LIST = "com.skt.aom.intent.receive.APP_LIST";
	public static final String RECEIVING_INTENT_APP_REMOVED = "com.skt.aom.intent.receive.APP_REMOVED";
	public static final String RECEIVING_INTENT_BASE_INFO = "com.skt.aom.intent.receive.AOMC_ID";
	public static final String RECEIVING_INTENT_CHANGE_RESULT = "com.skt.aom.intent.receive.CHANGE_RESULT";
	public static final String RECEIVING_INTENT_LOGIN_STATUS = "com.skt.aom.intent.receive.LOGIN_RESULT";
	public static final String RECEIVING_INTENT_LOGIN_STATUS2 = "com.skt.aom.intent.receive.LOGIN_RESULT2";
	public static final String SHOW_INTENT_3G_CHECK = "com.skt.aom.intent.receive.3G_CHECK";

	/**
	 * Suffixes appended to a target package name to form the permission a receiver must hold; for
	 * example, package a.b gives a.b.permission.AOM_MESSAGE.
	 */
	private final String RECEIVING_PERMISSION = ".permission.AOM_MESSAGE";
	private final String KEEPALIVE_RECEIVING_PERMISSION = ".permission.AOM_KEEPALIVE";
	private final String RECEIVING_INTENT_REGISTRATION = "com.skt.aom.intent.receive.REGISTRATION";
	private final String RECEIVING_INTENT_MESSAGE = "com.skt.aom.intent.receive.MESSAGE";
	private final String RECEIVING_INTENT_SERVICE_AVAILABLE = "com.skt.aom.intent.receive.SERVICE_AVAILABLE";
	private final String RECEIVING_INTENT_SERVICE_AVAILABILITY = "com.skt.aom.intent.receive.SERVICE_AVAILABILITY";
	private final String RECEIVING_INNTET_SESSION_CHANGED = "com.skt.aom.intent.receive.SESSION_CHANGED";
	private final String RECEIVING_INTENT_SERVICE_UNAVAILABLE = "com.skt.aom.intent.receive.SERVICE_UNAVAILABLE";
	private final String RECEIVING_INTENT_STATUS_OF_SERVICE = "com.skt.aom.intent.receive.STATUS_OF_SERVICE";
	private final String RECEIVING_INTENT_STATUS_OF_MY_PUSH = "com.skt.aom.intent.receive.STATUS_OF_MY_PUSH";
	private final String RECEIVING_INTENT_RE_REGISTER = "com.skt.aom.intent.receive.RE_REGISTER";
	private final String RECEIVING_INTENT_KEEPALIVE = "com.skt.aom.intent.receive.KEEP_ALIVE";

	/**
	 * Same value as Intent.FLAG_INCLUDE_STOPPED_PACKAGES, which lets a broadcast reach apps that
	 * are installed but in the stopped state.
	 */
	public final static int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;
	
	/**
	 * Typed as Context but set from the AOMClientManager given to the constructor. All package
	 * queries and broadcasts go through it.
	 */
	private Context m_AOMCManager = null;
	
	private final static String LOGTAG = "AOMC";
	
	public AOMMessageBroadcaster(AOMClientManager aomcManager) {
		m_AOMCManager = aomcManager;
	}
	
	/**
	 * Always returns true, since the receiver check in sendBroadcastTo3rdApp applies only to push
	 * messages.
	 */
	public boolean sendRegistrationResult(String targetPackageName, byte[] token, String type, String error) {
		
		AOMLog.i(LOGTAG, "IN : [targetPackageName:" + targetPackageName + ", token:" + token + "] sendRegistrationResult : AOMMessageBroadcaster");

		if(token != null) {
			String resultToken = "";
			// Each byte is masked to 0..255 and printed as two hex digits plus a space, so bytes
			// 0x0A and 0xFF give "0A FF ".
			for (int i = 0, cnt = token.length; i < cnt; i++) {
				resultToken += String.format("%02X", token[i] & 0xff) + " ";		
			}
			AOMLog.v(LOGTAG, "4.4", "TYPE_SUCCESS", "Token received ");
			AOMLog.d(LOGTAG, " Token: " + resultToken );	
		} else {
			// A null token only changes what is logged; the intent is still sent, with a null
			// token extra alongside type and error.
			AOMLog.v(LOGTAG, "4.4", "TYPE_FAIL", "Token Requset!");
		}
		Intent intent = new Intent(RECEIVING_INTENT_REGISTRATION);
		intent.putExtra("token", token);
		intent.putExtra("unregistered", type);
		intent.putExtra("error", error);			

		return sendBroadcastTo3rdApp(targetPackageName, intent);
	}
	
	public boolean sendPushMessage(String targetPackageName, char type, byte[] message, boolean needAck, int transactionId) {
		
		AOMLog.i(LOGTAG, "IN [targetPackageName:" + targetPackageName + "]  sendPushMessage : AOMMessageBroadcaster");
		
		Intent intent = new Intent(RECEIVING_INTENT_MESSAGE);
		intent.putExtra("type", type);
		intent.putExtra("message", message);
		intent.putExtra("needAck", needAck);
		intent.putExtra("transactionId", transactionId);
		
		// The MESSAGE action makes sendBroadcastTo3rdApp check for an installed receiver first, so
		// this returns false without sending when none is found.
		return sendBroadcastTo3rdApp(targetPackageName, intent);
	}

	public boolean sendServiceAvailablity(String targetPackageName, int status) {

		AOMLog.i(LOGTAG, "IN : [targetPackageName:" + targetPackageName + "]  sendServiceAvailablity : AOMMessageBroadcaster");
		
		Intent intent = new Intent(RECEIVING_INTENT_SERVICE_AVAILABILITY);
		intent.putExtra("status", status);
		
		return sendBroadcastTo3rdApp(targetPackageName, intent);
	}
	
	public boolean sendServiceAvailable(String targetPackageName, int triggerType, String sessionType) {

		AOMLog.i(LOGTAG, "IN : [targetPackageName:" + targetPackageName + ", triggerType: " + triggerType + ", sessionType: " + sessionType + "] sendServiceAvailable : AOMMessageBroadcaster");
		
		Intent intent = new Intent(RECEIVING_INTENT_SERVICE_AVAILABLE);
		String reason = null;
		// 1: alarm turned on by user, 2: my push turned on by user, otherwise server connected
		switch(triggerType) {
		case 1:
			reason = "USER_ALARM_ON";
			break;
		case 2:
			reason = "USER_MY_PUSH_ON";
			break;
		// Any other trigger, such as 0 or 3, lands here.
		default:
			reason = "SERVER_CONNECTED";
			break;
		}
		intent.putExtra("reason", reason);
		intent.putExtra("sessionType", sessionType);
		
		return sendBroadcastTo3rdApp(targetPackageName, intent);
	}
	
	public boolean sendSessionChanged(String targetPackageName, String sessionType) {
		AOMLog.i(LOGTAG, "IN : [targetPackageName:" + targetPackageName + ", sessionType: " + sessionType + "] sendServiceAvailable : AOMMessageBroadcaster");
		
		Intent intent = new Intent(RECEIVING_INNTET_SESSION_CHANGED);
		intent.putExtra("sessionType", sessionType);
		
		return sendBroadcastTo3rdApp(targetPackageName, intent);
	}
	
	public boolean sendServiceUnavailable(String targetPackageName, int triggerType) {

		AOMLog.i(LOGTAG, "IN : sendServiceUnavailable : AOMMessageBroadcaster");
		
		Intent intent = new Intent(RECEIVING_INTENT_SERVICE_UNAVAILABLE);
		String reason = null;
		// 1: alarm turned off by user, 2: my push turned off by user, otherwise server disconnected
		switch(triggerType) {
		case 1:
			reason = "USER_ALARM_OFF";
			break;
		case 2:
			reason = "USER_MY_PUSH_OFF";
			break;
		// Any trigger other than 1 or 2 is reported as a server disconnect.
		default:
			reason = "SERVER_DISCONNECTED";
			break;
		}
		intent.putExtra("reason", reason);
		
		return sendBroadcastTo3rdApp(targetPackageName, intent);
	}

	public boolean sendLoginStatusTo3rdPartyApp(String pkgName, int statusCode) {
		
		AOMLog.i(LOGTAG, "IN : sendLoginStatusTo3rdPartyApp : AOMMessageBroadcaster");
		
		Intent intent = new Intent(RECEIVING_INTENT_STATUS_OF_SERVICE);
		intent.putExtra("status", statusCode);
		
		return sendBroadcastTo3rdApp(pkgName, intent);
	}

	public boolean sendAppPushStatus(String targetPackageName, int appState) {
		AOMLog.i(LOGTAG, "IN : [status:" + Integer.toString(appState) + "] sendAppPushStatus : AOMMessageBroadcaster");
		
		Intent intent = new Intent(RECEIVING_INTENT_STATUS_OF_MY_PUSH);
		intent.putExtra("status", appState);
		
		return sendBroadcastTo3rdApp(targetPackageName, intent);
	}
	
	public boolean sendKeepAliveNotify(String targetPackageName, int interval) {
		
		AOMLog.i(LOGTAG, "IN : sendKeepAliveNotify [targetPackageName:" + targetPackageName + "] [Interval:] AOMMessageBroadcaster");
		
		Intent intent = new Intent(RECEIVING_INTENT_KEEPALIVE);
		intent.putExtra("interval", interval);
		intent.putExtra("reason", "None");
		
		// Keep-alives use the second targeted path, which demands the AOM_KEEPALIVE permission
		// instead of AOM_MESSAGE and adds no package category.
		return sendBroadcastTo3rdAppWithPermission(targetPackageName, intent);
	}

	/**
	 * Unlike the targeted sends, this goes to every app with a matching receiver, with no
	 * category, package or permission. It returns false and sends nothing when the receiver query
	 * comes back empty.
	 */
	public boolean sendReregisterRequest() {
		
		AOMLog.i(LOGTAG, "IN : sendReregisterRequest : AOMMessageBroadcaster");
		Intent intent = new Intent(RECEIVING_INTENT_RE_REGISTER);
		
		List<ResolveInfo> receivers = m_AOMCManager.getPackageManager().queryBroadcastReceivers(intent, 0);
		if( receivers.size() <= 0 )
		{
			AOMLog.v(LOGTAG, "4.4", "TYPE_FAIL", "There is no application package which can receive this intent.");
			return false;
		}
		else
		{
			sendBroadcastIntent(intent);
		}
		return true;
	}

	public boolean sendApplicationInfoList(String[] jsResult) {
		
		AOMLog.i(LOGTAG, "IN :  sendApplicationInfoList : AOMMessageBroadcaster");
		
		Intent intent = new Intent("com.skt.aom.intent.receive.APP_LIST");
		intent.putExtra("appInfoList", jsResult);
		
		return sendBroadcastToConfigApp(intent);
	}

	public boolean sendChangeAppStatusResult(String pkgName, int result) {

		AOMLog.i(LOGTAG, "IN : sendChangeAppStatusResult : AOMMessageBroadcaster");
		
		Intent intent = new Intent("com.skt.aom.intent.receive.CHANGE_RESULT");
		intent.putExtra("package", pkgName);
		// Only a result of exactly 1 is reported as success; any other value, such as 2 or -1,
		// becomes status 0.
		if (result == 1) {
			intent.putExtra("status", 1);
		} else {
			intent.putExtra("status", 0); // status(0: fail to change, 1: success to change)
		}
		return sendBroadcastToConfigApp(intent);
	}
	 
	public boolean sendLoginStatusToConfig(int[] result) {
		
		AOMLog.i(LOGTAG, "IN : sendLoginStatusToConfig : AOMMessageBroadcaster");
		
		Intent intent = new Intent("com.skt.aom.intent.receive.LOGIN_RESULT");
		intent.putExtra("status", result);
		return sendBroadcastToConfigApp(intent);
	}
	
	/**
	 * Differs from the one-argument form by its LOGIN_RESULT2 action and an added timestamp array,
	 * so receivers tell the two apart by action.
	 */
	public boolean sendLoginStatusToConfig(int[] result, String[] timestamp) {
		
		AOMLog.i(LOGTAG, "IN : sendLoginStatusToConfig : AOMMessageBroadcaster");
		
		Intent intent = new Intent("com.skt.aom.intent.receive.LOGIN_RESULT2");
		intent.putExtra("status", result);
		intent.putExtra("timestamp", timestamp);
		return sendBroadcastToConfigApp(intent);
	}

	public boolean sendAppAdded( String pkgName, int result) {
		
		AOMLog.i(LOGTAG, "IN : sendAppAdded : AOMMessageBroadcaster");
		
		Intent intent = new Intent("com.skt.aom.intent.receive.APP_ADDED");
		intent.putExtra("package", pkgName);
		intent.putExtra("status", result);
		return sendBroadcastToConfigApp(intent);
	}

	public boolean sendAppRemoved(String pkgName) {
		
		AOMLog.i(LOGTAG, "IN : sendAppRemoved : AOMMessageBroadcaster");
		
		Intent intent = new Intent("com.skt.aom.intent.receive.APP_REMOVED");
		intent.putExtra("package", pkgName);
		return sendBroadcastToConfigApp(intent);
	}

	public boolean sendBaseInfo(String sendAomcId, int use3G) { 
		
		boolean result = false;
		
		AOMLog.i(LOGTAG, "IN : [sendAomcId: " + sendAomcId + ", use3G: "+String.valueOf(use3G) + "] : sendBaseInfo : AOMMessageBroadcaster");
		
		// A null or empty id sends nothing and returns false.
		if (sendAomcId != null && sendAomcId.length() > 0) {
			Intent intent = new Intent("com.skt.aom.intent.receive.AOMC_ID");
			intent.putExtra("aomcId", sendAomcId);
			intent.putExtra("use3g", use3G);
			result = sendBroadcastToConfigApp(intent);
		}
		return result;
	}
	
	private boolean sendBroadcastTo3rdApp(String targetPackageName, Intent intent) {

		AOMLog.i(LOGTAG, "IN : [ Send Intent(action: "+intent.getAction()+") to APP(Package: "+targetPackageName+") ] sendBroadcastTo3rdApp: AOMMessageBroadcaster");
		
		AOMLog.v(LOGTAG, "4.5", "TYPE_TRY", "Send Intent(action: "+intent.getAction()+") to APP(Package: "+targetPackageName+")");
		// The category is added before the receiver query, so only receivers whose filters list
		// the target package as a category match. An app registered for this action without that
		// category is excluded.
		intent.addCategory(targetPackageName);
		
		// Push messages are only sent when a receiver for the target package is installed
		if(intent.getAction().equals(RECEIVING_INTENT_MESSAGE)) {
			List<ResolveInfo> receivers = m_AOMCManager.getPackageManager().queryBroadcastReceivers(intent, 0);
			if( receivers.size() <= 0 )
			{
				AOMLog.v(LOGTAG, "4.3", "TYPE_CHECK", "There is no application package named "+targetPackageName+" which can receive push. It may be removed or updating..");
				return false;
			}
		}

		// Without this flag, a target app that is installed but in the stopped state would not
		// receive the intent.
		intent.addFlags(AOMMessageBroadcaster.FLAG_INCLUDE_STOPPED_PACKAGES);
		
		// The broadcast reaches only receivers holding the permission named after the target
		// package.
		String targetAppPermission = targetPackageName + RECEIVING_PERMISSION;

		// Extras are logged separately because Intent.toString does not print their contents.
		AOMLog.d(LOGTAG, "#@ [OUT] " + intent.toString() + " : sendBroadcastTo3rdApp : AOMMessageBroadcaster");
		Bundle before = intent.getExtras();
		if(before != null)
			AOMLog.d(LOGTAG, "#@       " + before.toString() + " : sendBroadcastTo3rdApp : AOMMessageBroadcaster");

		m_AOMCManager.sendBroadcast(intent, targetAppPermission);

		// True means the broadcast was handed to the system, not that any receiver got it.
		return true;
	}
	
	private boolean sendBroadcastTo3rdAppWithPermission(String targetPackageName, Intent intent) {

		AOMLog.i(LOGTAG, "IN : [ Send Intent(action: "+intent.getAction()+") to APP(Package: "+targetPackageName+") ] sendBroadcastTo3rdAppWithPermission: AOMMessageBroadcaster");
		
		// Keep-alive is only sent when a receiver for the target package is installed
		if(intent.getAction().equals(RECEIVING_INTENT_KEEPALIVE)) {
			// The receiver check uses a copy pinned to the target package. The intent actually
			// sent is not pinned and relies on the permission alone to narrow its receivers.
			List<ResolveInfo> receivers = m_AOMCManager.getPackageManager().queryBroadcastReceivers(new Intent(intent).setPackage(targetPackageName), 0);
			if( receivers.size() <= 0 )
			{
				AOMLog.w(LOGTAG, "There is no application package named "+targetPackageName+" which can receive keep-alive. It may be removed or updating..");
				return false;
			}
		}
		
		intent.addFlags(AOMMessageBroadcaster.FLAG_INCLUDE_STOPPED_PACKAGES);
		
		// For example, package a.b needs a.b.permission.AOM_KEEPALIVE.
		String targetAppPermission = targetPackageName + KEEPALIVE_RECEIVING_PERMISSION;

		Bundle before = intent.getExtras();
		if(before != null)
			AOMLog.d(LOGTAG, "#@       " + before.toString() + " : sendBroadcastIntent : AOMMessageBroadcaster");
		
		m_AOMCManager.sendBroadcast(intent, targetAppPermission);

		return true;
	}

	public boolean sendBroadcastToConfigApp(Intent intent) {

		AOMLog.i(LOGTAG, "IN : sendBroadcastToConfigApp : AOMMessageBroadcaster");
		
		// Receivers on this path must list CATEGORY_DEFAULT in their filters to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Only this package's screens receive the account id, login status and app list.
		intent.setPackage(m_AOMCManager.getPackageName());
		sendBroadcastIntent(intent);
		
		return true;
	}

	/**
	 * Shared sender for the config path and re-register requests: it logs the intent and its
	 * extras at debug level, then broadcasts with no receiver permission.
	 */
	public void sendBroadcastIntent(Intent intent) {
		AOMLog.d(LOGTAG, "#@ [OUT] " + intent.toString() + " : sendBroadcastIntent : AOMController");
		Bundle before = intent.getExtras();
		if(before != null)
			AOMLog.d(LOGTAG, "#@       " + before.toString() + " : sendBroadcastIntent : AOMController");
		m_AOMCManager.sendBroadcast(intent);
	}
}
