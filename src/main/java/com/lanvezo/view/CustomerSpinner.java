/*
 * Replaces the spinner's own drop-down with a dialog: a click inflates a list of the strings given
 * to setList, and picking a row selects that same position in the spinner and closes the dialog.
 */
package com.lanvezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.ListviewAdapter;

import java.util.ArrayList;

/**
 * 下拉选择框：点击时不弹出系统下拉列表，而是弹出SelectDialog列出setList给定的文字，选中一项即选中该位置
 */
public class CustomerSpinner extends Spinner {
	private ArrayList<String> list = new ArrayList<String>();
	private SelectDialog dialog;

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public boolean performClick() {
		// With no strings there is nothing to choose, so the click is not handled and no dialog
		// opens.
		if (list == null || list.isEmpty()) {
			return false;
		}
		View view = LayoutInflater.from(getContext()).inflate(R.layout.formcustomspinner, null);
		ListView listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
		listview.setAdapter(new ListviewAdapter(getContext(), list));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// Row index maps straight to spinner position, so the spinner's adapter must list
				// items in the same order as setList.
				setSelection(position);
				dialog.dismiss();
			}
		});
		dialog = new SelectDialog(getContext());
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return true;
	}
}
