/*
 * Lets the user review a gift from an order. It reads the gift's row from the DATA extra, sets
 * both the quality and the speed rating to 5 stars, and on submit builds a request map from the
 * row, the text and the two ratings for ProductCommitTask to send.
 */
package com.melretra.honda.ui.point;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.async.pointasync.ProductCommitTask;
import com.melretra.honda.db.R;
import com.melretra.honda.type.point.PointUserInfo;
import com.melretra.honda.ui.DfnBaseFragmentActivity;
import com.melretra.honda.utils.StringUtils;
import com.melretra.honda.utils.UIHelper;

import java.util.HashMap;

/**
 * 礼品评论
 *
 */
public class PointComitActvity extends DfnBaseFragmentActivity {

    @ViewInject(R.id.header_htv_subtitle)
    TextView header_htv_subtitle;

    @ViewInject(R.id.header_layout_rightview_img)
    ImageView header_layout_rightview_img;

    @ViewInject(R.id.quanlity)
    RatingBar quanlity;

    @ViewInject(R.id.speed)
    RatingBar speed;

    @ViewInject(R.id.et_commit)
    EditText et_commit;

    @ViewInject(R.id.tv_last_commit)
    TextView tv_last_commit;

    @ViewInject(R.id.btn_add_commit)
    Button btn_add_commit;

    /**
     * The ordered gift row, read in initViews; it supplies KEY_ID, PROD_ID and PROD_NAME for the
     * request.
     */
    private HashMap<String, String> giftItem;

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews() {
        header_htv_subtitle.setText(R.string.point_commit_title);
        header_layout_rightview_img.setVisibility(View.VISIBLE);
        header_layout_rightview_img.setImageResource(R.drawable.icon_point_account);

        giftItem = (HashMap<String, String>) this.getIntent().getSerializableExtra("DATA");

        // The last-comment text is always hidden, and both ratings start at the full 5 stars.
        tv_last_commit.setVisibility(View.GONE);
        quanlity.setRating(5);
        speed.setRating(5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_activity_commit);
        ViewUtils.inject(this);
        DfnApplication.getInstance().addActivity(this);
        this.initViews();
        this.initEvents();
    }

    @Override
    protected void initEvents() {
    }

    /**
     * 返回TOP 按钮
     *
     * @param v
     */
    @OnClick(R.id.btn_back)
    void back(View v) {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        finish();
    }


    /**
     * 返回TOP 帐户信息
     *
     * @param v
     */
    @OnClick(R.id.header_layout_rightview_img)
    void header_layout_rightview_img_onClick(View v) {
        // Unlike back, this reports RESULT_OK to the caller, with no extras.
        this.setResult(Activity.RESULT_OK);
        finish();
    }

    @OnClick(R.id.btn_add_commit)
    void btn_add_commit(View v) {
        // The text is trimmed first, so a comment made only of spaces counts as empty and shows
        // the prompt toast.
        String CONTENT = et_commit.getText().toString().trim();
        if (StringUtils.isEmpty(CONTENT)) {
            UIHelper.showToast(this, "请输入评价内容.");
            return;
        }

        HashMap<String, String> data = new HashMap<String, String>();
        // The user is identified by EMPLOEE_CODE from PointUserInfo, and the gift row's KEY_ID is
        // sent as ORDER_D_KEYID.
        data.put("EMPLOEE_CODE", PointUserInfo.getInstance(this).getEMPLOEE_CODE());
        data.put("ORDER_D_KEYID", giftItem.get("KEY_ID"));
        data.put("PROD_ID", giftItem.get("PROD_ID"));
        data.put("PROD_NAME", giftItem.get("PROD_NAME"));
        data.put("CONTENT", CONTENT);
        // The float ratings are sent as text, so 5 stars becomes "5.0" and 4.5 stars becomes
        // "4.5".
        data.put("QUALITYLEVEL", quanlity.getRating() + "");
        data.put("SPEEDLEVEL", speed.getRating() + "");
        ProductCommitTask addCommitTak = new ProductCommitTask(this, data);
        addCommitTak.execute();
    }
}
