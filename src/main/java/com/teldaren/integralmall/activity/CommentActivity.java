/*
 * Lets the user write a text review of a business and give it a rating of 1 to 5 stars, then posts
 * both to the server. initView wires the input, the publish button and five Lottie stars; taps on
 * the stars set the shared level field and setLevel redraws the label and the animations. The
 * activity is its own TextWatcher, so every edit refreshes the length hint. Publishing checks the
 * text length and the rating first, then calls addComment, which sends the request asynchronously
 * and closes the screen only when the server reports success.
 */
package com.teldaren.integralmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements TextWatcher {
    private static final String TAG = "CommentActivity";
    private EditText et_comment;
    private Button btn_publish;
    private View headerView;

    /**
     * Read from the launching intent; it is 0 when the extra is absent and is sent unchanged in
     * the comment body.
     */
    private int businessId;
    private TextView tv_textnumber;
    private TextView tv_level;
    private LottieAnimationView iv_verylow;
    private LottieAnimationView iv_low;
    private LottieAnimationView iv_mid;
    private LottieAnimationView iv_good;

    private LottieAnimationView iv_verygood;

    /**
     * Star rating from 0 to 5, where 0 means none chosen yet and blocks publishing; only the five
     * star click listeners change it.
     */
    private int level;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // initView must run before initHeaderView because it assigns headerView, which the header
        // setup reads.
        initView();
        initIntent();
        initHeaderView();

    }
    private void initIntent(){
        Intent intent=getIntent();
        if(intent!=null){
            businessId=intent.getIntExtra("businessId",0);
        }
    }
    private void initView() {
        level = 0;
        View view=getWindow().getDecorView();
        headerView=findViewById(R.id.headerview);
        tv_textnumber= (TextView) findViewById(R.id.tv_comment_textnumber);
        et_comment= (EditText) find(view,R.id.et_comment_input);
        // Registers this activity as the watcher, so onTextChanged updates tv_textnumber on every
        // edit.
        et_comment.addTextChangedListener(this);
        find(view,R.id.btn_comment_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty, then fewer than 15 characters, then no rating. Only
                // ASCII spaces are removed before counting, so "a b c" counts 3, while tabs and
                // newlines still count.
                if(TextUtils.isEmpty(et_comment.getText())){
                    toast("评论不能为空");
                }else if(et_comment.getText().toString().replace(" ","").length()<15){
                    toast("您的评论字数少于15个字!");
                }else if(level==0){
                    toast("您还没有为星级打分");
                }else{
                    //发布评论
                    addComment();
                }
            }
        });

        tv_level= (TextView) find(view,R.id.tv_comment_level);

        // All five stars use the same non-looping animation, so each plays once to its filled
        // state and can be reversed back to empty.
        iv_verylow= (LottieAnimationView) findViewById(R.id.animation_view);
        iv_verylow.loop(false);
        iv_verylow.setAnimation("FavoriteStar.json");
        iv_low= (LottieAnimationView) findViewById(R.id.animation_view_star_one);
        iv_low.setAnimation("FavoriteStar.json");
        iv_low.loop(false);
        iv_mid= (LottieAnimationView) findViewById(R.id.animation_view_star_two);
        iv_mid.setAnimation("FavoriteStar.json");
        iv_mid.loop(false);
        iv_good= (LottieAnimationView) findViewById(R.id.animation_view_star_three);
        iv_good.setAnimation("FavoriteStar.json");
        iv_good.loop(false);
        iv_verygood= (LottieAnimationView) findViewById(R.id.animation_view_star_four);
        iv_verygood.setAnimation("FavoriteStar.json");
        iv_verygood.loop(false);

        // Each star sets a fixed level and lets setLevel redraw all of them, so tapping a lower
        // star after a higher one lowers the rating.
        iv_verylow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //星级为1
                level=1;
                setLevel();
            }
        });
        iv_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //星级为2
                level=2;
                setLevel();
            }
        });
        iv_mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //星级为3
                level=3;
                setLevel();
            }
        });
        iv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //星级为4
                level=4;
                setLevel();
            }
        });
        iv_verygood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //星级为5
                level=5;
                setLevel();
            }
        });
    }

    private void addComment() {
        Log.d(TAG, "addComment: businessId:"+businessId+",uid:\""+MyApplication.user.getUserId()+"\",content:\""+et_comment.getText().toString()+"\",starLevel:"+level);
        OkHttpUtils.post()
                .url("http://203.0.113.1:8080/IntegralShop/business/addOrDelBusinessComment")
                .addParams("jsonString", "{businessId:"+businessId+",uid:\""+MyApplication.user.getUserId()+"\",content:"+JSONObject.quote(et_comment.getText().toString())+",starLevel:"+level+"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call,Exception e, int id) {
                        Log.d(TAG, "transferAccounts.onError: "+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "transferAccounts.onResponse: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("info")) {
                                object.getString("info");
                            }
                            // status is compared as a string. A missing status throws
                            // JSONException, which is caught below and leaves the screen open
                            // without any message.
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                toast("添加评论成功");
                                // The activity closes only when status is "200"; any other status
                                // shows a busy message and keeps the typed comment.
                                finish();
                            } else {
                                toast("服务器繁忙");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    private void initHeaderView() {
        setHeaderTitle(headerView,"评论", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Updates the rating label and then every star, so it must run after level changes. Values
     * outside 1 to 5 leave the label as it was.
     */
    private void setLevel() {
        if(level==1){
            tv_level.setText("非常差");
        }else if(level==2){
            tv_level.setText("较差");
        }else if(level==3){
            tv_level.setText("一般");
        }else if(level==4){
            tv_level.setText("较好");
        }else if(level==5){
            tv_level.setText("非常好");
        }

        // A star plays forward when its position is at or below level and reverses otherwise;
        // level 3 plays stars 1 to 3 and reverses stars 4 and 5, which empties them if they were
        // filled before.
        if(level>=1){
            iv_verylow.playAnimation();
        }else{
            iv_verylow.reverseAnimation();
        }
        if(level>=2){
            iv_low.playAnimation();
        }else{
            iv_low.reverseAnimation();
        }
        if(level>=3){
            iv_mid.playAnimation();
        }else{
            iv_mid.reverseAnimation();
        }
        if(level>=4){
            iv_good.playAnimation();
        }else{
            iv_good.reverseAnimation();
        }
        if(level>=5){
            iv_verygood.playAnimation();
        }else{
            iv_verygood.reverseAnimation();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        Log.i(TAG, "onTextChanged.s="+charSequence);
        Log.i(TAG, "onTextChanged.s.toString().replace(\" \",\"\")="+ charSequence.toString().replace(" ",""));
        // Three bands on the space-stripped length: below 15 shows how many are still needed (10
        // gives 5), 15 to 29 shows the full length including spaces, and 30 or more shows how many
        // remain up to 50 (35 gives 15).
        if(et_comment.getText().toString().replace(" ","").length()>=15&&et_comment.getText().toString().replace(" ","").length()<30){
            tv_textnumber.setText("不错哦，已完成"+et_comment.getText().toString().length()+"字");
        }else if(et_comment.getText().toString().replace(" ","").length()>=30){
            tv_textnumber.setText("离最大评论字数还差"+(50-et_comment.getText().toString().replace(" ","").length())+"字");
        }else{
            tv_textnumber.setText("加油，还差"+(15-et_comment.getText().toString().replace(" ","").length())+"个字");
            if(charSequence.length()>0&&et_comment.getText().toString().replace(" ","").length()==11){

            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
