/*
 * Offers five route-planning choices as tappable text items and reports the chosen AMapNavi
 * driving strategy to a single listener. Construction inflates the layout and makes this view the
 * click handler of every item. onClick maps the tapped item's ID to a strategy constant and passes
 * it to the OnItemClick set through setOnClickListener(OnItemClick). Taps made before a listener
 * is set are ignored.
 */
package com.melretra.honda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.melretra.honda.db.R;

/**
 * 用来初始化 地图导航设置的界面
 */
public class MapNaviSettingView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View view;
    private LinearLayout.LayoutParams layoutParams;

    private TextView dialog_map_navi_setting_cost_less;
    private TextView dialog_map_navi_setting_distance_less;
    private TextView dialog_map_navi_setting_time_less;
    private TextView navi_strategy_nohighway;
    private TextView navi_strategy_timenojam;



    /**
     * Receives one strategy constant for each tap on an item.
     */
    public interface OnItemClick {
        /**
         * @param model 设置路线规划模式
         */
        void onItemClick(int model);
    }

    protected OnItemClick mOnClickListener;


    public MapNaviSettingView(Context context) {
        super(context);
        this.context = context;
        addContentView();
    }

    public MapNaviSettingView(Context context
            , AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addContentView();
    }


    private void addContentView() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_map_navi_settings, null);
        layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);

        // These lookups search this view's own tree, which now holds the inflated layout just
        // added, so they find the same items as view.findViewById would.
        dialog_map_navi_setting_cost_less = (TextView) findViewById(R.id.dialog_map_navi_setting_cost_less);
        dialog_map_navi_setting_distance_less = (TextView) findViewById(R.id.dialog_map_navi_setting_distance_less);
        dialog_map_navi_setting_time_less = (TextView) findViewById(R.id.dialog_map_navi_setting_time_less);
        navi_strategy_nohighway = (TextView) findViewById(R.id.navi_strategy_nohighway);
        navi_strategy_timenojam = (TextView) findViewById(R.id.navi_strategy_timenojam);
        dialog_map_navi_setting_cost_less.setOnClickListener(this);
        dialog_map_navi_setting_distance_less.setOnClickListener(this);
        dialog_map_navi_setting_time_less.setOnClickListener(this);
        navi_strategy_nohighway.setOnClickListener(this);
        navi_strategy_timenojam.setOnClickListener(this);

    }


    /**
     * This overloads View.setOnClickListener rather than overriding it: it takes an OnItemClick,
     * and the click handler on the items stays this view.
     */
    public void setOnClickListener(OnItemClick l) {
        mOnClickListener = l;
    }


    /**
     * Mapping: time-less gives DrivingDefault, cost-less gives DrivingSaveMoney, distance-less
     * gives DrivingShortDistance, no-highway gives DrivingNoExpressways and time-no-jam gives
     * DrivingFastestTime. Any other ID reports nothing.
     */
    @Override
    public void onClick(View v) {
        if (null != mOnClickListener) {
            switch (v.getId()) {
                case R.id.dialog_map_navi_setting_time_less: {
                    mOnClickListener.onItemClick(AMapNavi.DrivingDefault);
                }
                break;
                case R.id.dialog_map_navi_setting_cost_less: {
                    mOnClickListener.onItemClick(AMapNavi.DrivingSaveMoney);
                }
                break;
                case R.id.dialog_map_navi_setting_distance_less: {
                    mOnClickListener.onItemClick(AMapNavi.DrivingShortDistance);
                }
                break;
                case R.id.navi_strategy_nohighway: {
                    mOnClickListener.onItemClick(AMapNavi.DrivingNoExpressways);
                }
                break;
                case R.id.navi_strategy_timenojam: {
                    mOnClickListener.onItemClick(AMapNavi.DrivingFastestTime);
                }
                break;
                default: {

                }
                break;
            }
        }
    }


}
