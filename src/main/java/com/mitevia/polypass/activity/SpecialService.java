/*
 * Lists four special services and opens the request form for the tapped one, using two parallel
 * arrays: the list shows NAMES and a tap starts the class at the same index in FORMS.
 */
package com.mitevia.polypass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitevia.polypass.R;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：SpecialService
 *
 * 功能说明：特约服务：列出空调加时、小推车租借、雨伞租借、物品放行，点击一行打开对应的申请单
 *
 */
public class SpecialService extends ParentActivity {

	/**
	 * NAMES and FORMS must keep the same order and length; index k of one belongs to index k of
	 * the other.
	 */
	private static final String[] NAMES = { "空调加时", "小推车租借", "雨伞租借", "物品放行" };
	private static final Class<?>[] FORMS = { Air_Time.class, Barrow_Lease.class, Umbrella_Lease.class,
			Goods_Release.class };

	private ListView lvservice;// 服务列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopBarScreen(R.layout.special_service, getString(R.string.teyuefuwu));
		lvservice = (ListView) findViewById(R.id.lvservice);
		lvservice.setAdapter(new ArrayAdapter<String>(this, R.layout.special_service_item, NAMES));
		lvservice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position comes from the list built on NAMES, so it indexes FORMS directly.
				startActivity(new Intent(SpecialService.this, FORMS[position]));
			}
		});
	}
}
