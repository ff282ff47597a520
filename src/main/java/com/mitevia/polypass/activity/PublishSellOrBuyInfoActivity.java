/*
 * Lets the user fill in a form to publish a new sell or buy posting, or edit an existing one, and
 * sends it to a web service. onCreate chooses insert or update mode from whether a "goods" extra
 * was passed, builds the views, loads any passed-in pictures followed by a trailing camera
 * placeholder, registers broadcast receivers and requests the category list. Network calls run on
 * background threads and report back through one Handler, which closes the progress dialog and
 * branches on msg.what and, for info responses, on the requestType field set before each request.
 * Pictures are shown and uploaded only when the title is the sell-info title.
 */
package com.mitevia.polypass.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.ADInfo;
import com.mitevia.polypass.bean.GoodsBean;
import com.mitevia.polypass.bean.IdNameBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.CheckUtil;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.CustomProgressDialog;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.util.ToastUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;
import com.lanvezo.view.ChangCCodeView;
import com.lanvezo.view.SeveralThumbnailView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 出售、需购信息发布页面
 */
public class PublishSellOrBuyInfoActivity extends Activity implements OnClickListener 
{
	private ImageButton ibBack;
	private TextView tvTitle,tvCommunity,tvCategory,tvNewLevel;
	
	/**
	 * Assigned only when the title is the sell-info title; otherwise it stays null and
	 * bindAccessories swallows the resulting exception.
	 */
	private SeveralThumbnailView severalThumbnailView;
	private EditText etGoodsTitle,etGoodsDescribe,etPrice,etLinkName,etLinkPhone;
	private View layAccessory,layConfirm;
	
	private ChangCCodeView changeCodeView;
	private CustomProgressDialog progressDialog;
	private String title;
	/**
	 * The last element is the camera placeholder added in onCreate; real pictures are inserted
	 * before it and the submit loop stops one short of it.
	 */
	public List<ADInfo> accessoryList = new ArrayList<ADInfo>();
	private List<IdNameBean> categoryList,newLevelList = new ArrayList<IdNameBean>();
	
	private String nameSpace,methodName;
	private GoodsBean goods;
	/**
	 * Set to update exactly when a GoodsBean extra was passed in.
	 */
	private int publishType;		//上传的信息包括 出售信息；需购信息的发布和修改  类型标志
	private final int PublishInfo_Insert = 1;
	private final int PublishInfo_Update = 2;
	/**
	 * Written just before a request starts and read later in the Handler, so it must be set before
	 * the request thread is started.
	 */
	private int requestType;		//请求的信息包括 商品分类种类信息  保存请求类型标志
	private final int RequestInfo_Category = 1;
	private final int RequestInfo_ImgUrl = 2;
	
	private Handler handler;
	private static final String tag = "PublishSellInfoActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_publish_sell_or_buy_info);
		
		title = getIntent().getStringExtra("title");
		goods = (GoodsBean) getIntent().getSerializableExtra("goods");
		if(goods != null)
		{
			publishType = PublishInfo_Update;
		}else{
			publishType = PublishInfo_Insert;
		}
		// With no title extra, the title is built from the goods' category plus "信息".
		if(TextUtils.isEmpty(title))
		{
			title = goods.getInfoCategory()+"信息";
		}
		initViewAndSetListener();
		
		@SuppressWarnings("unchecked")
		List<ADInfo> temp = (List<ADInfo>) getIntent().getSerializableExtra("accessoryList");
		// Passed-in pictures are copied first so that the placeholder added next ends up last.
		if(!CommonUtils.isEmpty(temp))
		{
			accessoryList.clear();
			accessoryList.addAll(temp);
		}
			
			ADInfo notAD = new ADInfo();
			notAD.setUrl("拍照");
			accessoryList.add(notAD);		//添加拍照按钮
			// Rebinds with the full list; the bind inside initViewAndSetListener ran while the
			// list was still empty.
			bindAccessories(accessoryList);
		
		setCommunityInfo();
		
		// One receiver handles all three actions and is unregistered in onDestroy.
		mReceiver = new MyBroadCastReceiver();
		registerReceiver(mReceiver, new IntentFilter("finishchange"));
		registerReceiver(mReceiver, new IntentFilter("finishbind"));
		registerReceiver(mReceiver,new IntentFilter("receiver_not_bind_client_code"));
		
		// Created before getAllGoodsCategory runs, so the request thread never sees a null
		// handler.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// Every message closes the dialog, including server errors, so a failed request
				// does not leave the dialog showing.
				stopProgressDialog();
				switch (msg.what) 
				{
				case IConstant.Msg_Submit_Success:
					if(publishType == PublishInfo_Update)
					{
						ToastUtil.toastLong(PublishSellOrBuyInfoActivity.this, title+"更新成功，信息审核中");
					}else{
						ToastUtil.toastLong(PublishSellOrBuyInfoActivity.this, title+"提交成功，信息审核中");
					}
					if(goods != null)
					{
						// When editing, this static flag is set on MyPublishInfoActivity before
						// finishing.
						MyPublishInfoActivity.isEditDeal = true;
					}
					finish();
					break;
				// The same code arrives for both category and picture requests; requestType, set
				// just before each request, decides which parser runs.
				case IConstant.Msg_Request_Info_Success:
					if(requestType == RequestInfo_Category)
					{
						parseCategoryInfo((String)msg.obj);
					}else if(requestType == RequestInfo_ImgUrl){
						parsePicUrlInfo((String)msg.obj);
					}
					break;
				case IConstant.Msg_Server_Error:
					ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, msg.obj+"");
					break;
				default:
					break;
				}
			}
		};
		// Filling the form before categories arrive lets parseCategoryInfo find the existing
		// category name in tvCategory and attach its id.
		if(goods != null)
		{
			setPublishInfo();
		}
		getAllGoodsCategory();
	}
	
	/**
	 * 查看原图
	 */
	public void showPictureDetail()
	{
		// In insert mode the list holds local paths that can be shown directly; in edit mode the
		// original URLs are requested first, and the reply reaches parsePicUrlInfo through
		// requestType.
		if(goods == null)
		{
			CommonUtils.turnToShowPictureActivity(this,accessoryList,severalThumbnailView.clickPos);
		}else{	//修改时去服务器上请求原始图片
			requestType = RequestInfo_ImgUrl;
			CommonUtils.showOriginalPicture(this, accessoryList, goods.getAccessoryId(), severalThumbnailView.clickPos,handler);
		}
	}
	
	/**
	 * Overwrites the first temp.size() entries in order; for example, two returned URLs replace
	 * indexes 0 and 1 and leave the later entries, including the placeholder, as they were. An
	 * empty result opens nothing.
	 */
	private void parsePicUrlInfo(String response) 
	{
		List<ADInfo> temp = SQTUtil.getAdUrlList(response,goods.getAccessoryId());
		if(!CommonUtils.isEmpty(temp))
		{
			for (int i = 0; i < temp.size(); i++) 
			{
				accessoryList.set(i, temp.get(i));
			}
			CommonUtils.turnToShowPictureActivity(this,accessoryList,severalThumbnailView.clickPos);
		}else{
			return;
		}
	}
	

	/**
	 * 删除服务器上的图片
	 * @param position
	 * @param hand
	 */
	public void deletePictureById(int position,final Handler hand)
	{
		if(!CommonUtils.isNetworkAvailable(this))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "没有连接网络");
			return;
		}
		for(ADInfo temp : accessoryList)
		{
			Log.e(tag, "PictureId="+temp.getPictureId()+",AccessoryId="+temp.getAccessoryId() );
		}
		nameSpace = "http://tempuri.org/";
		methodName = "DeletePicture";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("PictureID", accessoryList.get(position).getPictureId());
			jsonObject.put("PicAccessoryID", accessoryList.get(position).getAccessoryId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();
		Log.e(tag, "param="+strEntity);
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity,IConstant.Web_Submit_Data,hand);
			}
		}).start();
	}
	
	private void setPublishInfo() 
	{
		etGoodsTitle.setText(goods.getGoodsTitle());
		etGoodsDescribe.setText(goods.getDescribe());
		tvCategory.setText(goods.getGoodsCategory());
		// The stored price string is parsed to a double and reformatted by getRemainTwoDecimal
		// before display.
		etPrice.setText(CommonUtils.getRemainTwoDecimal(Double.valueOf(goods.getPrice())));
		tvNewLevel.setText(goods.getNewLevel());
		etLinkName.setText(goods.getLinkMan());
		etLinkPhone.setText(goods.getLinkPhone());
	}

	
	/**
	 * Stores the list for the category dialog. If the field already holds a name, as it does in
	 * edit mode, its matching id becomes the view's tag, which submit sends as CategoryID. If
	 * parsing throws, the previous list is kept.
	 */
	private void parseCategoryInfo(String response) 
	{
		try {
			categoryList = SQTUtil.getIdNameList(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(tvCategory.getText().toString().trim()))
		{
			if(!CommonUtils.isEmpty(categoryList))
			{
				for(int i = 0 ; i < categoryList.size() ; i++)
				{
					if(categoryList.get(i).getName().equals(tvCategory.getText().toString().trim()))
					{
						tvCategory.setTag(Integer.valueOf(categoryList.get(i).getId()));
						break;
					}
				}
			}else{
				// Clearing the text makes canSubmit reject the form until a category is chosen.
				ToastUtil.toastShort(this, "没有分类信息");
				tvCategory.setText("");
			}
		}
	}

	/**
	 * 获取全部分类
	 */
	private void getAllGoodsCategory()
	{
		if(!CommonUtils.isNetworkAvailable(this))
		{
			ToastUtil.toastShort(this, "没有连接网络");
			return;
		}
		// Set before the thread starts so the Handler routes the reply to parseCategoryInfo.
		requestType = RequestInfo_Category;
		startProgressDialog("数据加载中...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetFleaMarketCategoryList";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserId", StaticBean.USERID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String strEntity = jsonObject.toString();
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity,IConstant.Web_Request_Info,handler);
			}
		}).start();
	}

	/**
	 * 控件初始化；界面初始化
	 */
	private void initViewAndSetListener() 
	{
		// Must run after title is set, because both the header text and whether the picture area
		// is shown depend on it.
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		
		changeCodeView = (ChangCCodeView) findViewById(R.id.changeCodeView);
		tvCommunity = (TextView) findViewById(R.id.tvCommunity);
		
		if("出售信息".equals(title))
		{
			severalThumbnailView = (SeveralThumbnailView) findViewById(R.id.severalThumbnailView);
			bindAccessories(accessoryList);
		}else{
			layAccessory = findViewById(R.id.layAccessory);
			layAccessory.setVisibility(View.GONE);
		}
		etGoodsTitle = (EditText) findViewById(R.id.etGoodsTitle);
		etGoodsDescribe = (EditText) findViewById(R.id.etGoodsDescribe);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		tvCategory.setOnClickListener(this);
		etPrice = (EditText) findViewById(R.id.etPrice);
		tvNewLevel = (TextView) findViewById(R.id.tvNewLevel);
		initNewLevelData();
		tvNewLevel.setOnClickListener(this);
		etLinkName = (EditText) findViewById(R.id.etLinkName);
		etLinkPhone = (EditText) findViewById(R.id.etLinkPhone);
		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
	}

	/**
	 * Ten fineness choices, from brand new down to ten percent new. They carry only names, and
	 * only the chosen name is submitted as Fineness.
	 */
	private void initNewLevelData() 
	{
		IdNameBean temp ;
		temp = new IdNameBean();
		temp.setName("全新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("九成新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("八成新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("七成新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("六成新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("五成新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("四成新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("三成新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("两成新");
		newLevelList.add(temp);
		
		temp = new IdNameBean();
		temp.setName("一成新");
		newLevelList.add(temp);
	}

	private void bindAccessories(List<ADInfo> accessories)
	{
		try {
			// Exceptions are caught, including a null view in buy mode.
			severalThumbnailView.bindAccessory(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.ibBack:
			CommonUtils.hideInputMethod(this);
			finish();
			break;
		case R.id.tvCategory:
			CommonUtils.showListSingleChoiceDialog(this,categoryList,tvCategory); 
			break;
		case R.id.tvNewLevel:
			CommonUtils.showListSingleChoiceDialog(this,newLevelList,tvNewLevel); 
			break;
		case R.id.layConfirm:
			// Submission runs only after every field check passes.
			if(canSubmit())
			{
				submitPublishInfo();
			}
			break;
		}
	}

	/**
	 * 提交出售信息，需购信息
	 */
	private void submitPublishInfo()
	{
		if(!CommonUtils.isNetworkAvailable(this))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "没有连接网络");
			return;
		}else{
			startProgressDialog(null);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The payload is built on the worker thread by reading the form views
					// directly.
					JSONObject objParam = new JSONObject();
					try 
					{
						if(publishType == PublishInfo_Update)
						{
							objParam.put("ID", goods.getGoodsId());
						}
						// UserId is sent as -1 when no user id is stored.
						int id = -1;
						if(!TextUtils.isEmpty(StaticBean.USERID))
						{
							id = Integer.parseInt(StaticBean.USERID);
						}
						objParam.put("UserId",id);
						if("出售信息".equals(title))
						{
							JSONArray arrayImg = new JSONArray();
							if(!CommonUtils.isEmpty(accessoryList))
							{
								// For example, with [server picture id 5, new local /sdcard/a.jpg,
								// placeholder], h runs over 0 and 1 and only index 1 is uploaded,
								// because server pictures do not have PictureId -1.
								for(int h = 0; h < accessoryList.size() -1; h++)			//有一张让添加图片
								{
									if(accessoryList.get(h).getPictureId() == -1)			//只有新添加的PictureId为-1，即文件路径
									{
										JSONObject filesParam = new JSONObject();
										String picUrl = accessoryList.get(h).getUrl();
										
										String url = null;							//网络图片使用本地保存的文件
										// An http entry is sent from its cached copy under
										// savePath, named by formatImageName.
										if(picUrl.startsWith("http"))
										{
											url = CommonUtils.savePath + CommonUtils.formatImageName(picUrl);
										}else{
											url = picUrl;
										}
										filesParam.put("PictureData", CommonUtils.getBase64(url));
										filesParam.put("PictureType", accessoryList.get(h).getType());
										arrayImg.put(filesParam);
									}
								}
							}
							objParam.put("PicFiles",arrayImg);
							// MarketType is 1 for sell postings and 2 for buy postings.
							objParam.put("MarketType",1);
						}else{
							objParam.put("MarketType",2);
						}
						objParam.put("Price",Double.parseDouble(etPrice.getText().toString().trim()));
						objParam.put("CommunityID",0);
						objParam.put("Title",etGoodsTitle.getText().toString().trim());
						objParam.put("Description",etGoodsDescribe.getText().toString().trim());
						objParam.put("Fineness",tvNewLevel.getText().toString().trim());
						// The category id is taken from the view's tag, not from its text.
						objParam.put("CategoryID",tvCategory.getTag());
						objParam.put("LinkMan",etLinkName.getText().toString().trim());
						objParam.put("PhoneNum",etLinkPhone.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					final String strEntity = objParam.toString();
					Log.e(tag, "param="+strEntity);
					nameSpace = "http://tempuri.org/";
					// The same payload goes to ModifyFleaMarket when editing and to
					// CreateFleaMarket otherwise.
					if(publishType == PublishInfo_Update)
					{
						methodName = "ModifyFleaMarket";
					}else{
						methodName = "CreateFleaMarket";
					}
					WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity,IConstant.Web_Submit_Data,handler);
				}
			}).start();
		}
	}


	/**
	 * Checks run in order, and only the first failing one shows a toast.
	 */
	private boolean canSubmit() 
	{
		if(TextUtils.isEmpty(etGoodsTitle.getText().toString().trim()))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "标题不能为空");
		}else if(TextUtils.isEmpty(etGoodsDescribe.getText().toString().trim()))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "物品描述不能为空");
		}else if(TextUtils.isEmpty(tvCategory.getText().toString()))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "分类不能为空");
		}else if(TextUtils.isEmpty(etPrice.getText().toString().trim()))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "物品价格不能为空");
		}else if(!etPrice.getText().toString().trim().matches("-?(\\d+\\.?\\d*|\\.\\d+)"))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "物品价格格式不正确");
		}else if(Double.parseDouble(etPrice.getText().toString().trim()) < 0)
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "价格不能小于0");
		}else if(TextUtils.isEmpty(tvNewLevel.getText().toString().trim()))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "成色不能为空");
		}else if(TextUtils.isEmpty(etLinkName.getText().toString().trim()))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "联系人姓名不能为空");
		}else if(TextUtils.isEmpty(etLinkPhone.getText().toString().trim()))
		{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "联系电话不能为空");
		}else if((CheckUtil.isMobileNum(etLinkPhone.getText().toString().trim())) || (CheckUtil.isPhoneNum(etLinkPhone.getText().toString().trim())) )
		{
			return true;
		}else{
			ToastUtil.toastShort(PublishSellOrBuyInfoActivity.this, "联系电话格式不正确");
		}
		return false;
	}


	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity's receiver and the one owned by changeCodeView.
		unregisterReceiver(mReceiver);
		unregisterReceiver(changeCodeView.getMyBroadCast1());
	}
	/**
	 * Copies the stored community title, name and phone into the form. In edit mode setPublishInfo
	 * runs later and overwrites the contact fields with the goods' values, but a later change or
	 * bind broadcast overwrites them again.
	 */
	private void setCommunityInfo() 
	{
		tvCommunity.setText(StaticBean.TITLE);
		
		etLinkName.setText(StaticBean.NAME);
		etLinkPhone.setText(StaticBean.PHONE);
	}


	/**
	 * The message is applied only when a new dialog is created; if one already exists, msg is
	 * ignored.
	 */
	private void startProgressDialog(String msg) {
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this,0);
			if(msg == null)
				progressDialog.setMessage("努力提交数据中...");
			else
				progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null){
			progressDialog.dismiss();
			// Setting the field to null means the next start creates a new dialog with its own
			// message.
			progressDialog = null;
		}
	}

	class MyBroadCastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Change and bind broadcasts refresh the community and contact fields; the not-bound
			// broadcast shows a prompt dialog.
			if("finishchange".equals(intent.getAction())||"finishbind".equals(intent.getAction()))
			{
				setCommunityInfo();
			}else if("receiver_not_bind_client_code".equals(intent.getAction()))
			{
				CommonUtils.showNotBindClientCodeDialog(PublishSellOrBuyInfoActivity.this);
			}
		}
	};
	private MyBroadCastReceiver mReceiver ;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) 
		{
			String path = "";
			// Request code 1 returns a content URI to resolve, and code 2 uses the camera file
			// path held in CommonUtils.theLarge.
			if (requestCode == 1) 
			{
				path = getUploadTempFile(data.getData());
			} else if (requestCode == 2) 
			{
				path = CommonUtils.theLarge;
			}
			try 
			{
				if(!TextUtils.isEmpty(path))
				{
					Log.i("path", path);
					File file = new File(path);
					// Only existing files are added. Each one goes before the placeholder with
					// PictureId -1 so that submit uploads it, and its type is the text after the
					// last dot, as in "/x/y.png" giving "png".
					if (file.exists())
					{
						ADInfo temp = new ADInfo();
						String fileName = path.substring(
								path.lastIndexOf("/") + 1, path.length());
						temp.setUrl(path);
						String fileType = path.substring(
								path.lastIndexOf(".") + 1, path.length());
						temp.setType(fileType);
						temp.setPictureId(-1);
						
						accessoryList.add(accessoryList.size()-1,temp);
					}
				}
				// Rebinds even when nothing was added.
				severalThumbnailView.bindAccessory(accessoryList);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private String getUploadTempFile(Uri uri) {
		String filePath = ""; // 存放路径
		// The non-standard URI resolver is tried first, then getAbsoluteImagePath.
		String thePath = CommonUtils.getAbsolutePathFromNoStandardUri(uri);
		if (CommonUtils.isEmpty(thePath)) {
			filePath = CommonUtils.getAbsoluteImagePath(
					PublishSellOrBuyInfoActivity.this, uri);
		} else {
			filePath = thePath;
		}
		String ext = CommonUtils.getFileFormat(filePath);
		// ".jpg" is appended only when no format is found; "/x/img" becomes "/x/img.jpg", while
		// "/x/a.png" stays unchanged.
		ext = CommonUtils.isEmpty(ext) ? ".jpg" : "";
		return filePath + ext;
	}
}
