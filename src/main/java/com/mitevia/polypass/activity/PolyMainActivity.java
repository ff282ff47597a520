/*
 * Runs a home screen where a bottom bar of five radio buttons picks both the grid of service
 * shortcuts and the ad type shown in a top image carousel. Ad and community lookups run on
 * background threads and report back through a single Handler, which parses the replies on the
 * main thread. If no default community is stored, onCreate starts a location client whose listener
 * passes the coordinates to a community lookup. The static flag isLocationInfoUseInMainActivity
 * decides whether that lookup result opens dialogs here or is broadcast to another screen. Login
 * and navigation state is shared with the launched screens through static StaticBean fields.
 */
package com.mitevia.polypass.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mitevia.polypass.R;
import com.mitevia.polypass.adapter.PolyItemAdapter;
import com.mitevia.polypass.bean.ADInfo;
import com.mitevia.polypass.bean.IdNameBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.update.UpdateManager;
import com.mitevia.polypass.util.ApplicationManager;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.CycleViewPager;
import com.lanvezo.view.ImageViewFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class PolyMainActivity extends Activity implements OnClickListener{
	private static final String tag = PolyMainActivity.class.getSimpleName();
	/**
	 * Request code that turnToSelectCommunity passes to startActivityForResult when it opens the
	 * community selection screen.
	 */
	public static final int RequestCode_Change_Community = 10;
	/**
	 * Assigned in findViews. Because the field is static, it refers to the view of the most
	 * recently created instance.
	 */
	public static TextView tvCommunityChange;
	
	private ImageView ivTitle;
	private CycleViewPager cycleViewPager;
	/**
	 * Carousel pages, rebuilt from adInfos by setCycleImage on every ad reply, so it can hold more
	 * entries than adInfos.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Filled by parseUrl from the ad reply. When the reply has no ads, setCycleImage adds one
	 * blank entry so that the list matches its single placeholder view.
	 */
	private List<ADInfo> adInfos = new ArrayList<ADInfo>();
	/**
	 * Screen width in pixels, set in onCreate before initView. It sizes the carousel height and is
	 * handed to the grid adapter.
	 */
	private int width;
	/**
	 * The one list instance the adapter holds. changePage refills it in place and never replaces
	 * it, so the adapter sees each change after notifyDataSetChanged.
	 */
	private List<Integer> imgsShow = new ArrayList<Integer>();
	/**
	 * Each imgsPage list holds the drawable ids for one tab's grid. initView fills them once, and
	 * the ids also act as the item tags that the grid click switch matches.
	 */
	private List<Integer> imgsPageOne = new ArrayList<Integer>();
	private List<Integer> imgsPageTwo = new ArrayList<Integer>();
	private List<Integer> imgsPageThree = new ArrayList<Integer>();
	private List<Integer> imgsPageFour = new ArrayList<Integer>();
	private List<Integer> imgsPageFive = new ArrayList<Integer>();
	PolyItemAdapter adapter;

	private CustomProgressDialog progressDialog;

	/**
	 * Ad type sent with each ad request. The tabs set it from 410 to 414, and 412 is the home tab
	 * selected at start.
	 */
	private int typeId = 412;
	/**
	 * Message code for a successful ad reply. It shares the value 10 with
	 * RequestCode_Change_Community, but the two are never compared with each other.
	 */
	private final int Msg_Get_Picture_Url_Success = 10;// 获取图片地址成功的标记
	/**
	 * Reused by the self-info button for whichever screen it decides to open.
	 */
	private Intent intent;
	private ImageButton bt_selfinfo;
	private GridView gridView;
	private RadioButton one, two, three, four, five;
	private LinearLayout ll_menu;

	/** 临时存放当前社区信息 */
	private String communityInfo;

	/**
	 * getUrlData overwrites this field and methodName before every ad request.
	 */
	private String nameSpace;
	private String methodName;
	
	private UpdateManager mUpdateManager;
	
	/**
	 * Read by onRestart, which switches to the named tab and then clears the field, so each value
	 * causes a single switch.
	 */
	public static String backToWhichPage = "";
	public static final String Back_HomePage = "home_page";
	public static final String Back_Shopping = "shopping";
	
	private MyBroadCast mReceiver;

	/**
	 * Replaced in every onCreate. Because it is static, the newest instance's client is the one
	 * the listener stops after a fix.
	 */
	public static LocationClient mLocationClient = null;
	/**
	 * Written by the location listener and read by the handler when it decides whether to show the
	 * location-off notice.
	 */
	public static int locType;// 定位错误码
	/**
	 * The listener sets both coordinates to 0.0 on server, network or criteria errors. Those zeros
	 * are still sent if a lookup follows.
	 */
	private double longitude;// 经度
	private double latitude;// 纬度
	/** 指明当前定位到小区的信息是否用于在主界面提示选择小区 */
	public static boolean isLocationInfoUseInMainActivity = true;
	
	/** 启动开始定位 */
	private void startToLocate() {
		// The flag is set so that the community reply from this location is shown on this screen
		// rather than broadcast.
		mLocationClient.start();
		isLocationInfoUseInMainActivity = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_activity_poly_main);
		
		// Views are looked up first, because initView, setlistener and the tab handlers all use
		// the fields it sets.
		findViews();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        StaticBean.WIDTH = width;
        
		// Runs after width is set, because the adapter created here receives width.
		initView();
		// Initial ad request, which uses typeId 412 to match the home tab that findViews checks.
		getUrlData();
		
		mReceiver = new MyBroadCast();
		// A single receiver registered for two actions. The one unregisterReceiver call in
		// onDestroy removes both.
		registerReceiver(mReceiver, new IntentFilter("finishbind"));
		registerReceiver(mReceiver, new IntentFilter("change_ad_picture"));
		setlistener();
		
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);

		// An empty name means no default community has been chosen, and only then does location
		// start.
		String defaultCommunityName = CommonUtils.getDefaultCommunity(PolyMainActivity.this).getName();
		if(TextUtils.isEmpty(defaultCommunityName)) {
			startToLocate();// 没有默认小区时开始定位
		}
		
		hasNewVersion();
		
		ApplicationManager.pushActivity(this);
	}
	
	/**
	 * When StaticBean.NeedUpgrade is set, builds an UpdateManager for StaticBean.UPDATEURL, with 1
	 * as the third argument when IsMandatory is set and 11 otherwise, and starts its check.
	 */
	private void hasNewVersion() {
		if (StaticBean.NeedUpgrade) {
			if (StaticBean.IsMandatory) {
				mUpdateManager = new UpdateManager(PolyMainActivity.this,
						StaticBean.UPDATEURL, 1);// 强制升级
				mUpdateManager.checkUpdateInfo();
			} else {
				mUpdateManager = new UpdateManager(PolyMainActivity.this,
						StaticBean.UPDATEURL, 11);// 非强制升级
				mUpdateManager.checkUpdateInfo();
			}
		}
	}
	
	/** 解析定位到的当前小区信息 */
	private void parseCommunityListInfo(String communityInfoStr) {
		// A null reply is ignored. JSON errors are printed and caught, and communityInfo stays
		// unchanged if parsing fails before it is assigned.
		if(communityInfoStr != null) {
			try {
				JSONObject communityObject = new JSONObject(communityInfoStr);
				IdNameBean bean = new IdNameBean();
				// optInt and optString return 0 and an empty string for missing keys, so a reply
				// without a name falls through to the manual-selection notice.
				bean.setId(communityObject.optInt("LocationCommunityID"));
				bean.setName(communityObject.optString("LocationCommunityName"));
				
				// Stored raw so that turnToSelectCommunity can pass it on to the selection screen.
				communityInfo = communityInfoStr;
				// 定位到的信息只用于在主界面提示选择小区
				if(isLocationInfoUseInMainActivity) {
					if(!TextUtils.isEmpty(bean.getName())) {
						showLocationCommunityDialog(this, bean);
					} else {
						CommonUtils.showInfoNoticeDialog(this, "快速定位小区失败，您可前往手动选择当前小区", "前往");
						// The listener is attached to the shared dialog's confirm view after the
						// dialog is shown, so its button opens selection and then closes the
						// dialog.
						CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								turnToSelectCommunity();
								CommonUtils.dismissInfoNoticeDialog();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 前往小区选择界面 */
	private void turnToSelectCommunity() {
		// communityInfo is null when selection is opened from the title view, because onClick
		// clears it first.
		Intent intent = new Intent(this, CommunityChangeActivity.class);
		intent.putExtra("communityInfo", communityInfo);
		startActivityForResult(intent, RequestCode_Change_Community);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Putting the constant first keeps the comparison safe if backToWhichPage was set to null.
		if(Back_HomePage.equals(PolyMainActivity.backToWhichPage)) { // 回到广告页
			turnToHomePage();
			PolyMainActivity.backToWhichPage = "";
		} else if(Back_Shopping.equals(PolyMainActivity.backToWhichPage)) { // 回到购物
			turnToShopping();
			PolyMainActivity.backToWhichPage = "";
		}
	}

	/** 前往首页(广告页) */
	private void turnToHomePage() {
		// Home tab: ad type 412, page three's grid and menu background three3. Every other tab
		// uses three4.
		typeId = 412;
		getUrlData(typeId);
		changePage(three);
		ll_menu.setBackgroundResource(R.drawable.three3);
		one.setChecked(false);
		two.setChecked(false);
		three.setChecked(true);
		four.setChecked(false);
		five.setChecked(false);
	}
	
	/** 前往购物 */
	private void turnToShopping() {
		typeId = 414;
		getUrlData(typeId);
		changePage(five);
		ll_menu.setBackgroundResource(R.drawable.three4);
		one.setChecked(false);
		two.setChecked(false);
		three.setChecked(false);
		four.setChecked(false);
		five.setChecked(true);
	}

	/**
	 * 
	 * 设置轮播图片
	 */
	@SuppressLint("NewApi")
	private void setCycleImage() {
		// The fragment is looked up on every call, because each ad reply rebuilds the carousel
		// from scratch.
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		if (cycleViewPager == null) { // the screen is gone: its ad reply came late
			return;
		}
		// 16:9 carousel height using integer division. For example, a width of 1080 gives 9720 /
		// 16 = 607.
		cycleViewPager.getView().getLayoutParams().height = width * 9 / 16;
		views.clear();
		// With two or more ads, the pages are padded with a copy of the last ad in front and the
		// first ad at the end. For ads A, B and C the views are C, A, B, C, A: five views for
		// three ads, which lets the carousel wrap.
		if (adInfos.size() > 1) {
			views.add(ImageViewFactory.getImageView(PolyMainActivity.this,
					adInfos.get(adInfos.size() - 1).getUrl()));
			for (int i = 0; i < adInfos.size(); i++) {
				views.add(ImageViewFactory.getImageView(PolyMainActivity.this,
						adInfos.get(i).getUrl()));
			}
			views.add(ImageViewFactory.getImageView(PolyMainActivity.this,
					adInfos.get(0).getUrl()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
		} else {
			if (adInfos.size() == 1) {
				views.add(ImageViewFactory.getImageView(PolyMainActivity.this,
						adInfos.get(0).getUrl()));
				cycleViewPager.setCycle(false);
				cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
			} else {
				// No ads: one placeholder image with a null URL, plus a blank ADInfo, so that both
				// lists have one entry.
				views.add(ImageViewFactory.getImageView(PolyMainActivity.this,
						null));
				cycleViewPager.setCycle(false);
				adInfos.add(new ADInfo());
				cycleViewPager.setData(views, adInfos, mAdCycleViewListener);
			}
		}

		// Auto-scroll is enabled only when more than one ad exists. After the placeholder case
		// adInfos has size 1, so it stays off.
		if (adInfos.size() > 1) {
			cycleViewPager.setWheel(true);
		} else {
			cycleViewPager.setWheel(false);
		}
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		public void onImageClick(ADInfo info, int position, View imageView) {
		}
	};

	/**
	 * 解析Url返回的Json数据
	 * 
	 * @param data
	 */
	private void parseUrl(String data) {
		// adInfos is cleared only after the List array is found, so a reply without it keeps the
		// previous ads. A bad element partway through leaves only the ads parsed before it.
		if (data != null) {
			try {
				JSONObject jsonobject = new JSONObject(data);
				JSONArray jsonarray = jsonobject.getJSONArray("List");
				adInfos.clear();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject j = jsonarray.getJSONObject(i);
					ADInfo info = new ADInfo();
					info.setUrl(j.optString("PicUrl"));
					// The Content text gets a suffix with the item's index, so the first item's
					// text ends in 0.
					info.setContent(j.optString("Content") + "图片-->" + i);
					info.setLinkUrl(j.optString("LinkUrl"));
					adInfos.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void findViews() {
		tvCommunityChange = (TextView) findViewById(R.id.tvCommunityChange);
		tvCommunityChange.setVisibility(View.VISIBLE);
		ivTitle = (ImageView) findViewById(R.id.titlestring);
		ivTitle.setVisibility(View.GONE);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu1);
		one = (RadioButton) findViewById(R.id.radio_button0);
		two = (RadioButton) findViewById(R.id.radio_button1);
		three = (RadioButton) findViewById(R.id.radio_button2);
		// The initial background and checked button match the page three grid that initView shows
		// and the typeId of 412.
		ll_menu.setBackgroundResource(R.drawable.three3);
		three.setChecked(true);
		four = (RadioButton) findViewById(R.id.radio_button3);
		five = (RadioButton) findViewById(R.id.radio_button4);
		one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tab one: ad type 410 and the page one grid. The handlers below repeat this
				// pattern, checking only their own button.
				typeId = 410;
				getUrlData(typeId);
				changePage(one);
				ll_menu.setBackgroundResource(R.drawable.three4);
				one.setChecked(true);
				two.setChecked(false);
				three.setChecked(false);
				four.setChecked(false);
				five.setChecked(false);
				
			}
		});
		two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				typeId = 411;
				getUrlData(typeId);
				changePage(two);
				ll_menu.setBackgroundResource(R.drawable.three4);
				one.setChecked(false);
				two.setChecked(true);
				three.setChecked(false);
				four.setChecked(false);
				five.setChecked(false);
			}
		});
		three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The home and shopping tabs delegate to the methods that onRestart also uses, so
				// both paths give the same state.
				turnToHomePage();
			}
		});
		four.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				typeId = 413;
				getUrlData(typeId);
				changePage(four);
				ll_menu.setBackgroundResource(R.drawable.three4);
				one.setChecked(false);
				two.setChecked(false);
				three.setChecked(false);
				four.setChecked(true);
				five.setChecked(false);
			}
		});
		five.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				turnToShopping();
			}
		});
	}
	
	/**
	 * 
	 * 改变底部主模块的内容
	 */
	private void changePage(RadioButton rb) {
		// Clears and refills the adapter's list from the page list of the matching button. A
		// button that matches none leaves the grid empty.
		imgsShow.clear();
		if (rb == one) {
			imgsShow.addAll(imgsPageOne);
		} else if (rb == two) {
			imgsShow.addAll(imgsPageTwo);
		} else if (rb == three) {
			imgsShow.addAll(imgsPageThree);
		} else if (rb == four) {
			imgsShow.addAll(imgsPageFour);
		} else if (rb == five) {
			imgsShow.addAll(imgsPageFive);
		}
		adapter.notifyDataSetChanged();
	}

	private void setlistener() {
		tvCommunityChange.setOnClickListener(this);
		
		bt_selfinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Treated as logged in only when USERID is non-empty and LOGINBOO is set.
				// Otherwise RegisterDialog is opened instead.
				if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
					intent = new Intent(PolyMainActivity.this, My.class);
				} else {
					intent = new Intent(PolyMainActivity.this,
							RegisterDialog.class);
					StaticBean.ACTNUM = 1;
				}
				StaticBean.ACTNUM = 0;
				StaticBean.RETURNS = false;
				startActivity(intent);
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid item's tag holds its drawable id, and that id decides which screen
				// opens. Items without a tag do nothing.
				Object obj = view.getTag();
				if(obj != null) {
					Intent intent = new Intent();
					// The tag is parsed from its string form, so the switch compares it against
					// R.drawable constants.
					int tag = Integer.valueOf(view.getTag().toString());
					switch(tag) {
					case R.drawable.tongzhigonggao: // 通知公告
						intent = new Intent(PolyMainActivity.this, Home.class)
						.putExtra("type", "bl_tzgg");
						startActivity(intent);
						break;
					case R.drawable.feiyongchajiao: // 费用查缴
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							intent = new Intent(PolyMainActivity.this,
									Arrearage_Quiry.class);
						} else {
							intent = new Intent(PolyMainActivity.this,
									RegisterDialog.class);
							StaticBean.ACTNUM = 1;
						}
						StaticBean.ACTNUM = 0;
						StaticBean.RETURNS = false;
						startActivity(intent);
						break;
					case R.drawable.zaixianbaoxiu: // 在线报修
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							intent = new Intent(PolyMainActivity.this, Repairs.class);
						} else {
							intent = new Intent(PolyMainActivity.this,
									RegisterDialog.class);
							StaticBean.ACTNUM = 1;
						}
						StaticBean.ACTNUM = 0;
						StaticBean.RETURNS = false;
						startActivity(intent);
						break;
					case R.drawable.teyuefuwu: // 特约服务
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							intent = new Intent(PolyMainActivity.this, SpecialService.class);
						} else {
							intent = new Intent(PolyMainActivity.this,
									RegisterDialog.class);
							StaticBean.ACTNUM = 1;
						}
						StaticBean.ACTNUM = 0;
						StaticBean.RETURNS = false;
						startActivity(intent);
						break;
					// This case and bianminfuwu call setClass on the empty Intent created above
					// instead of building a new one.
					case R.drawable.fangketongxing: // 访客通行
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							intent.setClass(PolyMainActivity.this, VisitorPassActivity.class);
						} else {
							intent.setClass(PolyMainActivity.this, RegisterDialog.class);
						}
						StaticBean.ACTNUM = 0;
						StaticBean.RETURNS = false;
						startActivity(intent);
						break;
					case R.drawable.tousu: // 投诉
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							intent.setClass(PolyMainActivity.this, Complaint.class);
							// Complaint receives type "1" here, while the jianyi case below sends
							// "2" to the same screen.
							intent.putExtra("type", "1");
						} else {
							intent = new Intent(PolyMainActivity.this,
									RegisterDialog.class);
						}
						StaticBean.ACTNUM = 0;
						StaticBean.RETURNS = false;
						startActivity(intent);
						break;
					case R.drawable.jianyi: // 建议
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							intent.setClass(PolyMainActivity.this, Complaint.class);
							intent.putExtra("type", "2");
						} else {
							intent = new Intent(PolyMainActivity.this,
									RegisterDialog.class);
						}
						StaticBean.ACTNUM = 0;
						StaticBean.RETURNS = false;
						startActivity(intent);
						break;
					case R.drawable.bianminfuwu: // 便民服务
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							intent.setClass(PolyMainActivity.this, BianMinFuWu.class);
						} else {
							intent.setClass(PolyMainActivity.this, RegisterDialog.class);
						}
						StaticBean.ACTNUM = 0;
						StaticBean.RETURNS = false;
						startActivity(intent);
						break;
					case R.drawable.shequhuodong: // 社区活动
						intent = new Intent(PolyMainActivity.this, Home.class)
						.putExtra("type", "bl_sqhd");
						startActivity(intent);
						break;
					case R.drawable.tiaozaoshichang: // 跳蚤市场
						StaticBean.ACTNUM = 0;
						StaticBean.RETURNS = false;
						// This case and yujiaowuyefei check login through CommonUtils.isLogin
						// instead of the inline USERID and LOGINBOO test.
						if(CommonUtils.isLogin()) {
							startActivity(new Intent(PolyMainActivity.this,
									FleaMarketActivity.class));
						} else {
							startActivity(new Intent(PolyMainActivity.this,
									RegisterDialog.class));
						}
						break;
					case R.drawable.yujiaowuyefei: // 预缴物业费
						if(CommonUtils.isLogin()) {
							intent = new Intent(PolyMainActivity.this, PrepayPropertyFeeActivity.class);
						} else {
							intent = new Intent(PolyMainActivity.this, RegisterDialog.class);
						}
						startActivity(intent);
						break;
					case R.drawable.baolikaiwu:
						// This item shows only a short toast and opens no screen.
						Toast.makeText(PolyMainActivity.this, "正在建设", Toast.LENGTH_SHORT).show();
						break;
					case R.drawable.xinwenredian: // 新闻热点
						startActivity(new Intent(PolyMainActivity.this, Home.class)
								.putExtra("type", "bl_xwrd"));
						break;
					case R.drawable.zaishouxiangmu: // 在售项目
						intent = new Intent(PolyMainActivity.this, SellingProjectActivity.class);
						startActivity(intent);
						break;
					case R.drawable.fangwuzushou: // 房屋租售
						intent = new Intent(PolyMainActivity.this, HouseRentAndSellActivity.class);
						startActivity(intent);
						break;
					case R.drawable.zhoubianshangjia: // 周边商家
						// The three shopping items all open Buy and differ only in their loadType
						// extra.
						intent = new Intent(PolyMainActivity.this, Buy.class);
						intent.putExtra("loadType", "around_seller");
						startActivity(intent);
						break;
					case R.drawable.baolitegong:
						intent = new Intent(PolyMainActivity.this, Buy.class);
						intent.putExtra("loadType", "goods_category");
						startActivity(intent);
						break;
					case R.drawable.chuizhidianshang: // 垂直电商
						intent = new Intent(PolyMainActivity.this, Buy.class);
						intent.putExtra("loadType", "vertical_list");
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Builds the five tab lists once and starts the grid on page three. It must run after width is
	 * set, because the adapter receives it.
	 */
	private void initView() {
		bt_selfinfo = (ImageButton) findViewById(R.id.top_img_menu);
		bt_selfinfo.setImageResource(R.drawable.ic_mine);
		bt_selfinfo.setBackgroundResource(R.drawable.btn_back_bg);
		gridView = (GridView) findViewById(R.id.myGridView);

		imgsPageOne.add(R.drawable.tongzhigonggao);// 通知公告
		imgsPageOne.add(R.drawable.feiyongchajiao);// 费用查缴
		imgsPageOne.add(R.drawable.yujiaowuyefei);// 预缴物业费
		imgsPageOne.add(R.drawable.zaixianbaoxiu);// 在线报修
		imgsPageOne.add(R.drawable.teyuefuwu);// 特约服务
		imgsPageOne.add(R.drawable.fangketongxing);// 访客通行
		imgsPageOne.add(R.drawable.tousu);// 投诉
		imgsPageOne.add(R.drawable.jianyi);// 建议
		imgsPageOne.add(R.drawable.bianminfuwu);// 便民服务

		imgsPageTwo.add(R.drawable.xinwenredian);// 新闻热点
		imgsPageTwo.add(R.drawable.shequhuodong);// 社区活动
		imgsPageTwo.add(R.drawable.tiaozaoshichang);// 跳蚤市场

		imgsPageThree.add(R.drawable.tongzhigonggao);// 通知公告
		imgsPageThree.add(R.drawable.zaixianbaoxiu);// 在线报修
		imgsPageThree.add(R.drawable.feiyongchajiao);// 费用查缴
		imgsPageThree.add(R.drawable.yujiaowuyefei);// 预缴物业费
		imgsPageThree.add(R.drawable.shequhuodong);// 社区活动
		imgsPageThree.add(R.drawable.fangketongxing);// 访客通行
		imgsPageThree.add(R.drawable.zaishouxiangmu);// 在售项目
		imgsPageThree.add(R.drawable.fangwuzushou);// 房屋租售

		imgsPageFour.add(R.drawable.zaishouxiangmu);// 在售项目
		imgsPageFour.add(R.drawable.fangwuzushou);// 房屋租售
		
		imgsPageFive.add(R.drawable.baolitegong);
		imgsPageFive.add(R.drawable.chuizhidianshang); // 垂直电商
		imgsPageFive.add(R.drawable.zhoubianshangjia);// 周边商家

		imgsShow.addAll(imgsPageThree);

		adapter = new PolyItemAdapter(width, PolyMainActivity.this, imgsShow);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * 获取当前typeId的广告
	 */
	private void getUrlData() {
		getUrlData(typeId);
	}

	/**
	 * 
	 * 获取滚动条的图片
	 * 
	 */
	private void getUrlData(int typeId) {
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsPicsByTypeID";
		
		int userId = 0;
		// The user id is 0 when no USERID is stored.
		if (!TextUtils.isEmpty(StaticBean.USERID)) {
			userId = Integer.valueOf(StaticBean.USERID);
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userId);
			// The request is scoped to the stored default community, so changing the community and
			// calling getUrlData again loads that community's ads.
			jsonObject.put("communityID", CommonUtils.getDefaultCommunity(this).getId());
			jsonObject.put("TypeID", typeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// num 1 marks the call as an ad request, which is what makes a success post
		// Msg_Get_Picture_Url_Success.
		getValue(StaticBean.URL, nameSpace, methodName, jsonObject.toString(), 1);
	}

	/**
	 * 获取数据
	 * 
	 * @param url
	 *            路径
	 * @param namespace
	 *            命名空间
	 * @param method
	 *            方法名称
	 * @param params
	 *            参数
	 */
	public void getValue(final String url, final String namespace,
			final String method, final String params, final int num) {
		// The web call runs off the main thread, and results reach the UI only through handler
		// messages. Null or empty responses and exceptions are printed or dropped, and no message
		// is posted for them.
		new Thread(new Runnable() {

			public void run() {
				String response;
				try {
					response = WebServiceUtil.CallWebService(url, namespace,
							method, params);
					if (response != null) {
						if (!response.equals("")) {
							Log.e(tag, "valcity=" + response);
							try {
								JSONObject jsonobject = new JSONObject(response);

								String isSuccess = jsonobject
										.optString("IsSuccess");
								jsonobject.optString("ErrorMessage");
								// Success requires IsSuccess to be the text "true". Any other
								// value posts the server-error message with arg1 set to 1.
								if (isSuccess.equals("true")) {
									if(num == 1) {
										handler.obtainMessage(Msg_Get_Picture_Url_Success, response).sendToTarget();
									}
								} else {
									handler.obtainMessage(IConstant.Msg_Server_Error, 1, 0, "获取信息失败").sendToTarget();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Message code that the location listener posts once it has recorded a fix or an error.
	 */
	private final int Msg_Location_Finish = 11;
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// The static client outlives this screen, so a late location must not reach its listener.
		mLocationClient.unRegisterLocationListener(myListener);
		super.onDestroy();
	}
	
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		int span = 1000;
		option.setScanSpan(span);
		mLocationClient.setLocOption(option);
	}
	
	public BDLocationListener myListener = new MyLocationListener();
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Saved for the handler, which uses it to tell that location services are off.
			locType = location.getLocType();
			if (location.getLocType() == BDLocation.TypeServerError) {
				longitude = 0.0;
				latitude = 0.0;
			} else if(location.getLocType() == BDLocation.TypeNetWorkException) {
				longitude = 0.0;
				latitude = 0.0;
			}
			else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				longitude = 0.0;
				latitude = 0.0;
			} else {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
			
			// The client stops after posting, so each start yields a single fix.
			handler.obtainMessage(Msg_Location_Finish).sendToTarget();
			mLocationClient.stop();
		}
	}
	
	/** 获取当前小区信息 */
	private void getLocationCommunityInfo() {
		// Without a network, only a toast is shown and no lookup is sent.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			// Locals, so an ad request that sets the fields meanwhile cannot change this call.
			final String nameSpace = "http://tempuri.org/";
			final String methodName = "GetCommunitiesByPosition";
			
			JSONObject jSonObject = new JSONObject();
			try {
				int userId = 0;
				if (!TextUtils.isEmpty(StaticBean.USERID)) {
					userId = Integer.parseInt(StaticBean.USERID);
				}
				jSonObject.put("UserId", userId);
				jSonObject.put("lgn", longitude); // 经度
				jSonObject.put("lat", latitude); // 纬度
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request body is built on the main thread and captured as a final value for the
			// worker thread.
			final String strEntity = jSonObject.toString();

			new Thread(new Runnable() {
				public void run() {
					// The handler is passed along so that the reply is delivered to it as a
					// message.
					WebServiceUtil.getServiceResponse(nameSpace, methodName,
							strEntity, IConstant.Web_Request_Info, handler);
				}
			}).start();
		}
	}
	
	/** 开启Progressdialog显示 */
	private void startProgressDialog(String message) {
		// The dialog is created lazily. stopProgressDialog sets it to null, so the next start
		// builds a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, 0);
		}
		if (message == null) {
			progressDialog.setMessage("数据加载中...");
		} else {
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	/** 关闭Progressdialog */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Runs on the main thread and closes any progress dialog before it handles each message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case Msg_Get_Picture_Url_Success:
				// The ads must be parsed before setCycleImage builds the pages from adInfos.
				parseUrl((String) msg.obj);
				setCycleImage();
				break;
			case Msg_Location_Finish:
				// A criteria error while results belong here shows the location-off notice. Every
				// other result, including errors with zeroed coordinates, goes on to the community
				// lookup.
				if(locType == BDLocation.TypeCriteriaException && isLocationInfoUseInMainActivity) {
					CommonUtils.showConfirmInfoNoticeDialog(PolyMainActivity.this, "您未开启定位服务，开启后可以快速为您定位小区，可在设置中开启定位权限");
					CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtils.dismissInfoNoticeDialog();
						}
					});
				} else {
					getLocationCommunityInfo();
				}
				break;
			// Code 107 also reports an ad-loading failure (arg1 1). When located community info is
			// meant for another screen, a community failure is broadcast there as well.
			case IConstant.Msg_Server_Error: // 提示信息
				ToastUtil.toastShort(PolyMainActivity.this, msg.obj + "");
				if(!isLocationInfoUseInMainActivity && msg.arg1 == 0) {
					sendBroadcast(new Intent("request_community_info_failed"));
				}
				break;
			case IConstant.Msg_Request_Info_Success: // 获取小区信息成功
				// The flag set by startToLocate sends results to the dialogs here. Otherwise the
				// raw reply is broadcast with the request_community_info action.
				if(isLocationInfoUseInMainActivity) {
					parseCommunityListInfo(msg.obj + "");
				} else {
					Intent intent = new Intent("request_community_info");
					intent.putExtra("communityInfo", msg.obj + "");
					sendBroadcast(intent);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		// Only the community title view is registered with this listener.
		switch(v.getId()) {
		case R.id.tvCommunityChange:
			communityInfo = null;
			turnToSelectCommunity();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 接受通知广播，更换广告
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions refetch the ads for the current typeId.
			if ("change_ad_picture".equals(intent.getAction())) {
				getUrlData();
			} else if ("finishbind".equals(intent.getAction())) {
				getUrlData();
			}
		}
	}
	
	/**
	 * Time of the last back press, which starts at 0 so the first press always shows the hint.
	 */
	private long preTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {// 按两次退出
			// Two presses within 2000 ms exit. A first press at 10000 followed by one at 11500
			// gives a gap of 1500 and exits, while a second press at 12500 gives 2500 and only
			// shows the hint again.
			if(System.currentTimeMillis() - preTime > 2000) {
				ToastUtil.toastShort(getApplicationContext(), "再点一次退出");
				preTime = System.currentTimeMillis();
			} else {
				// Resets the shared login and navigation state, then finishes every activity that
				// ApplicationManager tracks.
				StaticBean.EXIT = true;
				StaticBean.LOGINBOO = false;
				StaticBean.LOGINUP = false;
				StaticBean.FINISH = false;
				StaticBean.ACTNUM = 0;
				StaticBean.TITLE = "";
				ApplicationManager.popAllActivity();
				finish();
			}
			// The press is consumed, so a single back press does not close the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 弹出定位到小区的对话框 */
	private void showLocationCommunityDialog(final Context context, final IdNameBean community) {
		// Builds a two-button dialog. The view labelled switch saves the located community and
		// reloads the ads for it, and the other view opens manual selection.
		String locationMessage = "为您定位到小区：" + community.getName() + "，\n是否切换到该小区？";
	
		View view = LayoutInflater.from(context).inflate(R.layout.jz_dialog_info_notice, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage); // 提示信息
		tvMessage.setText(locationMessage);
	
		final TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		final TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		// The labels are placed on purpose: tvCancel carries the switch action and tvConfirm
		// carries reselect, as their listeners below show.
		tvCancel.setText("切换");
		tvConfirm.setText("重新选择");
	
		final AlertDialog infoNoticeDialog = new AlertDialog.Builder(context).setView(view).create();
		infoNoticeDialog.show();
	
		tvCancel.setOnClickListener(new OnClickListener() { // 切换到定位的小区
			@Override
			public void onClick(View v) {
				CommonUtils.setDefaultCommunityInfo(context, community);
				
				infoNoticeDialog.dismiss();
				getUrlData();
			}
		});
		
		tvConfirm.setOnClickListener(new OnClickListener() { // 重新选择小区
			@Override
			public void onClick(View v) {
				((PolyMainActivity) context).turnToSelectCommunity();
				infoNoticeDialog.dismiss();
			}
		});
	}
	
}
