/*
 * Offers static d, i and e log methods, all with empty bodies, so calls do nothing.
 */
package kr.co.syvatro.wirecam.util;

public class Logging {

	static String TAG = "netweencam";
	public Logging() {

	}
	public static void d(String msg) {
	}
	public static void i(String msg) {
	}
	public static void e(String msg) {
	}
}
