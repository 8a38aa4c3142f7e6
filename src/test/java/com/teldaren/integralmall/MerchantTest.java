/*
 * Drives the merchant screens end to end under Robolectric. Each test signs in and, for a status
 * of 0 or more, creates a store row through a direct call. It writes the status to both the
 * businesses and users rows, then reloads the Mine tab until MyApplication.user carries that
 * status before opening the merchant screen. Helpers find views by id or by exact visible text,
 * click list rows once an adapter row shows a text, and answer picker, map and crop requests with
 * generated results. The screens answer asynchronously, so helpers wait on logs, toasts or view
 * state, and assertions then read the store's tables.
 */
package com.teldaren.integralmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldaren.integralmall.activity.HomeActivity;
import com.teldaren.integralmall.activity.IntegralGoodFrontActivity;
import com.teldaren.integralmall.activity.MyBusinessActivity;
import com.teldaren.integralmall.activity.MyBusinessBillingInfoActivity;
import com.teldaren.integralmall.activity.MyBusinessCommentActivity;
import com.teldaren.integralmall.activity.MyBusinessSettingActivity;
import com.teldaren.integralmall.activity.SearchActivity;
import com.teldaren.integralmall.activity.StoreFrontActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.entity.Comment;
import com.teldaren.integralmall.fragment.NearByFragment;
import com.teldaren.integralmall.text.BaiduMapActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Tests: apply to be a merchant, the store front, goods, billing info, comments and replies, settings. */
public class MerchantTest extends StandInTest {

    /**
     * The merchant's account phone, reused by the form and settings so that store.code(PHONE)
     * finds the SMS code sent to it.
     */
    private static final String PHONE = "13600000001";
    /**
     * Shared by myBusiness and reopen: reopen pauses and resumes this same HomeActivity, so
     * myBusiness must run first in each test.
     */
    private ActivityController<HomeActivity> home;

    /** Spinners select as on a device (through layout), so an empty one reports nothing selected; logs start empty. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Clearing matters because waitForUpload, waitForForm and pickType look for matching log
        // lines, and lines left by an earlier test would end those waits early.
        ShadowLog.reset();
    }

    /**
     * Runs even when a test fails, so the JVM-wide property never stays set for other test
     * classes.
     */
    @After
    public void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in; for a state >= 0 the user applied (MyBusinessActivity's call) and the store set the state. */
    private MyBusinessActivity myBusiness(int status) throws Exception {
        StartTest.placeDevice();
        signIn(PHONE, "secret1");
        // A negative status leaves the user with no business row, so the merchant screen offers
        // its apply button; the application tests pass -1.
        if (status >= 0) {
            // The row is written through the same server path the form uses, with status 0, and
            // typeId 1 is the type the store-front tests wait to see named.
            call("business/addOrUpBusiness", "{name:\"小张火锅\",owner:\"张三\",uid:\"" + MyApplication.user.getUserId()
                    + "\",uph:\"" + PHONE + "\",provinceId:440000,cityId:440100,address:\"广东广州\",lon:\"113.26\","
                    + "lat:\"23.13\",tel:\"13600000002\",discount:9,cover:\"/upload/front.png\",status:0,typeId:1,subTypeId:101}");
            // Must follow the call, since setStatus edits the row that call just created.
            setStatus(status);
        }
        // setup() runs create, start and resume, so the bottom tabs exist before the Mine button
        // is clicked.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((RadioButton) home.get().findViewById(R.id.radioMine)).performClick();
        return reopen();
    }

    private void setStatus(int status) throws Exception {
        // The merchant screen reads the business row, while reopen waits for the users row to
        // reach MyApplication.user, so both rows must agree.
        business().put("status", status);
        store.find("users", "uid", MyApplication.user.getUserId()).put("status", status);
    }

    /** Back to the Mine tab (its user/userCenter answer sets the merchant state) and its merchant item. */
    private MyBusinessActivity reopen() throws Exception {
        // -9 is a value no test status uses, so the wait below ends only after the reloaded answer
        // writes the real status; without it a status left from the previous open would end the
        // wait at once.
        MyApplication.user.setStatus(-9);
        home.pause().resume();
        // Read from the row setStatus wrote, so after setStatus(4) the wait runs until the user's
        // status is 4.
        int status = store.find("users", "uid", MyApplication.user.getUserId()).getInt("status");
        waitUntil(() -> MyApplication.user.getStatus() == status);
        return open(home.get(), R.id.layout_minefrag_business, MyBusinessActivity.class);
    }

    private JSONObject business() {
        // Looked up by the signed-in user's id on every call; tests put fields on the result
        // before opening a screen and read fields back after one.
        return store.find("businesses", "uid", MyApplication.user.getUserId());
    }

    /** A customer with points, who pays or comments through another area's screen (here: its call). */
    private String customer() throws Exception {
        // A second phone makes the customer a separate user from the merchant.
        call("user/register", "{uph:'13600000009',pwd:'pw1234',vid:''}");
        // The 500 points set on the row cover the 200-point transfer in the billing test.
        return store.find("users", "uph", "13600000009").put("integral", 500).getString("uid");
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each open sees only the one its own click
        // started; checking the class makes a wrong target fail here.
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the started intent passes its extras to the new screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Accepts a Dialog as well, because the goods add and edit forms are dialogs.
     */
    private static void type(Object in, int id, String text) {
        ((EditText) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id))).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void clickHeaderRight(Activity a) {
        a.findViewById(R.id.headerview).findViewById(R.id.tv_header_right).performClick();
    }

    /**
     * Depth-first search returning the first TextView, the view itself included, whose whole text
     * equals the given one. Searching a row for "200分" matches only a view whose text is exactly
     * that, not one containing it; it returns null when nothing matches.
     */
    private static View withText(View v, String text) {
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = withText(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    private static void waitForText(View v, String text) throws InterruptedException {
        // Only laid-out views are searched, so a list row must be scrolled into view first, as the
        // comment tests do with setSelection.
        waitUntil(() -> withText(v, text) != null);
    }

    private static void clickItem(AbsListView list, String text) throws InterruptedException {
        // A one-element array lets the lambda record the position, since captured locals must be
        // effectively final.
        int[] at = {-1};
        waitUntil(() -> {
            // Asks the adapter for each row's view, last row first, so rows not laid out are found
            // too; when no row matches the loop leaves -1 and the wait tries again.
            for (at[0] = list.getCount() - 1; at[0] >= 0; at[0]--) {
                if (withText(list.getAdapter().getView(at[0], null, list), text) != null) {
                    return true;
                }
            }
            return false;
        });
        // The click goes by position, with the position also used as the id, so it works for rows
        // that are off screen.
        list.performItemClick(null, at[0], at[0]);
    }

    private static void answerPicker(Activity a) throws Exception {
        // The pending request is taken so the result goes back to the request that started it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File file = new File(a.getCacheDir(), "shop.png");
        // A real 40 by 30 PNG is written so the screen can decode and upload it; each call
        // overwrites the same file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The screen's log of the path file/fileUpload answered: its only sign that the upload is done. */
    private static void waitForUpload(String tag) throws InterruptedException {
        // Any line for the tag containing imgPath= ends the wait, so a second upload on the same
        // tag needs a log reset first.
        waitUntil(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains("imgPath=")));
    }

    /** Province and city in the address picker's dialog, then the place from BaiduMapActivity. */
    private static void pickAddressAndPlace(Activity a, String province, String city) throws Exception {
        click(a, R.id.tv_address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker's dialog holds one ListView as the first child of its content; province and
        // city are picked from that same list, and clickItem waits until the city rows appear.
        ListView levels = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        clickItem(levels, province);
        clickItem(levels, city);
        // The dialog closes after the city is chosen, so the address is set before the map opens.
        waitUntil(() -> !dialog.isShowing());
        click(a, R.id.layout_mybusiness_localarea);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // The map's OK button sets its result, and that code and intent go back to the caller
        // unchanged, so the place comes from whatever the map reports.
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, next.intent).setup().get();
        click(map, R.id.btn_baidumap_ok);
        shadowOf(a).receiveResult(next.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    private static void chooseFromPopup(View opener, String item) throws Exception {
        // The earlier popup is kept so the wait ends only on a new one; once any popup has been
        // shown in a test, a non-null check would pass at once.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        opener.performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickItem((ListView) content.findViewById(R.id.listview_project), item);
    }

    /** A button of the latest AlertDialog, which hands the click on through the main looper. */
    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the posted click, so any dialog it opens is already the latest when the next
        // call looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form with its types: the first type's sub-types load twice (on the types' answer, on the first selection). */
    private static void waitForForm(MyBusinessActivity apply) throws InterruptedException {
        // Waits for two log lines listing the first type's sub-types, one from the types' answer
        // and one from the first selection, so the second load cannot overwrite a later pick.
        waitUntil(() -> apply.findViewById(R.id.sv_mybusiness).isShown() && ShadowLog.getLogsForTag("MyBusinessActivity")
                .stream().filter(l -> l.msg.startsWith("records: [火锅")).count() >= 2);
    }

    /** Picks the type at this place in MyBusinessActivity's form and waits for its sub-types (none, or from this one). */
    private static void pickType(MyBusinessActivity apply, int position, String firstSubType) throws InterruptedException {
        // Looked up before selecting, so the wait checks that this spinner refreshed for the new
        // type.
        Spinner subTypes = (Spinner) apply.findViewById(R.id.spinner_mybusiness_secondlevel);
        ((Spinner) apply.findViewById(R.id.spinner_mybusiness_firstlevel)).setSelection(position);
        // With null, the wait ends on a log line of an empty records list; otherwise it ends when
        // the sub-type spinner's first item equals the given name, as position 1 gives 经济型酒店.
        waitUntil(() -> firstSubType == null ? ShadowLog.getLogsForTag("MyBusinessActivity").stream()
                .anyMatch(l -> l.msg.equals("records: []")) : subTypes.getCount() > 0 && firstSubType.equals(subTypes.getItemAtPosition(0)));
    }

    /** Fills MyBusinessActivity's form as a user does (types, photo, address, place, SMS code) and submits it. */
    private void applyWith(MyBusinessActivity apply, String name) throws Exception {
        waitForForm(apply);
        // Type 1, then its sub-type at position 1, which is the sub_type_name the assertion below
        // expects.
        pickType(apply, 1, "经济型酒店");
        ((Spinner) apply.findViewById(R.id.spinner_mybusiness_secondlevel)).setSelection(1);
        fill(apply, name);
        click(apply, R.id.button_mybusiness_apply);
        // The screen finishes only after the server accepts, so finishing is the sign of success.
        waitUntil(apply::isFinishing);
        JSONObject b = business();
        // Joined into one string so a mismatch shows every value: status 0 means under review,
        // rebate is the typed discount, city follows the picker, and address and latitude come
        // from the map's result.
        assertEquals("0 " + name + " 广州 度假酒店 8.5 示例省示例市 23.13 051268881234", b.getInt("status") + " " + b.getString("name")
                + " " + b.getString("city") + " " + b.getString("sub_type_name") + " " + b.getString("rebate")
                + " " + b.getString("address") + " " + b.getDouble("lat") + " " + b.getString("tel"));
        // The cover path starts with a slash; dropping it gives the name the store keeps uploaded
        // files under, so null means the photo never arrived.
        assertNotNull(store.file(b.getString("cover").substring(1)));
    }

    /** The rest of the form: photo, address, place, names, phones, discount and the SMS code. */
    private void fill(MyBusinessActivity apply, String name) throws Exception {
        click(apply, R.id.iv_mybusiness_storephoto);
        answerPicker(apply);
        // Waiting here means the uploaded photo's path is set before the form is submitted.
        waitForUpload("MyBusinessActivity");
        pickAddressAndPlace(apply, "广东", "广州");
        type(apply, R.id.et_mybusiness_storename, name);
        type(apply, R.id.et_mybusiness_owner, "张三");
        type(apply, R.id.et_mybusiness_ownerphone, PHONE);
        type(apply, R.id.et_mybusiness_storephoneone, "051268881234");
        type(apply, R.id.et_discount, "8.5");
        click(apply, R.id.tv_mybusiness_verification);
        // The code button disables itself once sending starts, so after this wait
        // store.code(PHONE) holds the code just sent.
        waitUntil(() -> !apply.findViewById(R.id.tv_mybusiness_verification).isEnabled());
        type(apply, R.id.et_mybusiness_inputverificationcode, store.code(PHONE));
    }

    @Test
    public void applicationUnderReviewThenApprovedShowsInTheLists() throws Exception {
        // With no application yet, the apply button opens the form.
        MyBusinessActivity apply = myBusiness(-1);
        click(apply, R.id.btn_mybusiness_applysettled);
        applyWith(apply, "小张酒店");
        // reopen reloads status 0, and the button then shows the under-review text.
        assertEquals("您正在审核中，请您耐心等待！！！", text(reopen(), R.id.btn_mybusiness_applysettled));
        // Approval is written to both rows the way setStatus keeps them in step.
        setStatus(1);
        assertEquals(View.VISIBLE, reopen().findViewById(R.id.layout_mybusiness_applysucccess).getVisibility());

        // A fresh HomeActivity, so the home list loads again and includes the approved store.
        HomeActivity front = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForText(front.findViewById(R.id.lsv_homefrag), "小张酒店");
        SearchActivity search = open(front, R.id.layout_homefrag_search, SearchActivity.class);
        type(search, R.id.et_search, "小张");
        clickHeaderRight(search);
        waitForText(search.findViewById(R.id.recycler_view), "小张酒店");
        ((RadioButton) front.findViewById(R.id.radioNearby)).performClick();
        // The nearby fragment is found by type among the attached fragments; get() fails the test
        // if none is attached.
        waitForText(front.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NearByFragment).findFirst().get().getView(), "小张酒店");
    }

    @Test
    public void suspendedApplicantIsToldAndRejectedOneAppliesAgain() throws Exception {
        // Status 3 shows the suspended message; status 4 then makes the screen toast a rejection,
        // and the user fills the form again.
        assertEquals("您已经被暂停服务，请联系管理员修改状态！", text(myBusiness(3), R.id.tv_mybusiness_applysettled));
        setStatus(4);
        MyBusinessActivity again = reopen();
        waitForToast("您的申请被驳回，请修改资料后再次提交！");
        applyWith(again, "小张新店");
    }

    @Test
    public void applicationChecksItsFieldsAndThePhoneOfTheCode() throws Exception {
        MyBusinessActivity apply = myBusiness(-1);
        click(apply, R.id.btn_mybusiness_applysettled);
        waitForForm(apply);
        // The empty form is refused on the store name first.
        click(apply, R.id.button_mybusiness_apply);
        assertEquals("店铺名称不能为空!", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_mybusiness_storename, "小张酒店");
        type(apply, R.id.et_mybusiness_owner, "张三");
        // A seven-digit phone does not block this submit: the empty code is reported first, and
        // the phone is refused only when a code is requested.
        type(apply, R.id.et_mybusiness_ownerphone, "1360000");
        click(apply, R.id.button_mybusiness_apply);
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
        click(apply, R.id.tv_mybusiness_verification);
        waitForToast("请填写正确的手机号");
        type(apply, R.id.et_mybusiness_ownerphone, PHONE);
        click(apply, R.id.tv_mybusiness_verification);
        waitUntil(() -> !apply.findViewById(R.id.tv_mybusiness_verification).isEnabled());
        // An extra digit makes a code that cannot match the one sent.
        type(apply, R.id.et_mybusiness_inputverificationcode, store.code(PHONE) + "0");
        click(apply, R.id.button_mybusiness_apply);
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicationNotSentIsShownAndCanBeSentAgain() throws Exception {
        MyBusinessActivity apply = myBusiness(-1);
        click(apply, R.id.btn_mybusiness_applysettled);
        waitForForm(apply);
        pickType(apply, 7, null); // 全部分类 has no sub-types
        // The double quotes in the name are checked at the end to arrive unchanged in the stored
        // row.
        fill(apply, "小张\"酒店\"");
        click(apply, R.id.button_mybusiness_apply);
        assertEquals("请选择商家分类", ShadowToast.getTextOfLatestToast());
        pickType(apply, 1, "经济型酒店");
        JSONObject earlier = new JSONObject().put("uid", MyApplication.user.getUserId()).put("status", 0);
        store.table("businesses").add(earlier); // sent before, from elsewhere: the server refuses
        // The form counts as sendable again when its submit button shows and the progress wheel is
        // hidden, which is what a failed send must return to.
        BooleanSupplier sendable = () -> apply.findViewById(R.id.button_mybusiness_apply).isShown()
                && !apply.findViewById(R.id.progress_wheel).isShown();
        click(apply, R.id.button_mybusiness_apply);
        waitForToast("您已提交过入驻申请");
        // After the refusal the form must be usable again, not stuck busy.
        assertTrue(sendable.getAsBoolean());
        // With the earlier row gone, the server no longer refuses.
        store.table("businesses").remove(earlier);
        // Offline, the send fails, and the wait checks that the form recovers the same way.
        offline();
        click(apply, R.id.button_mybusiness_apply);
        waitUntil(sendable);
        online();
        click(apply, R.id.button_mybusiness_apply);
        waitUntil(apply::isFinishing);
        assertEquals("小张\"酒店\" 经济型酒店", business().getString("name") + " " + business().getString("sub_type_name"));
    }

    @Test
    public void storeFrontEditsTypesPhotosAddressAndPhone() throws Exception {
        MyBusinessActivity mine = myBusiness(1);
        // Two numbers joined by a comma, which the phone field shows as stored.
        business().put("tel", "13600000002,051268881234");
        StoreFrontActivity front = open(mine, R.id.layout_mybusiness_storefront, StoreFrontActivity.class);
        waitUntil(() -> "美食".equals(text(front, R.id.tv_firstlevel)));
        assertEquals("13600000002,051268881234", text(front, R.id.et_mybusiness_storephoneone));
        chooseFromPopup(front.findViewById(R.id.tv_firstlevel), "全部分类"); // a type without sub-types
        // A type with no sub-types clears the sub-type text.
        waitUntil(() -> "全部分类".equals(text(front, R.id.tv_firstlevel)) && "".equals(text(front, R.id.tv_secondlevel)));
        chooseFromPopup(front.findViewById(R.id.tv_firstlevel), "休闲娱乐");
        // A type with sub-types fills in its first one, KTV, by itself.
        waitUntil(() -> "KTV".equals(text(front, R.id.tv_secondlevel)));
        chooseFromPopup(front.findViewById(R.id.tv_secondlevel), "足疗按摩");
        AbsListView photos = (AbsListView) front.findViewById(R.id.gv_storeFront);
        // The grid shows each photo plus an add cell whose item is null, so one cover gives two
        // children.
        waitUntil(() -> photos.getChildCount() == 2);
        // A long press and confirm deletes the first photo; clicking the first cell then picks a
        // replacement, bringing the count back to two.
        photos.getChildAt(0).performLongClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        photos.performItemClick(null, 0, 0);
        answerPicker(front);
        waitUntil(() -> photos.getAdapter().getCount() == 2);
        pickAddressAndPlace(front, "浙江", "杭州");
        // An empty phone blocks saving, shown by a toast.
        type(front, R.id.et_mybusiness_storephoneone, "");
        click(front, R.id.btn_storefront_save);
        assertEquals("门店联系电话不能为空", ShadowToast.getTextOfLatestToast());
        type(front, R.id.et_mybusiness_storephoneone, "13600000003");
        click(front, R.id.btn_storefront_save);
        waitUntil(front::isFinishing);
        JSONObject b = business();
        assertEquals("休闲娱乐 足疗按摩 杭州 示例省示例市 13600000003", b.getString("type_name") + " "
                + b.getString("sub_type_name") + " " + b.getString("city") + " " + b.getString("address") + " " + b.getString("tel"));
        assertNotNull(store.file(b.getString("cover").substring(1)));
    }

    @Test
    public void storeFrontPhotosStayWithinSixAndUploadWithoutTheStoreInfo() throws Exception {
        myBusiness(1);
        // Drops the intents from opening the Mine tab, so the peek below sees only the picker
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        business().put("cover", "/upload/1.png,/upload/2.png,/upload/3.png,/upload/4.png,/upload/5.png");
        StoreFrontActivity front = Robolectric.buildActivity(StoreFrontActivity.class).setup().get();
        AbsListView photos = (AbsListView) front.findViewById(R.id.gv_storeFront);
        // Five photos plus the add cell make six.
        waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 6);
        photos.performItemClick(null, 5, 5);
        // With one slot left the picker must ask for a single image; the default true makes a
        // missing extra fail too.
        assertFalse(shadowOf(front).peekNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        answerPicker(front);
        // At six photos the sixth cell holds a photo instead of the null add cell, and the count
        // stays six.
        waitUntil(() -> photos.getAdapter().getCount() == 6 && photos.getAdapter().getItem(5) != null);
        click(front, R.id.iv_storefront_storeimageone);
        assertEquals("最多选择6张哦", ShadowToast.getTextOfLatestToast());
        // The add button now only toasts; no picker request is started.
        assertNull(shadowOf(front).getNextStartedActivityForResult());

        store.table("businesses").remove(business()); // the store info cannot load: a photo still uploads
        StoreFrontActivity failed = Robolectric.buildActivity(StoreFrontActivity.class).setup().get();
        waitForToast("您还没有申请店铺");
        // Reset so the upload wait cannot match the first screen's log line.
        ShadowLog.reset();
        click(failed, R.id.iv_storefront_storeimageone);
        answerPicker(failed);
        waitForUpload("StoreFrontActivity");
    }

    @Test
    public void goodsAreAddedWithAPhotoEditedAndDeleted() throws Exception {
        StoreFrontActivity front = open(myBusiness(1), R.id.layout_mybusiness_storefront, StoreFrontActivity.class);
        waitUntil(() -> "美食".equals(text(front, R.id.tv_firstlevel)));
        IntegralGoodFrontActivity goods = open(front, R.id.btn_storefront_integralgoodfront, IntegralGoodFrontActivity.class);
        // The empty view shows because the store has no goods yet.
        waitUntil(() -> goods.findViewById(R.id.tv_integralgoodfront_empty).isShown());
        clickHeaderRight(goods);
        Dialog form = ShadowDialog.getLatestDialog();
        type(form, R.id.et_mybusiness_goodName, "鸳鸯锅");
        type(form, R.id.et_mybusiness_price, "88");
        type(form, R.id.et_goodfront_remark, "双人份");
        form.findViewById(R.id.btn_integralGoodFront_submit).performClick();
        // Submitting without a photo is refused.
        assertEquals("商品图像为空！！1", ShadowToast.getTextOfLatestToast());
        // Granted first, since the cropped image is saved to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.iv_storefront_storeimageone).performClick();
        // The choice dialog's album option is found by its text.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick();
        answerPicker(goods);
        // Picking leads to a crop request, answered by hand with a bitmap in the data extra.
        Intent crop = shadowOf(goods).getNextStartedActivityForResult().intent;
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);   // the crop screen's answer
        File temp = new File(Environment.getExternalStorageDirectory(), "temp"); // a file where its folder goes: no save
        // The old image and folder go first: delete fails on a folder that is not empty, and
        // createNewFile returns false when the name already exists.
        new File(temp, "avator.png").delete();
        temp.delete();
        temp.createNewFile();
        shadowOf(goods).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        // With the blocking file gone, the same crop answer saves and uploads.
        temp.delete();
        shadowOf(goods).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitForUpload("IntegralGoodFrontActiv");
        form.findViewById(R.id.btn_integralGoodFront_submit).performClick();
        waitForToast("添加商品成功");
        JSONObject good = store.find("business_shops", "name", "鸳鸯锅");
        // The url, less its leading slash, names the uploaded file in the store.
        assertNotNull(store.file(good.getString("url").substring(1)));
        ListView list = (ListView) goods.findViewById(R.id.lsv_integralgoodfront);
        // One row, and the empty view hidden.
        waitUntil(() -> list.getChildCount() == 1 && !goods.findViewById(R.id.tv_integralgoodfront_empty).isShown());
        // The long press opens a choice whose positive button leads to the edit form.
        list.getChildAt(0).performLongClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit, R.id.et_mybusiness_price, "99");
        edit.findViewById(R.id.btn_integralGoodFront_submit).performClick();
        // Polls the row fetched earlier, so it relies on the store updating that object in place
        // with the new price and url.
        waitUntil(() -> good.optDouble("price") == 99 && store.file(good.optString("url").substring(1)) != null);
        waitForText(list, "99.0元");
        list.getChildAt(0).performLongClick();
        // The negative choice starts deletion, and the confirm dialog's positive button agrees.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        waitForToast("删除成功");
        // Adapter rows and table rows are summed, so both must be zero.
        assertEquals(0, list.getAdapter().getCount() + store.table("business_shops").size());
    }

    @Test
    public void billingInfoShowsTheBalanceAndThePointsPaid() throws Exception {
        MyBusinessActivity mine = myBusiness(1);
        // put returns the same object, so the balance is set and the id read in one chain.
        int id = business().put("balance", 88.5).getInt("business_id");
        // The customer pays 200 points, which gives one line in the points list.
        call("main/transferAccounts", "{businessId:" + id + ",uid:\"" + customer() + "\",integral:\"200\"}");
        MyBusinessBillingInfoActivity bill = open(mine, R.id.layout_mybusiness_billinginfo, MyBusinessBillingInfoActivity.class);
        waitForText(bill.findViewById(R.id.lsv_score), "200分");
        assertEquals("¥88.5", text(bill, R.id.tv_businessBillingInfo_money));
        clickHeaderRight(bill);
        // The header's right button starts a screen carrying the merchant's phone as the phone
        // extra.
        assertEquals(PHONE, shadowOf(bill).getNextStartedActivity().getStringExtra("phone"));
    }

    @Test
    public void merchantRepliesToACommentButNotEmptily() throws Exception {
        MyBusinessActivity mine = myBusiness(1);
        String uid = customer();
        for (int i = 24; i >= 0; i--) { // newest first: 味道很好0; the screen gets 10, then a page of 10 at each end
            call("business/addOrDelBusinessComment", "{businessId:" + business().getInt("business_id") + ",uid:\""
                    + uid + "\",content:\"味道很好" + i + "\",starLevel:5}");
        }
        MyBusinessCommentActivity comments = open(mine, R.id.layout_mybusiness_seecomment, MyBusinessCommentActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.lsv_mybusinesscomment);
        scrollToTheEnd(list);
        // All 25 cids differ, so no page was loaded twice.
        assertEquals(25, IntStream.range(0, 25).map(i -> ((Comment) list.getItemAtPosition(i)).getCid()).distinct().count());
        // Newest first puts 味道很好22 at row 22; setSelection brings it into view.
        list.setSelection(22);
        waitForText(list, "味道很好22");
        // Child views are indexed from the first visible row, so the child index is 22 minus that
        // row.
        list.getChildAt(22 - list.getFirstVisiblePosition()).findViewById(R.id.tv_businesscommenet_item_reply).performClick();
        click(comments, R.id.sendIv);
        // An empty reply is refused with a toast.
        assertEquals("评论内容不能为空...", ShadowToast.getTextOfLatestToast());
        type(comments, R.id.circleEt, "谢谢惠顾");
        click(comments, R.id.sendIv);
        waitForToast("回复成功"); // the list reloads from page 1, and the reply shows on the 23rd row once paged to
        // After the reload the list holds only the first page, so it is paged to the end again
        // before row 22 can show the reply.
        list.setSelection(0);
        scrollToTheEnd(list);
        list.setSelection(22);
        waitForText(list, "谢谢惠顾");
        assertEquals("谢谢惠顾", store.find("comments", "content", "味道很好22").getString("reply_content"));
    }

    /** The merchant's 25 comments: 10 at first, then a page of 10 at each end of the list, and no more. */
    private static void scrollToTheEnd(ListView list) throws InterruptedException {
        // Expected counts after each step: 10, 20, 25, and still 25 after asking past the end.
        // Each step waits for the count, lets a second of looper time pass for pending work, then
        // selects the last row so the next page is asked for.
        for (int rows : new int[]{10, 20, 25, 25}) {
            waitUntil(() -> list.getCount() == rows);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            list.setSelection(rows - 1);
        }
    }

    @Test
    public void settingsSendTheCodeToTheAccountAndCheckTheFields() throws Exception {
        MyBusinessSettingActivity settings = open(myBusiness(1), R.id.layout_mybusiness_setting, MyBusinessSettingActivity.class);
        click(settings, R.id.btn_mybusiness_setting_sendVerificationCode);
        // Sending with an empty account is refused first.
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.et_mybusiness_setting_accountnumber, PHONE);
        click(settings, R.id.btn_mybusiness_setting_sendVerificationCode);
        // Ends only when a code exists and the send-success toast is the latest.
        waitUntil(() -> store.code(PHONE) != null && "短信发送成功，请查看手机".equals(ShadowToast.getTextOfLatestToast()));
        click(settings, R.id.btn_mybusiness_setting_submit);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        type(settings, R.id.et_mybusiness_setting_verificationCode, store.code(PHONE));
        click(settings, R.id.btn_mybusiness_setting_submit);
        // Submitting with a valid code only shows this toast.
        assertEquals("接口暂无，正在开发中！！！", ShadowToast.getTextOfLatestToast());
        // Passes 61 seconds of looper time before sending again; the seven-digit account is then
        // refused by its check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        type(settings, R.id.et_mybusiness_setting_accountnumber, "1360000");
        click(settings, R.id.btn_mybusiness_setting_sendVerificationCode);
        waitForToast("请填写正确的账号");
    }
}
