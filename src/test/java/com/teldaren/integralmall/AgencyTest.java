/*
 * Exercises the agency screens end to end under Robolectric, working against the data kept in
 * `store`. Each test registers a user through `call`, edits fields in the store that only the
 * server sets, signs in and follows the Mine tab's agency item into AgencyActivity. From there,
 * helpers start the next screen, step through the contract-and-payment dialogs and work the
 * two-level address picker. Assertions check view visibility, toasts and the rows the store ends
 * up holding. The last test opens SimpleActivity directly, picks a photo file and checks the copy
 * it logs, then checks a title-bar "more" button.
 */
package com.teldaren.integralmall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teldaren.integralmall.activity.AgencyActivity;
import com.teldaren.integralmall.activity.AgencyRecordsActivity;
import com.teldaren.integralmall.activity.CityAgencyActivity;
import com.teldaren.integralmall.activity.HomeActivity;
import com.teldaren.integralmall.activity.NormalAgencyActivity;
import com.teldaren.integralmall.activity.SimpleActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Tests: the agency kinds, the agent and city-agent applications, my applications; and SimpleActivity. */
public class AgencyTest extends StandInTest {

    /** Registers a user whose agency state (userCenter's type, expert_type) only the server sets, signs in, and
     *  opens the Mine tab's agency item: the AgencyActivity the tab starts. */
    private AgencyActivity agencyFromMineTab(String phone, int type, int expertType) throws Exception {
        // The register request has no field for agency state. The user's row is therefore looked
        // up by phone right after registering, before signing in, so the edited type and
        // expert_type are already in place when the app loads the user.
        call("user/register", "{uph:'" + phone + "',pwd:'secret1',vid:''}");
        store.find("users", "uph", phone).put("type", type).put("expert_type", expertType);
        signIn(phone, "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioButton) home.findViewById(R.id.radioMine)).performClick();
        // The balance text appearing with its prefix shows the Mine page has its user data.
        // Clicking the agency item before that would act on a page that is not yet filled.
        waitUntil(() -> home.findViewById(R.id.tv_minefrag_balance) != null
                && ((TextView) home.findViewById(R.id.tv_minefrag_balance)).getText().toString().startsWith("账户余额"));
        home.findViewById(R.id.layout_minefrag_agency).performClick();
        // The activity is built from the exact intent the click started, so any extras it carried
        // reach AgencyActivity.
        return Robolectric.buildActivity(AgencyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private AgencyActivity agencyFromMineTab() throws Exception {
        // Type 0 and expert_type 0 describe a user who holds no agency yet, so every kind is
        // offered.
        return agencyFromMineTab("13700000001", 0, 0);
    }

    /** Clicks a view of a screen and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // This fails with both class names if the click started a different screen. If it started
        // none, `next` is null and this line throws instead.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static View headerRight(Activity screen) {
        // The search starts at the header view, so the right-hand title-bar view found is the one
        // inside that header.
        return screen.findViewById(R.id.headerview).findViewById(R.id.tv_header_right);
    }

    /** Agrees to the contract, confirms the fee and picks a payment in the agency's pay dialog. */
    private static void agreeAndPay(NormalAgencyActivity apply, int payment) throws InterruptedException {
        // The latest dialog is remembered so each wait can tell when a new one has replaced it.
        // The flow shows two dialogs in turn: the fee confirmation, then the payment chooser.
        Dialog before = ShadowDialog.getLatestDialog();
        headerRight(apply).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("合同费用为"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        // `payment` is the id of a row in the chooser, for example
        // R.id.layout_dialog_confirmorder_alipay.
        ShadowDialog.getLatestDialog().findViewById(payment).performClick();
    }

    private static ListView picker() {
        // The picker's list is the first child of its dialog's content view. Each call re-reads
        // the latest dialog, which keeps it correct while levels change.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Fills the city-agent form; picks 广东 广州 in the address picker when asked. */
    private static void fill(CityAgencyActivity apply, String name, String phone, boolean pickArea) throws Exception {
        ((EditText) apply.findViewById(R.id.edittext_nickname_agency)).setText(name);
        ((EditText) apply.findViewById(R.id.edittext_phonenum_agency)).setText(phone);
        if (pickArea) {
            apply.findViewById(R.id.tv_address_agency).performClick();
            // The first level shows three provinces with 广东 first. Clicking position 0 then
            // refills the same list with cities, which the next wait detects by 广州 at the top.
            waitUntil(() -> picker().getCount() == 3 && "广东".equals(picker().getItemAtPosition(0)));
            picker().performItemClick(null, 0, 0);
            waitUntil(() -> "广州".equals(picker().getItemAtPosition(0)));
            picker().performItemClick(null, 0, 0);
            // After two picks, the field shows the province and city names joined with no
            // separator.
            assertEquals("广东广州", ((TextView) apply.findViewById(R.id.tv_address_agency)).getText().toString());
        }
    }

    @Test
    public void agencyKindsOfferWhatTheUserIsNotYet() throws Exception {
        // A user with type 0 sees both the normal and the senior button. The started
        // NormalAgencyActivity carries "type" 1 for the normal button and 3 for btn_height.
        AgencyActivity kinds = agencyFromMineTab();
        View senior = kinds.findViewById(R.id.btn_height);
        assertEquals(View.VISIBLE, kinds.findViewById(R.id.btn_agency_normal).getVisibility());
        assertEquals(View.VISIBLE, senior.getVisibility());
        assertEquals(1, open(kinds, kinds.findViewById(R.id.btn_agency_normal), NormalAgencyActivity.class)
                .getIntent().getIntExtra("type", 0));
        assertEquals(3, open(kinds, senior, NormalAgencyActivity.class).getIntent().getIntExtra("type", 0));
        open(kinds, kinds.findViewById(R.id.btn_agency_city), CityAgencyActivity.class);

        // Type 1 hides only the normal button. Adding expert_type 1 also hides btn_height, while
        // the city button stays visible in every case.
        AgencyActivity agent = agencyFromMineTab("13700000002", 1, 0);
        assertEquals(View.GONE, agent.findViewById(R.id.btn_agency_normal).getVisibility());
        assertEquals(View.VISIBLE, agent.findViewById(R.id.btn_height).getVisibility());
        AgencyActivity expert = agencyFromMineTab("13700000003", 1, 1);
        assertEquals(View.GONE, expert.findViewById(R.id.btn_agency_normal).getVisibility());
        assertEquals(View.GONE, expert.findViewById(R.id.btn_height).getVisibility());
        assertEquals(View.VISIBLE, expert.findViewById(R.id.btn_agency_city).getVisibility());
    }

    @Test
    public void agentReadsTheContractAgreesAndStaysUnpaid() throws Exception {
        AgencyActivity kinds = agencyFromMineTab();
        NormalAgencyActivity apply = open(kinds, kinds.findViewById(R.id.btn_agency_normal), NormalAgencyActivity.class);
        WebView contract = (WebView) apply.findViewById(R.id.webview_normalAgency);
        // The contract arrives through loadData, so the WebView shadow records the HTML, and the
        // test checks it for the agreement's title.
        waitUntil(() -> shadowOf(contract).getLastLoadData() != null);
        assertTrue(shadowOf(contract).getLastLoadData().data.contains("代理商合作协议"));

        agreeAndPay(apply, R.id.layout_dialog_confirmorder_alipay);
        // The Alipay path ends in the cancel toast. Even so, an agreement row with pay "3000" is
        // already stored for the user.
        waitForToast("用户取消");
        String uid = MyApplication.user.getUserId();
        assertEquals("3000", store.find("agreements", "uid", uid).getString("pay"));
        agreeAndPay(apply, R.id.layout_dialog_confirmorder_wechat);
        waitUntil(() -> MyApplication.user.isAgencyWechatPay());
        // One unpaid payment row (status 0) is expected for each attempt: Alipay, then WeChat. The
        // screen stays open, and the user's level is expected to read 1.
        assertEquals(2, store.where("payments", "kind", "agency").size());
        for (JSONObject payment : store.where("payments", "kind", "agency")) {
            assertEquals(0, payment.getInt("status"));
        }
        assertFalse(apply.isFinishing());
        assertEquals(1, store.find("users", "uid", uid).getInt("level"));
    }

    @Test
    public void agentScreenShowsTheServersRefusal() throws Exception {
        // Emptying the contract table and removing the type-3 fee row makes both calls fail.
        // Loading the contract shows the busy toast, and the header click shows the unknown-type
        // toast. No agreement row is written.
        store.table("agency_contract").clear();
        store.table("agency_fees").remove(store.find("agency_fees", "type", 3));
        AgencyActivity kinds = agencyFromMineTab();
        NormalAgencyActivity apply = open(kinds, kinds.findViewById(R.id.btn_height), NormalAgencyActivity.class);
        waitForToast("服务器繁忙");
        headerRight(apply).performClick();
        waitForToast("没有该代理类型");
        assertTrue(store.table("agreements").isEmpty());
    }

    @Test
    public void cityAgentAppliesWithTheAddressPicker() throws Exception {
        AgencyActivity kinds = agencyFromMineTab();
        CityAgencyActivity apply = open(kinds, kinds.findViewById(R.id.btn_agency_city), CityAgencyActivity.class);
        // The area is picked, so the request carries city id 440100 for 广州.
        fill(apply, "张三", "13700000009", true);
        apply.findViewById(R.id.btn_regist_agency).performClick();
        waitForToast("申请已提交，请耐心等待！");
        assertTrue(apply.isFinishing());
        JSONObject request = store.find("agency_requests", "uid", MyApplication.user.getUserId());
        // The request is expected in one joined check: name, phone, city id 440100 and status 0,
        // meaning not yet reviewed.
        assertEquals("张三 13700000009 440100 0", request.getString("name") + " " + request.getString("uph") + " "
                + request.getInt("cid") + " " + request.getInt("status"));
    }

    @Test
    public void cityAgentFormChecksAndTheServersRefusal() throws Exception {
        AgencyActivity kinds = agencyFromMineTab();
        CityAgencyActivity apply = open(kinds, kinds.findViewById(R.id.btn_agency_city), CityAgencyActivity.class);
        View request = apply.findViewById(R.id.btn_regist_agency);
        // The local checks run in a fixed order: an empty phone, then an empty name, then no area
        // picked. Their toasts appear at once, so no wait is needed.
        fill(apply, "张三", "", false);
        request.performClick();
        assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
        fill(apply, "", "13700000009", false);
        request.performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        fill(apply, "张三", "13700000009", false);
        request.performClick();
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        // A name of only spaces passes the local checks and is sent. The refusal arrives
        // asynchronously, so this step waits for its toast. Nothing is stored and the screen stays
        // open.
        fill(apply, "  ", "13700000009", true);
        request.performClick();
        waitForToast("姓名和电话不能为空");
        assertFalse(apply.isFinishing());
        assertTrue(store.table("agency_requests").isEmpty());
    }

    @Test
    public void myApplicationsListTheRequestsWithTheirState() throws Exception {
        AgencyActivity kinds = agencyFromMineTab();
        String uid = MyApplication.user.getUserId();
        // Two requests are made directly, for 440100 and 330100. Only the second is then marked
        // approved in the store.
        call("agency/requestAgency", "{uid:\"" + uid + "\",name:\"张三\",uph:\"13700000009\",pid:440000,cid:440100}");
        call("agency/requestAgency", "{uid:\"" + uid + "\",name:\"张三\",uph:\"13700000009\",pid:330000,cid:330100}");
        store.where("agency_requests", "cid", 330100).get(0).put("status", 1).put("uptime", "2018-07-01 10:00:00");
        CityAgencyActivity city = open(kinds, kinds.findViewById(R.id.btn_agency_city), CityAgencyActivity.class);
        // The records list is reached from the city screen's header, not from AgencyActivity.
        AgencyRecordsActivity records = open(city, headerRight(city), AgencyRecordsActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lsv_agencyrecords);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Each row joins its title and message. The place names are derived from the request's pid
        // and cid: 440000/440100 gives 广东广州, and 330000/330100 gives 浙江杭州.
        assertEquals("您的申请已经提交 张三提交申请广东广州市代理", row(list, 0));
        assertEquals("您的申请已经通过审核 张三成为浙江杭州市代理", row(list, 1));
    }

    private static String row(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate a fresh row for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_comm_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_comm_msg)).getText();
    }

    @Test
    public void simpleActivityPicksAPhoto() throws Exception {
        SimpleActivity simple = Robolectric.buildActivity(SimpleActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) simple.findViewById(android.R.id.content)).getChildAt(0);
        // The root layout's second child is the control that starts the picker, which is checked
        // through the ACTION_GET_CONTENT intent it sends.
        root.getChildAt(1).performClick();
        Intent pick = shadowOf(simple).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(simple.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // The result hands back a file Uri for the written photo.
        shadowOf(simple).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String copy = "";
        // The last logged "images.originapath" line wins. That path must hold a byte-for-byte copy
        // of the picked file.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SimpleActivity")) {
            if (item.msg.startsWith("images.originapath: ")) {
                copy = item.msg.substring("images.originapath: ".length());
            }
        }
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(copy).toPath()));
        View header = simple.getLayoutInflater().inflate(R.layout.layout_header, null);
        boolean[] more = {false}; // a "more" button in a title bar takes its listener
        // The MORE position puts the listener on iv_header_right_two, the view the next line
        // clicks.
        simple.setHeaderImage(header, R.mipmap.back, ActionBarConstant.Position.MORE, v -> more[0] = true);
        header.findViewById(R.id.iv_header_right_two).performClick();
        assertTrue(more[0]);
    }
}
