/*
 * Drives the app's wallet screens under Robolectric against the server whose rows the test reads
 * and edits through store. Each test signs in one user and writes balance, vouchers or points
 * straight onto that user's row. It then opens the screen by clicking the view that launches it,
 * and checks both the shown text and the rows the server wrote. The helpers must run in order:
 * mineTab signs in, wealth opens from it, postCash from wealth, and withdraw needs fill, then
 * getCode, then the typed code before submit. Screens load asynchronously, so each check of loaded
 * data first waits on a condition.
 */
package com.teldaren.integralmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.activity.HomeActivity;
import com.teldaren.integralmall.activity.MyScoreActivity;
import com.teldaren.integralmall.activity.MyTeamActivity;
import com.teldaren.integralmall.activity.MyWealthActivity;
import com.teldaren.integralmall.activity.PostCashActivity;
import com.teldaren.integralmall.activity.RechangeActivity;
import com.teldaren.integralmall.activity.RecommendBusinessActivity;
import com.teldaren.integralmall.activity.RecommendConsumerActivity;
import com.teldaren.integralmall.activity.TransactionRecordActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tests: wallet, points, withdrawal, recharge, team, and the WeChat pay result. */
public class WalletTest extends StandInTest {

    /**
     * Sign-in, me and store.code all use this number, so every test acts as one user; the other
     * numbers are that user's referrals or merchants.
     */
    private static final String PHONE = "13800000041";

    /**
     * Signs in before HomeActivity is built so the Mine tab loads a signed-in user. The wait is
     * needed because the Mine views are not in the tree right after the click.
     */
    private HomeActivity mineTab() throws Exception {
        signIn(PHONE, "secret");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.radioMine);
        waitUntil(() -> home.findViewById(R.id.layout_minefrag_wealth) != null);
        return home;
    }

    /**
     * Tests both read this row to check what the server wrote and put into it to set up state
     * before a screen loads.
     */
    private JSONObject me() {
        return store.find("users", "uph", PHONE);
    }

    /** Clicks the view and starts the screen the click asks for. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> to) {
        // getNextStartedActivity takes the oldest pending Intent, so an earlier unconsumed launch
        // would make the class-name assert fail. Building the target with that Intent hands it the
        // extras its launcher set.
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    /**
     * Casts without checks: id must name a TextView, or a subclass such as EditText or Button,
     * inside v, or the test fails with an exception.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * performClick runs the listener at once on the test thread; anything the listener sends to
     * the server still needs a wait afterwards.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Joins the row's values for the keys with single spaces so several columns fit one
     * assertEquals. For a withdrawal row, trade_type, price and status give 2 100.0 0, and the
     * bank name follows.
     */
    private static String values(JSONObject row, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            out.append(out.length() == 0 ? "" : " ").append(row.opt(key));
        }
        return out.toString();
    }

    /** A user who named the referrer and whose merchant application the platform approved: the business id. */
    private int merchant(String phone, String referrer) throws Exception {
        // Registering through the server gives the user a uid and records the referrer's vid as
        // given; the points test passes an empty one.
        String uid = call("user/register", "{uph:'" + phone + "',pwd:'pw',vid:'" + referrer + "'}")
                .getJSONObject("data").getString("uid");
        // status 0 here is the request mode, not a row status: the server treats it as a new
        // application. The request carries every field the server requires on that path, with a
        // type and sub-type that belong together.
        call("business/addOrUpBusiness", "{name:'小店',owner:'店主',uid:'" + uid + "',uph:'" + phone + "',provinceId:440000,"
                + "cityId:440100,address:'示例路',lon:'0',lat:'0',tel:1234,discount:9,cover:'/a.jpg',status:0,typeId:1,subTypeId:101}");
        // Approval is written straight into the store. The application set the user's status to 0,
        // and the server lists only businesses with status 1 or 2.
        store.find("users", "uid", uid).put("status", 1);
        // put returns the same row, so the id the server assigned with nextId is read from the
        // approved row.
        return store.find("businesses", "uid", uid).put("status", 1).getInt("business_id");
    }

    /** The wealth screen from the Mine tab, showing the balance the user holds. */
    private MyWealthActivity wealth(double balance, double presenter) throws Exception {
        HomeActivity home = mineTab();
        // Written after mineTab so the signed-in row exists before the wealth screen loads it.
        me().put("balance", balance).put("presenter", presenter);
        MyWealthActivity wealth = open(home, R.id.layout_minefrag_wealth, MyWealthActivity.class);
        // String.valueOf gives 250.5 for 250.5 and 300.0 for 300, matching this field; the other
        // wealth figures use two decimals, as the first test shows.
        waitUntil(() -> text(wealth, R.id.tv_mywealth_canrechange).equals(String.valueOf(balance)));
        return wealth;
    }

    /** PostCashActivity as the wealth screen opens it, with the balance shown. */
    private static ActivityController<PostCashActivity> postCash(MyWealthActivity wealth) throws Exception {
        // Unlike open, this keeps the controller so a test can pause and resume the screen to make
        // it reload.
        click(wealth, R.id.ll_wallet);
        ActivityController<PostCashActivity> cash = Robolectric.buildActivity(PostCashActivity.class,
                shadowOf(wealth).getNextStartedActivity()).setup();
        waitUntil(() -> text(cash.get(), R.id.tv_postcash_money).startsWith("当前余额"));
        return cash;
    }

    /** Fills the withdrawal form; the bank is picked from the screen's list. */
    private static void fill(PostCashActivity cash, String amount, String pwd) {
        type(cash, R.id.et_postcash_accountnumber, amount);
        type(cash, R.id.et_postcash_pwd, pwd);
        type(cash, R.id.et_card_number, "6222000011112222");
        type(cash, R.id.et_master, "张三");
        // The bank cannot be typed: ll_type shows a list dialog, and item 0 becomes the
        // bankCardName the withdrawal test finds in the trade row.
        click(cash, R.id.ll_type);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private void getCode(PostCashActivity cash) throws InterruptedException {
        click(cash, R.id.btn_code);
        // The code button turning unclickable is taken as the sign the code was requested, after
        // which store.code can read it.
        waitUntil(() -> !cash.findViewById(R.id.btn_code).isClickable());
    }

    /**
     * The order matters: the code exists only after getCode, so it is read from the store after
     * that and before submit. The screen finishing is the sign of success; a refusal keeps it
     * open.
     */
    private void withdraw(PostCashActivity cash, String amount) throws InterruptedException {
        fill(cash, amount, "secret");
        getCode(cash);
        type(cash, R.id.et_code, store.code(PHONE));
        click(cash, R.id.btn_postcash_submit);
        waitUntil(cash::isFinishing);
    }

    @Test
    public void myWealthShowsMoneyAndVouchers() throws Exception {
        // Balance 250.5 shows as 250.50 and presenter 30 as 30.00.
        MyWealthActivity wealth = wealth(250.5, 30);
        assertEquals("250.50 30.00", text(wealth, R.id.tv_mywealth_money) + " " + text(wealth, R.id.tv_mywealth_voucher));
    }

    @Test
    public void pointsHistoryListsThePointsPaid() throws Exception {
        HomeActivity home = mineTab();
        // 500 points are set on the row, then 200 are paid to a fresh merchant, so the history
        // must show the 300 left and one entry of minus 200. MyApplication.user's id is the uid of
        // the row me returns.
        me().put("integral", 500);
        int business = merchant("13800000042", "");
        call("main/transferAccounts", "{businessId:" + business + ",uid:\"" + MyApplication.user.getUserId() + "\",integral:\"200\"}");
        MyScoreActivity score = open(home, R.id.layout_minefrag_score, MyScoreActivity.class);
        ListView list = (ListView) score.findViewById(R.id.lsv_score);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("300分", text(score, R.id.tv_score_integral));
        // getView with a null convertView inflates a fresh row whose texts can be read without
        // laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("积分商城消费 -200分", text(row, R.id.tv_score_item_integraltype) + " " + text(row, R.id.tv_score_item_integralnum));
    }

    @Test
    public void transactionRecordsListTheWithdrawals() throws Exception {
        MyWealthActivity wealth = wealth(300, 0);
        // The 120 is withdrawn through the screens, so the record comes from the trade the server
        // wrote, not a row the test inserts.
        withdraw(postCash(wealth).get(), "120");
        TransactionRecordActivity records = open(wealth, R.id.ll_transact, TransactionRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.listview);
        // The adapter is set only once the records arrive, so waiting for it to be non-null waits
        // for the load.
        waitUntil(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现: 120.00元", text(row, R.id.tv_type) + " " + text(row, R.id.tv_integral));
    }

    @Test
    public void withdrawalWithTheSmsCodeLowersTheBalance() throws Exception {
        PostCashActivity cash = postCash(wealth(250, 0)).get();
        // Before any input the screen shows the balance with two decimals and the signed-in user's
        // phone.
        assertEquals("当前余额：250.00元 " + PHONE, text(cash, R.id.tv_postcash_money) + " " + text(cash, R.id.tv_phone));
        withdraw(cash, "100");
        assertEquals("申请提现成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(150.0, me().getDouble("balance"), 0);
        // The trade holds type 2, price 100.0, status 0 and the first bank of the picker; the
        // balance drops from 250 to 150 exactly.
        assertEquals("2 100.0 0 招商银行", values(store.find("trades", "uid", me().getString("uid")),
                "trade_type", "price", "status", "bankCardName"));
    }

    /**
     * Walks the withdrawal checks in the order they fire: an empty amount, then the minimum
     * amount, then the balance check. After those come a wrong SMS code and a wrong login
     * password. The balance is raised from 0 to 250 partway. No refusal may change the balance or
     * write a trade.
     */
    @Test
    public void withdrawalChecksTheFormAndShowsTheServersRefusal() throws Exception {
        ActivityController<PostCashActivity> controller = postCash(wealth(0, 0));
        PostCashActivity cash = controller.get();
        click(cash, R.id.btn_postcash_submit);
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        // A lone dot is not empty, so it gets past the empty check and meets the minimum-amount
        // message.
        type(cash, R.id.et_postcash_accountnumber, ".");
        click(cash, R.id.btn_postcash_submit);
        assertEquals("请输入大于或等于100的值", ShadowToast.getTextOfLatestToast());
        // The WeChat button checks the same amount against a minimum of 1, not 100.
        click(cash, R.id.btn_postcash_wechat);
        assertEquals("请输入大于或等于1的值", ShadowToast.getTextOfLatestToast());
        fill(cash, "100", "secret");
        // A valid form for 100 against a loaded balance of 0 gives the insufficient-balance
        // message.
        click(cash, R.id.btn_postcash_submit);
        assertEquals("余额不足！！！", ShadowToast.getTextOfLatestToast());
        me().put("balance", 250);
        // After the store change, the pause and resume makes the screen show 250.00; the wait
        // confirms this before the code step.
        controller.pause().resume();
        waitUntil(() -> text(cash, R.id.tv_postcash_money).equals("当前余额：250.00元"));
        getCode(cash);
        // The x prefix makes the typed code differ from the issued one, and the toast is read at
        // once with no wait.
        type(cash, R.id.et_code, "x" + store.code(PHONE));
        click(cash, R.id.btn_postcash_submit);
        assertEquals("输入验证码不正确", ShadowToast.getTextOfLatestToast());
        type(cash, R.id.et_code, store.code(PHONE));
        // With the right code but a wrong login password, the refusal arrives later, hence
        // waitForToast. Submit must be enabled again so the user can retry.
        type(cash, R.id.et_postcash_pwd, "wrong");
        click(cash, R.id.btn_postcash_submit);
        waitForToast("登录密码错误");
        assertTrue(cash.findViewById(R.id.btn_postcash_submit).isEnabled());
        assertEquals(250.0, me().getDouble("balance"), 0);
        assertEquals(0, store.table("trades").size());
    }

    /** RechangeActivity (no screen opens it) by its Intent, with the amount typed and the pay button clicked. */
    private RechangeActivity recharge(String amount) throws Exception {
        signIn(PHONE, "secret");
        // Sets the voucher balance the screen loads, shown as 30.0元.
        me().put("presenter", 30);
        RechangeActivity recharge = Robolectric.buildActivity(RechangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechangeActivity.class)).setup().get();
        // Clears launches made during setup, so the final assertNull in the recharge test sees
        // only launches caused by paying.
        shadowOf(recharge).clearNextStartedActivities();
        waitUntil(() -> text(recharge, R.id.tv_rechange_money).equals("30.0元"));
        type(recharge, R.id.et_paying_money, amount);
        // With an amount, this click opens the pay-way sheet; with an empty amount it only shows a
        // toast, as rechargeChecksTheAmount shows.
        click(recharge, R.id.btn_paying_pay);
        return recharge;
    }

    /** Picks an item of the pay-way sheet: 0 Alipay, 1 WeChat. */
    private static void payWith(int item) {
        // The sheet is the first child of the latest dialog's content frame, and its children in
        // order are the pay ways, so item is a child index.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(item).performClick();
    }

    @Test
    public void rechargeReachesThePaymentsAndStaysUnpaid() throws Exception {
        // The Alipay attempt ends in the cancel toast, and a second pay click reopens the sheet
        // for WeChat. Each attempt writes a payment row, neither is marked paid, the vouchers stay
        // 30, and no screen is launched.
        RechangeActivity recharge = recharge("50");
        waitUntil(() -> text(recharge, R.id.tv_rechange_attentionInfo).startsWith("充值金额将存入代金券账户,\n"));
        payWith(0);
        waitForToast("用户取消");
        click(recharge, R.id.btn_paying_pay);
        payWith(1);
        waitUntil(() -> store.table("payments").size() == 2);
        // Row 0 is the Alipay attempt with pay_type 2 and row 1 the WeChat one with pay_type 1,
        // each 50.0 with status 0.
        assertEquals("2 50.0 0", values(store.table("payments").get(0), "pay_type", "price", "status"));
        assertEquals("1 50.0 0", values(store.table("payments").get(1), "pay_type", "price", "status"));
        assertEquals(30.0, me().getDouble("presenter"), 0);
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    @Test
    public void rechargeChecksTheAmount() throws Exception {
        RechangeActivity recharge = recharge("");
        assertEquals("输入金额不能为空", ShadowToast.getTextOfLatestToast());
        // An amount of 0 passes the screen's own check and opens the sheet. It is refused only
        // after Alipay is picked, and that toast arrives asynchronously.
        type(recharge, R.id.et_paying_money, "0");
        click(recharge, R.id.btn_paying_pay);
        payWith(0);
        waitForToast("充值金额不正确");
        assertEquals(0, store.table("payments").size());
    }

    @Test
    public void myTeamCountsAndListsTheUsersIReferred() throws Exception {
        HomeActivity home = mineTab();
        // The user's vid is the referrer of two new users, one plain and one an approved merchant.
        // Both count as team members, and one as a recommended business.
        String vid = me().getString("vid");
        call("user/register", "{uph:'13800000043',pwd:'pw',vid:'" + vid + "'}");
        merchant("13800000044", vid);
        MyTeamActivity team = open(home, R.id.layout_minefrag_team, MyTeamActivity.class);
        waitUntil(() -> text(team, R.id.tv_myteam_teamcount).equals("团队人数： 2人"));
        assertEquals("1人 2 消费商", text(team, R.id.tv_myteam_recommendBusiness) + " " + text(team, R.id.tv_consumers)
                + " " + text(team, R.id.tv_grade));
        RecommendConsumerActivity consumers = open(team, R.id.ll_consumers, RecommendConsumerActivity.class);
        waitUntil(() -> text(consumers, R.id.tv_recommend_count).equals("2人"));
        RecyclerView list = (RecyclerView) consumers.findViewById(R.id.recycler_view);
        // RecyclerView children exist only after layout, so the wait is on the child count rather
        // than the adapter.
        waitUntil(() -> list.getChildCount() >= 2);
        assertEquals("13800000043", text(list.getChildAt(0), R.id.tv_recommend_lsv_name));
        // at the list's end the next page comes back empty: the footer says there is no more
        ReflectionHelpers.<SwipeMenuRecyclerView.LoadMoreListener>getField(list, "mLoadMoreListener").onLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView footer = (TextView) list.findViewById(R.id.tv_load_more_message);
        waitUntil(() -> footer.isShown() && footer.getText().toString().equals(consumers.getString(R.string.recycler_swipe_more_not)));
        pullOffline((SwipeRefreshLayout) consumers.findViewById(R.id.refresh_layout), list, R.id.tv_recommend_lsv_name);
        online();
        // The business entry opens the same RecommendConsumerActivity class, which then counts 1.
        RecommendConsumerActivity businesses = open(team, R.id.layout_myteam_recommendBusiness, RecommendConsumerActivity.class);
        waitUntil(() -> text(businesses, R.id.tv_recommend_count).equals("1人"));
        // Built from a bare Intent because no click is used to reach it; it lists the one merchant
        // by the shop name merchant gave it.
        RecommendBusinessActivity recommendBusiness = Robolectric.buildActivity(RecommendBusinessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendBusinessActivity.class)).setup().get();
        ListView shops = (ListView) recommendBusiness.findViewById(R.id.lsv_recommendBusiness);
        waitUntil(() -> shops.getAdapter().getCount() == 1);
        assertEquals("1人 小店", text(recommendBusiness, R.id.tv_recommend_count) + " "
                + text(shops.getAdapter().getView(0, null, shops), R.id.tv_recommend_lsv_name));
    }

    @Test
    public void wechatPayEntryShowsTheResultItIsHanded() throws Exception {
        Bundle result = new Bundle();
        PayResp resp = new PayResp();
        // A non-zero errCode is written through PayResp.toBundle, the form the SDK reads back; the
        // screen must show the recharge-failed text.
        resp.errCode = -1;
        resp.toBundle(result);
        // what the WeChat app hands over: the result, its token and the SDK's own checksum of the message
        String content = "weixin://sendresp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(result)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        waitUntil(() -> text(entry, R.id.tv_wxpay_ending).equals("充值失败！！！"));
    }
}
