/*
 * Dialog whose window size comes from 1600 by 900 passed through Util.scaleValue. It shows a
 * background image with a hint to press OK to return to the game, and reports the outcome through
 * ConfirmDialogListener. Back, 0 or Escape must be pressed twice within 2 seconds to call
 * onConfirm; the first press only shows a toast. Any other key press calls onCancel, and both
 * paths dismiss the dialog. initGuideView builds an alternative two-page ViewPager with dot
 * indicators, which GuidePageChangeListener keeps in step with the current page.
 */
package com.brasalin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallero.util.XuResUtil;
import com.brasalin.api.Util;
import com.brasalin.xysez.R;

import java.util.ArrayList;
import java.util.Timer;

public class ConFrimDialog extends Dialog implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private TitleTextView titleView;
    private ImageView backgroundImage;
    /**
     * May be null; every call site checks it before use.
     */
    public ConfirmDialogListener listener;
    private ViewPager viewPager;
    private ImageView indicatorView;
    private ImageView[] indicators;
    private View guideView;
    private LinearLayout indicatorLayout;
    private ViewGroup container;
    private ArrayList<View> pages;
    private Timer timer;
    private Button confirmButton, cancelButton;
    private TextView messageText;
    private ImageView secondImage;

	public ConFrimDialog(@NonNull Context context, final ConfirmDialogListener listener) {
        super(context, R.style.fbaDialog);
        
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.context = context;

        // setCanceledOnTouchOutside(true) also turns cancelable on, so setCancelable(false) must
        // come after it to leave the dialog non-cancelable, with keys handled in dispatchKeyEvent.
        setCanceledOnTouchOutside(true);
        setCancelable(false);

        // The content view is set here in the constructor, before onCreate runs.
        initView();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The window size is set before super.onCreate.
        this.getWindow().setLayout(Util.scaleValue(1600), Util.scaleValue(900));

        super.onCreate(savedInstanceState);
    }

    private void initView() {
        RelativeLayout rootLayout = new RelativeLayout(context);
        // The background drawable is looked up by its name through XuResUtil. The hint is anchored
        // bottom-centre, 50 scaled units above the edge.
        rootLayout.setBackgroundResource(XuResUtil.getDrawableId(context,"kof_sb"));
        titleView = new TitleTextView(context);
        titleView.setText("点击确定(OK)键返回游戏");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.scaleValue(25));
        titleView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Util.scaleValue(50);
        rootLayout.addView(titleView, layoutParams);
        setContentView(rootLayout);
    }

    private void initGuideView() {
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        viewPager = new ViewPager(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(viewPager, layoutParams);
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        indicatorParams.bottomMargin = Util.scaleValue(30);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(indicatorLayout, indicatorParams);
        // 提示
        titleView = new TitleTextView(context);
        titleView.setText("点击确定(OK)键返回游戏");

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.scaleValue(25));
    	titleView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.bottomMargin = Util.scaleValue(50);
        rootLayout.addView(titleView,titleParams);
        backgroundImage = new ImageView(context);
        backgroundImage.setScaleType(ScaleType.FIT_XY);
        backgroundImage.setBackgroundResource(XuResUtil.getDrawableId(context,"kof_sb"));

        secondImage = new ImageView(context);
        secondImage.setScaleType(ScaleType.FIT_XY);
        secondImage.setBackgroundResource(XuResUtil.getDrawableId(context,"kof_yk"));

        // kof_yk is page 0 and kof_sb is page 1; these indexes line up with the indicator array.
        pages = new ArrayList<View>();
        pages.add(secondImage);
        pages.add(backgroundImage);

        // 页面圆点
        indicators = new ImageView[2];
        // Two dots, with the first focused to match the ViewPager starting on page 0.
        for (int i = 0; i < 2; i++) {
            indicatorView = new ImageView(context);
            indicatorView.setLayoutParams(new RelativeLayout.LayoutParams(Util.scaleValue(20), Util.scaleValue(20)));
            indicatorView.setPadding(Util.scaleValue(20), 0, Util.scaleValue(20), 0);
            indicators[i] = indicatorView;
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            indicatorLayout.addView(indicators[i]);
        }
        // The adapter reports a fixed count of 2, which must match the sizes of both pages and
        // indicators.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        setContentView(rootLayout);
    }

    @Override
    public void onClick(final View v) {
        // Views are compared by identity. A click on any other view still dismisses, without
        // notifying the listener.
        if (v == confirmButton) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v == cancelButton) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        dismiss();
    }

    /**
     * Starting at 0 makes the first press always exceed the 2-second window, so it shows the
     * toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK|| event.getKeyCode() == KeyEvent.KEYCODE_0
                    || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                long currentTime = System.currentTimeMillis();
                // Example: a press at 10000 ms and another at 11500 ms differ by 1500, which is
                // within 2000, so onConfirm runs. A second press at 13000 ms instead differs by
                // 3000, so the toast shows again and the window restarts at 13000.
                if (currentTime - lastBackPressTime > 2000) { // 2秒内按两次退出
                    Toast.makeText(context, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = currentTime;
                } else {
                    // With no listener, dismiss is skipped and the dialog stays open.
                    if (listener != null) {
                        listener.onConfirm();
                        dismiss();
                    }
                }
            } else {
                // Every other key-down, including the OK key the hint mentions, calls onCancel and
                // closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
            }
        }
        // The event is always passed on, including ACTION_UP events, which the code above ignores.
        return super.dispatchKeyEvent(event);
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    PagerAdapter pagerAdapter = new PagerAdapter() {

        // The same view instance that instantiateItem added is removed; pages are reused, never
        // recreated.
        @Override
        public void destroyItem(final View container, final int position, final Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(final View container, final int position) {
            ((ViewPager) container).addView(pages.get(position));
            // The page view itself is the key object, so isViewFromObject can compare by identity.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

    };

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(final int state) {
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int index) {
            for (int i = 0; i < indicators.length; i++) {
                // The selected dot is set focused on every pass and each other dot unfocused. For
                // index 1, dot 1 becomes focused and dot 0 unfocused.
                indicators[index].setBackgroundResource(R.drawable.page_indicator_focused);
                if (index != i) {
                    indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }

    }

}
