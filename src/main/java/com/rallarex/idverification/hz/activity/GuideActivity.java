/*
 * Shows a three-page swipeable introduction: three layouts are inflated, each child image is sized
 * and placed as a fraction of the screen dimensions, and the pages are handed to a ViewPager
 * adapter. A separate indicator image below the pager changes with the selected page, and on the
 * last page it becomes a clickable start image. Tapping it stores false under the isFirst
 * preference, opens the login screen and finishes this activity. Sizing depends on initViews
 * reading the screen size before it calls setupViews.
 */
package com.rallarex.idverification.hz.activity;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallarex.idverification.hz.adapter.ViewPagerAdapter;
import com.rallarex.idverification.hz.model.Screen;
import com.rallarex.idverification.hz.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is used to show the guideActivity
 */
@Route(path = "/hz/activity/GuideActivity")
public class GuideActivity extends BaseActivity {
    /**
     * Screen dimensions read once in initViews; every proportional size below is derived from
     * them.
     */
    private Screen screen;

    private LayoutInflater inflater;

    /**
     * Scratch field reused for every view; each assignment creates a new params object, so no two
     * views share an instance, and the page listener keeps reusing the field.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private ViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;

    /**
     * Page views in swipe order; the index matches the position passed to onPageSelected.
     */
    private List<View> pages = new ArrayList<>();

    private View page1View;

    private ImageView page1Image;

    private ImageView page1Shadow;

    private ImageView page1Text;

    private View page2View;

    private ImageView page2Image;

    private ImageView page2Shadow;

    private ImageView page2Text;

    private View page3View;

    private ImageView page3Image;

    private ImageView page3Shadow;

    private ImageView page3Text;

    private ImageView startButton;

    private ImageView ballView;

    @Override
    public void initViews() {
        super.initViews();
        setNavBarColor(getColorResId("black"));
        inflater = getLayoutInflater();
        // Must come before setupViews, which dereferences screen for every size.
        screen = getScreenSize();
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId("activity_guide");
    }

    /**
     * setup the views
     */
    public void setupViews() {
        viewPager = (ViewPager) findViewById(getIdResId("guide_viewpaper"));

        // Inflated without a parent, so the layout attributes on each layout's root element are
        // not applied.
        page1View = inflater.inflate(getLayoutResId("guide_view1"), null);
        page2View = inflater.inflate(getLayoutResId("guide_view2"), null);
        page3View = inflater.inflate(getLayoutResId("guide_view3"), null);

        ballView = (ImageView) findViewById(getIdResId("guide_view_ball"));
        // The pager takes 97% of the screen height; the indicator sits in the strip below it, with
        // its top margin equal to that height.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screen.getScreenHeight() * 0.97));
        viewPager.setLayoutParams(layoutParams);

        // Indicator width is 20% of the screen width and its height is that width divided by
        // 6.93617021; on a 1080-wide screen this gives 216 by 31, with a left margin of 432, which
        // centres it.
        layoutParams = new RelativeLayout.LayoutParams((int) (screen.getScreenWidth() * 0.2), (int) (screen.getScreenWidth() * 0.2 / 6.93617021));
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.97);
        layoutParams.leftMargin = (int) (screen.getScreenWidth() * 0.4);
        ballView.setLayoutParams(layoutParams);
        ballView.setBackgroundResource(getMipmapResId("guideview1_ball"));

        page1Image = (ImageView) page1View.findViewById(getIdResId("guide_image1"));
        page1Shadow = (ImageView) page1View.findViewById(getIdResId("guide_view1_shadow"));
        page1Text = (ImageView) page1View.findViewById(getIdResId("guide_view1_text"));

        // Width is 85% of the screen and height is 1.19496855 times that width, truncated by the
        // int cast; for a width of 1080 that is 918 by 1096, with a left margin of 102.
        layoutParams = new RelativeLayout.LayoutParams((int) (screen.getScreenWidth() * 0.85),(int)((screen.getScreenWidth()*0.85)*1.19496855));
        layoutParams.leftMargin = (int) (screen.getScreenWidth() * 0.095);
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.08);
        page1Image.setLayoutParams(layoutParams);

        // The shadow starts at 75% of the height and is 22% tall, so it ends at 97%, the pager's
        // bottom edge.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screen.getScreenHeight() * 0.22));
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.75);
        page1Shadow.setLayoutParams(layoutParams);

        // Text images use fixed dimension resources instead of screen fractions and are centred
        // horizontally.
        layoutParams = new RelativeLayout.LayoutParams((int) getDimenFloat("x106"), (int) (getDimenFloat("x70")));
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.78);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        page1Text.setLayoutParams(layoutParams);

        page2Image = (ImageView) page2View.findViewById(getIdResId("guide_image2"));
        page2Shadow = (ImageView) page2View.findViewById(getIdResId("guide_view2_shadow"));
        page2Text = (ImageView) page2View.findViewById(getIdResId("guide_view2_text"));

        // Pages 2 and 3 use a square image 60% of the screen width, centred by a 20% left margin.
        layoutParams = new RelativeLayout.LayoutParams((int) (screen.getScreenWidth() * 0.6), (int) (screen.getScreenWidth() * 0.6));
        layoutParams.leftMargin = (int) (screen.getScreenWidth() * 0.2);
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.2);
        page2Image.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screen.getScreenHeight() * 0.22));
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.75);
        page2Shadow.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams((int) getDimenFloat("x106"), (int) (getDimenFloat("x70")));
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.78);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        page2Text.setLayoutParams(layoutParams);

        page3Image = (ImageView) page3View.findViewById(getIdResId("guide_image3"));
        page3Shadow = (ImageView) page3View.findViewById(getIdResId("guide_view3_shadow"));
        page3Text = (ImageView) page3View.findViewById(getIdResId("guide_view3_text"));
        startButton = (ImageView) page3View.findViewById(getIdResId("guide_start"));

        layoutParams = new RelativeLayout.LayoutParams((int) (screen.getScreenWidth() * 0.6), (int) (screen.getScreenWidth() * 0.6));
        layoutParams.leftMargin = (int) (screen.getScreenWidth() * 0.2);
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.2);
        page3Image.setLayoutParams(layoutParams);

        // Page 3's shadow is 25% tall, so it reaches the bottom of the screen rather than the
        // pager's edge.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screen.getScreenHeight() * 0.25));
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.75);
        page3Shadow.setLayoutParams(layoutParams);

        // Page 3's text uses a wider dimension resource and sits slightly higher, at 77% of the
        // height.
        layoutParams = new RelativeLayout.LayoutParams((int) getDimenFloat("x170"), (int) (getDimenFloat("x70")));
        layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.77);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        page3Text.setLayoutParams(layoutParams);

        pages.add(page1View);
        pages.add(page2View);
        pages.add(page3View);

        pagerAdapter = new ViewPagerAdapter(pages, this);
        viewPager.setAdapter(pagerAdapter);

        // Only onPageSelected acts; it rebuilds the indicator's size, image and clickability on
        // every selection.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 use the small indicator: 20% of the width, 1.5% of the height
                // tall, and a 38% left margin. Clickable is switched off so that the listener set
                // on page 2 does not fire from here.
                if (position == 0) {
                    layoutParams = new RelativeLayout.LayoutParams((int) (screen.getScreenWidth() * 0.2), (int) (screen.getScreenHeight() * 0.015));
                    layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.97);
                    layoutParams.leftMargin = (int) (screen.getScreenWidth() * 0.38);
                    ballView.setLayoutParams(layoutParams);
                    ballView.setClickable(false);
                    ballView.setBackgroundResource(getMipmapResId("guideview1_ball"));
                }
                if (position == 1) {
                    layoutParams = new RelativeLayout.LayoutParams((int) (screen.getScreenWidth() * 0.2), (int) (screen.getScreenHeight() * 0.015));
                    layoutParams.topMargin = (int) (screen.getScreenHeight() * 0.97);
                    layoutParams.leftMargin = (int) (screen.getScreenWidth() * 0.38);
                    ballView.setLayoutParams(layoutParams);
                    ballView.setBackgroundResource(getMipmapResId("guideview2_ball"));
                    ballView.setClickable(false);
                }

                if (position == 2) {
                    // The start image is 80% of the width, with a height equal to that width
                    // divided by 6.80632411 (for a width of 1080: 864 by 126), centred by a 10%
                    // margin and raised to 92% of the height, so it overlaps the bottom of the
                    // pager.
                    layoutParams = new RelativeLayout.LayoutParams((int) (screen.getScreenWidth() * 0.8), (int) ((screen.getScreenWidth() * 0.8) / 6.80632411));
                    layoutParams.topMargin = (int) (0.92 * screen.getScreenHeight());
                    layoutParams.leftMargin = (int) (screen.getScreenWidth() * 0.1);
                    ballView.setLayoutParams(layoutParams);
                    ballView.setBackgroundResource(getMipmapResId("guide_star"));
                    ballView.setClickable(true);
                    // A new listener is set each time page 2 is selected, replacing the previous
                    // one.
                    ballView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the isFirst flag, then opens login and finishes so that back
                            // does not return to the guide.
                            PreferenceStore.putBoolean(GuideActivity.this, "isFirst", false);
                            navigateTo("/hz/activity/LoginActivity");
                            finish();
                        }
                    });
                }
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
