/*
 * Lets the user pick a community, either the one found by location or one chosen from a city list
 * and then from that city's communities, and saves it as the default. The community JSON comes
 * either as an intent extra at start or, after a location request, through a broadcast. Either way
 * it goes through parseCommunityInfo, which fills the city and community lists, and then showData,
 * which fills the header rows and the sorted city list. Tapping a city swaps the list for that
 * city's communities. Tapping a community, or the located one, stores it through setResultData,
 * which ends the activity with RESULT_OK.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.SortByLetterAdapter;
import com.mitevia.polypass.bean.IdNameBean;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityChangeActivity extends Activity implements OnClickListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy; set to null there so a second
	 * onDestroy pass cannot unregister twice.
	 */
	private MyBroadcastReceiver mReceiver;
	/**
	 * Created lazily and set to null on dismiss, so each startProgressDialog after a stop builds a
	 * new dialog.
	 */
	private CustomProgressDialog progressDialog;
	private TextView tvTitle;
	private ListView lvChangeCommunity;
	private Handler handler;
	private PinyinComparator pinyinComparator;
	private SortByLetterAdapter sortAdapter;
	private View locationView;
	private String methodName;
	private String nameSpace;
	private String communityInfo;
	/**
	 * Cities are deduplicated by CityID while parsing; communities keep their CityID as dependId,
	 * which links each one to a city.
	 */
	private List<IdNameBean> cityList = new ArrayList<IdNameBean>();
	private List<IdNameBean> communityList = new ArrayList<IdNameBean>();
	/**
	 * Rows the list adapter shows, holding either cities or one city's communities; onItemClick
	 * reads row 0 to tell which.
	 */
	private List<IdNameBean> showDataList = new ArrayList<IdNameBean>();
	/**
	 * Filled from LocationCommunityID and LocationCommunityName; an empty name means location gave
	 * no community, and the header then shows the failure text.
	 */
	private IdNameBean locationCommunity = new IdNameBean();
	private ImageButton ibBack;
	private static final String tag = "CommunityChangeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_list_common_activity);
		// When this extra is absent, the data must arrive through the broadcast receiver after a
		// location request.
		communityInfo = getIntent().getStringExtra("communityInfo");
		mReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("request_community_info");
		intentFilter.addAction("request_community_info_failed");
		// The receiver is registered before the location client starts so it cannot miss the
		// result broadcast.
		registerReceiver(mReceiver, intentFilter);
		initViewAndSetListener();
		if(communityInfo != null){
			// With location turned off, parsing waits until the user confirms the notice dialog.
			if(PolyMainActivity.locType == BDLocation.TypeCriteriaException){
				CommonUtils.showConfirmInfoNoticeDialog(this, "您未开启定位服务，开启后可以快速为您定位小区，可在设置中开启定位权限");
				CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonUtils.dismissInfoNoticeDialog();
						parseAndShowCommunityInfo(communityInfo);
					}
				});
			}else{
				parseAndShowCommunityInfo(communityInfo);
			}
		}else{
			startProgressDialog();
			// The spinner stays until showData or a failure broadcast stops it.
			PolyMainActivity.mLocationClient.start();
			// Clears the shared flag so the location result is not used by the main activity.
			PolyMainActivity.isLocationInfoUseInMainActivity = false;
		}
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(final Context context, Intent intent) {
			// The success action carries the community JSON in its extra; the failure action only
			// removes the spinner, leaving the list empty.
			if("request_community_info".equals(intent.getAction())){
				final String communityInfo = intent.getStringExtra("communityInfo");
				if(PolyMainActivity.locType == BDLocation.TypeCriteriaException){
					CommonUtils.showConfirmInfoNoticeDialog(context, "您未开启定位服务，开启后可以快速为您定位小区，可在设置中开启定位权限");
					CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CommonUtils.dismissInfoNoticeDialog();
							parseAndShowCommunityInfo(communityInfo);
						}
					});
				}else{
					parseAndShowCommunityInfo(communityInfo);
				}
			}else if("request_community_info_failed".equals(intent.getAction())){
				stopProgressDialog();
			}
		}
		
	}
	private void parseAndShowCommunityInfo(String communityInfo){
		// Parsing appends to cityList and communityList without clearing them first.
		parseCommunityInfo(communityInfo);
		showData(cityList);
	}
	private boolean isShowHeader(){
		if(!TextUtils.isEmpty(locationCommunity.getName()) || !TextUtils.isEmpty(CommonUtils.getDefaultCommunity(this).getName())){
			return true;
		}
		return false;
	}
	/**
	 * The list is built from cityList, not from the argument; the argument only decides whether
	 * there is anything to show. The default-community row is only made visible, never hidden,
	 * while the located row is always shown.
	 */
	private void showData(List<IdNameBean> matchedLabelList) {
		showDataList.clear();
		IdNameBean defaultCommunity =  CommonUtils.getDefaultCommunity(this);
		if (!TextUtils.isEmpty(defaultCommunity.getName())) {
			View layDefaultCommunity = findViewById(R.id.layDefaultCommunity);
			layDefaultCommunity.setVisibility(View.VISIBLE);
			TextView tvDefaultCommunity = (TextView) findViewById(R.id.tvDefaultCommunity);
			tvDefaultCommunity.setText(defaultCommunity.getName());
		} 
		View layLocateCommunity = findViewById(R.id.layLocateCommunity);
		layLocateCommunity.setVisibility(View.VISIBLE);
		TextView tvLocateCommunity = (TextView) findViewById(R.id.tvLocateCommunity);
		if(!TextUtils.isEmpty(locationCommunity.getName())){//定位成功
			tvLocateCommunity.setText(locationCommunity.getName());
			tvLocateCommunity.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {//单击小区，保存定位到的小区
					setResultData(locationCommunity);
				}
			});
		}else{
			tvLocateCommunity.setText("定位失败");
		}
		// On empty input the progress dialog is still stopped below, so the user only sees the
		// toast.
		if (CommonUtils.isEmpty(matchedLabelList)) {
			ToastUtil.toastShort(this, "暂时没有数据");

		} else {
			showDataList.addAll(filledData(cityList));
			Collections.sort(showDataList, pinyinComparator);// 根据a-z进行排序源数据
			
			sortAdapter = new SortByLetterAdapter(this, showDataList);
			lvChangeCommunity.setAdapter(sortAdapter);

		}
		stopProgressDialog();
	}
	private void parseCommunityInfo(String obj) {
		try {
			if(obj != null){
				JSONObject jsonObject = new JSONObject(obj);
				// optInt and optString give 0 and an empty string for missing keys, whereas a
				// missing Items array throws and leaves both lists unchanged.
				locationCommunity.setId(jsonObject.optInt("LocationCommunityID"));
				locationCommunity.setName(jsonObject.optString("LocationCommunityName"));
				JSONArray jsonArray = jsonObject.getJSONArray("Items");
				List<Integer> cityIdList = new ArrayList<Integer>();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject item = jsonArray.getJSONObject(j);
					IdNameBean city  = new IdNameBean(); 
					IdNameBean community = new IdNameBean();
					int cityId = item.optInt("CityID");
					// Only the first item for each CityID adds a city, so items 101, 101, 205 give
					// two cities and three communities.
					if(!cityIdList.contains(cityId)){
						city.setId(item.optInt("CityID"));
						city.setName( item.optString("CityName"));
						cityIdList.add(cityId);
						cityList.add(city);
					}
					community.setId(item.optInt("ID"));
					community.setName(item.optString("CommunityName"));
					community.setDependId(item.optInt("CityID"));
					communityList.add(community);
				}
				
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("选择小区");
		locationView = findViewById(R.id.layHeader);
		locationView.setVisibility(View.VISIBLE);
		

		
		pinyinComparator = new PinyinComparator();

		lvChangeCommunity = (ListView) findViewById(R.id.lvVistorPassHistory);
		lvChangeCommunity.setDividerHeight( CommonUtils
				.dip2px(this, 0.5f));
		lvChangeCommunity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// City rows never get a dependId set, while community rows carry their CityID, so
				// row 0's dependId tells which level is on screen.
				if(showDataList.get(0).getDependId() == 0){//为城市时，显示此城市下所有小区
					// Once a city is chosen the located and default header is hidden and never
					// shown again, because back finishes the activity.
					locationView.setVisibility(View.GONE);//隐藏首地址
					getCommunityList(showDataList.get(position).getId());

				}else{//否则直接设置成默认小区
					setResultData(showDataList.get(position));
				}
				
			}

			
		});
	}

	private class PinyinComparator implements Comparator<IdNameBean> {

		/**
		 * Rows with "#" sort before everything and "@" sorts after everything. Otherwise rows are
		 * ordered by letter; rows of one letter are equal.
		 */
		public int compare(IdNameBean o1, IdNameBean o2) {
			// Equal letters return 0 before the special cases, so two "#" rows compare equal
			// instead of both taking the "#" branch.
			if (o1.getSortLetter().equals(o2.getSortLetter())) {
				return 0;
			} else if (o1.getSortLetter().equals("@")
					|| o2.getSortLetter().equals("#")) {
				return 1;
			} else if (o1.getSortLetter().equals("#")
					|| o2.getSortLetter().equals("@")) {
				return -1;
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}

	}

	/**
	 * The broadcast goes out first, then the community is saved, and the activity finishes with
	 * RESULT_OK.
	 */
	private void setResultData(IdNameBean bean) {
		sendBroadcast(new Intent("change_ad_picture"));//改变小区是重新请求广告图片
		CommonUtils.setDefaultCommunityInfo(CommunityChangeActivity.this, bean);
		 setResult(RESULT_OK);
		finish();

	}
	private void getCommunityList(int dependId){
		showDataList.clear();
	// A linear filter over every parsed community, matching the city's id against each community's
	// CityID.
	List<IdNameBean>	subCommunityList = new ArrayList<IdNameBean>();
	for(IdNameBean bean : communityList){
		if(dependId == bean.getDependId()){
			subCommunityList.add(bean);
		}
	}
		// When the filter finds nothing, showDataList has already been cleared but the adapter is
		// not replaced.
		if (CommonUtils.isEmpty(subCommunityList)) {
			ToastUtil.toastShort(this, "没有对应的小区");

		} else {
			showDataList.addAll(filledData(subCommunityList));
			Collections.sort(showDataList, pinyinComparator);// 根据a-z进行排序源数据
			sortAdapter = new SortByLetterAdapter(this, showDataList);
			lvChangeCommunity.setAdapter(sortAdapter);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		}

	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
			progressDialog.setMessage("正在加载数据...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<IdNameBean> filledData(List<IdNameBean>  showDataList) {
		List<IdNameBean> mSortList = new ArrayList<IdNameBean>();

		for (int i = 0; i < showDataList.size(); i++) {
			IdNameBean sortModel = new IdNameBean();
			sortModel.setId(showDataList.get(i).getId());
			sortModel.setDependId(showDataList.get(i).getDependId());
			sortModel.setName(showDataList.get(i).getName());
			// 汉字转换成拼音
			String pinyin = converterToFirstSpell(showDataList.get(i)
					.getName());
			// Only the first character of the converted name becomes the section letter; an empty
			// or null name gives "" and falls to "#".
			String sortString = pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetter(sortString);
			} else {
				sortModel.setSortLetter("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 汉字转换成拼音首字母
	 */
	private String converterToFirstSpell(String chines) {
		String pinyinName = "";
		// Null or empty input skips the pinyin format set-up and returns an empty string.
		if (!TextUtils.isEmpty(chines)) {
			char[] nameChar = chines.toCharArray();
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (int i = 0; i < nameChar.length; i++) {
				// Characters above 128 are replaced by the first letter of their pinyin. The
				// listed quote, middle-dot and full-width bracket characters, and others without
				// pinyin, are kept as they are, and ASCII is copied unchanged.
				if (nameChar[i] > 128) {
					if ('‘' == nameChar[i] || '’' == nameChar[i]
							|| '·' == nameChar[i] || '（' == nameChar[i]
							|| '）' == nameChar[i]) {
						pinyinName += nameChar[i];
					} else {
						try {
							String[] pinyin = PinyinHelper
									.toHanyuPinyinStringArray(nameChar[i],
											defaultFormat);
							// A polyphonic character uses only its first reading, and only the
							// first letter of that reading is kept, so "重庆" yields "zq" or "cq"
							// depending on the order the library returns.
							pinyinName += pinyin == null || pinyin.length == 0 ? nameChar[i]
									: pinyin[0].charAt(0);
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							// When the format is rejected the character is dropped and the loop
							// goes on with the next one.
							e.printStackTrace();
						}
					}

				} else {
					pinyinName += nameChar[i];
				}
			}
			return pinyinName;
		}
		return "";

	}
}
