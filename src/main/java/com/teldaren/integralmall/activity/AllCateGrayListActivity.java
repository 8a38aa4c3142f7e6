/*
 * Loads up to seven first-level merchant categories for the type id passed in the launching
 * Intent, and shows each one as a titled icon above a grid of its second-level types. onCreate
 * reads the id and sends the POST, then binds the views and the header. The response handler
 * parses the JSON into businessTypes. It then shows as many section and grid pairs as there are
 * entries, builds one adapter per shown grid capped at eight cells, and fills the title row. The
 * grid click listeners read the same businessTypes and adapter fields at click time: a tap either
 * expands a grid to its full list or opens BusinessListActivity.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.adapter.AllCategrayGridViewAdapter;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.BusinessType;
import com.teldaren.integralmall.view.MyGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有分类显示
 */
public class AllCateGrayListActivity extends BaseActivity {

    /**
     * Log tag for every Log call here. The raw response is logged with it at both error and info
     * level.
     */
    private static final String TAG = "AllCateGrayListActivity";

    /**商户类型*/
    List<BusinessType> businessTypes ;

    /**
     * Header bar view found in initView. initHeaderView hands it to the base class helpers, so
     * onCreate must keep initView ahead of initHeaderView.
     */
    private View headerView;

    /**
     * The seven grids are filled by position, not by what their names suggest: gv_food always
     * shows businessTypes entry 0, gv_hotel entry 1, and so on up to gv_video for entry 6,
     * whatever categories the server lists in that order. In every branch of the response handler
     * each grid gets the same visibility as the layout at the same position.
     */
    MyGridView gv_food;
    MyGridView gv_hotel;
    MyGridView gv_rest;
    MyGridView gv_beauty;
    MyGridView gv_run;
    MyGridView gv_live;
    MyGridView gv_video;
    /**
     * Section containers, one per grid in the same order. The response handler makes the first n
     * visible and sets the rest to GONE, so hidden sections take no space in the scroll.
     */
    LinearLayout layout_food;
    LinearLayout layout_hotel;
    LinearLayout layout_rest;
    LinearLayout layout_beauty;
    LinearLayout layout_run;
    LinearLayout layout_live;
    LinearLayout layout_video;
    /**
     * Title row text views, matched by index to businessTypes entries 0 to 6. Each one is written
     * only when the response has at least that many entries, so a shorter response leaves the
     * later titles showing whatever they held before.
     */
    private TextView tv_title_first;
    private TextView tv_title_second;
    private TextView tv_title_third;
    private TextView tv_title_four;
    private TextView tv_title_five;
    private TextView tv_title_six;
    private TextView tv_title_seven;

    /**
     * Title row icons, loaded by Glide from each entry's icon path in the same index order as the
     * text views above, with the same count guard.
     */
    private ImageView iv_title_first;
    private ImageView iv_title_second;
    private ImageView iv_title_third;
    private ImageView iv_title_four;
    private ImageView iv_title_five;
    private ImageView iv_title_six;
    private ImageView iv_title_seven;

    /**
     * One adapter per grid, in grid order from entry 0 to entry 6. Each stays null until a
     * response with enough entries builds it, and each is rebuilt on every response that has at
     * least that many entries, and whenever its grid is expanded.
     */
    AllCategrayGridViewAdapter adapter_one;
    AllCategrayGridViewAdapter adapter_two;
    AllCategrayGridViewAdapter adapter_three;
    AllCategrayGridViewAdapter adapter_four;
    AllCategrayGridViewAdapter adapter_five;
    AllCategrayGridViewAdapter adapter_six;
    AllCategrayGridViewAdapter adapter_seven;

    /**
     * First-level type id taken from the launch Intent extra typeid. It stays 0 when the extra is
     * absent and is concatenated into the request body by getCategrayByPost.
     */
    private int typeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById and find lookup there
        // searches this inflated view tree.
        setContentView(R.layout.activity_all_cate_gray_list);

        // initIntent sends the request before initView assigns businessTypes and the views that
        // the response handler writes to. Handling a response therefore requires initView to have
        // already run, which holds only if the reply is processed after onCreate returns.
        initIntent();
        initView();
        initHeaderView();
    }

    /**
     * 获取跳转过来分类中的类别
     */
    private void initIntent() {
        // The request is sent only when an Intent is present. With none, typeId keeps its 0 and no
        // categories are loaded at all.
        Intent intent = getIntent();
        if (null != intent) {
            // getIntExtra falls back to 0 when typeid is missing, and that 0 is sent to the server
            // unchanged.
            typeId = intent.getIntExtra("typeid", 0);
            // 请求所有分类
            getCategrayByPost();
        }
    }

    /**
     * Posts the type id as a single form parameter and, on status 200, rebuilds businessTypes and
     * the whole category screen from the reply. A failed call only logs, any other status shows a
     * busy toast, and a JSONException at any step is printed and ends the handler. The handler
     * writes views directly, so it has to be delivered on the main thread.
     */
    private void getCategrayByPost() {
        // The parameter jsonString is built by string concatenation: typeId 3 becomes the text
        // {id:3}, with the key left unquoted and no JSON encoder involved.
        OkHttpUtils.post().url(
                "http://203.0.113.10:8080/IntegralShop/main/allClassify")
                .addParams("jsonString", "{id:"+typeId+"}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure of the call itself, such as no connection, ends here with only a log
                // line. No toast and no retry follow, and the grids, titles and businessTypes stay
                // exactly as they were.
                Log.e(TAG, "getOnelevelId.onError: "+e );
            }

            @Override
            public void onResponse(String response, int id) {

                // The full reply is logged here at error level and again below at info level,
                // whatever status it carries.
                Log.e(TAG, "getOnelevelId.onResponse: "+response);
                JSONObject object = null;
                try {
                    // Text that is not a JSON object throws here. The catch at the end then prints
                    // a stack trace, and the user sees no message.
                    object = new JSONObject(response);
                    String info = object.has("info")?object.getString("info"):"";
                    // getString throws when status is missing, so such a reply is handled like
                    // malformed JSON. Only the text 200 counts as success; every other value,
                    // including an empty one, goes to the toast branch.
                    String status = object.getString("status");
                    Log.i(TAG, "response=" + response);
                    // 状态正确
                    if (status.equals("200")) {
                        // The entries sit under data.list. A missing data object or list array
                        // throws before businessTypes is cleared, so the previous categories stay
                        // in the list and on screen.
                        JSONArray array = object.getJSONObject("data").getJSONArray("list");
                        // 清空原有的数据
                        businessTypes.clear();
                        // 数据更新
                        for (int i = 0; i < array.length(); i++) {
                            // Each list item becomes one first-level BusinessType, and id, icon
                            // and name are copied only when their keys exist. If an item throws
                            // partway through, businessTypes has already been cleared and keeps
                            // only the items added before it, and none of the display code below
                            // the loop runs.
                            BusinessType businessType = new BusinessType();
                            if (array.getJSONObject(i).has("id")) {
                                businessType.setId(array.getJSONObject(i).getInt("id"));
                            }
                            if (array.getJSONObject(i).has("icon")) {
                                businessType.setIcon(array.getJSONObject(i).getString("icon"));
                            }
                            if (array.getJSONObject(i).has("name")) {
                                businessType.setName(array.getJSONObject(i).getString("name"));
                            }
                            // 二级类型
                            if (array.getJSONObject(i).has("stList")) {
                                // Second-level types keep only id and name; any icon in stList is
                                // not read. The server order is preserved, which matters because
                                // the grids cut this list at eight entries and the click listeners
                                // treat index 7 specially.
                                JSONArray typeArray = array.getJSONObject(i).getJSONArray("stList");
                                List<BusinessType> types = new ArrayList<>();
                                for (int j = 0; j < typeArray.length(); j++) {
                                    BusinessType type = new BusinessType();
                                    if (typeArray.getJSONObject(j).has("id")) {
                                        type.setId(typeArray.getJSONObject(j).getInt("id"));
                                    }
                                    if (typeArray.getJSONObject(j).has("name")) {
                                        type.setName(typeArray.getJSONObject(j).getString("name"));
                                    }
                                    // Every second-level entry starts collapsed. Each new response
                                    // therefore undoes any expansion made earlier through the
                                    // click listeners, since the old BusinessType objects are no
                                    // longer in businessTypes.
                                    type.setExpand(false);
                                    types.add(type);
                                }
                                businessType.setSecondTypes(types);
                            }
                            // 添加到类集合中
                            businessTypes.add(businessType);
                        }
                        // This count check is a separate if, not part of the else-if chain that
                        // follows. So 7 or more entries run only this block, and entries from
                        // index 7 on are parsed but never shown. A count of 0 matches no block and
                        // leaves every section's visibility and adapter unchanged.
                        if(businessTypes.size()>= 7){

                            // All seven section and grid pairs are made visible, because a
                            // previous shorter response may have set some of them to GONE.
                            layout_food.setVisibility(View.VISIBLE);
                            layout_hotel.setVisibility(View.VISIBLE);
                            layout_rest.setVisibility(View.VISIBLE);
                            layout_beauty.setVisibility(View.VISIBLE);
                            layout_run.setVisibility(View.VISIBLE);
                            layout_live.setVisibility(View.VISIBLE);
                            layout_video.setVisibility(View.VISIBLE);
                            gv_food.setVisibility(View.VISIBLE);
                            gv_hotel.setVisibility(View.VISIBLE);
                            gv_rest.setVisibility(View.VISIBLE);
                            gv_beauty.setVisibility(View.VISIBLE);
                            gv_run.setVisibility(View.VISIBLE);
                            gv_live.setVisibility(View.VISIBLE);
                            gv_video.setVisibility(View.VISIBLE);

                            // Each grid shows at most eight second-level types. A longer list is
                            // cut with subList(0, 8), a view backed by the full list. For example,
                            // 12 types give cells 0 to 7, and the eighth cell, index 7, is the one
                            // the click listener treats as the expand cell. A list of exactly 8 is
                            // passed whole and gives the same eight cells.
                            if (businessTypes.get(0).getSecondTypes().size() > 8) {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes().subList(0,8));
                            } else {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes());
                            }
                            if (businessTypes.get(1).getSecondTypes().size()>8) {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes().subList(0,8));
                            }else {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes());
                            }
                            if (businessTypes.get(2).getSecondTypes().size() > 8) {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes().subList(0,8));
                            }else {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes());
                            }
                            if (businessTypes.get(3).getSecondTypes().size() > 8) {
                                adapter_four = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(3).getSecondTypes().subList(0,8));
                            }else {
                                adapter_four = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(3).getSecondTypes());
                            }
                            if (businessTypes.get(4).getSecondTypes().size() > 8) {
                                adapter_five = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(4).getSecondTypes().subList(0,8));
                            }else {
                                adapter_five = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(4).getSecondTypes());
                            }

                            if (businessTypes.get(5).getSecondTypes().size() > 8) {
                                adapter_six = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(5).getSecondTypes().subList(0,8));
                            }else {
                                adapter_six = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(5).getSecondTypes());
                            }
                            if (businessTypes.get(6).getSecondTypes().size() > 8) {
                                adapter_seven = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(6).getSecondTypes().subList(0,8));
                            }else {
                                adapter_seven = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(6).getSecondTypes());
                            }

                            // Binding the new adapters replaces the ones from any earlier
                            // response. The notifyDataSetChanged calls that follow act on these
                            // same new adapter objects.
                            gv_food.setAdapter(adapter_one);
                            gv_hotel.setAdapter(adapter_two);
                            gv_rest.setAdapter(adapter_three);
                            gv_beauty.setAdapter(adapter_four);
                            gv_run.setAdapter(adapter_five);
                            gv_live.setAdapter(adapter_six);
                            gv_video.setAdapter(adapter_seven);

                            adapter_one.notifyDataSetChanged();
                            adapter_two.notifyDataSetChanged();
                            adapter_three.notifyDataSetChanged();
                            adapter_four.notifyDataSetChanged();
                            adapter_five.notifyDataSetChanged();
                            adapter_six.notifyDataSetChanged();
                            adapter_seven.notifyDataSetChanged();

                        }
                        // From here the chain covers 6 entries down to 1, and each step hides one
                        // more section from the end. With 6 entries, the video pair is set GONE
                        // and adapter_seven is neither rebuilt nor rebound, so it keeps whatever
                        // an earlier response built.
                        if(businessTypes.size() == 6){

                            layout_food.setVisibility(View.VISIBLE);
                            layout_hotel.setVisibility(View.VISIBLE);
                            layout_rest.setVisibility(View.VISIBLE);
                            layout_beauty.setVisibility(View.VISIBLE);
                            layout_run.setVisibility(View.VISIBLE);
                            layout_live.setVisibility(View.VISIBLE);
                            // Hiding both the layout and its grid keeps the seventh section fully
                            // collapsed while the count is 6.
                            layout_video.setVisibility(View.GONE);
                            gv_food.setVisibility(View.VISIBLE);
                            gv_hotel.setVisibility(View.VISIBLE);
                            gv_rest.setVisibility(View.VISIBLE);
                            gv_beauty.setVisibility(View.VISIBLE);
                            gv_run.setVisibility(View.VISIBLE);
                            gv_live.setVisibility(View.VISIBLE);
                            gv_video.setVisibility(View.GONE);

                            if (businessTypes.get(0).getSecondTypes().size() > 8) {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes().subList(0,8));
                            } else {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes());
                            }
                            if (businessTypes.get(1).getSecondTypes().size()>8) {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes().subList(0,8));
                            }else {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes());
                            }
                            if (businessTypes.get(2).getSecondTypes().size() > 8) {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes().subList(0,8));
                            }else {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes());
                            }
                            if (businessTypes.get(3).getSecondTypes().size() > 8) {
                                adapter_four = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(3).getSecondTypes().subList(0,8));
                            }else {
                                adapter_four = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(3).getSecondTypes());
                            }
                            if (businessTypes.get(4).getSecondTypes().size() > 8) {
                                adapter_five = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(4).getSecondTypes().subList(0,8));
                            }else {
                                adapter_five = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(4).getSecondTypes());
                            }

                            if (businessTypes.get(5).getSecondTypes().size() > 8) {
                                adapter_six = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(5).getSecondTypes().subList(0,8));
                            }else {
                                adapter_six = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(5).getSecondTypes());
                            }

                            gv_food.setAdapter(adapter_one);
                            gv_hotel.setAdapter(adapter_two);
                            gv_rest.setAdapter(adapter_three);
                            gv_beauty.setAdapter(adapter_four);
                            gv_run.setAdapter(adapter_five);
                            gv_live.setAdapter(adapter_six);

                            adapter_one.notifyDataSetChanged();
                            adapter_two.notifyDataSetChanged();
                            adapter_three.notifyDataSetChanged();
                            adapter_four.notifyDataSetChanged();
                            adapter_five.notifyDataSetChanged();
                            adapter_six.notifyDataSetChanged();
                            // 未创建的适配器可能为空
                            if (adapter_seven != null) adapter_seven.notifyDataSetChanged();

                        }else if(businessTypes.size() == 5){

                            // With 5 entries, the live and video pairs are hidden. Only
                            // adapter_one to adapter_five are rebuilt from this response.
                            layout_food.setVisibility(View.VISIBLE);
                            layout_hotel.setVisibility(View.VISIBLE);
                            layout_rest.setVisibility(View.VISIBLE);
                            layout_beauty.setVisibility(View.VISIBLE);
                            layout_run.setVisibility(View.VISIBLE);
                            layout_live.setVisibility(View.GONE);
                            layout_video.setVisibility(View.GONE);
                            gv_food.setVisibility(View.VISIBLE);
                            gv_hotel.setVisibility(View.VISIBLE);
                            gv_rest.setVisibility(View.VISIBLE);
                            gv_beauty.setVisibility(View.VISIBLE);
                            gv_run.setVisibility(View.VISIBLE);
                            gv_live.setVisibility(View.GONE);
                            gv_video.setVisibility(View.GONE);

                            if (businessTypes.get(0).getSecondTypes().size() > 8) {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes().subList(0,8));
                            } else {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes());
                            }
                            if (businessTypes.get(1).getSecondTypes().size()>8) {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes().subList(0,8));
                            }else {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes());
                            }
                            if (businessTypes.get(2).getSecondTypes().size() > 8) {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes().subList(0,8));
                            }else {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes());
                            }
                            if (businessTypes.get(3).getSecondTypes().size() > 8) {
                                adapter_four = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(3).getSecondTypes().subList(0,8));
                            }else {
                                adapter_four = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(3).getSecondTypes());
                            }
                            if (businessTypes.get(4).getSecondTypes().size() > 8) {
                                adapter_five = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(4).getSecondTypes().subList(0,8));
                            }else {
                                adapter_five = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(4).getSecondTypes());
                            }

                            gv_food.setAdapter(adapter_one);
                            gv_hotel.setAdapter(adapter_two);
                            gv_rest.setAdapter(adapter_three);
                            gv_beauty.setAdapter(adapter_four);
                            gv_run.setAdapter(adapter_five);
                            gv_live.setAdapter(adapter_six);

                            adapter_one.notifyDataSetChanged();
                            adapter_two.notifyDataSetChanged();
                            adapter_three.notifyDataSetChanged();
                            adapter_four.notifyDataSetChanged();
                            adapter_five.notifyDataSetChanged();
                            // Adapters of hidden sections are not rebuilt. They still point at
                            // second-type lists from an earlier response, because
                            // businessTypes.clear() removed the old entries but did not empty
                            // their lists. Notifying them redraws that older data inside a section
                            // that is GONE.
                            if (adapter_six != null) adapter_six.notifyDataSetChanged();
                            if (adapter_seven != null) adapter_seven.notifyDataSetChanged();

                        }else if(businessTypes.size() == 4){

                            // With 4 entries, the last three pairs are hidden, and only
                            // adapter_one to adapter_four come from this response.
                            layout_food.setVisibility(View.VISIBLE);
                            layout_hotel.setVisibility(View.VISIBLE);
                            layout_rest.setVisibility(View.VISIBLE);
                            layout_beauty.setVisibility(View.VISIBLE);
                            layout_run.setVisibility(View.GONE);
                            layout_live.setVisibility(View.GONE);
                            layout_video.setVisibility(View.GONE);
                            gv_food.setVisibility(View.VISIBLE);
                            gv_hotel.setVisibility(View.VISIBLE);
                            gv_rest.setVisibility(View.VISIBLE);
                            gv_beauty.setVisibility(View.VISIBLE);
                            gv_run.setVisibility(View.GONE);
                            gv_live.setVisibility(View.GONE);
                            gv_video.setVisibility(View.GONE);

                            if (businessTypes.get(0).getSecondTypes().size() > 8) {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes().subList(0,8));
                            } else {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes());
                            }
                            if (businessTypes.get(1).getSecondTypes().size()>8) {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes().subList(0,8));
                            }else {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes());
                            }
                            if (businessTypes.get(2).getSecondTypes().size() > 8) {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes().subList(0,8));
                            }else {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes());
                            }
                            if (businessTypes.get(3).getSecondTypes().size() > 8) {
                                adapter_four = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(3).getSecondTypes().subList(0,8));
                            }else {
                                adapter_four = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(3).getSecondTypes());
                            }

                            // The first four grids are bound to adapters built just above from
                            // entries 0 to 3.
                            gv_food.setAdapter(adapter_one);
                            gv_hotel.setAdapter(adapter_two);
                            gv_rest.setAdapter(adapter_three);
                            gv_beauty.setAdapter(adapter_four);
                            gv_run.setAdapter(adapter_five);
                            gv_live.setAdapter(adapter_six);

                            adapter_one.notifyDataSetChanged();
                            adapter_two.notifyDataSetChanged();
                            adapter_three.notifyDataSetChanged();
                            adapter_four.notifyDataSetChanged();
                            if (adapter_five != null) adapter_five.notifyDataSetChanged();
                            if (adapter_six != null) adapter_six.notifyDataSetChanged();
                            if (adapter_seven != null) adapter_seven.notifyDataSetChanged();

                        }else if(businessTypes.size() == 3){

                            // Three entries keep the first three pairs visible and rebuild only
                            // those three adapters. The later grids keep the adapters they already
                            // had.
                            layout_food.setVisibility(View.VISIBLE);
                            layout_hotel.setVisibility(View.VISIBLE);
                            layout_rest.setVisibility(View.VISIBLE);
                            layout_beauty.setVisibility(View.GONE);
                            layout_run.setVisibility(View.GONE);
                            layout_live.setVisibility(View.GONE);
                            layout_video.setVisibility(View.GONE);
                            gv_food.setVisibility(View.VISIBLE);
                            gv_hotel.setVisibility(View.VISIBLE);
                            gv_rest.setVisibility(View.VISIBLE);
                            gv_beauty.setVisibility(View.GONE);
                            gv_run.setVisibility(View.GONE);
                            gv_live.setVisibility(View.GONE);
                            gv_video.setVisibility(View.GONE);

                            if (businessTypes.get(0).getSecondTypes().size() > 8) {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes().subList(0,8));
                            } else {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes());
                            }
                            if (businessTypes.get(1).getSecondTypes().size()>8) {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes().subList(0,8));
                            }else {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes());
                            }
                            if (businessTypes.get(2).getSecondTypes().size() > 8) {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes().subList(0,8));
                            }else {
                                adapter_three = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(2).getSecondTypes());
                            }

                            // Only the three visible grids are rebound here. gv_beauty and the
                            // grids after it are left with their earlier adapters.
                            gv_food.setAdapter(adapter_one);
                            gv_hotel.setAdapter(adapter_two);
                            gv_rest.setAdapter(adapter_three);

                            adapter_one.notifyDataSetChanged();
                            adapter_two.notifyDataSetChanged();
                            adapter_three.notifyDataSetChanged();
                            if (adapter_four != null) adapter_four.notifyDataSetChanged();
                            if (adapter_five != null) adapter_five.notifyDataSetChanged();
                            if (adapter_six != null) adapter_six.notifyDataSetChanged();
                            if (adapter_seven != null) adapter_seven.notifyDataSetChanged();

                        }else if(businessTypes.size() == 2){

                            // Two entries show only the food and hotel pairs, which by position
                            // hold entries 0 and 1.
                            layout_food.setVisibility(View.VISIBLE);
                            layout_hotel.setVisibility(View.VISIBLE);
                            layout_rest.setVisibility(View.GONE);
                            layout_beauty.setVisibility(View.GONE);
                            layout_run.setVisibility(View.GONE);
                            layout_live.setVisibility(View.GONE);
                            layout_video.setVisibility(View.GONE);
                            gv_food.setVisibility(View.VISIBLE);
                            gv_hotel.setVisibility(View.VISIBLE);
                            gv_rest.setVisibility(View.GONE);
                            gv_beauty.setVisibility(View.GONE);
                            gv_run.setVisibility(View.GONE);
                            gv_live.setVisibility(View.GONE);
                            gv_video.setVisibility(View.GONE);

                            if (businessTypes.get(0).getSecondTypes().size() > 8) {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes().subList(0,8));
                            } else {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes());
                            }
                            if (businessTypes.get(1).getSecondTypes().size()>8) {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes().subList(0,8));
                            }else {
                                adapter_two = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(1).getSecondTypes());
                            }

                            gv_food.setAdapter(adapter_one);
                            gv_hotel.setAdapter(adapter_two);

                            adapter_one.notifyDataSetChanged();
                            adapter_two.notifyDataSetChanged();
                            if (adapter_three != null) adapter_three.notifyDataSetChanged();
                            if (adapter_four != null) adapter_four.notifyDataSetChanged();
                            if (adapter_five != null) adapter_five.notifyDataSetChanged();
                            if (adapter_six != null) adapter_six.notifyDataSetChanged();
                            if (adapter_seven != null) adapter_seven.notifyDataSetChanged();

                        }else if(businessTypes.size() == 1){

                            // A single entry leaves only the first section showing. Unlike the
                            // larger counts, the other six adapters are neither rebuilt nor
                            // notified here.
                            layout_food.setVisibility(View.VISIBLE);
                            layout_hotel.setVisibility(View.GONE);
                            layout_rest.setVisibility(View.GONE);
                            layout_beauty.setVisibility(View.GONE);
                            layout_run.setVisibility(View.GONE);
                            layout_live.setVisibility(View.GONE);
                            layout_video.setVisibility(View.GONE);
                            gv_food.setVisibility(View.VISIBLE);
                            gv_hotel.setVisibility(View.GONE);
                            gv_rest.setVisibility(View.GONE);
                            gv_beauty.setVisibility(View.GONE);
                            gv_run.setVisibility(View.GONE);
                            gv_live.setVisibility(View.GONE);
                            gv_video.setVisibility(View.GONE);

                            if (businessTypes.get(0).getSecondTypes().size() > 8) {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes().subList(0,8));
                            } else {
                                adapter_one = new AllCategrayGridViewAdapter(AllCateGrayListActivity.this, businessTypes.get(0).getSecondTypes());
                            }

                            // Only the first grid is rebound, to the capped list of entry 0.
                            gv_food.setAdapter(adapter_one);
                            adapter_one.notifyDataSetChanged();

                        }
                        // The title row is filled from entry 6 back to entry 0, each step under
                        // its own count check, so n entries fill exactly titles 1 to n. With 3
                        // entries, titles four to seven keep their previous text and icons. The
                        // order of these blocks does not matter, because each one writes different
                        // views.
                        if(businessTypes.size()>=7){
                            // Concatenating with an empty string turns a null name into the text
                            // null instead of passing null to setText.
                            tv_title_seven.setText(businessTypes.get(6).getName() + "");
                            // The icon URL is the request's server prefix followed directly by the
                            // entry's icon path, with no separator added, so a path of /a.png
                            // lands right after IntegralShop. Glide shows the placeholder while
                            // loading and the same drawable on error. dontAnimate skips the
                            // fade-in, and DiskCacheStrategy.SOURCE keeps the downloaded source
                            // data on disk.
                            Glide.with(AllCateGrayListActivity.this)
                                    .load("http://203.0.113.10:8080/IntegralShop" + businessTypes.get(6).getIcon())
                                    .error(R.mipmap.homefrag_businesstype_narmal)
                                    .placeholder(R.mipmap.homefrag_businesstype_narmal)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iv_title_seven);
                        }
                        if(businessTypes.size()>=6){
                            tv_title_six.setText(businessTypes.get(5).getName() + "");
                            Glide.with(AllCateGrayListActivity.this)
                                    .load("http://203.0.113.10:8080/IntegralShop" + businessTypes.get(5).getIcon())
                                    .error(R.mipmap.homefrag_businesstype_narmal)
                                    .placeholder(R.mipmap.homefrag_businesstype_narmal)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iv_title_six);
                        }
                        if(businessTypes.size()>=5){
                            tv_title_five.setText(businessTypes.get(4).getName() + "");
                            Glide.with(AllCateGrayListActivity.this)
                                    .load("http://203.0.113.10:8080/IntegralShop" + businessTypes.get(4).getIcon())
                                    .error(R.mipmap.homefrag_businesstype_narmal)
                                    .placeholder(R.mipmap.homefrag_businesstype_narmal)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iv_title_five);
                        }
                        if(businessTypes.size()>=4){
                            tv_title_four.setText(businessTypes.get(3).getName() + "");
                            Glide.with(AllCateGrayListActivity.this)
                                    .load("http://203.0.113.10:8080/IntegralShop" + businessTypes.get(3).getIcon())
                                    .error(R.mipmap.homefrag_businesstype_narmal)
                                    .placeholder(R.mipmap.homefrag_businesstype_narmal)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iv_title_four);
                        }
                        if(businessTypes.size()>=3){
                            tv_title_third.setText(businessTypes.get(2).getName() + "");
                            Glide.with(AllCateGrayListActivity.this)
                                    .load("http://203.0.113.10:8080/IntegralShop" + businessTypes.get(2).getIcon())
                                    .error(R.mipmap.homefrag_businesstype_narmal)
                                    .placeholder(R.mipmap.homefrag_businesstype_narmal)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iv_title_third);
                        }
                        if(businessTypes.size()>=2){
                            tv_title_second.setText(businessTypes.get(1).getName() + "");
                            Glide.with(AllCateGrayListActivity.this)
                                    .load("http://203.0.113.10:8080/IntegralShop" + businessTypes.get(1).getIcon())
                                    .error(R.mipmap.homefrag_businesstype_narmal)
                                    .placeholder(R.mipmap.homefrag_businesstype_narmal)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iv_title_second);
                        }
                        // Entry 0 fills the first title and icon, the same entry that gv_food and
                        // layout_food display.
                        if(businessTypes.size()>=1){
                            tv_title_first.setText(businessTypes.get(0).getName() + "");
                            Glide.with(AllCateGrayListActivity.this)
                                    .load("http://203.0.113.10:8080/IntegralShop" + businessTypes.get(0).getIcon())
                                    .error(R.mipmap.homefrag_businesstype_narmal)
                                    .placeholder(R.mipmap.homefrag_businesstype_narmal)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(iv_title_first);
                        }

                    } else {
                        // Any status other than 200 shows this message and leaves businessTypes
                        // and every view untouched.
                        toast("服务器繁忙");
                    }
                } catch (JSONException e) {
                    // The stack trace goes only to the log, and any views already updated before
                    // the throw stay as they are.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The title row views are found through find on the window's decor view, the root that
        // also contains the content layout set in onCreate.
        View decorView = getWindow().getDecorView();
        // headerView is needed by initHeaderView, which onCreate calls after this method.
        headerView = findViewById(R.id.headerview);

        // Each cast requires the layout to declare a MyGridView under that id. A view of another
        // type would throw ClassCastException here, during onCreate.
        gv_food=(MyGridView) findViewById(R.id.gv_allcategraylist_food);
        gv_hotel=(MyGridView) findViewById(R.id.gv_allcategraylist_hotel);
        gv_rest=(MyGridView) findViewById(R.id.gv_allcategraylist_rest);
        gv_beauty=(MyGridView) findViewById(R.id.gv_allcategraylist_beaty);
        gv_run=(MyGridView) findViewById(R.id.gv_allcategraylist_run);
        gv_live=(MyGridView) findViewById(R.id.gv_allcategraylist_live);
        gv_video=(MyGridView) findViewById(R.id.gv_allcategraylist_video);

        // Layouts are looked up in the same first-to-seventh order as the grids, so index k in
        // businessTypes always maps to the kth layout and the kth grid.
        layout_food=(LinearLayout) findViewById(R.id.layout_allcategray_first);
        layout_hotel=(LinearLayout) findViewById(R.id.layout_allcategray_second);
        layout_rest=(LinearLayout) findViewById(R.id.layout_allcategray_third);
        layout_beauty=(LinearLayout) findViewById(R.id.layout_allcategray_four);
        layout_run=(LinearLayout) findViewById(R.id.layout_allcategray_five);
        layout_live=(LinearLayout) findViewById(R.id.layout_allcategray_six);
        layout_video=(LinearLayout) findViewById(R.id.layout_allcategray_seven);

        // 最上方的底部标题
        tv_title_first = (TextView) find(decorView, R.id.tv_title_first);
        tv_title_second = (TextView) find(decorView, R.id.tv_title_second);
        tv_title_third = (TextView) find(decorView, R.id.tv_title_third);
        tv_title_four = (TextView) find(decorView, R.id.tv_title_four);
        tv_title_five = (TextView) find(decorView, R.id.tv_title_five);
        tv_title_six = (TextView) find(decorView, R.id.tv_title_six);
        tv_title_seven = (TextView) find(decorView, R.id.tv_title_seven);
        // 最上方图标
        iv_title_first = (ImageView) find(decorView, R.id.iv_title_first);
        iv_title_second = (ImageView) find(decorView, R.id.iv_title_second);
        iv_title_third = (ImageView) find(decorView, R.id.iv_title_third);
        iv_title_four = (ImageView) find(decorView, R.id.iv_title_four);
        iv_title_five = (ImageView) find(decorView, R.id.iv_title_five);
        iv_title_six = (ImageView) find(decorView, R.id.iv_title_six);
        iv_title_seven = (ImageView) find(decorView, R.id.iv_title_seven);

        // 全部数据
        businessTypes = new ArrayList<>();

        /**
         * 按分类数量为各gridView设置适配器
         */
        if(businessTypes.size()>=7){
            adapter_one =new AllCategrayGridViewAdapter(this,businessTypes.get(0).getSecondTypes());
            adapter_two =new AllCategrayGridViewAdapter(this,businessTypes.get(1).getSecondTypes());
            adapter_three =new AllCategrayGridViewAdapter(this,businessTypes.get(2).getSecondTypes());
            adapter_four=new AllCategrayGridViewAdapter(this,businessTypes.get(3).getSecondTypes());
            adapter_five =new AllCategrayGridViewAdapter(this,businessTypes.get(4).getSecondTypes());
            adapter_six =new AllCategrayGridViewAdapter(this,businessTypes.get(5).getSecondTypes());
            adapter_seven =new AllCategrayGridViewAdapter(this,businessTypes.get(6).getSecondTypes());
            gv_food.setAdapter(adapter_one);
            gv_hotel.setAdapter(adapter_two);
            gv_rest.setAdapter(adapter_three);
            gv_beauty.setAdapter(adapter_four);
            gv_run.setAdapter(adapter_five);
            gv_live.setAdapter(adapter_six);
            gv_video.setAdapter(adapter_seven);
        }else if(businessTypes.size()== 6){
            adapter_one =new AllCategrayGridViewAdapter(this,businessTypes.get(0).getSecondTypes());
            adapter_two =new AllCategrayGridViewAdapter(this,businessTypes.get(1).getSecondTypes());
            adapter_three =new AllCategrayGridViewAdapter(this,businessTypes.get(2).getSecondTypes());
            adapter_four=new AllCategrayGridViewAdapter(this,businessTypes.get(3).getSecondTypes());
            adapter_five =new AllCategrayGridViewAdapter(this,businessTypes.get(4).getSecondTypes());
            adapter_six =new AllCategrayGridViewAdapter(this,businessTypes.get(5).getSecondTypes());

            gv_food.setAdapter(adapter_one);
            gv_hotel.setAdapter(adapter_two);
            gv_rest.setAdapter(adapter_three);
            gv_beauty.setAdapter(adapter_four);
            gv_run.setAdapter(adapter_five);
            gv_live.setAdapter(adapter_six);
        }else if(businessTypes.size() == 5){
            adapter_one =new AllCategrayGridViewAdapter(this,businessTypes.get(0).getSecondTypes());
            adapter_two =new AllCategrayGridViewAdapter(this,businessTypes.get(1).getSecondTypes());
            adapter_three =new AllCategrayGridViewAdapter(this,businessTypes.get(2).getSecondTypes());
            adapter_four=new AllCategrayGridViewAdapter(this,businessTypes.get(3).getSecondTypes());
            adapter_five =new AllCategrayGridViewAdapter(this,businessTypes.get(4).getSecondTypes());

            gv_food.setAdapter(adapter_one);
            gv_hotel.setAdapter(adapter_two);
            gv_rest.setAdapter(adapter_three);
            gv_beauty.setAdapter(adapter_four);
            gv_run.setAdapter(adapter_five);
        }else if(businessTypes.size() == 4){
            adapter_one =new AllCategrayGridViewAdapter(this,businessTypes.get(0).getSecondTypes());
            adapter_two =new AllCategrayGridViewAdapter(this,businessTypes.get(1).getSecondTypes());
            adapter_three =new AllCategrayGridViewAdapter(this,businessTypes.get(2).getSecondTypes());
            adapter_four=new AllCategrayGridViewAdapter(this,businessTypes.get(3).getSecondTypes());

            gv_food.setAdapter(adapter_one);
            gv_hotel.setAdapter(adapter_two);
            gv_rest.setAdapter(adapter_three);
            gv_beauty.setAdapter(adapter_four);
        }else if(businessTypes.size() == 3){
            adapter_one =new AllCategrayGridViewAdapter(this,businessTypes.get(0).getSecondTypes());
            adapter_two =new AllCategrayGridViewAdapter(this,businessTypes.get(1).getSecondTypes());
            adapter_three =new AllCategrayGridViewAdapter(this,businessTypes.get(2).getSecondTypes());

            gv_food.setAdapter(adapter_one);
            gv_hotel.setAdapter(adapter_two);
            gv_rest.setAdapter(adapter_three);
        }else if(businessTypes.size() == 2){
            adapter_one =new AllCategrayGridViewAdapter(this,businessTypes.get(0).getSecondTypes());
            adapter_two =new AllCategrayGridViewAdapter(this,businessTypes.get(1).getSecondTypes());

            gv_food.setAdapter(adapter_one);
            gv_hotel.setAdapter(adapter_two);
        }else if(businessTypes.size() == 1){
            adapter_one =new AllCategrayGridViewAdapter(this,businessTypes.get(0).getSecondTypes());

            gv_food.setAdapter(adapter_one);
        }

        /**
         * gridViewItem点击事件
         */
        gv_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Listeners read businessTypes and the adapters when a cell is tapped, so they always
            // act on the latest response. Index 7 is the last cell of a capped grid. The first tap
            // there sets that entry's expand flag and rebinds the grid to the full list; a later
            // tap opens BusinessListActivity. Any other cell opens it at once. For example, with
            // 12 types the first tap on index 7 shows all 12, and the second opens the list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's list. The capped list is a prefix of
                // getSecondTypes(), so the same index works in the full list.
                if(position == 7){
                    if(businessTypes.get(0).getSecondTypes().get(position).isExpand()){
                        Intent intent = new Intent(AllCateGrayListActivity.this,BusinessListActivity.class);
                        // Every cell sends the first-level id of entry 0 under typeid, never the
                        // tapped second-level type's id, so all cells of one grid open the same
                        // list.
                        intent.putExtra("typeid",businessTypes.get(0).getId());
                        startActivity(intent);
                    }else {
                        businessTypes.get(0).getSecondTypes().get(position).setExpand(true);
                        // The new adapter gets the full, uncapped list. The expand flag set just
                        // before lives on the shared BusinessType, so it lasts until a new
                        // response rebuilds the entries with expand false. With exactly 8 types,
                        // this rebind shows the same eight cells.
                        adapter_one =new AllCategrayGridViewAdapter(AllCateGrayListActivity.this,businessTypes.get(0).getSecondTypes());
                        gv_food.setAdapter(adapter_one);
                    }
                }else {
                    Intent intent = new Intent(AllCateGrayListActivity.this, BusinessListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(0).getId());
                    startActivity(intent);
                }
            }
        });

        gv_hotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same expand-or-open rule as gv_food, applied to entry 1 and adapter_two.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 7){
                    if(businessTypes.get(1).getSecondTypes().get(position).isExpand()){
                        Intent intent = new Intent(AllCateGrayListActivity.this,BusinessListActivity.class);
                        intent.putExtra("typeid",businessTypes.get(1).getId());
                        startActivity(intent);
                    }else {

                        businessTypes.get(1).getSecondTypes().get(position).setExpand(true);
                        adapter_two =new AllCategrayGridViewAdapter(AllCateGrayListActivity.this,businessTypes.get(1).getSecondTypes());
                        gv_hotel.setAdapter(adapter_two);
                    }
                }else {
                    Intent intent = new Intent(AllCateGrayListActivity.this, BusinessListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(1).getId());
                    startActivity(intent);
                }
            }
        });

        gv_rest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same rule for entry 2, rebinding gv_rest through adapter_three when its index 7 cell
            // is first tapped.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 7){
                    if(businessTypes.get(2).getSecondTypes().get(position).isExpand()){
                        Intent intent = new Intent(AllCateGrayListActivity.this,BusinessListActivity.class);
                        intent.putExtra("typeid",businessTypes.get(2).getId());
                        startActivity(intent);
                    }else {
                        businessTypes.get(2).getSecondTypes().get(position).setExpand(true);
                        adapter_three =new AllCategrayGridViewAdapter(AllCateGrayListActivity.this,businessTypes.get(2).getSecondTypes());
                        gv_rest.setAdapter(adapter_three);
                    }
                }else {
                    Intent intent = new Intent(AllCateGrayListActivity.this, BusinessListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(2).getId());
                    startActivity(intent);
                }
            }
        });

        gv_beauty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same rule for entry 3, using adapter_four for gv_beauty.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 7){
                    if(businessTypes.get(3).getSecondTypes().get(position).isExpand()){
                        Intent intent = new Intent(AllCateGrayListActivity.this,BusinessListActivity.class);
                        intent.putExtra("typeid",businessTypes.get(3).getId());
                        startActivity(intent);
                    }else {

                        businessTypes.get(3).getSecondTypes().get(position).setExpand(true);
                        adapter_four =new AllCategrayGridViewAdapter(AllCateGrayListActivity.this,businessTypes.get(3).getSecondTypes());
                        gv_beauty.setAdapter(adapter_four);
                    }
                }else {
                    Intent intent = new Intent(AllCateGrayListActivity.this, BusinessListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(3).getId());
                    startActivity(intent);
                }
            }
        });

        gv_run.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same rule for entry 4, using adapter_five for gv_run.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 7){
                    if(businessTypes.get(4).getSecondTypes().get(position).isExpand()){
                        Intent intent = new Intent(AllCateGrayListActivity.this,BusinessListActivity.class);
                        intent.putExtra("typeid",businessTypes.get(4).getId());
                        startActivity(intent);
                    }else {
                        businessTypes.get(4).getSecondTypes().get(position).setExpand(true);
                        adapter_five =new AllCategrayGridViewAdapter(AllCateGrayListActivity.this,businessTypes.get(4).getSecondTypes());
                        gv_run.setAdapter(adapter_five);
                    }
                }else {
                    Intent intent = new Intent(AllCateGrayListActivity.this, BusinessListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(4).getId());
                    startActivity(intent);
                }
            }
        });

        gv_live.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same rule for entry 5, using adapter_six for gv_live.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 7){
                    if(businessTypes.get(5).getSecondTypes().get(position).isExpand()){
                        Intent intent = new Intent(AllCateGrayListActivity.this,BusinessListActivity.class);
                        intent.putExtra("typeid",businessTypes.get(5).getId());
                        startActivity(intent);
                    }else {
                        businessTypes.get(5).getSecondTypes().get(position).setExpand(true);
                        adapter_six =new AllCategrayGridViewAdapter(AllCateGrayListActivity.this,businessTypes.get(5).getSecondTypes());
                        gv_live.setAdapter(adapter_six);
                    }
                }else {
                    Intent intent = new Intent(AllCateGrayListActivity.this, BusinessListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(5).getId());
                    startActivity(intent);
                }
            }
        });

        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same rule for entry 6, using adapter_seven for gv_video. This grid only holds data
            // when the response had at least seven entries.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 7){
                    if(businessTypes.get(6).getSecondTypes().get(position).isExpand()){
                        Intent intent = new Intent(AllCateGrayListActivity.this,BusinessListActivity.class);
                        intent.putExtra("typeid",businessTypes.get(6).getId());
                        startActivity(intent);
                    }else {
                        businessTypes.get(6).getSecondTypes().get(position).setExpand(true);
                        adapter_seven =new AllCategrayGridViewAdapter(AllCateGrayListActivity.this,businessTypes.get(6).getSecondTypes());
                        gv_video.setAdapter(adapter_seven);
                    }
                }else {
                    Intent intent = new Intent(AllCateGrayListActivity.this, BusinessListActivity.class);
                    intent.putExtra("typeid", businessTypes.get(6).getId());
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * 初始化头部信息
     */
    private void initHeaderView() {

        // setHeaderTitle and setHeaderImage act on headerView, so this method needs initView to
        // have assigned it first, as onCreate does.
        setHeaderTitle(headerView, "全部分类", ActionBarConstant.Position.CENTER);
        // The left back image finishes this activity, which closes the category screen.
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
