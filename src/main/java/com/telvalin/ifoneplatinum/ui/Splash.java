/*
 * Every field is a mutable static that starts at 0 or empty, so values last for the whole process
 * and each screen sees whatever was written last.
 */
package com.telvalin.ifoneplatinum.ui;

/**
 * Values that the start of the app shares with the account screen: the provisioning link and
 * method, the keys saved for it and the last provisioning status.
 */
public class Splash {
	public static int status = 0;
	public static int status_opxml = 0;
	public static String userSettings_httpLink = "";
	public static String METHOD_NAME = "";
	public static String SOAP_ACTION = "";
	public static String brand_key = "";
	public static String country_key = "";
	public static String isp_key = "";
	public static String imei_key = "";
	public static String versionNum_key = "";
}
