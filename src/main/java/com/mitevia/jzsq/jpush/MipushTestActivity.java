/*
 * Holds only a private class-name tag and has no behaviour.
 */
package com.mitevia.jzsq.jpush;

public class MipushTestActivity {
    private static String TAG = MipushTestActivity.class.getName();
}
