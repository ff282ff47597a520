/*
 * Stand-in for the JPush SDK's command result. The app only names the type in a callback that logs
 * it, and the stand-in never sends one (the app makes no command call), so it has no members.
 */
package cn.jpush.android.api;

public class CmdMessage {
}
