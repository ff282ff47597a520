/*
 * Stand-in for the JPush SDK's tag, alias and mobile-number result. The app only names the type in
 * callbacks that hand it to the base class, and the stand-in never sends one (the app makes no such
 * call), so it has no members.
 */
package cn.jpush.android.api;

public class JPushMessage {
}
