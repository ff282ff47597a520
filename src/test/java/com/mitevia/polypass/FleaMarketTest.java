/*
 * Exercises PublishSellOrBuyInfoActivity for sell and want posts: filling the form, adding
 * pictures from the gallery or camera, the field checks run on submit, editing an existing post,
 * and the bind offer for a user with no client code. Each test resets AppDriver, logs in and
 * launches the form by Intent. The helpers type text, pick items from single-choice dialogs, walk
 * the thumbnail rows and feed back the gallery's result. Outcomes are read from the last toast and
 * from the fleaPosts records in AppDriver.server().store, with pictures compared byte for byte
 * against the JPEG made in setUp.
 */
package com.mitevia.polypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevia.polypass.activity.MyPublishInfoActivity;
import com.mitevia.polypass.activity.PublishSellOrBuyInfoActivity;
import com.mitevia.polypass.activity.ShowPictureActivity;
import com.mitevia.polypass.bean.ADInfo;
import com.mitevia.polypass.bean.GoodsBean;
import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.SQTUtil;
import com.mitevia.polypass.webservice.WebServiceUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Flea-market posts: publishing a sell post with a picture, editing it, the not-bound offer and the checks. */
@RunWith(RobolectricTestRunner.class)
public class FleaMarketTest {
	/**
	 * An 8×8 all-black RGB JPEG, rebuilt before each test; every picture sent or served is
	 * compared with these bytes, either in Base64 or by a direct read.
	 */
	private static byte[] PHOTO;

	/**
	 * Files made here are deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		PHOTO = jpg.toByteArray();
	}

	/** Logs in and opens the publish screen by Intent with that title (or a goods and its pictures). */
	private static PublishSellOrBuyInfoActivity open(String user, String password, Intent intent) throws Exception {
		// Logging in first lets the form fill in the community and phone from the account; settle
		// lets its start-up loading finish before the test reads it.
		AppDriver.startLoggedIn(user, password);
		PublishSellOrBuyInfoActivity form = AppDriver.launch(PublishSellOrBuyInfoActivity.class, intent);
		AppDriver.settle();
		return form;
	}

	private static Intent publish(String title) {
		// The title extra picks the kind: 出售信息 is stored as MarketType 1 and 需购信息 as MarketType 2.
		return new Intent(RuntimeEnvironment.getApplication(), PublishSellOrBuyInfoActivity.class).putExtra("title", title);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the text view and picks the item of the single-choice list it opens. */
	private static void choose(Activity a, int id, int item) throws Exception {
		a.findViewById(id).performClick();
		// The latest dialog is the list just opened; clickOnItem picks by position.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static List<View> thumbnails(Activity a) {
		List<View> cells = new ArrayList<View>();
		// The thumbnail view holds row groups; cells are flattened row by row, so the 拍照 cell
		// comes last.
		ViewGroup view = (ViewGroup) a.findViewById(R.id.severalThumbnailView);
		for (int i = 0; i < view.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) view.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				cells.add(row.getChildAt(j));
			}
		}
		return cells;
	}

	/** Taps the last thumbnail cell ("拍照"), chooses the gallery and hands back the picked file. */
	private static void pickFromGallery(PublishSellOrBuyInfoActivity form, File picked) throws Exception {
		List<View> cells = thumbnails(form);
		View add = cells.get(cells.size() - 1);
		assertEquals("拍照", ((TextView) add).getText().toString());
		add.performClick();
		// Item 0 of the source dialog is the gallery; the form's pending pick request is answered
		// with RESULT_OK and a file Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	private static String submit(Activity form) throws Exception {
		// Success and every check failure are reported by toast, so the last toast is the outcome.
		form.findViewById(R.id.layConfirm).performClick();
		AppDriver.settle();
		return AppDriver.lastToast();
	}

	private static JSONObject call(String method, JSONObject params) throws Exception {
		// Calls the service directly, bypassing the form, with the JSON parameters as one string;
		// the reply is parsed as a JSON object.
		return new JSONObject(WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", method, params.toString()));
	}

	/**
	 * One picture from the gallery and one from the camera (item 1), plus the add cell, make 3
	 * cells; the stored post holds 2 Base64 JPEGs.
	 */
	@Test
	public void sellPostWithAPickedPictureIsPublished() throws Exception {
		File photo = folder.newFile("photo.jpg");
		Files.write(photo.toPath(), PHOTO);
		PublishSellOrBuyInfoActivity form = open("zhangsan", "123456", publish("出售信息"));
		// Community and phone come prefilled from zhangsan's account.
		assertEquals("幸福家园", text(form, R.id.tvCommunity));
		assertEquals("13800000001", text(form, R.id.etLinkPhone));

		pickFromGallery(form, photo);
		List<View> cells = thumbnails(form);
		cells.get(cells.size() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppDriver.takePicture(form, PHOTO);
		assertEquals(3, thumbnails(form).size());
		type(form, R.id.etGoodsTitle, "旧冰箱");
		type(form, R.id.etGoodsDescribe, "能用");
		// Category item 0 is 家用电器, stored as CategoryID 1; fineness item 1 is stored as 九成新.
		choose(form, R.id.tvCategory, 0);
		assertEquals("家用电器", text(form, R.id.tvCategory));
		choose(form, R.id.tvNewLevel, 1);
		type(form, R.id.etPrice, "150");
		assertEquals("出售信息提交成功，信息审核中", submit(form));
		assertTrue(form.isFinishing());

		JSONObject post = AppDriver.server().store.list("fleaPosts").getJSONObject(0);
		assertEquals(1, post.getInt("MarketType"));
		assertEquals(1, post.getInt("CategoryID"));
		assertEquals("九成新", post.getString("Fineness"));
		assertEquals(150.0, post.getDouble("Price"), 0);
		assertEquals(2, post.getJSONArray("Pictures").length());
		JSONObject picture = post.getJSONArray("Pictures").getJSONObject(0);
		assertEquals("jpg", picture.getString("PictureType"));
		// With NO_WRAP the stored data has no line breaks, so the whole string equals the encoding
		// of PHOTO.
		assertEquals(Base64.encodeToString(PHOTO, Base64.NO_WRAP), picture.getString("PictureData"));
	}

	@Test
	public void editedPostShowsDeletesAndKeepsItsPictures() throws Exception {
		AppDriver.server();
		JSONArray files = new JSONArray();
		for (int i = 0; i < 2; i++) {
			files.put(new JSONObject().put("PictureType", "jpg").put("PictureData", Base64.encodeToString(PHOTO, Base64.NO_WRAP)));
		}
		JSONObject create = new JSONObject().put("UserId", 1001).put("MarketType", 1).put("Price", 80).put("CommunityID", 0)
				.put("Title", "书桌").put("Description", "九成新书桌").put("Fineness", "九成新").put("CategoryID", 3)
				.put("LinkMan", "张三").put("PhoneNum", "13800000001").put("PicFiles", files);
		// The post is created through the service with two copies of PHOTO; its stored record
		// gives the ID and AccessoryID the form needs.
		assertEquals("true", call("CreateFleaMarket", create).getString("IsSuccess"));
		JSONObject post = AppDriver.server().store.list("fleaPosts").getJSONObject(0);
		String reply = call("GetFleaMarketPictures", new JSONObject().put("UserId", "1001")
				.put("AccessoryID", post.getInt("AccessoryID"))).toString();
		// getAdUrlList turns the picture reply into ADInfo entries, which the form receives as
		// accessoryList.
		ArrayList<ADInfo> pictures = new ArrayList<ADInfo>(SQTUtil.getAdUrlList(reply, post.getInt("AccessoryID")));
		GoodsBean goods = new GoodsBean();
		goods.setGoodsId(post.getInt("ID"));
		goods.setAccessoryId(post.getInt("AccessoryID"));
		goods.setInfoCategory("出售");
		goods.setGoodsTitle("书桌");
		goods.setDescribe("九成新书桌");
		goods.setGoodsCategory("家具");
		goods.setPrice("80");
		goods.setNewLevel("九成新");
		goods.setLinkMan("张三");
		goods.setLinkPhone("13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishSellOrBuyInfoActivity.class)
				.putExtra("goods", goods).putExtra("accessoryList", pictures);

		PublishSellOrBuyInfoActivity form = open("zhangsan", "123456", intent);
		assertEquals("出售信息", text(form, R.id.tvTitle));
		// The price 80 shows as 80.00; the goods gives only the category name 家具, yet the tag
		// holds 3, the CategoryID the post was created with; 2 pictures plus the add cell make 3.
		assertEquals("80.00", text(form, R.id.etPrice));
		assertEquals(Integer.valueOf(3), form.findViewById(R.id.tvCategory).getTag());
		assertEquals(3, thumbnails(form).size());

		// Tapping cell 1 opens the viewer at position 1; fetching that picture's URL returns the
		// uploaded bytes, compared through ISO-8859-1, which maps each byte to one char.
		thumbnails(form).get(1).performClick();
		AppDriver.settle();
		Activity shown = AppDriver.next();
		assertTrue(shown instanceof ShowPictureActivity);
		@SuppressWarnings("unchecked")
		List<ADInfo> list = (List<ADInfo>) shown.getIntent().getSerializableExtra("pictureList");
		assertEquals(1, shown.getIntent().getIntExtra("position", -1));
		InputStream in = new URL(list.get(1).getUrl()).openStream();
		assertEquals(new String(PHOTO, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
		in.close();

		// A long press and the positive button delete the first picture on the server; post is the
		// stored object itself, so its Pictures array shows the change: one left, with the second
		// picture's ID.
		thumbnails(form).get(0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.until(() -> thumbnails(form).size() == 2, 3000));
		JSONArray kept = post.getJSONArray("Pictures");
		assertEquals(1, kept.length());
		assertEquals(list.get(1).getPictureId(), kept.getJSONObject(0).getInt("PictureID"));

		type(form, R.id.etGoodsTitle, "实木书桌");
		assertEquals("出售信息更新成功，信息审核中", submit(form));
		// The update sets the static MyPublishInfoActivity.isEditDeal, and the stored title
		// changes while the one picture stays.
		assertTrue(MyPublishInfoActivity.isEditDeal);
		assertEquals("实木书桌", post.getString("Title"));
		assertEquals(1, post.getJSONArray("Pictures").length());
	}

	@Test
	public void unboundUserIsOfferedTheBindDialog() throws Exception {
		// lisi has no client code: the picture area is hidden and a dialog asks whether to bind
		// one.
		PublishSellOrBuyInfoActivity form = open("lisi", "654321", publish("需购信息"));
		assertEquals(View.GONE, form.findViewById(R.id.layAccessory).getVisibility());
		assertEquals("您还没有绑定客户号，是否前往绑定？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void publishChecksTheFieldsInFormOrder() throws Exception {
		PublishSellOrBuyInfoActivity form = open("zhangsan", "123456", publish("需购信息"));
		// The prefilled link name and phone are cleared so that their checks can be reached; each
		// submit then stops at the first failing field in form order.
		type(form, R.id.etLinkName, "");
		type(form, R.id.etLinkPhone, "");
		assertEquals("标题不能为空", submit(form));
		type(form, R.id.etGoodsTitle, "求购自行车");
		assertEquals("物品描述不能为空", submit(form));
		type(form, R.id.etGoodsDescribe, "二手即可");
		assertEquals("分类不能为空", submit(form));
		choose(form, R.id.tvCategory, 1);
		assertEquals("物品价格不能为空", submit(form));
		// A lone dot fails the format check, -1 fails the sign check, and 0 passes both.
		type(form, R.id.etPrice, ".");
		assertEquals("物品价格格式不正确", submit(form));
		type(form, R.id.etPrice, "-1");
		assertEquals("价格不能小于0", submit(form));
		type(form, R.id.etPrice, "0");
		assertEquals("成色不能为空", submit(form));
		choose(form, R.id.tvNewLevel, 0);
		assertEquals("联系人姓名不能为空", submit(form));
		type(form, R.id.etLinkName, "张三");
		assertEquals("联系电话不能为空", submit(form));
		type(form, R.id.etLinkPhone, "12345");
		assertEquals("联系电话格式不正确", submit(form));
		// No failed submit stored a post.
		assertEquals(0, AppDriver.server().store.list("fleaPosts").length());
		// A number with area code and hyphen is accepted where 12345 was not; a want post is
		// stored as MarketType 2 with no pictures.
		type(form, R.id.etLinkPhone, "020-87654321");
		assertEquals("需购信息提交成功，信息审核中", submit(form));
		JSONObject post = AppDriver.server().store.list("fleaPosts").getJSONObject(0);
		assertEquals(2, post.getInt("MarketType"));
		assertEquals(0, post.getJSONArray("Pictures").length());
	}

	@Test
	public void pickedPathWithoutExtensionIsTakenAsItsJpg() throws Exception {
		File photo = folder.newFile("IMG_1.jpg");
		Files.write(photo.toPath(), PHOTO);
		PublishSellOrBuyInfoActivity form = open("zhangsan", "123456", publish("出售信息"));
		// IMG_1 does not exist but IMG_1.jpg does: the entry gets the .jpg path, type jpg and
		// picture id -1; missing.jpg is still added, but with a null type.
		pickFromGallery(form, new File(folder.getRoot(), "IMG_1"));
		pickFromGallery(form, new File(folder.getRoot(), "missing.jpg"));
		assertEquals(2, form.accessoryList.size());
		assertEquals(photo.getPath(), form.accessoryList.get(0).getUrl());
		assertEquals("jpg", form.accessoryList.get(0).getType());
		assertEquals(-1, form.accessoryList.get(0).getPictureId());
		assertNull(form.accessoryList.get(1).getType());
	}
}
