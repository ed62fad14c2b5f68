/*
 * Shows an introduction in a ViewPager with a circle indicator and moves on to LoginActivity when
 * the page's bt_save view is tapped. onCreate inflates the layouts, fills viewList, then attaches
 * the adapter and the indicator. Both the adapter and the indicator's circle count read viewList,
 * so it has to be filled before either is set up. Tapping a circle moves the pager, and
 * ViewPagerHelper keeps the indicator in step with swipes.
 */
package com.norvorix.ecg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvorix.ecg.ui.login.LoginActivity;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class GuideActivity extends BaseBusinessActivity {
    private ViewPager mViewPager;
    ArrayList<View> viewList ;
    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mViewPager = findViewById(R.id.pager);
        getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(this);
        lf.inflate(R.layout.view_1, null);
        lf.inflate(R.layout.view_2, null);
        View view3 = lf.inflate(R.layout.view_3, null);
        // viewList holds only view3, so the pager has one page and position 0 is the view_3
        // layout.
        viewList = new ArrayList<>();// 将要分页显示的View装入数组中
        viewList.add(view3);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setPageMargin(0);// 设置两页之间的间距
        mViewPager.setCurrentItem(0);// 设置开始的页面

        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator1);
        CircleNavigator circleNavigator = new CircleNavigator(this);
        circleNavigator.setCircleColor(Color.parseColor("#003C90"));
        // The count is read from viewList once, here, giving 1; pages added to the list later
        // would not add circles.
        circleNavigator.setCircleCount(viewList.size());
        circleNavigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                // The tapped circle's index maps one-to-one to a pager position.
                mViewPager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(circleNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private class MyPagerAdapter extends PagerAdapter {
        /**
         * ViewPager中的页面个数
         */
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 创建ViewPager中的页面
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages come from viewList rather than being inflated here, so a position always
            // yields the same View instance.
            View view = viewList.get(position);
            // Only the first page gets the click handler; each time it is instantiated the
            // listener is set again, replacing the previous one.
            if (position==0){
             TextView  textView= view.findViewById(R.id.bt_save);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish removes the guide, so Back from the login screen does not return
                        // to it.
                        finish();
                        startActivity(new Intent(activity,LoginActivity.class));
                    }
                });
            }

            // The pager expects instantiateItem to add the page to the container itself and return
            // the key later checked by isViewFromObject; here the View is its own key.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }
}
