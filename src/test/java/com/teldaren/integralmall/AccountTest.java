/*
 * Drives the account screens end to end under Robolectric. Clicks go to views by id or by visible
 * text, and each started intent is followed into the next activity. Results are checked in toasts,
 * in view text and in the records held by the base class's store. Server answers arrive
 * asynchronously, so every step that depends on one goes through waitUntil, while local checks
 * read the latest toast at once. The helpers chain together: mine signs in and opens the Mine tab,
 * setting and open follow a click into the next screen, and type, the fill methods and pick enter
 * form data.
 */
package com.teldaren.integralmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldaren.integralmall.activity.*;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.dialog.UpdateService;
import com.teldaren.integralmall.utils.PreferenceUtils;
import com.teldaren.integralmall.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens (login itself is StartTest's), each test starting from the screen the app reaches it by. */
public class AccountTest extends StandInTest {

    /**
     * Walks through registration. Each local check is hit in turn with the other fields valid,
     * then a full form with a chosen city is sent and the stored record is compared.
     */
    @Test
    public void registerAfterItsChecksWithCodeReferrerAndCityThenLogIn() throws Exception {
        // An account registered directly supplies a member number to use as the referrer.
        call("user/register", "{uph:'13900000001',pwd:'p1',vid:''}");
        String referrer = vidOf("13900000001");
        RegistActivity regist = open(login(), R.id.btn_quickregist, RegistActivity.class);
        // With the phone field empty, the code button only shows a toast.
        assertToast(regist, R.id.btn_code, "手机号码不能为空");
        type(regist, R.id.et_phonenum, "13900000002");
        regist.findViewById(R.id.btn_code).performClick();
        // The button becoming unclickable shows that the code request has gone out, after which
        // the store holds the code.
        waitUntil(() -> !regist.findViewById(R.id.btn_code).isClickable());
        String code = store.code("13900000002");
        // Appending a digit makes a code that cannot match the one sent.
        assertToast(fillRegist(regist, code + "9", "p2", "p2", referrer), R.id.btn_regist, "验证码不正确");
        assertToast(fillRegist(regist, code, "p2", "q", referrer), R.id.btn_regist, "两次输入密码不一致");
        assertToast(fillRegist(regist, code, "p2", "p2", ""), R.id.btn_regist, "推荐人会员号不能为空");
        // fillRegist returns the activity, so the address row is clicked on the filled form; the
        // picker asks for a province and then a city.
        fillRegist(regist, code, "p2", "p2", referrer).findViewById(R.id.tv_address).performClick();
        pick("广东");
        pick("广州");
        assertEquals("广东广州", text(regist, R.id.tv_address));
        regist.findViewById(R.id.btn_regist).performClick();
        waitUntil(regist::isFinishing);
        JSONObject user = store.find("users", "uph", "13900000002");
        // Referrer, province id and city id are joined with spaces so that one assert checks all
        // three.
        assertEquals(referrer + " 440000 440100", user.get("referrer") + " " + user.get("provinceId") + " " + user.get("cityId"));
        signIn("13900000002", "p2"); // its registration call is refused (phone taken); the login must pass
    }

    @Test
    public void lostPasswordIsResetAfterItsChecksThenLogsIn() throws Exception {
        // Starts from an account whose password is then reset.
        call("user/register", "{uph:'13900000004',pwd:'old',vid:''}");
        LostPwdActivity lost = open(login(), R.id.btn_lostpwd, LostPwdActivity.class);
        // A number with no account is refused by the server, not by a local check.
        type(lost, R.id.edittext_phonenum_lostpwd, "13900000099");
        lost.findViewById(R.id.button_verificationcode_lostpwd).performClick();
        waitUntil(() -> "用户不存在，请直接登录或重新输入！".equals(ShadowToast.getTextOfLatestToast()));
        type(lost, R.id.edittext_phonenum_lostpwd, "13900000004");
        lost.findViewById(R.id.button_verificationcode_lostpwd).performClick();
        waitUntil(() -> "短信发送成功，请查看手机".equals(ShadowToast.getTextOfLatestToast()));
        String code = store.code("13900000004");
        // Mismatched passwords and a wrong code are both refused on the screen before any request
        // is sent.
        assertToast(fillLost(lost, code, "new1", "new2"), R.id.button_success_lostpwd, "两次输入的密码不一致");
        assertToast(fillLost(lost, code + "9", "new1", "new1"), R.id.button_success_lostpwd, "输入验证码不正确");
        offline(); // the reset fails and can be sent again
        // The '+' must reach the server as typed, because the sign-in at the end uses the same
        // password.
        fillLost(lost, code, "new+1", "new+1").findViewById(R.id.button_success_lostpwd).performClick();
        waitUntil(() -> "网络连接失败,请检查网络是否开启或链接WIFI！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed request, the submit button must be clickable again.
        assertTrue(lost.findViewById(R.id.button_success_lostpwd).isClickable());
        online();
        fillLost(lost, code, "new+1", "new+1").findViewById(R.id.button_success_lostpwd).performClick();
        waitUntil(lost::isFinishing);
        // A successful reset finishes the screen and starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
        signIn("13900000004", "new+1");
    }

    /**
     * Covers binding a WeChat login to a referrer through ReferenceActivity, started with a
     * nickname and the wxid account type.
     */
    @Test
    public void weChatUserBindsToAReferrer() throws Exception {
        call("user/register", "{uph:'13900000017',pwd:'p',vid:''}");
        String referrer = vidOf("13900000017");
        MyApplication.user.setOpenId("wx-open-1"); // what WXEntryActivity keeps from WeChat's answer
        // The nickname contains quote marks, which must be stored unchanged.
        ReferenceActivity ref = Robolectric.buildActivity(ReferenceActivity.class, new Intent()
                .putExtra("nickName", "\"微信\"用户").putExtra("type", "wxid")).setup().get();
        // Without a member number, the bind button only shows a toast and stays visible.
        assertToast(ref, R.id.btn_referrnce_login, "会员号不能为空");
        assertEquals(View.VISIBLE, ref.findViewById(R.id.btn_referrnce_login).getVisibility());
        type(ref, R.id.edittext_referencename_reference, referrer);
        ref.findViewById(R.id.button_reference_search).performClick();
        // Searching by member number fills in that member's phone number.
        waitUntil(() -> "13900000017".equals(text(ref, R.id.tv_phonenum_reference)));
        ref.findViewById(R.id.ll_address).performClick();
        pick("浙江");
        pick("杭州");
        ref.findViewById(R.id.btn_referrnce_login).performClick();
        waitUntil(ref::isFinishing);
        JSONObject user = store.find("users", "wxid", "wx-open-1");
        // The stored referrer, nickname and city id are checked together, and the app's user id
        // must equal the uid of the new record.
        assertEquals(referrer + " \"微信\"用户 330100 " + user.get("uid"), user.get("referrer") + " " + user.get("nick") + " "
                + user.get("cityId") + " " + MyApplication.user.getUserId());
    }

    /**
     * Changes the nickname from the Mine tab's information screen.
     */
    @Test
    public void nicknameIsChangedFromMyInformation() throws Exception {
        HomeActivity home = mine("13900000006");
        home.findViewById(R.id.layout_minefrag_myinfo).performClick();
        ActivityController<MyInfomationActivity> info = Robolectric.buildActivity(MyInfomationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        assertEquals("13900000006", text(info.get(), R.id.tv_myinfo_phone));
        ModifyNicknameActivity modify = open(info.get(), R.id.layout_myinfo_nickname, ModifyNicknameActivity.class);
        // An empty field is refused on the screen with a toast.
        tap(modify, "保存");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        String nick = MyApplication.user.getNickname();
        type(modify, R.id.et_modify_nickname_newname, " ");
        tap(modify, "保存"); // the server refuses a blank nickname: the one shown stays
        assertEquals(nick, MyApplication.user.getNickname());
        modify = open(info.get(), R.id.layout_myinfo_nickname, ModifyNicknameActivity.class);
        // The '&' must survive the request and land in the store unchanged.
        type(modify, R.id.et_modify_nickname_newname, "小明&Tom");
        tap(modify, "保存");
        waitUntil(() -> "小明&Tom".equals(MyApplication.user.getNickname()));
        assertEquals("小明&Tom", store.find("users", "uph", "13900000006").optString("nick"));
        // The info screen is paused and resumed, as when returning from the edit screen, and must
        // then show the new nickname.
        info.pause().resume();
        assertEquals("小明&Tom", text(info.get(), R.id.tv_myinfo_nickname));
    }

    /**
     * secret1 is the password mine() signs in with, so it is the correct old password here.
     */
    @Test
    public void passwordIsChangedInSettings() throws Exception {
        ModifyPwdActivity modify = open(setting("13900000007"), R.id.layout_setting_midify_pwd, ModifyPwdActivity.class);
        // Mismatched new passwords are refused on the screen, while a wrong old password is
        // refused by the server.
        tap(fillModify(modify, "secret1", "n1", "n2"), "保存");
        assertEquals("两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        tap(fillModify(modify, "wrong", "n1", "n1"), "保存");
        waitUntil(() -> "修改密码失败！".equals(ShadowToast.getTextOfLatestToast()));
        tap(fillModify(modify, "secret1", "n1", "n1"), "保存");
        waitUntil(modify::isFinishing);
        assertEquals("n1", store.find("users", "uph", "13900000007").getString("pwd"));
    }

    /**
     * Sets a pay password from settings, first failing on a mismatched confirmation.
     */
    @Test
    public void payPasswordIsSet() throws Exception {
        SettingPayPasswordActivity pay = open(setting("13900000008"), R.id.layout_setting_setpaypassword, SettingPayPasswordActivity.class);
        type(pay, R.id.et_paypassword, "123456", R.id.et_paypassword_confirm, "654321");
        assertToast(pay, R.id.btn_paypassword_save, "两次输入的密码不一致");
        type(pay, R.id.et_paypassword_confirm, "123456");
        pay.findViewById(R.id.btn_paypassword_save).performClick();
        waitUntil(pay::isFinishing);
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", store.find("users", "uph", "13900000008").getString("payPwd"));
    }

    @Test
    public void messageSettingsToggleAndAboutShowsTheVersion() throws Exception {
        SettingActivity setting = setting("13900000009");
        NewSmsNotificationActivity sms = open(setting, R.id.layout_setting_new_sms_notification, NewSmsNotificationActivity.class);
        sms.findViewById(R.id.layout_notification_receive).performClick();
        sms.findViewById(R.id.layout_notification_voice).performClick();
        // imageOf gives the resource id the icon was created from, so the exact icon shown is
        // checked.
        assertEquals(R.mipmap.noticesys_open, imageOf(sms, R.id.iv_notification_voice));
        sms.findViewById(R.id.layout_notification_receive).performClick(); // off: voice goes off too
        assertEquals(R.mipmap.noticesys_close, imageOf(sms, R.id.iv_notification_voice));
        // The About screen shows the version name after its label.
        assertEquals("版本号：1.0.0", text(open(setting, R.id.layout_setting_about, AboutActivity.class), R.id.tv_about_version));
    }

    @Test
    public void logOutReturnsToLoginWithTheUserCleared() throws Exception {
        SettingActivity setting = setting("13900000010");
        offline(); // the server keeps the session, so the user stays
        setting.findViewById(R.id.btn_setting_exit).performClick();
        // While offline, logging out shows a network toast and keeps the signed-in user.
        waitUntil(() -> "网络异常，请连接网络后继续使用".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(MyApplication.user.getUserId());
        online();
        setting.findViewById(R.id.btn_setting_exit).performClick();
        waitUntil(setting::isFinishing);
        // A successful logout clears the token in the user's record.
        assertEquals("", store.find("users", "uph", "13900000010").getString("token"));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNull(MyApplication.user.getUserId());
        // The token and the saved password are joined so that one assert checks both are empty.
        assertEquals("", MyApplication.getInstance().getToken() + PreferenceUtils.getString("password"));
        // The login screen opens with the phone field empty.
        assertEquals("", text(login, R.id.et_phonenum));
    }

    @Test
    public void systemMessagesListTheNewestTen() throws Exception {
        SystemNotificationActivity msgs = open(mine("13900000011"), R.id.layout_minefrag_message, SystemNotificationActivity.class);
        ListView list = (ListView) msgs.findViewById(R.id.lsv_system_msg);
        // The list fills once the answer arrives and must then hold exactly ten rows.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // The first row must show the expected message title.
        assertNotNull(withText(list.getAdapter().getView(0, null, list), "端午节服务安排"));
    }

    @Test
    public void helpShowsTheServersPage() throws Exception {
        UseHelpActivity help = open(mine("13900000012"), R.id.layout_minefrag_help, UseHelpActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.webview_usehelp)).getLastLoadedUrl();
        // The help screen loads the server's help page, and the URL is compared in full.
        assertEquals("http://203.0.113.10:8080/IntegralShop/doc/ushelp.html", url);
        assertNotNull(store.file("doc/ushelp.html")); // the page the stand-in serves there
    }

    @Test
    public void feedbackIsSent() throws Exception {
        FeedBackActivity feedback = open(mine("13900000013"), R.id.layout_minefrag_feedback, FeedBackActivity.class);
        type(feedback, R.id.et_feed_back, "希望增加更多商家");
        tap(feedback, "提交");
        waitUntil(feedback::isFinishing);
        // The typed text must be the content of the first stored feedback.
        assertEquals("希望增加更多商家", store.table("feedbacks").get(0).getString("content"));
    }

    @Test
    public void myCardShowsMemberNumberAndQrCodes() throws Exception {
        MyTeamActivity team = open(mine("13900000014"), R.id.layout_minefrag_team, MyTeamActivity.class);
        CardActivity card = open(team, R.id.btn_myteam_card, CardActivity.class);
        // The card shows the member number after its label, and a QR image must have been set on
        // the ImageView.
        assertEquals("注册推荐码：  " + vidOf("13900000014"), text(card, R.id.tv_cardac_showcard));
        assertNotNull(((ImageView) card.findViewById(R.id.iv_android)).getDrawable());
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        // Raising the stored version above the app's own makes the Mine tab's check find an
        // update.
        store.find("versions", "type", 1).put("version", "1.0.1");
        mine("13900000015");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitUntil(() -> app.peekNextStartedService() != null);
        // The started service is run by hand; running it starts the dialog activity, whose intent
        // carries the download URL.
        Robolectric.buildService(UpdateService.class, app.getNextStartedService()).create().startCommand(0, 1);
        Intent dialog = app.getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(CustomVersionDialogActivity.class, dialog).setup().get();
        assertNotNull(withText(shown.getWindow().getDecorView(), "检测到新版本"));
        assertTrue(dialog.getStringExtra("downloadUrl").endsWith("/IntegralShop/apk/integralmall.apk"));
    }

    @Test
    public void shareFromMineTabFindsNoWeChat() throws Exception {
        HomeActivity home = mine("13900000016");
        home.findViewById(R.id.layout_minefrag_share).performClick();
        // The share popup is the latest PopupWindow the application created.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.share_wx).performClick();
        // WeChat isn't installed under Robolectric, so choosing it shows a toast and closes the
        // popup.
        assertTrue(ShadowToast.showedToast("您还未安装微信"));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void weChatEntryHandlesAShareResult() throws Exception {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // A fresh response carries error code 0, which the entry screen treats as a successful
        // share before it finishes.
        entry.onResp(new SendMessageToWX.Resp());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    // ---- helpers ----

    private String vidOf(String phone) throws Exception {
        // vid is the member number the app shows and uses as a referrer.
        return store.find("users", "uph", phone).getString("vid");
    }

    private static LoginActivity login() {
        // Built with no intent, as the entry point to the account screens.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Signs in through the launcher screen and opens the home screen it starts, on the Mine tab. */
    private static HomeActivity mine(String phone) throws Exception {
        // mine() always uses this password, which other tests rely on as the current one.
        signIn(phone, "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.radioMine).performClick();
        // This gives about 200 ms in total of idling the main looper and sleeping.
        for (int i = 0; i < 20; i++) { // let the two user/userCenter answers of the tab land
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return home;
    }

    private static SettingActivity setting(String phone) throws Exception {
        return open(mine(phone), R.id.layout_minefrag_setting, SettingActivity.class);
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        // The click must start an activity, whose intent then builds that screen fully set up.
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If a different screen was started, the test fails here with both class names in the
        // message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Activity fillRegist(Activity a, String code, String pwd, String confirm, String referrer) {
        return type(a, R.id.et_code, code, R.id.et_pwd, pwd, R.id.et_confirm, confirm, R.id.et_referencename, referrer);
    }

    private static Activity fillLost(Activity a, String code, String pwd, String confirm) {
        return type(a, R.id.edittext_verificationcode_lostpwd, code, R.id.edittext_pwd_lostpwd, pwd, R.id.edittext_confirm_lostpwd, confirm);
    }

    private static Activity fillModify(Activity a, String old, String pwd, String confirm) {
        return type(a, R.id.edittext_pwdmodify_oldpwd, old, R.id.edittext_pwd_modify_pwd, pwd, R.id.edittext_confirm_modify_pwd, confirm);
    }

    private static Activity type(Activity a, Object... idsAndTexts) {
        // Arguments alternate between id and text, so type(a, idA, "x", idB, "y") fills two
        // fields; the activity is returned for chaining.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        return a;
    }

    /** Taps an entry of the open address picker once the stand-in's answer lists it. */
    private static void pick(String name) throws Exception {
        // The address dialog's content holds the ListView as its first child.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ListView list = (ListView) content.getChildAt(0);
        // A one-element array lets the lambda record the index. The last matching entry wins, and
        // the wait lasts until the answer has filled the list.
        int[] at = {-1};
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                at[0] = name.equals(list.getAdapter().getItem(i)) ? i : at[0];
            }
            return at[0] >= 0;
        });
        // Clicking by position with a null view is enough to reach the dialog's item listener.
        list.performItemClick(null, at[0], at[0]);
    }

    private static void assertToast(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        // This only suits checks the screen makes before any request, because the toast is read at
        // once without waiting.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void tap(Activity a, String label) {
        // Taps the first view whose text contains the label; if nothing matches, withText returns
        // null and the tap throws.
        withText(a.getWindow().getDecorView(), label).performClick();
    }

    private static View withText(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text that contains the label, ignoring case.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view found, or null if there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int imageOf(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
