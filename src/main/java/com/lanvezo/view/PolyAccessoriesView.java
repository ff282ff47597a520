/*
 * Shows attachment photos as a horizontal strip of square thumbnails, rebuilt in full by bind,
 * with an add cell at the end. The add cell opens a chooser that starts either the gallery picker
 * or the camera from the hosting Activity, so the view must live in an Activity context, and that
 * Activity receives the picture in onActivityResult.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.bean.Accessory;
import com.mitevia.polypass.util.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 功能说明：附件照片栏：横向排列已选照片的缩略图，最后一格“添加”可从相册选取（请求码1）或拍照（请求码2），
 * 结果由所在Activity的onActivityResult处理，拍照的文件路径放在CommonUtils.theLarge
 *
 */
public class PolyAccessoriesView extends HorizontalScrollView {

	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int CELL_DP = 70;

	private LinearLayout strip;

	public PolyAccessoriesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// All cells go into this single inner row, since a HorizontalScrollView holds only one
		// direct child.
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
		addView(strip);
	}

	/** 按顺序显示照片缩略图，最后加上“添加”格 */
	public void bind(List<Accessory> accessories) {
		// Old cells are dropped first, so calling bind again with a changed list never duplicates
		// thumbnails.
		strip.removeAllViews();
		int size = CommonUtils.dip2px(getContext(), CELL_DP);
		int margin = CommonUtils.dip2px(getContext(), 5);
		for (int i = 0; i < accessories.size(); i++) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(loadThumbnail(accessories.get(i).getFileUrl(), size));
			strip.addView(image, cellParams(size, margin));
		}
		TextView add = new TextView(getContext());
		add.setText("添加");
		add.setGravity(Gravity.CENTER);
		add.setTextSize(16);
		add.setTextColor(getResources().getColor(R.color.text_dark));
		add.setBackgroundColor(getResources().getColor(R.color.line));
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickDialog();
			}
		});
		strip.addView(add, cellParams(size, margin));
	}

	private LinearLayout.LayoutParams cellParams(int size, int margin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(margin, margin, margin, margin);
		return params;
	}

	/** 按格子大小缩小读取图片，避免大照片占用过多内存 */
	private Bitmap loadThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only reads width and height into options without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample factor while halving again would still leave both sides at least one
		// cell; e.g. a 4000x3000 photo with a 210 px cell stops at 8, since 3000/16 = 187 is below
		// 210, and decodes at about 500x375.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void showPickDialog() {
		new AlertDialog.Builder(getContext()).setTitle("添加照片")
				.setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							pickFromGallery();
						} else {
							takePhoto();
						}
					}
				}).show();
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) getContext()).startActivityForResult(intent, REQUEST_GALLERY);
	}

	private void takePhoto() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
		File file = new File(dir, name);
		// The chosen path is kept in the shared CommonUtils.theLarge before launch, since the
		// camera writes to that file and the result handler has to find it there.
		CommonUtils.theLarge = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) getContext()).startActivityForResult(intent, REQUEST_CAMERA);
	}
}
