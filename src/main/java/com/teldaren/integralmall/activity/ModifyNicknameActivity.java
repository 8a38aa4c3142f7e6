/*
 * Changes the user's nickname. A click with non-empty text starts a background POST of the user
 * id, token and new nickname, and the activity finishes at once. On a JSON status of "200", the
 * worker posts code 100 to the Handler, which copies the EditText text into MyApplication.user and
 * calls finish. Any other status posts SENDVERIFICATION_FAILED, which only reaches the Handler's
 * default case.
 */
package com.teldaren.integralmall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.utils.HttpRequestUtil;
import com.teldaren.integralmall.utils.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNicknameActivity extends BaseActivity {

	private static final String TAG = "ModifyNicknameActivity";
	/**
	 * This code is posted when the reply status is not "200". Success uses the literal 100
	 * instead.
	 */
	private static final int SENDVERIFICATION_FAILED = 200;
	private MyApplication app;
	private EditText et;
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		// et is looked up here because onClick, the worker thread and the Handler all read it.
		et = (EditText) findViewById(R.id.et_modify_nickname_newname);
		initView();
		initHeaderView();
	}

	private void initView() {
		headerView = findViewById(R.id.headerview);
		// This instance is used only for getToken when building the request.
		app = new MyApplication();
	}

	private void initHeaderView() {
		setHeaderTitle(headerView, "修改昵称", ActionBarConstant.Position.CENTER);
		setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onClick(View v) {
		// finish is called right after the thread starts, so the request and the Handler's update
		// of MyApplication.user happen after the screen is closed.
		if (TextUtils.isEmpty(et.getText().toString())) {
			toast("昵称不能为空");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					saveNickname();
				}
			}).start();
			finish();
		}
	}

	private void saveNickname() {
		try {
			String path = "http://203.0.113.10:8080/IntegralShop/user/upUserInfo";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			// uid and token are wrapped in single quotes, while nick is escaped by
			// JSONObject.quote. The whole object is URL-encoded as UTF-8 to form the jsonString
			// form value.
			String params = "jsonString=" + URLEncoder.encode("{uid:'" + MyApplication.user.getUserId() +
					"',token:'" + app.getToken() +
					"',nick:" + JSONObject.quote(et.getText().toString()) + "}", "utf-8");
			os.write(params.getBytes("utf-8"));
			os.flush();
			InputStream is = conn.getInputStream();
			String result = HttpRequestUtil.streamToStr(is);
			JSONObject object = null;
			Log.i(TAG, "conn=" + conn.getResponseCode());
			Log.i(TAG, "result=" + result);
			// A non-200 HTTP reply or an unavailable network sends no message, and exceptions are
			// only printed, so in those cases the nickname is never updated locally.
			if (conn.getResponseCode() == 200 && NetUtil.isNetworkAvailable(ModifyNicknameActivity.this)) {
				object = new JSONObject(result);
				String status = object.getString("status");
				if (status.equals("200")) {
					Log.i(TAG, "200");
					handler.sendEmptyMessage(100);
					Log.i(TAG, "handler");
				} else {
					handler.sendEmptyMessage(SENDVERIFICATION_FAILED);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		// The Handler is created during activity construction on the main thread, so handleMessage
		// runs there and may change the shared user object.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100:
					Log.i(TAG, "修改成功！");
					// et is read when the message is handled, so the saved nickname is whatever
					// the field holds at that moment, normally the text that was sent.
					MyApplication.user.setNickname(et.getText().toString());
					finish();
					break;
				default:
					break;

			}
		}

	};

}
