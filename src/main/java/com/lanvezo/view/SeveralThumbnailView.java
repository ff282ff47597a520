/*
 * Lays out picture entries for a publishing screen as a grid of four equal cells per row, treating
 * the last list entry as an add button that opens the gallery or camera. Tapping a picture records
 * its index in clickPos and asks the host to show it; a long press asks to delete it. The host
 * must be PublishSellOrBuyInfoActivity and shares the list with this view, which removes entries
 * from it and rebuilds the whole grid after each change, so cell indices always match list
 * indices.
 */
package com.lanvezo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.activity.PublishSellOrBuyInfoActivity;
import com.mitevia.polypass.bean.ADInfo;
import com.mitevia.polypass.util.CommonUtils;
import com.mitevia.polypass.util.IConstant;
import com.mitevia.polypass.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * 类名称：SeveralThumbnailView
 *
 * 功能说明：发布信息页面的图片缩略图，每行4张。最后一项是“拍照”按钮，点击后从相册选择（请求码1）或拍照（请求码2）；
 * 点击图片查看大图；长按图片删除，本地图片直接移除，服务器上的图片（PictureId不为-1）删除成功后移除
 *
 */
public class SeveralThumbnailView extends LinearLayout {

	private static final int COLUMNS = 4;

	/** 最近一次点击的图片位置，宿主查看大图时读取 */
	public int clickPos;

	private List<ADInfo> accessoryList;
	private int itemSize;

	public SeveralThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		itemSize = CommonUtils.dip2px(context, 70);
	}

	/** 显示list中的图片，list由宿主持有，删除图片时直接从中移除 */
	public void bindAccessory(List<ADInfo> list) {
		accessoryList = list;
		removeAllViews();
		int margin = CommonUtils.dip2px(getContext(), 4);
		LinearLayout row = null;
		for (int i = 0; i < list.size(); i++) {
			// A new row starts every fourth entry; weightSum 4 keeps a short last row's cells as
			// wide as full rows, e.g. 6 entries give rows of 4 and 2.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				row.setWeightSum(COLUMNS);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			LayoutParams params = new LayoutParams(0, itemSize, 1);
			params.setMargins(margin, margin, margin, margin);
			row.addView(createItem(i), params);
		}
	}

	private View createItem(final int position) {
		final ADInfo info = accessoryList.get(position);
		// 最后一项为“拍照”按钮
		if (position == accessoryList.size() - 1) {
			TextView tvAdd = new TextView(getContext());
			tvAdd.setText("拍照");
			tvAdd.setGravity(Gravity.CENTER);
			tvAdd.setTextColor(getResources().getColor(R.color.text_gray));
			tvAdd.setBackgroundColor(getResources().getColor(R.color.line));
			tvAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddPictureDialog();
				}
			});
			return tvAdd;
		}
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(getResources().getColor(R.color.line));
		// Addresses starting with http load through ImageLoader; anything else is decoded here as
		// a local file path.
		if (info.getUrl().startsWith("http")) {
			ImageLoader.getInstance().displayImage(info.getUrl(), imageView);
		} else {
			imageView.setImageBitmap(decodeFile(info.getUrl()));
		}
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPos = position;
				getHost().showPictureDetail();
			}
		});
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The entry is read again from the list at press time; position stays valid
				// because every removal rebuilds all cells.
				showDeleteDialog(position, accessoryList.get(position));
				return true;
			}
		});
		return imageView;
	}

	/** 按缩略图大小缩小采样读取本地图片 */
	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The factor doubles while both halved sides still reach itemSize, e.g. 2000x1500 with a
		// 140 px cell gives 8, decoding about 250x187.
		while (options.outWidth / (sample * 2) >= itemSize
				&& options.outHeight / (sample * 2) >= itemSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private PublishSellOrBuyInfoActivity getHost() {
		return (PublishSellOrBuyInfoActivity) getContext();
	}

	/** 选择相册或拍照，结果由宿主的onActivityResult接收 */
	private void showAddPictureDialog() {
		new AlertDialog.Builder(getContext()).setItems(new String[] { "相册", "拍照" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Activity host = getHost();
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							host.startActivityForResult(intent, 1);
						} else {
							File dir = new File(CommonUtils.savePath);
							dir.mkdirs();
							String fileName = "IMG_"
									+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
							File file = new File(dir, fileName);
							// The photo path goes into CommonUtils.theLarge before the camera
							// starts, for the host's result handler to read.
							CommonUtils.theLarge = file.getAbsolutePath();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							host.startActivityForResult(intent, 2);
						}
					}
				}).show();
	}

	private void showDeleteDialog(final int position, final ADInfo info) {
		new AlertDialog.Builder(getContext()).setMessage("确定删除这张图片吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A PictureId of -1 marks a picture not yet on the server, so it is only
						// dropped locally; others are removed only after the host reports
						// Msg_Submit_Success, and a server error shows as a toast with the list
						// unchanged.
						if (info.getPictureId() == -1) {
							accessoryList.remove(info);
							bindAccessory(accessoryList);
						} else {
							// This Handler is created on the main thread, so its messages are
							// handled there and may touch views.
							getHost().deletePictureById(position, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case IConstant.Msg_Submit_Success:
										accessoryList.remove(info);
										bindAccessory(accessoryList);
										break;
									case IConstant.Msg_Server_Error:
										ToastUtil.toastShort(getContext(), msg.obj + "");
										break;
									}
								}
							});
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
