/*
 * Constants that number six debug and release build targets, select CS_RELEASE as the active
 * setting, and record a revision and build stamp.
 */
package com.skt.skaf.OA00199800;

public class AOMBuildInfo {
	public static final int SANDBOX_DEBUG = 1;
	public static final int SANDBOX_RELEASE = 2;
	public static final int CS_DEBUG = 3;
	public static final int CS_RELEASE = 4;
	public static final int TB_DEBUG = 5;
	public static final int TB_RELEASE = 6;
	public static final int RELEASE_SETTING = CS_RELEASE;
	
	public static final int REVISION = 826;
	public static final String BUILD_DATE = "2013/02/21 15:30:00";
}
