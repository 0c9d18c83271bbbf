/*
 * Shows the guide pages in a ViewPager. Every page is inflated up front in onCreate and held in
 * pageViews. The adapter then adds and removes those same View instances as the pager asks. The
 * button on the last page finishes the activity.
 */
package com.dornelio.fasttao.ui.setting;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页(功能引导)：左右滑动的四页，最后一页的按钮关闭本页
 */
public class GuideActivity extends BaseActivity {

	/**
	 * The array order is the page order. The last layout must contain startBtn, or findViewById
	 * returns null and setOnClickListener throws.
	 */
	private static final int[] GUIDE_LAYOUTS = { R.layout.guide_view01, R.layout.guide_view02,
			R.layout.guide_view03, R.layout.guide_view04 };

	private ViewPager guidePages;

	private List<View> pageViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		LayoutInflater inflater = getLayoutInflater();
		for (int layout : GUIDE_LAYOUTS) {
			// Passing the pager as parent with attachToRoot false gives correct layout params, and
			// leaves the actual adding to instantiateItem.
			pageViews.add(inflater.inflate(layout, guidePages, false));
		}
		Button startBtn = (Button) pageViews.get(pageViews.size() - 1).findViewById(R.id.startBtn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		guidePages.setAdapter(new GuidePageAdapter());
	}

	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view here lets instantiateItem add the same instance again later; a
			// view cannot have two parents.
			container.removeView((View) object);
		}
	}
}
