/*
 * Activity built on the TakePhoto library's activity. It inflates a shared layout and passes
 * clicks, together with the TakePhoto instance, to CustomHelper. When a pick succeeds, it logs the
 * paths of the returned images. It also registers itself with the application object, tints the
 * status bar, and offers helpers that fill a common header view (title text, right-hand text, and
 * left, right, share or more icons with click listeners), plus a centred toast and a typed view
 * lookup. onCreate must run before onClick or setImageSize, because both use the helper that
 * onCreate creates.
 */
package com.teldaren.integralmall.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.constant.Constant;
import com.teldaren.integralmall.utils.CustomHelper;

import java.util.ArrayList;

public class SimpleActivity extends TakePhotoActivity {

    private EditText et;
    /**
     * Created from the inflated root in onCreate and null until then, so onClick and setImageSize
     * only work after onCreate has run.
     */
    private CustomHelper customHelper;
    private static final String TAG = "SimpleActivity";
    /**
     * Replaced by a new instance on every initWindow or initBackgroudWindow call on API 19 and
     * above; stays null below API 19.
     */
    private SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into a local view rather than set by layout id, so the same root can be handed
        // to CustomHelper.of below.
        View root = LayoutInflater.from(this).inflate(R.layout.common_layout, null);
        setContentView(root);
        Log.d(TAG, "onCreate: ");
        et = (EditText) root.findViewById(R.id.etLimit);

        // The helper is built over this root, so it works with the views of common_layout.
        customHelper = CustomHelper.of(root);
        MyApplication.getInstance().addActivity(this);

        // Passes a colour resource id, not a colour value; initWindow resolves it through
        // getResources.
        initWindow(R.color.headview_bg);
        // Must follow the customHelper assignment above, because setImageSize calls straight into
        // the helper.
        setImageSize(Constant.IMAGESIZE);
    }

    /**
     * Forwards the clicked view and the TakePhoto instance from getTakePhoto to the helper, which
     * decides what the click does.
     */
    public void onClick(View view) {
        customHelper.onClick(view, getTakePhoto());
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * The superclass is called first, then showImg logs every returned image, and the first image
     * from getImage is logged once more.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        showImg(result.getImages());
        Log.d(TAG, "takeSuccess: ");
        Log.d(TAG, "images.comresspath: " + result.getImage().getCompressPath());
        Log.d(TAG, "images.originapath: " + result.getImage().getOriginalPath());
        Log.d(TAG, "images.type: " + result.getImage().getFromType());
    }

    /**
     * Only logs the compressed path, original path and source type of each image; nothing is
     * drawn. An empty list logs just the opening line.
     */
    public void showImg(ArrayList<TImage> images) {
        Log.d(TAG, "showImg: ");
        for (int i = 0; i < images.size(); i++) {
            Log.d(TAG, "images.comresspath: " + images.get(i).getCompressPath());
            Log.d(TAG, "images.originapath: " + images.get(i).getOriginalPath());
            Log.d(TAG, "images.type: " + images.get(i).getFromType());
        }
    }


    /**
     * Delegates to customHelper, so calling it before onCreate would hit a null helper.
     */
    public void setImageSize(int imageSize) {
        customHelper.setImageSize(imageSize);
    }

    /**
     * Takes a colour resource id. On API 19 and above, the status bar is made translucent and a
     * SystemBarTintManager draws that colour beneath it. On API 21 and above, the window also
     * draws its own system bar background, set to transparent, so the tint shows through.
     */
    @TargetApi(19)
    private void initWindow(int StatusBarTintColor) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
// 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// 创建状态栏的管理实例
            tintManager = new SystemBarTintManager(this);
// 设置一个颜色给系统栏
            tintManager.setStatusBarTintColor(this.getResources().getColor(StatusBarTintColor));
            tintManager.setStatusBarTintEnabled(true);
        }

        // On API 21 and above both blocks run, so the tint from the block above stays in place
        // while the native bar is cleared over it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
// Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Expects a resource id such as R.color.headview_bg, because initWindow looks it up with
     * getResources().getColor; a raw ARGB int would be treated as an id and would not resolve.
     */
    public void setColor(int color) {
        initWindow(color);
    }

    /**
     * 设置背景颜色
     *
     * @param alpha
     * @param red
     * @param green
     * @param blue
     */
    public void setBackgroudColor(int alpha, int red, int green, int blue) {
        initBackgroudWindow(alpha, red, green, blue);
    }

    /**
     * Same steps as initWindow, but the tint is built directly with Color.argb, each part 0–255;
     * for example (255, 0, 0, 0) gives opaque black.
     */
    @TargetApi(19)
    private void initBackgroudWindow(int alpha, int red, int green, int blue) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
// 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// 创建状态栏的管理实例
            tintManager = new SystemBarTintManager(this);
// 设置一个颜色给系统栏
            tintManager.setStatusBarTintColor(Color.argb(alpha, red, green, blue));
            tintManager.setStatusBarTintEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
// Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 标题头部自定义View的显示
     *
     * @param target
     * @param Content
     * @param whichpoistion
     */

    public void setHeaderTitle(View target, String Content, ActionBarConstant.Position whichpoistion) {
        // LEFT and CENTER both write to tv_header_title and differ only in gravity; RIGHT writes
        // to tv_header_right with left gravity. A null content shows the placeholder "TITLE".
        // Other positions, such as SHARE or MORE, change nothing.
        TextView tv = (TextView) target.findViewById(R.id.tv_header_title);
        TextView tv_right = (TextView) target.findViewById(R.id.tv_header_right);
        //判断文字索引的位置
        switch (whichpoistion) {
            case LEFT:
                if (Content == null) {
                    tv.setText("TITLE");
                } else {
                    tv.setText(Content);
                }
                tv.setGravity(Gravity.LEFT);
                break;
            case RIGHT:
                if (Content == null) {
                    tv_right.setText("TITLE");
                } else {
                    tv_right.setText(Content);
                }
                tv_right.setGravity(Gravity.LEFT);
                break;
            case CENTER:
                if (Content == null) {
                    tv.setText("TITLE");
                } else {
                    tv.setText(Content);
                }
                tv.setGravity(Gravity.CENTER);
                break;
        }
    }

    /**
     * 标题头部自定义View的显示
     * @param target
     * @param Content
     */
    public void setHeaderTitle(View target, String Content){
        // Defaults to a centred title.
        setHeaderTitle(target,Content, ActionBarConstant.Position.CENTER);
    }

    /**
     * Whatever the position, the text and listener always go to tv_header_right. Only RIGHT also
     * looks up iv_header_right so it can be hidden and the text takes the icon's place. A null
     * listener leaves any earlier listener in place.
     */
    public void setHeaderTitle(View target, int id, String Content, ActionBarConstant.Position position,View.OnClickListener listener){
        TextView tv_right = (TextView) target.findViewById(R.id.tv_header_right);
        ImageView iv_right = null;
        switch (position){
            case RIGHT:
                tv_right = (TextView) target.findViewById(R.id.tv_header_right);
                iv_right = (ImageView)target.findViewById(R.id.iv_header_right);
                break;
            default:
                break;
        }
        if (iv_right != null) {
            iv_right.setVisibility(View.GONE);
        }
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(Content);
        if (listener!=null){
            tv_right.setOnClickListener(listener);
        }

    }

    /**
     * 标题头部自定义View的显示
     *
     * @param target
     * @param id
     * @param whichpoistion
     */

    public void setHeaderImage(View target, int id, ActionBarConstant.Position whichpoistion, View.OnClickListener listener) {
        // LEFT and RIGHT look up the surrounding layout, so the listener goes on the whole area.
        // SHARE and MORE have no layout, so the listener goes on the icon itself. Any other
        // position sets the left icon's image but attaches no listener. RIGHT also hides the
        // right-hand text and shows its icon, the reverse of the text variant of setHeaderTitle.
        ImageView iv = null;
        LinearLayout layout=null;
        //判断图片索引的位置
        switch (whichpoistion) {
            case LEFT:
                layout= (LinearLayout) target.findViewById(R.id.layout_header_left);
                iv = (ImageView) target.findViewById(R.id.iv_header_left);
                break;
            case RIGHT:
                layout= (LinearLayout) target.findViewById(R.id.layout_header_right);
                iv = (ImageView) target.findViewById(R.id.iv_header_right);
                TextView right=(TextView)target.findViewById(R.id.tv_header_right);
                right.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                break;

            case SHARE:
                iv = (ImageView) target.findViewById(R.id.iv_header_right_one);
                break;

            case MORE:
                iv = (ImageView) target.findViewById(R.id.iv_header_right_two);
                break;
            default:
                iv = (ImageView) target.findViewById(R.id.iv_header_left);
                break;
        }
        // The target must contain the icon id chosen above; otherwise iv is null here.
        iv.setImageResource(id);
        if (listener != null) {
            if (whichpoistion == ActionBarConstant.Position.LEFT) {
                if (layout!=null){
                    layout.setOnClickListener(listener);
                }else {
                    iv.setOnClickListener(listener);
                }
            } else if (whichpoistion == ActionBarConstant.Position.RIGHT || whichpoistion == ActionBarConstant.Position.SHARE
                    || whichpoistion == ActionBarConstant.Position.MORE) {
                if (layout!=null){
                    layout.setOnClickListener(listener);
                }else {
                    iv.setOnClickListener(listener);
                }
            }
        }
    }

    public void setHeaderImage(View target, int id, ActionBarConstant.Position whichpoistion) {
        setHeaderImage(target,id,whichpoistion,null);
    }

    public void setHeaderImage(View target, int resId){
        // Sets the left icon without a listener.
        setHeaderImage(target,resId, ActionBarConstant.Position.LEFT);
    }

    /**
     * 方便的Toast
     *
     */
    public void toast(String str) {
        // Null or empty strings show nothing.
        if (!TextUtils.isEmpty(str)) {
            Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Unchecked cast: T is inferred from the caller's assignment, so a wrong type fails with
     * ClassCastException at the call site, not here.
     */
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }

}
