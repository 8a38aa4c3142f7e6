/*
 * Drives the personal-center screen. On every resume it posts the current user id to a user-center
 * endpoint, copies the returned fields into the shared MyApplication.user object and onto the
 * screen, and sends taps on each menu row to the matching screen. onCreateView must run first,
 * because initView binds the views that the network callback and initData write to, and
 * initListener makes this fragment the one click handler for every row. The type and expert_type
 * values from the server are kept in fields so the agency row can pass them on. Two rows leave the
 * app, opening either a web page or the phone dialer.
 */
package com.teldaren.integralmall.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.AboutActivity;
import com.teldaren.integralmall.activity.AgencyActivity;
import com.teldaren.integralmall.activity.FeedBackActivity;
import com.teldaren.integralmall.activity.MyBusinessActivity;
import com.teldaren.integralmall.activity.MyCollectionsActivity;
import com.teldaren.integralmall.activity.MyCommentsActivity;
import com.teldaren.integralmall.activity.MyInfomationActivity;
import com.teldaren.integralmall.activity.MyOrderActivity;
import com.teldaren.integralmall.activity.MyScoreActivity;
import com.teldaren.integralmall.activity.MyTeamActivity;
import com.teldaren.integralmall.activity.MyWealthActivity;
import com.teldaren.integralmall.activity.SettingActivity;
import com.teldaren.integralmall.activity.SystemNotificationActivity;
import com.teldaren.integralmall.activity.UseHelpActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.tencent.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:个人中心
 */
public class MineFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "MineFragment";
    
    private SystemBarTintManager tintManager;

    /**
     * Message codes for handler; only 200 and 101 have a case there, so other what values fall
     * through and are ignored.
     */
    private static final int SENDVERIFICATION_SUCCESS = 200;
    private static final int SENDVERIFICATION_FAILED = 100;
    private static final int WEBCONNECTION_FAILED = 101;
    private LinearLayout layout_myinfo, layout_order, layout_comment, layout_collection, layout_score;
    private LinearLayout layout_wealth, layout_team, layout_business, layout_agency, layout_about;
    private LinearLayout layout_help, layout_feedback, layout_freePhone, layout_callours, layout_setting;
    private FrameLayout layout_message;
    /**
     * Created in initView and read there only for its notification flag.
     */
    MyApplication app;

    // 我的个人信息
    private TextView tv_balance, tv_grade, tv_intergral, tv_stock, tv_nickname;
    private CircleImageView civ_pic;

    private ImageView iv_unread;

    /**
     * initView must run before initListener, because the listeners are set on fields that initView
     * fills; the other order would hit null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        initListener();

        return view;
    }

    /**
     * Refreshes on every resume, so changes made in a screen opened from here show up when the
     * user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "MineFragment.onResume: ");
        initPost();
    }

    /**
     * The request body is a hand-built string with single quotes and a bare key, e.g. user id 42
     * gives {uid:'42'}; the callbacks run after the request finishes, so the screen first shows
     * whatever it already held.
     */
    public void initPost() {

        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/user/userCenter")
                .addParams("jsonString", "{uid:'" + MyApplication.user.getUserId() + "'}").build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The response can arrive after the fragment has left its activity;
                        // getActivity is then null and the toast would fail, so the callback stops
                        // here.
                        if (getActivity() == null) return;
                        Log.e(TAG, "onError: +e" + e);
                        showMessage("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        try {
                            Log.e(TAG, "onResponse: +response" + response);
                            JSONObject object = new JSONObject(response);

                            // On Android, org.json's getString returns a number as its text, so a
                            // numeric 200 matches as well as the string "200"; any other status
                            // shows the server-busy toast.
                            if (object.getString("status").equals("200")) {


                                JSONObject data = object.getJSONObject("data");

                                // Each field is optional; a missing key leaves the value already
                                // stored on MyApplication.user, which initData then shows again.
                                if (data.has("balance")) {
                                    double balance = data.getDouble("balance");
                                    MyApplication.user.setBalance(balance);

                                }
                                if (data.has("integral")) {
                                    int integral = data.getInt("integral");
                                    MyApplication.user.setIntegral(integral);

                                }
                                // The stock value is not stored on the user; it is written
                                // straight to tv_stock, so initData never redraws it and it keeps
                                // its last text when the key is missing.
                                if (data.has("stock_right")) {

                                    double stock_right = data.getDouble("stock_right");
                                    tv_stock.setText("配送股权： " + stock_right + "  ");
                                }
                                // Unlike the other fields, a missing status is not left as it was
                                // but reset to -1.
                                if (data.has("status")) {
                                    MyApplication.user.setStatus(data.getInt("status"));

                                } else {
                                    MyApplication.user.setStatus(-1);
                                }

                                if (data.has("nick")) {
                                    MyApplication.user.setNickname(data.getString("nick"));

                                }

                                // Levels 1 to 4 map to the four grade labels; any other level
                                // leaves tv_grade with its previous text.
                                if (data.has("level")) {

                                    if (data.getInt("level") == 1) {
                                        tv_grade.setText("消费商");
                                    } else if (data.getInt("level") == 2) {
                                        tv_grade.setText("代理商");
                                    } else if (data.getInt("level") == 3) {
                                        tv_grade.setText("市级代理");
                                    } else if (data.getInt("level") == 4) {
                                        tv_grade.setText("高级代理商");
                                    }

                                }


                                // A portrait of 5 characters or fewer is not stored, so the
                                // previously saved address stays in place.
                                if (data.has("portrait")) {

                                    // 只保存长度大于5的头像地址
                                    if (data.getString("portrait").length() > 5)
                                        MyApplication.user.setMyPortraitUrl(data.getString("portrait"));

                                }

                                if (data.has("birth")) {
                                    MyApplication.user.setBirth(data.getString("birth"));

                                }

                                if (data.has("vid")) {

                                    MyApplication.user.setVid(data.getString("vid"));
                                }

                                if (data.has("type")) {

                                    // type and expert_type stay in these fields until the next
                                    // successful response and are 0 before the first one.
                                    type = data.getInt("type");
                                }

                                if (data.has("expert_type")) {

                                    expert_type = data.getInt("expert_type");
                                }

                                // Runs only after a status of 200, once every field above has been
                                // copied in.
                                initData();

                            } else {
                                showMessage("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed: no toast is shown and the screen
                            // keeps its old values.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads everything from MyApplication.user, not from the response, so values kept from earlier
     * responses are shown when the latest one left them out.
     */
    private void initData() {

        Log.d(TAG, "balance: " + MyApplication.user.getBalance());
        Log.d(TAG, "intergral: " + MyApplication.user.getIntegral());

        tv_nickname.setText(MyApplication.user.getNickname() + "");
        tv_balance.setText("账户余额： " + MyApplication.user.getBalance() + "元");
        tv_intergral.setText(MyApplication.user.getIntegral() + "分");

        // Applies the same length rule the response handler uses when storing; with a length above
        // 5, substring(0, 4) cannot go out of range.
        if (MyApplication.user.getMyPortraitUrl() != null && MyApplication.user.getMyPortraitUrl().length() > 5) {
            // 头像不为空，加载头像
            if (MyApplication.user.getMyPortraitUrl().substring(0, 4).equals("http")) {
                // The placeholder shows while loading, the app icon replaces it if loading fails,
                // and dontAnimate skips the fade into the circular view.
                Glide.with(getActivity()).load(MyApplication.user.getMyPortraitUrl()).dontAnimate().error(R.mipmap.app_icon).priority(Priority.HIGH).placeholder(R.mipmap.minefrag_portrait_placeholder).into(civ_pic);
            } else {
                Glide.with(getActivity()).load("http://203.0.113.10:8080/IntegralShop" + MyApplication.user.getMyPortraitUrl()).dontAnimate().priority(Priority.HIGH).error(R.mipmap.app_icon).placeholder(R.mipmap.minefrag_portrait_placeholder).into(civ_pic);

            }
        }
    }

    /**
     * Binds every row and text view once per inflated view; the callback and initData write to
     * these fields later.
     */
    private void initView(View view) {// 个人信息部分
        app = new MyApplication();
        // 获取控件实例
        // 顶部消息部分
        layout_message = (FrameLayout) view.findViewById(R.id.layout_minefrag_message);

        // 个人信息部分
        layout_myinfo = (LinearLayout) view.findViewById(R.id.layout_minefrag_myinfo);
        layout_order = (LinearLayout) view.findViewById(R.id.layout_minefrag_order);
        layout_comment = (LinearLayout) view.findViewById(R.id.layout_minefrag_comment);
        layout_collection = (LinearLayout) view.findViewById(R.id.layout_minefrag_collection);
        layout_score = (LinearLayout) view.findViewById(R.id.layout_minefrag_score);
        // 生意部分
        layout_wealth = (LinearLayout) view.findViewById(R.id.layout_minefrag_wealth);
        layout_team = (LinearLayout) view.findViewById(R.id.layout_minefrag_team);
        layout_business = (LinearLayout) view.findViewById(R.id.layout_minefrag_business);
        layout_agency = (LinearLayout) view.findViewById(R.id.layout_minefrag_agency);

        // 关于我们
        layout_about = (LinearLayout) view.findViewById(R.id.layout_minefrag_about);
        layout_help = (LinearLayout) view.findViewById(R.id.layout_minefrag_help);
        layout_feedback = (LinearLayout) view.findViewById(R.id.layout_minefrag_feedback);
        // 助手
        layout_freePhone = (LinearLayout) view.findViewById(R.id.layout_minefrag_freePhone);
        layout_callours = (LinearLayout) view.findViewById(R.id.layout_minefrag_callour);

        layout_setting = (LinearLayout) view.findViewById(R.id.layout_minefrag_setting);

        // 个人部分
        tv_balance = (TextView) view.findViewById(R.id.tv_minefrag_balance);
        tv_grade = (TextView) view.findViewById(R.id.tv_grade);
        tv_intergral = (TextView) view.findViewById(R.id.tv_minefrag_intergral);
        tv_stock = (TextView) view.findViewById(R.id.tv_minefrag_stock);
        tv_nickname = (TextView) view.findViewById(R.id.tv_minefrag_nickname);
        // 个人头像
        civ_pic = (CircleImageView) view.findViewById(R.id.civ_minefrag_portrait);

        // 新消息
        iv_unread = (ImageView) view.findViewById(R.id.iv_minefrag_unread);

        // When getIsNotification returns true the unread dot is hidden, otherwise it is shown.
        if (app.getIsNotification()) {

            iv_unread.setVisibility(View.GONE);
        } else {
            iv_unread.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Every row shares this fragment as its listener, and onClick tells them apart by view id.
     */
    private void initListener() {
        // 监听

        // 顶部消息部分
        layout_message.setOnClickListener(MineFragment.this);

        // 个人信息部分
        layout_myinfo.setOnClickListener(MineFragment.this);
        layout_order.setOnClickListener(MineFragment.this);
        layout_comment.setOnClickListener(MineFragment.this);
        layout_collection.setOnClickListener(MineFragment.this);
        layout_score.setOnClickListener(MineFragment.this);
        // 生意部分
        layout_team.setOnClickListener(MineFragment.this);
        layout_business.setOnClickListener(MineFragment.this);
        layout_agency.setOnClickListener(MineFragment.this);
        layout_wealth.setOnClickListener(MineFragment.this);

        // 关于我们
        layout_about.setOnClickListener(MineFragment.this);
        layout_help.setOnClickListener(MineFragment.this);
        layout_feedback.setOnClickListener(MineFragment.this);
        // 助手
        layout_freePhone.setOnClickListener(MineFragment.this);
        layout_callours.setOnClickListener(MineFragment.this);

        layout_setting.setOnClickListener(MineFragment.this);
    }


    /**
     * Most cases only pick an intent, which is started once at the end; the two phone rows start
     * their own intents and leave intent null so nothing is started twice.
     */
    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {

            // 顶部消息
            case R.id.layout_minefrag_message:
                intent = new Intent(getActivity(), SystemNotificationActivity.class);
                break;

            // 个人信息
            case R.id.layout_minefrag_myinfo:
                // 个人资料修改页面
                intent = new Intent(getActivity(), MyInfomationActivity.class);
                break;

            case R.id.layout_minefrag_order:
                // 我的订单列表页面
                intent = new Intent(getActivity(), MyOrderActivity.class);
                break;

            case R.id.layout_minefrag_comment:
                // 我的评论
                intent = new Intent(getActivity(), MyCommentsActivity.class);
                break;

            case R.id.layout_minefrag_collection:
                // 我的收藏
                intent = new Intent(getActivity(), MyCollectionsActivity.class);
                break;

            case R.id.layout_minefrag_score:
                // 我的积分
                intent = new Intent(getActivity(), MyScoreActivity.class);
                break;

            // 我的财富
            case R.id.layout_minefrag_wealth:
                intent = new Intent(getActivity(), MyWealthActivity.class);
                break;

            // 会员团队
            case R.id.layout_minefrag_team:
                intent = new Intent(getActivity(), MyTeamActivity.class);

                break;

            // 会员生意
            case R.id.layout_minefrag_business:
                intent = new Intent(getActivity(), MyBusinessActivity.class);

                break;

            // 成为代理
            case R.id.layout_minefrag_agency:

                // 申请成为代理页面
                intent = new Intent(getActivity(), AgencyActivity.class);
                // Passes the values from the last successful response, or 0 for both if none has
                // arrived yet.
                intent.putExtra("type", type);
                intent.putExtra("expert_type", expert_type);

                break;

            // 关于我们
            case R.id.layout_minefrag_about:

                intent = new Intent(getActivity(), AboutActivity.class);

                break;

            // 使用帮助
            case R.id.layout_minefrag_help:
                intent = new Intent(getActivity(), UseHelpActivity.class);
                break;

            // 意见反馈
            case R.id.layout_minefrag_feedback:
                intent = new Intent(getActivity(), FeedBackActivity.class);
                break;

            // 免费拨打电话
            case R.id.layout_minefrag_freePhone:
                // ACTION_VIEW on a web address lets the system choose an app, usually a browser,
                // to open the page.
                Uri uri = Uri.parse("http://biz.weidianhua.cc/wapCall/");
                Intent intent_call = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent_call);
                break;

            // 拨打客服电话
            case R.id.layout_minefrag_callour:
                // Hands the number to the dialer through call instead of setting intent.
                call("000-00000000");
                break;

            // 设置中心
            case R.id.layout_minefrag_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                break;

        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Set only from the user-center response and read only by the agency case of onClick.
     */
    private int type;
    private int expert_type;

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed; the user presses call. For a number such as 123 the uri is
     * tel:123.
     */
    private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Runs on the main thread's looper, so the toast in case 101 is shown on the UI thread; case
     * 200 only logs.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SENDVERIFICATION_SUCCESS:
                    Log.i("MineFragment", "获取成功！");
                    break;
                case WEBCONNECTION_FAILED:
                    Toast.makeText(getActivity(), "网络异常，请连接网络后继续使用", Toast.LENGTH_SHORT).show();
                    Log.i("MineFragment", "ServerError");
                    break;
            }

        }

    };

    /**
     * Uses getActivity as the toast context; the network callbacks check it for null before
     * calling this.
     */
    private void showMessage(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

}
