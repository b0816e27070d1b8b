/*
 * Shows a swipeable series of intro layouts and, when the user taps skip or the final-page button,
 * records that the guide was seen and moves on to login or a main screen. initView connects a
 * ViewPager to mPagerAdapter, which inflates each layout from mImages the first time it is needed
 * and caches it in mLayouts. The page listener toggles the dot indicator and the button as the
 * user moves between pages. Both buttons share one onClick path: they set USER_GUIDE to true, then
 * open login when the stored USER_TOKEN is empty, or else a main screen chosen by the stored
 * IS_APP value.
 */
package com.zensatix.common.manage.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zensatix.common.BaseActivity;
import com.zensatix.common.R;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.utils.StatusBarUtils;
import com.zensatix.common.view.DotView;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity {

  //引导页布局资源
  private int[] mImages = {R.layout.view_guide_1, R.layout.view_guide_2, R.layout.view_guide_3};
  /**
   * One slot per layout in mImages, indexed by page position. instantiateItem fills each slot
   * lazily, so a page that comes back after destroyItem reuses the same view instead of being
   * inflated again.
   */
  private View[] mLayouts = new View[mImages.length];
  private DotView dotView;
  private ViewPager viewPager;
  private TextView tv_guide_skip;
  private Button btn_experience;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtils.setTransparent(this);
    setContentView(R.layout.activity_welcome_guide);
    initView();
  }

  private void initView() {
    dotView = findViewById(R.id.guide_dot);
    // Starts the indicator on the first page; the listener below keeps it in step afterwards.
    dotView.setDotCount(mImages.length, 0);
    viewPager = findViewById(R.id.guide_view_page);
    viewPager.setAdapter(mPagerAdapter);
    //页面监听
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // With three layouts, selecting position 2 gives 3 == 2 + 1, so only the final page shows
        // btn_experience and hides the dots. The skip text stays visible on every page.
        if (mImages.length == position + 1) {
          btn_experience.setVisibility(View.VISIBLE);
          dotView.setVisibility(View.GONE);
          tv_guide_skip.setVisibility(View.VISIBLE);
        } else {
          btn_experience.setVisibility(View.GONE);
          tv_guide_skip.setVisibility(View.VISIBLE);
          dotView.setVisibility(View.VISIBLE);
          dotView.setDotCount(mImages.length, position);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    // The listener above reads these two fields only when a page is selected, after initView has
    // assigned them here.
    tv_guide_skip = findViewById(R.id.tv_guide_skip);
    // The activity itself handles the click; see onClick.
    tv_guide_skip.setOnClickListener(this);
    btn_experience = findViewById(R.id.btn_experience);
    btn_experience.setOnClickListener(this);
  }

  private PagerAdapter mPagerAdapter = new PagerAdapter() {

    @Override
    public int getCount() {
      return mImages.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Only detaches the view. The copy cached in mLayouts stays, so the next instantiateItem for
      // this position adds the same view again.
      container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view;
      if (mLayouts[position] == null) {
        view = LayoutInflater.from(GuideActivity.this)
            .inflate(mImages[position], null);
        mLayouts[position] = view;
      } else {
        view = mLayouts[position];
      }
      // A cached view is added back only after destroyItem has detached it, because a view can
      // have only one parent.
      container.addView(view);
      return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // The adapter uses the page view itself as the key object, so comparing identities is
      // enough.
      return view == object;
    }
  };

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    // Skip and the final-page button do the same thing. They mark the guide as seen, so
    // WelcomeActivity will not open it again, then choose the next screen by whether a login token
    // is stored.
    if (id == R.id.tv_guide_skip) {
      SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.USER_GUIDE, true);
      if (CommonUtils.isEmtype(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))) {
        startLoginActivity();
      } else {
        startMainActivity();
      }
    } else if (id == R.id.btn_experience) {
      SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.USER_GUIDE, true);
      if (CommonUtils.isEmtype(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN))) {
        startLoginActivity();
      } else {
        startMainActivity();
      }
    }
  }

  private void startLoginActivity() {
    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
    finish();
  }

  private void startMainActivity() {
    int app = SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.IS_APP);
    // IS_APP holds an IsAppEnum ordinal. A value that matches none of the three branches navigates
    // nowhere, and the activity still finishes below.
    if (app == IsAppEnum.FD122.ordinal()) {
      ARouter.getInstance().build("/fd122/MainActivity").navigation();
    } else if (app == IsAppEnum.FD170.ordinal()) {
      ARouter.getInstance().build("/fd170/FD170MainActivity").navigation();
    } else if (app == IsAppEnum.ZY011.ordinal()) {
      ARouter.getInstance().build("/zy011/ZY011MainActivity").navigation();
    }
    finish();
  }
}
