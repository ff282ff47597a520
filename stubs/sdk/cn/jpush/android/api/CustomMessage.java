/*
 * Stand-in for the JPush SDK's custom (pass-through) message: only the extras, as JSON text, which
 * the app reads. JPushMessageReceiver (the stand-in) fills it from the broadcast's EXTRA.
 */
package cn.jpush.android.api;

public class CustomMessage {
	public String extra;
}
