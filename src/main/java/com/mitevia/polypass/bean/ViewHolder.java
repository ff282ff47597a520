/*
 * Bundles two TextView references, assigned and read directly with no accessors.
 */
package com.mitevia.polypass.bean;

import android.widget.TextView;

public class ViewHolder {
	public TextView textView;
	public TextView tv_line;
}
