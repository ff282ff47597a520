/*
 * Shows a single-page intro pager. setUpViewAndData turns each drawable in pictureArray into a
 * full-screen ImageView, collects them in a list, and hands that list to MyPagerAdapter. Tapping
 * the last page starts PolyMainActivity and finishes this screen.
 */
package com.mitevia.jzsq.framework.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.mitevia.polypass.activity.PolyMainActivity;
import com.lanvezo.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FirstInActivity extends BaseActivity {
    private ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    private List<View> viewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * With one image, the first page is also the last, so it is the one that carries the click
     * handler.
     */
    private int[] pictureArray = {R.drawable.jz_1};

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_view_pager_main);
        mViewPager = (ViewPager) findViewById(R.id.page);
        viewList = new ArrayList<View>();
        for (int i = 0; i < pictureArray.length; i++) {
            // MATCH_PARENT in both directions makes each image fill its pager page; the views are
            // built with the application context.
            ImageView mImageView = new ImageView(getApplicationContext());
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mImageView.setImageResource(pictureArray[i]);
            if (i == pictureArray.length - 1) {// 如果为最后一页，那么添加点击事件，进入主页
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(FirstInActivity.this, PolyMainActivity.class);
                        startActivity(intent);
                        // finish() takes the intro off the back stack, so pressing Back from the
                        // main screen does not reopen it.
                        finish();
                    }
                });
            }
            viewList.add(mImageView);
        }
        mPagerAdapter = new MyPagerAdapter(viewList);
        mViewPager.setAdapter(mPagerAdapter);
    }
}
