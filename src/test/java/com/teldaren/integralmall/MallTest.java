/*
 * Drives the mall screens under Robolectric against the inherited store and checks both what the
 * screens show and what the store holds afterwards. The helpers sign in and open the home screen,
 * switch its tabs, and build whatever screen another one started from its recorded Intent. They
 * also read and tap views by id or by the text shown in the latest dialog, and wait for answers
 * that arrive on other threads. Tests chain them: a good's detail feeds the cart or the confirm
 * order screen, which then pays. Steps such as setPayPassword, addAddress or the points given to
 * home() must come before pay(). home() fills homeScreen and home, which tab() and next(home, …)
 * need.
 */
package com.teldaren.integralmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.activity.AddressManagerActivity;
import com.teldaren.integralmall.activity.CartActivity;
import com.teldaren.integralmall.activity.ConfirmOrderActivity;
import com.teldaren.integralmall.activity.GoodDetailActivity;
import com.teldaren.integralmall.activity.HomeActivity;
import com.teldaren.integralmall.activity.IntegralGoodSearchActivity;
import com.teldaren.integralmall.activity.IntergralPayActivity;
import com.teldaren.integralmall.activity.MyCollectionsActivity;
import com.teldaren.integralmall.activity.MyCommentsActivity;
import com.teldaren.integralmall.activity.MyOrderActivity;
import com.teldaren.integralmall.activity.MyOrderDetailActivity;
import com.teldaren.integralmall.activity.NewAddressActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.dialog.TypeDialog;
import com.teldaren.integralmall.entity.Address;
import com.teldaren.integralmall.fragment.MallFragment;
import com.teldaren.integralmall.fragment.MineFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tests: the points mall, cart, orders, delivery addresses, my comments and my collections. */
public class MallTest extends StandInTest {

    /**
     * Every test signs in as this number, either directly or through home().
     */
    private static final String PHONE = "13900000001";
    /**
     * Kept so a test can pause and resume the home screen, making it read the user's points again.
     */
    private ActivityController<HomeActivity> homeScreen;
    /**
     * Stays null until home() runs, so tests that only call signIn must not use tab() or
     * next(home, …).
     */
    private HomeActivity home;

    /** Signs in with these points in the store; the home screen's user centre reads them. */
    private void home(int points) throws Exception {
        signIn(PHONE, "secret1");
        // The points are written after the sign-in, because uid() needs the signed-in user, and
        // before the home screen is built, so its first load reads them.
        store.find("users", "uid", uid()).put("integral", points);
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        // setup() returns before the user centre's answer arrives; waiting for the app-wide user
        // to carry the points keeps later steps from seeing the old balance.
        waitUntil(() -> MyApplication.user.getIntegral() == points);
    }

    private static String uid() {
        // This reads the app-wide user, so calling it before any sign-in has set that field fails
        // with a NullPointerException.
        return MyApplication.user.getUserId();
    }

    /** Picks a tab of the home screen: its view (the tabs reuse some ids). */
    private View tab(int radio, Class<? extends Fragment> type) {
        // The click makes the home screen show the tab. The fragment's own view is returned
        // instead of searching the activity, because an id shared by several tabs would match the
        // wrong one.
        home.findViewById(radio).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // No attached fragment of that type: callers that pass this to view() then fail with a
        // NullPointerException.
        return null;
    }

    /** Builds the screen the activity started last, with its Intent. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Taking the recorded Intent removes it, so each started screen can be taken only once.
        // With nothing started, the next line fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with that same Intent hands the new screen its extras; setup() runs it up to
        // resumed.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static View view(Object in, int id) {
        // Screens and row or cell views are both searched through here; any other object makes the
        // cast fail.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    /** The texts of the views, joined by spaces. */
    private static String text(Object in, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // The space is added only before the second and later texts, so two views showing "A"
            // and "B" give "A B", and no ids give "".
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) view(in, id)).getText());
        }
        return texts.toString();
    }

    private static void click(Object in, int id) {
        view(in, id).performClick();
    }

    private static View find(View root, Predicate<View> p) {
        // Depth-first in child order: the loop does not descend once root itself matches, so a
        // matching parent wins over its children and the first match found is returned.
        for (int i = 0; !p.test(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), p);
            if (v != null) {
                return v;
            }
        }
        // Also covers a leaf, or a group none of whose children matched.
        return p.test(root) ? root : null;
    }

    private static android.app.Dialog dialog() {
        // Robolectric keeps the last dialog even after it is dismissed, so callers check
        // isShowing() where that matters.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps what shows the text in the latest dialog (the app's dialogs build their buttons in code). */
    private static void tap(String text) {
        // The first TextView in tree order with exactly this text is tapped; when none has it,
        // find() gives null and the tap fails the test.
        find(dialog().getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                .performClick();
    }

    private static View row(ListView list, int position) {
        // A fresh row is built from the adapter each call, so its listeners act on that position
        // even before the list is laid out, and a later call reflects changed data.
        return list.getAdapter().getView(position, null, list);
    }

    /** A good's detail, started as the mall grid starts it, once loaded. */
    private static GoodDetailActivity detail(int isId) throws InterruptedException {
        // The good is passed under the same "isId" extra the mall grid uses, as the next test's
        // check of that extra shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("isId", isId);
        GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        // An empty name means the good's answer has not come yet.
        waitUntil(() -> text(detail, R.id.tv_gooddetail_name).length() > 0);
        return detail;
    }

    /** Taps a button of the detail, taking the first colour and size if it asks. */
    private static GoodDetailActivity order(int isId, int button) throws InterruptedException {
        GoodDetailActivity detail = detail(isId);
        click(detail, button);
        // The type dialog only appears for some goods, and a dismissed older dialog may still be
        // the latest, hence the isShowing() check. Tapping 确定 at once keeps the preselected first
        // colour and size.
        if (dialog() instanceof TypeDialog && dialog().isShowing()) {
            tap("确定");
        }
        return detail;
    }

    /** Opens the cart and switches it to points once its first answer, the money cart, has come. */
    private static CartActivity pointsCart(Activity from) throws InterruptedException {
        // The cart opened by the last started Intent of the screen passed in.
        CartActivity cart = next(from, CartActivity.class).get();
        // Switching before the money answer lands could let that late answer overwrite the points
        // list, so the total must first end in 元. The second child of the R.id.msb group then
        // selects points.
        waitUntil(() -> text(cart, R.id.tv_cart_countintegral).endsWith("元"));
        ((ViewGroup) cart.findViewById(R.id.msb)).getChildAt(1).performClick();
        return cart;
    }

    private void addToCart(int isId) throws InterruptedException {
        // Counting the user's rows first lets the wait spot the one new row the server writes.
        int before = store.where("carts", "uid", uid()).size();
        order(isId, R.id.tv_gooddetail_cart);
        waitUntil(() -> store.where("carts", "uid", uid()).size() == before + 1);
    }

    private static ConfirmOrderActivity buyNow(int isId) throws InterruptedException {
        // The detail's pay button starts the confirm screen; a total beginning with 实付 shows the
        // order's price has loaded.
        ConfirmOrderActivity confirm = next(order(isId, R.id.tv_gooddetail_pay), ConfirmOrderActivity.class).get();
        waitUntil(() -> text(confirm, R.id.tv_confirmorder_allcountintegral).startsWith("实付"));
        return confirm;
    }

    /** Fills in NewAddressActivity, picks 广东 广州 if asked, and saves. */
    private static void saveAddress(NewAddressActivity a, String name, String phone, String detail, boolean pickRegion)
            throws InterruptedException {
        ((EditText) a.findViewById(R.id.et_new_address_consignee)).setText(name);
        ((EditText) a.findViewById(R.id.et_new_address_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_new_address_detail)).setText(detail);
        // With pickRegion false the loop below runs zero times, so the region button must already
        // show the saved region, as it does when editing.
        if (pickRegion) {
            click(a, R.id.btn_new_address_local_area);
        }
        for (String place : pickRegion ? new String[]{"广东", "广州"} : new String[0]) {
            // Each round looks up the list in the latest dialog again, since picking the province
            // brings up the city list.
            ListView list = (ListView) find(dialog().getWindow().getDecorView(), v -> v instanceof ListView);
            // Position 0 is clicked only once it holds the wanted place, so a list still loading
            // is not tapped.
            waitUntil(() -> list.getCount() > 0 && list.getItemAtPosition(0).equals(place));
            shadowOf(list).performItemClick(0);
        }
        assertEquals("广东广州", text(a, R.id.btn_new_address_local_area));
        click(a, R.id.btn_new_address_save);
        // The screen finishes only after the server has answered the save.
        waitUntil(a::isFinishing);
    }

    private static void addAddress() throws InterruptedException {
        // Built directly rather than from the address manager, which is enough to give the user a
        // saved address.
        saveAddress(Robolectric.buildActivity(NewAddressActivity.class).setup().get(), "张三", "13912345678", "天河路100号", true);
    }

    private void setPayPassword() throws Exception {
        String token = ((MyApplication) RuntimeEnvironment.getApplication()).getToken();
        // The server call sets the pay password directly, so the later pay(…, "123456") calls give
        // the right one.
        call("user/setPayPwd", "{uid:'" + uid() + "',token:'" + token + "',pwd:'123456'}");
    }

    /** Submits the order and picks the way to pay; with points it asks for the pay password. */
    private static void pay(ConfirmOrderActivity confirm, int way, String password) {
        // The pay button opens the dialog of ways to pay; with no default address it does not, so
        // the missing-address test clicks it directly instead of calling this.
        click(confirm, R.id.tv_confirmorder_pay);
        dialog().findViewById(way).performClick();
        // null skips the password step, for the cash ways and for points refused before the
        // password is asked.
        if (password != null) {
            ((EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(password);
            tap("确定");
        }
    }

    /**
     * The points row's id in the pay-way dialog, used as pay()'s way.
     */
    private static final int POINTS = R.id.layout_dialog_confirmorder_integral;

    /** A business applied for as MyBusinessActivity sends it, approved by the platform. */
    private int approvedBusiness() throws Exception {
        // A separate owner account, so the business's comments and collections are not the test
        // user's own.
        call("user/register", "{uph:'13900000009',pwd:'secret9',vid:''}");
        JSONObject owner = store.find("users", "uph", "13900000009");
        // Sent with status 0; the two writes below approve both the owner and the business in the
        // store without any review screen.
        call("business/addOrUpBusiness", "{name:\"老王火锅\",owner:\"王五\",uid:\"" + owner.get("uid") + "\",uph:\"13900000009\","
                + "provinceId:440000,cityId:440100,address:\"体育西路1号\",lon:\"113.3\",lat:\"23.1\",tel:020-12345678,"
                + "discount:8.8,cover:\"/upload/a.jpg\",status:0,typeId:1,subTypeId:101}");
        owner.put("status", 1);
        return store.find("businesses", "uid", owner.get("uid")).put("status", 1).getInt("business_id");
    }

    /** Back on the address list, which reloads on resume (on its own thread, then tells the list). */
    private static void backTo(ActivityController<AddressManagerActivity> manager, ListView list) throws InterruptedException {
        // An array, so the observer's callback can set a flag the lambda reads.
        boolean[] reloaded = {false};
        // Registered before resuming, so the reload's notification cannot be missed.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // Only onResume triggers the reload, hence pause and then resume.
        manager.pause().resume();
        waitUntil(() -> reloaded[0]);
    }

    @Test
    public void mallTabShowsBannerClassifiesAndGoods() throws Exception {
        home(0);
        RecyclerView grid = (RecyclerView) view(tab(R.id.radioMall, MallFragment.class), R.id.recycler_view);
        // Eight items in the grid when the first answer has come.
        waitUntil(() -> grid.getAdapter().getItemCount() == 8);
        // The banner's first child is the pager; it holds three pictures.
        assertEquals(3, ((ViewPager) ((ViewGroup) view(grid, R.id.banner)).getChildAt(0)).getAdapter().getCount());
        // Two passes pick the second entry at each of the two levels of classes.
        for (int level = 0; level < 2; level++) {
            click(grid, R.id.tv_type);
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            shadowOf((ListView) view(popup, R.id.listview_project)).performItemClick(1);
            // Each pass waits until the latest popup shows other content, so the next pass does
            // not tap the list it just used.
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != popup);
        }
        // Three items remain under the chosen class.
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        View shoes = grid.getChildAt(1);
        assertEquals("当前分类:鞋靴 休闲运动鞋 199.0元", text(grid, R.id.tv_text) + " "
                + text(shoes, R.id.tv_mallfrag_gv_item_goodname, R.id.tv_gv_item_price));
        shoes.performClick();
        // The second cell opens the good with isId 6.
        assertEquals(6, next(home, GoodDetailActivity.class).get().getIntent().getIntExtra("isId", 0));
        // Leaving the mall tab and coming back makes the grid reload.
        tab(R.id.radioMine, MineFragment.class);
        tab(R.id.radioMall, MallFragment.class);
        // Clears starts left over from earlier, so the null check below only sees a start caused
        // by the next click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shoes.performClick(); // before the reload's answer the emptied grid has no good to open
        assertNull(shadowOf(home).getNextStartedActivity());
        waitUntil(() -> grid.getAdapter().getItemCount() == 8);
        // After the reload the label shows no class, as it did before any class was picked.
        assertEquals("当前分类:", text(grid, R.id.tv_text));
    }

    /** The name in the grid's cell at this adapter position, once laid out. */
    private static String name(RecyclerView grid, int position) {
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(position);
        // null when the cell is not laid out or has no name view.
        View name = cell == null ? null : cell.itemView.findViewById(R.id.tv_mallfrag_gv_item_goodname);
        return name == null ? null : ((TextView) name).getText().toString();
    }

    /** Scrolls the grid from its top to its end, which asks for the next page. */
    private static void scrollToEnd(RecyclerView grid) {
        // Starting from the top ensures the smooth scroll moves and reaches the end again, so the
        // end-of-list listener fires on every call.
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1);
        // One second of main-looper time lets the scroll animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void mallGridLabelsPointsStopsItsSpinnerOnFailureAndEndsAtTheLastPage() throws Exception {
        home(0);
        View mall = tab(R.id.radioMall, MallFragment.class);
        RecyclerView grid = (RecyclerView) view(mall, R.id.recycler_view);
        waitUntil(() -> grid.getAdapter().getItemCount() == 8);
        click(grid, R.id.iv_sellingrank); // the cells that showed the 自营 phone now show points goods
        // After the switch, the cell at position 1 names a points good.
        waitUntil(() -> "洗衣液2kg".equals(name(grid, 1)));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Only cells with a price that ends in 积分 are checked; those must also show the points
            // label.
            if (view(cell, R.id.tv_gv_item_price) != null && text(cell, R.id.tv_gv_item_price).endsWith("积分")) {
                assertEquals("积分", text(cell, R.id.tv_mallfrag_gv_item_integral));
            }
        }

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(mall, R.id.refresh_layout);
        store.table("ishops").add(null); // a broken row: the server answers the goods with an error
        pull(refresh);
        // Waiting until the spinner has stopped shows a failed answer ends the refresh too.
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        // remove(null) takes out the broken row added above.
        store.table("ishops").remove(null);
        // Iterating over a copy avoids changing the list being read. Each copy gets is_id plus 100
        // so no id repeats, doubling six goods to twelve.
        for (JSONObject good : new ArrayList<>(store.table("ishops"))) { // 12 goods: a page of 10, then 2
            store.table("ishops").add(new JSONObject(good.toString()).put("is_id", good.getInt("is_id") + 100));
        }
        pull(refresh);
        // Item counts here run two above the goods: six goods gave 8, and the first page of 10
        // gives 12.
        waitUntil(() -> grid.getAdapter().getItemCount() == 12);

        store.table("ishops").add(null);
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(grid);
        // A new toast shows the second page failed.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts); // page 2 failed
        store.table("ishops").remove(null);
        scrollToEnd(grid);
        // The retry adds the last 2 goods: 12 + 2 = 14.
        waitUntil(() -> grid.getAdapter().getItemCount() == 14); // page 2 asked again
        scrollToEnd(grid);
        String noMore = RuntimeEnvironment.getApplication().getString(com.yanzhenjie.recyclerview.swipe.R.string.recycler_swipe_more_not);
        // With every page loaded, the footer shows the library's no-more text.
        waitUntil(() -> find(grid, v -> v instanceof TextView && v.isShown() && noMore.equals(((TextView) v).getText().toString())) != null);
    }

    @Test
    public void searchFindsGoodsByName() throws Exception {
        home(0);
        click(tab(R.id.radioMall, MallFragment.class), R.id.tv_edithint);
        IntegralGoodSearchActivity search = next(home, IntegralGoodSearchActivity.class).get();
        click(search, R.id.tv_header_right);
        // An empty search is refused with a toast before any request is made.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("杯");
        click(search, R.id.tv_header_right);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        // Searching "杯" finds two goods; the first opens the good with isId 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View cup = list.getChildAt(0);
        assertEquals("不锈钢保温杯 800积分",
                text(cup, R.id.tv_item_integralgoodsearch_typename, R.id.tv_item_integralgoodsearch_integral));
        cup.performClick();
        assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("isId", 0));
        pullOffline((SwipeRefreshLayout) search.findViewById(R.id.refresh_layout), list, R.id.tv_item_integralgoodsearch_typename);
    }

    @Test
    public void goodDetailAddsToCartAndBuysNowWithColourSizeAndQuantity() throws Exception {
        signIn(PHONE, "secret1");
        GoodDetailActivity detail = detail(2);
        assertEquals("不锈钢保温杯 兑换积分： 800", text(detail, R.id.tv_gooddetail_name, R.id.tv_gooddetail_integral));
        click(detail, R.id.tv_gooddetail_cart);
        // The colour and size chosen in the dialog are stored in the cart row's remark.
        tap("蓝色");
        tap("500ml");
        tap("确定");
        waitForToast("添加购物车成功");
        assertEquals("蓝色 500ml", store.where("carts", "uid", uid()).get(0).get("remark"));

        click(detail, R.id.tv_gooddetail_pay);
        // Buy now without picking anything keeps the first colour and size; one tap on "+" gives a
        // quantity of 2.
        tap("+");
        tap("确定");
        Intent buy = next(detail, ConfirmOrderActivity.class).get().getIntent();
        assertEquals("2 红色 350ml 2 1", buy.getStringExtra("isid") + " " + buy.getStringExtra("colors") + " "
                + buy.getStringExtra("shopSize") + " " + buy.getIntExtra("num", 0) + " " + buy.getIntExtra("ioType", 0));
    }

    @Test
    public void cartChecksCountsAndDeletesInPoints() throws Exception {
        signIn(PHONE, "secret1");
        addToCart(1);
        addToCart(4);
        // The detail's cart icon opens the cart.
        CartActivity cart = pointsCart(order(4, R.id.fl_gouwuche));
        ListView lines = (ListView) cart.findViewById(R.id.lsv_cart);
        waitUntil(() -> lines.getAdapter().getCount() == 2);
        // Both lines are checked at first: 3500 points in total.
        assertEquals("3500.00积分 类型：黑色", text(cart, R.id.tv_cart_countintegral) + " " + text(row(lines, 0), R.id.tv_cart_type));

        click(row(lines, 0), R.id.iv_cart_lsvitem_select);
        // Unchecking the first line leaves 500, so the first line costs 3000 and the second 500.
        waitUntil(() -> text(cart, R.id.tv_cart_countintegral).equals("500.00积分"));
        click(row(lines, 0), R.id.tv_cart_lsvitem_reduce);
        // Quantity 1 cannot be reduced.
        assertEquals("不能再少了！！！", ShadowToast.getTextOfLatestToast());
        click(row(lines, 0), R.id.tv_cart_lsvitem_add);
        // The first line grows to 2 but stays unchecked, so the total is still 500.
        waitUntil(() -> text(row(lines, 0), R.id.tv_cart_lsvitem_number).equals("2"));
        click(row(lines, 1), R.id.tv_cart_lsvitem_add);
        // The second line's quantity 2 gives 2 × 500 = 1000.
        waitUntil(() -> text(cart, R.id.tv_cart_countintegral).equals("1000.00积分"));
        click(cart, R.id.iv_cart_select);
        // Checking all gives 2 × 3000 + 1000 = 7000.
        waitUntil(() -> text(cart, R.id.tv_cart_countintegral).equals("7000.00积分"));

        // Deleting asks for confirmation; the positive button confirms.
        click(row(lines, 0), R.id.iv_cart_lsvitem_delete);
        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> lines.getAdapter().getCount() == 1);
        // The line left is the second, with quantity 2 and 1000 points.
        assertEquals("1000.00积分 2",
                text(cart, R.id.tv_cart_countintegral) + " " + store.where("carts", "uid", uid()).get(0).get("num"));
    }

    @Test
    public void cartOrderIsPaidWithPointsAfterThePayPassword() throws Exception {
        home(5000);
        setPayPassword();
        addAddress();
        addToCart(4);
        click(tab(R.id.radioMall, MallFragment.class), R.id.fl_cart);
        CartActivity cart = pointsCart(home);
        // Only the one 500-point line is in the cart.
        waitUntil(() -> text(cart, R.id.tv_cart_countintegral).equals("500.00积分"));
        click(cart, R.id.tv_cart_pay);
        ConfirmOrderActivity confirm = next(cart, ConfirmOrderActivity.class).get();
        waitUntil(() -> text(confirm, R.id.tv_confirmorder_allcountintegral).equals("实付： 500积分"));
        assertEquals("张三 13912345678 广东广州天河路100号",
                text(confirm, R.id.tv_confirmorder_name, R.id.tv_confirmorder_phone, R.id.tv_confirmorder_area));

        pay(confirm, POINTS, "123456");
        waitUntil(confirm::isFinishing);
        // 5000 − 500 leaves 4500, and the paid line is gone from the cart.
        assertEquals("4500 []", store.find("users", "uid", uid()).get("integral") + " " + store.where("carts", "uid", uid()));
        ActivityController<IntergralPayActivity> paid = next(confirm, IntergralPayActivity.class);
        assertEquals("500积分 4500积分", text(paid.get(), R.id.tv_intergralpay_cost, R.id.tv_intergralpay_balance));
        // A recreated result screen must show the same balance, and the user must still hold 4500,
        // so the points were not taken twice.
        paid.recreate(); // e.g. turned: the points are taken off once
        assertEquals("500积分 4500积分 4500", text(paid.get(), R.id.tv_intergralpay_cost, R.id.tv_intergralpay_balance)
                + " " + MyApplication.user.getIntegral());
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultDeletedAndPickedForTheOrder() throws Exception {
        home(5000);
        setPayPassword();
        // The confirm screen is kept as a controller so it can be resumed after the address
        // changes below.
        ActivityController<ConfirmOrderActivity> confirm = next(order(4, R.id.tv_gooddetail_pay), ConfirmOrderActivity.class);
        click(confirm.get(), R.id.layout_confirmorder_defaultaddress);
        ActivityController<AddressManagerActivity> manager = next(confirm.get(), AddressManagerActivity.class);
        ListView list = (ListView) manager.get().findViewById(R.id.listview_address_manager);
        // Both addresses are added through the manager; after each save the list is waited on to
        // reload.
        for (String name : new String[]{"张三", "李四"}) {
            click(manager.get(), R.id.layout_address_create);
            saveAddress(next(manager.get(), NewAddressActivity.class).get(), name, "13912345678", name + "的家天河路", true);
            backTo(manager, list);
        }
        // The list masks the middle digits of the phone.
        assertEquals("张三 139****5678 广东广州张三的家天河路",
                text(row(list, 0), R.id.tvReceiveName, R.id.tvPhone, R.id.tvReceiveAddress));

        click(row(list, 1), R.id.radioEdit);
        // Editing keeps the saved region, so no region is picked.
        saveAddress(next(manager.get(), NewAddressActivity.class).get(), "李四", "13900001111", "李四的新家体育路", false);
        backTo(manager, list);
        assertEquals("广东广州李四的新家体育路", text(row(list, 1), R.id.tvReceiveAddress));
        click(row(list, 1), R.id.tv_address_item_default);
        waitUntil(() -> ((Address) list.getAdapter().getItem(1)).getIs_default());
        View setting = manager.get().findViewById(R.id.layout_success);
        ShadowToast.reset();
        // An id no address has makes the server refuse; the setting overlay must be hidden again
        // after the failure.
        manager.get().initPostForSetDefalut("0"); // the screen's own way to set a default: an address no longer there
        waitForToast("服务器繁忙");
        assertEquals(View.GONE, setting.getVisibility());
        manager.get().initPostForSetDefalut(((Address) list.getAdapter().getItem(0)).getAid());
        // Making the first address default hides the overlay once the list shows it as default.
        waitUntil(() -> setting.getVisibility() == View.GONE && ((Address) list.getAdapter().getItem(0)).getIs_default());
        assertEquals("广东广州张三的家天河路", text(row(list, 0), R.id.tvReceiveAddress));
        click(row(list, 0), R.id.radioDelete);
        // Deleting the first address leaves one row both in the store and in the list.
        waitUntil(() -> store.where("addresses", "uid", uid()).size() == 1);
        assertEquals(1, list.getAdapter().getCount());

        confirm.pause().resume();
        // On resume the confirm screen shows the only remaining address, and the paid order stores
        // it.
        waitUntil(() -> text(confirm.get(), R.id.tv_confirmorder_name, R.id.tv_confirmorder_area).equals("李四 广东广州李四的新家体育路"));
        pay(confirm.get(), POINTS, "123456");
        waitUntil(confirm.get()::isFinishing);
        assertEquals("李四 广东广州李四的新家体育路",
                store.table("orders").get(0).get("receiver") + " " + store.table("orders").get(0).get("receive_address"));
    }

    @Test
    public void myOrdersListThePaidOrderAndItsDetailWithTraces() throws Exception {
        home(5000);
        setPayPassword();
        addAddress();
        ConfirmOrderActivity confirm = buyNow(2);
        pay(confirm, POINTS, "123456");
        waitUntil(confirm::isFinishing);
        assertEquals("红色 350ml", store.table("orders").get(0).get("remark"));
        // The courier code, courier name and traces are written straight into the order for the
        // detail screen to show.
        store.table("orders").get(0).put("logistic_code", "SF1001").put("express_way_name", "顺丰速运").put("traces", new JSONArray("[{AcceptTime:'2018-05-02',AcceptStation:'已签收'}]"));

        click(tab(R.id.radioMine, MineFragment.class), R.id.layout_minefrag_order);
        MyOrderActivity orders = next(home, MyOrderActivity.class).get();
        ListView list = (ListView) orders.findViewById(R.id.lsv_order);
        waitUntil(() -> list.getAdapter() != null);
        // The order list shows the amount stored with the paid order.
        assertEquals("不锈钢保温杯 积分消费:850分",
                text(row(list, 0), R.id.tv_item_goodorder_name, R.id.tv_item_goodorder_price));
        shadowOf(list).performItemClick(0);
        MyOrderDetailActivity detail = next(orders, MyOrderDetailActivity.class).get();
        ListView traces = (ListView) detail.findViewById(R.id.listview);
        waitUntil(() -> traces.getAdapter() != null);
        assertEquals("支付积分:850分 张三 SF1001(顺丰速运) 已签收", text(detail, R.id.tv_myorderdetail_price,
                R.id.tv_myorderdetail_recevicename, R.id.tv_logistic_code) + " " + text(row(traces, 0), R.id.tv_message));
    }

    @Test
    public void myCommentsAndCollectionsAreListedOpenedAndDeleted() throws Exception {
        int businessId = approvedBusiness();
        home(0);
        call("business/addOrDelBusinessComment", "{businessId:" + businessId + ",uid:'" + uid() + "',content:'味道不错',starLevel:4}");
        call("business/addOrDelBusinessCollect", "{businessId:" + businessId + ",uid:'" + uid() + "'}");
        Class<?>[] screens = {MyCommentsActivity.class, MyCollectionsActivity.class};
        // One row per screen: the mine-tab entry that opens it, its list and the name view in a
        // row.
        int[][] ids = {{R.id.layout_minefrag_comment, R.id.lsv_comment, R.id.tv_businesscommenet_item_businessName},
                {R.id.layout_minefrag_collection, R.id.lsv_collection, R.id.tv_collection_lsvitem_name}};
        for (int i = 0; i < 2; i++) {
            click(tab(R.id.radioMine, MineFragment.class), ids[i][0]);
            Activity mine = next(home, screens[i].asSubclass(Activity.class)).get();
            ListView list = (ListView) mine.findViewById(ids[i][1]);
            waitUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals("老王火锅", text(row(list, 0), ids[i][2]));
            shadowOf(list).performItemClick(0);
            assertEquals(businessId, shadowOf(mine).getNextStartedActivity().getIntExtra("businessId", 0));

            // A long press offers a list; its first entry then asks for confirmation.
            list.getChildAt(0).performLongClick();
            shadowOf(((android.app.AlertDialog) dialog()).getListView()).performItemClick(0);
            ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> list.getAdapter().getCount() == 0);
        }
        // Both deletions reached the store.
        assertEquals("[] []", store.table("comments") + " " + store.table("collects"));
    }

    @Test
    public void payingWithPointsChecksAddressPointsAndPayPassword() throws Exception {
        home(0);
        setPayPassword();
        click(buyNow(4), R.id.tv_confirmorder_pay);
        // Without a default address the pay dialog is never shown, so no dialog exists in this
        // test yet.
        assertEquals("默认地址为空，请前往添加默认地址", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        addAddress();
        ConfirmOrderActivity confirm = buyNow(4);
        pay(confirm, POINTS, null);
        // With 0 points the order is refused before the password is asked.
        assertEquals("积分余额不足", ShadowToast.getTextOfLatestToast());
        store.find("users", "uid", uid()).put("integral", 100);
        // Resuming the home screen makes it reread the 100 points just written.
        homeScreen.pause().resume();
        waitUntil(() -> MyApplication.user.getIntegral() == 100);
        // An empty and a wrong password are refused; the right one is then refused because 100
        // points are too few.
        String[][] refusals = {{"", "支付密码错误"}, {"654321", "支付密码错误"}, {"123456", "积分不足"}};
        for (String[] refusal : refusals) {
            ShadowToast.reset();
            pay(confirm, POINTS, refusal[0]);
            waitForToast(refusal[1]);
        }
        assertFalse(confirm.isFinishing());
        // Points unchanged and no order made.
        assertEquals("100 []", store.find("users", "uid", uid()).get("integral") + " " + store.table("orders"));
    }

    @Test
    public void cashGoodPaidByAlipayOrWechatStaysUnpaid() throws Exception {
        home(0);
        addAddress();
        ConfirmOrderActivity confirm = buyNow(5);
        // Good 5 is priced in money, so the total ends in 元.
        assertEquals("实付： 999.00元", text(confirm, R.id.tv_confirmorder_allcountintegral));
        pay(confirm, R.id.layout_dialog_confirmorder_alipay, null);
        // Alipay reports the user cancelled.
        waitForToast("用户取消");
        pay(confirm, R.id.layout_dialog_confirmorder_wechat, null);
        waitUntil(() -> MyApplication.user.isGoodWechatPay());
        // Three seconds of main-looper time let the confirm screen finish after the WeChat flag is
        // set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(confirm.isFinishing());
        // Both orders were written, but each still has status 0.
        assertEquals("0 0", store.table("orders").get(0).get("status") + " " + store.table("orders").get(1).get("status"));
    }
}
