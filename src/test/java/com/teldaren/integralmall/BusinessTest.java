/*
 * Drives the business side of the app under Robolectric, against data held in `store`. `business`
 * registers a merchant through `call`, then marks the user and business approved in the store,
 * because no screen approves them. `home` places the device, signs in and waits until the home
 * screen shows the expected number of recommended businesses; most tests then walk from `home`
 * through next started activities. Helpers build rows, read dialogs, stage busy answers for
 * comment paging and install map apps to steer navigation. The tests check screens, toasts and
 * store rows, including offline failures and how recycled list rows reset.
 */
package com.teldaren.integralmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.teldaren.integralmall.activity.*;
import com.teldaren.integralmall.adapter.*;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.entity.*;
import com.teldaren.integralmall.recyclerview.BestIntegralGoodAdapter;
import com.teldaren.integralmall.text.BaiduMapActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tests: home, businesses of a type, search, nearby, a business's detail, paying, transfers, comments, map. */
public class BusinessTest extends StandInTest {

    /** Longer than the fifteen characters a detail shows. */
    private static final String ADDRESS = "广东省广州市天河区天河路1号天河城商场";

    /**
     * Set by `home(int)`. `detail()` and the tests that start from the home screen read it, so
     * `home` must run first.
     */
    private HomeActivity home;

    /** A merchant applies with the form MyBusinessActivity sends; no screen approves, so the store does. */
    private int business(String name, int typeId, int subTypeId, double lon) throws Exception {
        // The phone is derived from how many businesses exist, so each merchant gets a new one.
        // With none yet: 1390000 + (1000 + 0) gives 13900001000; the next gives 13900001001.
        String phone = "1390000" + (1000 + store.table("businesses").size());
        call("user/register", "{uph:'" + phone + "',pwd:'pw1234',vid:''}");
        String uid = store.find("users", "uph", phone).getString("uid");
        // The request sends two covers in one comma-separated field. The detail test later counts
        // the 2 photos taken from it.
        call("business/addOrUpBusiness", "{name:\"" + name + "\",owner:\"王五\",uid:\"" + uid + "\",uph:\"" + phone
                + "\",provinceId:440000,cityId:440100,address:\"" + ADDRESS + "\",lon:\"" + lon + "\",lat:\"23.13"
                + "\",tel:\"020-12345678\",discount:9.5,cover:\"/upload/b1.jpg,/upload/b2.jpg\",status:0,typeId:" + typeId
                + ",subTypeId:" + subTypeId + "}");
        // Both the user and the business are set to status 1 after the request, so the business is
        // listed as approved.
        store.find("users", "uid", uid).put("status", 1);
        return store.find("businesses", "uid", uid).put("status", 1).getInt("business_id");
    }

    private int hotpot() throws Exception {
        // Longitude 113.27 and latitude 23.13 reappear in the expected navigation URL,
        // "to=113.27,23.13,".
        return business("老王火锅", 1, 101, 113.27);
    }

    /** Signs in at the device's place and opens the home screen once its types and recommended businesses arrived. */
    private void home(int businesses) throws Exception {
        StartTest.placeDevice();
        signIn("13900000001", "secret1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // `businesses` is the number of approved businesses the recommended list must show. The
        // type grid must also be filled before any test clicks it.
        waitUntil(() -> list(home, R.id.gv_homefrag).getAdapter().getCount() > 0
                && list(home, R.id.lsv_homefrag).getAdapter().getCount() == businesses);
        // Activities started while home loaded are dropped, so the next `next(...)` sees only the
        // start a test's click made.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private void comment(int business, String uid) throws Exception {
        call("business/addOrDelBusinessComment", "{businessId:" + business + ",uid:\"" + uid + "\",content:\"味道很好，环境也不错，下次还来吃饭\",starLevel:5}");
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private QualityBusinessActivity detail() throws Exception {
        clickItem(list(home, R.id.lsv_homefrag), 0);
        QualityBusinessActivity detail = next(home, QualityBusinessActivity.class);
        waitUntil(() -> text(detail, R.id.tv_businessdetail_storename).length() > 0);
        return detail;
    }

    private static View page(FragmentActivity screen, int pager, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position. The
        // page's fragment is found by that tag, and its view is returned.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    private static AdapterView<?> list(Activity screen, int id) {
        return (AdapterView<?>) screen.findViewById(id);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // A freshly built row stands in as the clicked view, and the position also serves as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The rows of a SwipeMenuRecyclerView, without its load-more footer. */
    private static int rows(RecyclerView list) {
        // The wrapper adds a load-more footer, so counting the wrapped adapter's items gives only
        // the data rows.
        return ((SwipeAdapterWrapper) list.getAdapter()).getOriginAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // A holder exists only once the RecyclerView has laid out that position, hence the wait
        // before reading it.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the dialog shown last. */
    private static View dialog() {
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // The lookup starts from the decor view, so any view in the window is found, not only
        // those under the content view.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void enter(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        click(screen, button);
    }

    /** The next pages of comments get this answer until it is null (the stand-in serves a kept file of a call's
     *  name in place of the call). */
    private void commentPagesAnswer(String answer) {
        store.putFile("main/getBusinessMoreShopComms", answer == null ? null : answer.getBytes(StandardCharsets.UTF_8));
    }

    /** After a busy answer: the busy server is back, and the comments list is laid out (so scrolled) again. */
    private void commentPagesBack(Activity screen) {
        commentPagesAnswer(null);
        // Two seconds of main-looper time let delayed work finish. The relayout then makes the
        // comments list check its scroll position, so it asks for the next page again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.lsv_businessdetail).requestLayout();
    }

    /** Taps the location row, with the named map app (if any) installed first; the destination it opens. */
    private static String navigate(Activity screen, String mapApp) {
        // Installing a package changes the navigation URI. With no map app, an amap web URL opens.
        // With com.baidu.BaiduMap installed, the URI carries "&destination=". With
        // com.autonavi.minimap installed, it carries "&dname=".
        if (mapApp != null) {
            PackageInfo app = new PackageInfo();
            app.packageName = mapApp;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        click(screen, R.id.layout_foodbusiness_location);
        return shadowOf(screen).getNextStartedActivity().getData().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pulls the list down while the server fails on a broken row; the spinner must stop. */
    private void pullWhileTheServerFails(SwipeRefreshLayout refresh) throws InterruptedException {
        // A null row in the businesses table makes the server's answer fail during the pull. It is
        // removed afterwards, so later calls succeed.
        store.table("businesses").add(null);
        pull(refresh);
        waitUntil(() -> !refresh.isRefreshing());
        store.table("businesses").remove(null);
    }

    @Test
    public void homeTabsSwitchAndShowRecommendedBusinesses() throws Exception {
        hotpot();
        home(1);
        AdapterView<?> list = list(home, R.id.lsv_homefrag);
        assertEquals("老王火锅", text(list.getAdapter().getView(0, null, list), R.id.tv_homefrag_qualitybusiness_name));
        // Name text is checked first, then a pull that fails must still stop the spinner.
        pullWhileTheServerFails((SwipeRefreshLayout) home.findViewById(R.id.swipe_card));
        click(home, R.id.tv_homefrag_city);
        AdapterView<?> places = (AdapterView<?>) dialog();
        waitUntil(() -> places.getAdapter().getCount() > 0);
        // The picker dialog's first click moves to the next level. There, the city list has 深圳 at
        // position 1, which the test picks.
        clickItem(places, 0);
        waitUntil(() -> "深圳".equals(places.getAdapter().getItem(1)));
        clickItem(places, 1);
        // The only business is in city 440100, so choosing 深圳 empties the recommended list, and
        // the city label changes.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("深圳", text(home, R.id.tv_homefrag_city));
        int[] tabs = {R.id.radioHome, R.id.radioMall, R.id.radioNearby, R.id.radioMine};
        // Tabs are clicked in the order 1, 2, 3, 0, so each click moves the pager to a new page
        // and the loop ends back on home.
        for (int i : new int[]{1, 2, 3, 0}) {
            click(home, tabs[i]);
            assertEquals(i, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        }
    }

    @Test
    public void aTypeOpensItsBusinessesInTabs() throws Exception {
        int first = hotpot();
        business("小李快餐", 1, 102, 113.30);
        business("海景酒店", 2, 201, 113.26);
        home(3);
        clickItem(list(home, R.id.gv_homefrag), 0);
        BusinessListActivity types = next(home, BusinessListActivity.class);
        ((ViewGroup) types.findViewById(R.id.tl_5)).getChildAt(3).performClick();
        AdapterView<?> cheapest = (AdapterView<?>) page(types, R.id.vp, 3).findViewById(R.id.card_title_lsv);
        waitUntil(() -> cheapest.getAdapter().getCount() == 2);
        clickItem(cheapest, 0);
        // Clicking the first row starts the business detail with the hotpot's id as "businessId".
        assertEquals(first, shadowOf(types).getNextStartedActivity().getIntExtra("businessId", 0));
    }

    @Test
    public void allCategoriesOpenTheBusinessesOfASection() throws Exception {
        home(0);
        // The grid's last item opens the full category list.
        clickItem(list(home, R.id.gv_homefrag), list(home, R.id.gv_homefrag).getAdapter().getCount() - 1);
        AllCateGrayListActivity all = next(home, AllCateGrayListActivity.class);
        waitUntil(() -> list(all, R.id.gv_allcategraylist_food).getAdapter() != null);
        assertEquals("美食", text(all, R.id.tv_title_first));
        assertEquals(3, list(all, R.id.gv_allcategraylist_food).getAdapter().getCount());
        // In the 美食 section, the item at position 1 starts its list with "typeid" 1.
        clickItem(list(all, R.id.gv_allcategraylist_food), 1);
        assertEquals(1, shadowOf(all).getNextStartedActivity().getIntExtra("typeid", 0));
    }

    @Test
    public void searchFindsBusinessesRefreshesAndLoadsMore() throws Exception {
        // Eleven businesses are created, with longitudes 113.26 up to 113.36 (i = 10 gives 113.26
        // + 0.10).
        for (int i = 0; i < 11; i++) {
            business("好味" + i + "号店", 1, 101, 113.26 + i / 100.0);
        }
        store.find("businesses", "name", "好味9号店").put("status", 0); // approved while the list is shown
        store.find("businesses", "name", "好味10号店").put("status", 0);
        // Two of the 11 are unapproved, so 9 are recommended and the first search finds 9.
        home(9);
        click(home, R.id.layout_homefrag_search);
        SearchActivity search = next(home, SearchActivity.class);
        click(search, R.id.tv_header_right);
        assertEquals("搜索内容不能为空", toast());
        enter(search, R.id.et_search, "好味", R.id.tv_header_right);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_view);
        waitUntil(() -> rows(list) == 9);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) search.findViewById(R.id.refresh_layout);
        // The test pulls the list without network before going back online.
        pullOffline(refresh, list, R.id.tv_item_integralgoodsearch_typename);
        online();
        store.find("businesses", "name", "好味9号店").put("status", 1);
        store.find("businesses", "name", "好味10号店").put("status", 1);
        // pulled down: the spinner's animation (not drawn here) ends by calling the layout's listener
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With both approved again, the refresh finds 11 matches but shows 10, so a first page
        // holds 10 rows and the 11th needs the next page.
        waitUntil(() -> rows(list) == 10);
        // the next page fails without network; scrolled to the end again, the same page is asked
        offline();
        // The toast count is noted first, so the failure toast of the offline next-page request
        // can be told apart from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        online();
        // Scrolling back to the top and again to the end makes the list ask for the same page once
        // more, now online.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The retried page adds the 11th row, which is the business whose index is 10.
        waitUntil(() -> rows(list) == 11);
        assertEquals("好味10号店", text(row(list, 10), R.id.tv_item_integralgoodsearch_typename));
    }

    @Test
    public void nearbyTabAndNearbySearchListByDistance() throws Exception {
        // Both are at latitude 23.13. The one at 113.27 is closer to the device's place than the
        // one at 113.36, so it comes first.
        business("远处火锅", 1, 101, 113.36);
        business("近处火锅", 1, 101, 113.27);
        home(2);
        click(home, R.id.radioNearby);
        RecyclerView list = (RecyclerView) page(home, R.id.viewPager, 2).findViewById(R.id.recycler_view);
        waitUntil(() -> rows(list) == 2);
        assertEquals("近处火锅", text(row(list, 0), R.id.tv_nearbyfrag_lsvitem_name));
        // The distance text is expected in kilometres to two decimals, here 1.02 for the near
        // business and 10.23 for the far one.
        assertEquals("1.02千米", text(row(list, 0), R.id.tv_nearbyfrag_lsvitem_location));
        View first = row(list, 0);
        click(home, R.id.radioMall);
        click(home, R.id.radioNearby); // shown again: reloads into an emptied list
        // The reload empties the data behind the kept row, so clicking it starts nothing.
        first.performClick(); // before the answer the old row has no business to open
        assertNull(shadowOf(home).getNextStartedActivity());
        waitUntil(() -> rows(list) == 2);
        pullWhileTheServerFails((SwipeRefreshLayout) page(home, R.id.viewPager, 2).findViewById(R.id.refresh_layout));

        click(home, R.id.iv_nearbyfrag_cart);
        NearBySearchActivity search = next(home, NearBySearchActivity.class);
        click(search, R.id.tv_header_right);
        assertEquals("输入不能为空", toast());
        enter(search, R.id.et_search, "酒店", R.id.tv_header_right);
        // No business name contains 酒店, so the search ends in the not-found toast.
        waitForToast("未搜到您想找的商家，请更改关键字后重新搜索!");
        enter(search, R.id.et_search, "远处", R.id.tv_header_right);
        AdapterView<?> found = list(search, R.id.lsv_integralsearch_search);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        assertEquals("10.23千米", text(found.getAdapter().getView(0, null, found), R.id.tv_item_integralgoodsearch_location));
        // searched again without network: the list lets the shown row go with its data, and the failure shows
        offline();
        enter(search, R.id.et_search, "近处", R.id.tv_header_right);
        // The rows are cleared at once, before the failed search answers, so no row outlives its
        // data.
        assertEquals(0, found.getCount());
        waitForToast("服务器繁忙");
        online();
        enter(search, R.id.et_search, "远处", R.id.tv_header_right);
        waitUntil(() -> found.getCount() == 1);
        // back on the screen without network: the same
        offline();
        // Resuming the screen offline searches again and clears the list in the same way.
        getInstrumentation().callActivityOnResume(search);
        assertEquals(0, found.getCount());
    }

    @Test
    public void detailShowsTheBusinessCallsNavigatesSharesAndCollects() throws Exception {
        int id = hotpot();
        home(1);
        String uid = MyApplication.user.getUserId();
        // The detail's first answer brings 10 comments. The remaining 15 must come from next
        // pages, the first of which gets the busy answer.
        for (int i = 0; i < 25; i++) { // the detail brings 10, the list then asks the rest
            comment(id, uid);
        }
        commentPagesAnswer("{status:\"300\",info:\"服务器繁忙\"}");
        QualityBusinessActivity detail = detail();
        waitForToast("服务器繁忙");
        commentPagesBack(detail);
        assertEquals("020-12345678", text(detail, R.id.tv_businessdetail_phone));
        assertEquals("(25)条评论", text(detail, R.id.tv_businessdetail_commentnumber));
        // The two covers stored for the business become two grid items.
        assertEquals(2, list(detail, R.id.gv_qualitybusiness).getAdapter().getCount());
        AdapterView<?> comments = list(detail, R.id.lsv_businessdetail);
        waitUntil(() -> comments.getAdapter().getCount() == 25);
        // Two more seconds of idling show that no further page arrives: the count stays at 25.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(25, comments.getAdapter().getCount());
        // 25 distinct comment ids show that the page retried after the busy answer was not added
        // twice.
        assertEquals(25, IntStream.range(0, 25).map(i -> ((Comment) comments.getAdapter().getItem(i)).getCid()).distinct().count());
        comment(id, uid); // back from writing one, the detail reloads page 1 and then pages on again
        // A new comment followed by a resume makes the detail reload from page 1 and page on
        // again, ending at 26 distinct comments and an updated count label.
        getInstrumentation().callActivityOnResume(detail);
        waitUntil(() -> comments.getAdapter().getCount() == 26 && text(detail, R.id.tv_businessdetail_commentnumber).equals("(26)条评论"));
        assertEquals(26, IntStream.range(0, 26).map(i -> ((Comment) comments.getAdapter().getItem(i)).getCid()).distinct().count());

        click(detail, R.id.iv_businessdetail_call);
        assertEquals("tel:020-12345678", shadowOf(detail).getNextStartedActivity().getData().toString());
        // With no map app installed, the amap web URL carries the coordinates and the full
        // address, not the shortened one the detail shows.
        assertEquals("http://uri.amap.com/navigation?to=113.27,23.13," + ADDRESS + "&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=0",
                navigate(detail, null));
        assertTrue(navigate(detail, "com.baidu.BaiduMap").contains("&destination=" + ADDRESS + "&"));
        assertTrue(navigate(detail, "com.autonavi.minimap").contains("&dname=" + ADDRESS + "&"));
        click(detail, R.id.iv_businessdetail_share);
        // The share popup's WeChat item answers with a toast only.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_wx).performClick();
        assertEquals("分享到微信", toast());

        click(detail, R.id.iv_businessdetail_collection);
        waitForToast("添加收藏成功");
        // A second collect on the same screen is refused locally, at once.
        click(detail, R.id.iv_businessdetail_collection);
        assertEquals("您已经收藏过了，不能重复收藏！！！", toast());
        int collectId = store.find("collects", "business_id", id).getInt("collect_id");
        // A freshly opened detail also refuses, so the collected state is reloaded from the
        // server.
        click(detail(), R.id.iv_businessdetail_collection);
        assertEquals("您已经收藏过了，不能重复收藏！！！", toast());
        // Deleting the collect by its collect_id lets the next fresh detail collect it again.
        call("business/addOrDelBusinessCollect", "{uid:\"" + uid + "\",collectId:" + collectId + "}");
        click(detail(), R.id.iv_businessdetail_collection);
        waitForToast("添加收藏成功");
    }

    @Test
    public void foodAndHotelDetailsOpenByIntent() throws Exception {
        int id = hotpot();
        // Four set meals are added, so the food detail shows 3 until "see more" is clicked, which
        // shows all 4.
        for (int i = 1; i <= 4; i++) {
            call("business/addOrUpBusinessShop", "{businessId:" + id + ",name:\"双人套餐" + i + "\",remark:\"\",price:\"99\",url:\"/upload/s.jpg\"}");
        }
        home(1);
        for (int i = 0; i < 12; i++) {
            comment(id, MyApplication.user.getUserId());
        }
        commentPagesAnswer("{status:\"300\",info:\"服务器繁忙\"}");
        // The food detail is opened straight from an intent with "businessId", without the home
        // list.
        FoodBusinessDetailActivity food = Robolectric.buildActivity(FoodBusinessDetailActivity.class,
                new Intent().putExtra("businessId", id)).setup().get();
        waitForToast("服务器繁忙");
        commentPagesBack(food);
        waitUntil(() -> list(food, R.id.lsv_foodbusinessdetail_realshot).getAdapter().getCount() == 3
                && list(food, R.id.lsv_businessdetail).getAdapter().getCount() == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        comment(id, MyApplication.user.getUserId());
        // As in the quality detail, resuming reloads the comments, so the 13th comment appears.
        getInstrumentation().callActivityOnResume(food);
        waitUntil(() -> list(food, R.id.lsv_businessdetail).getAdapter().getCount() == 13);
        assertEquals("老王火锅", text(food, R.id.tv_businessdetail_storename));
        assertEquals("http://uri.amap.com/navigation?to=113.27,23.13," + ADDRESS + "&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=0",
                navigate(food, null));
        assertTrue(navigate(food, "com.baidu.BaiduMap").contains("&destination=" + ADDRESS + "&"));
        assertTrue(navigate(food, "com.autonavi.minimap").contains("&dname=" + ADDRESS + "&"));
        click(food, R.id.iv_businessdetail_collection);
        waitForToast("添加收藏成功");
        click(food, R.id.iv_businessdetail_collection);
        assertEquals("您已经收藏过了，不能重复收藏！！！", toast());
        click(food, R.id.tv_foodbusiness_seemore);
        waitUntil(() -> list(food, R.id.lsv_foodbusinessdetail_realshot).getAdapter().getCount() == 4);

        // Built without extras, the hotel detail shows only its title, and its animation view
        // answers with a toast.
        HotelBusinessDetailActivity hotel = Robolectric.buildActivity(HotelBusinessDetailActivity.class).setup().get();
        assertEquals("住宿详情", text(hotel, R.id.tv_header_title));
        click(hotel, R.id.animation_view);
        assertEquals("第一个", toast());
    }

    /** An amount, the pay button, then one of the ways to pay its sheet offers. */
    private static void pay(PayingActivity paying, String amount, String way) {
        enter(paying, R.id.et_paying_money, amount, R.id.btn_paying_pay);
        ViewGroup sheet = (ViewGroup) dialog();
        // Every child of the payment sheet is taken to be a TextView. The one whose text equals
        // `way` is clicked.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (way.equals(((TextView) sheet.getChildAt(i)).getText().toString())) {
                sheet.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void payingABusinessStaysUnpaid() throws Exception {
        hotpot();
        home(1);
        QualityBusinessActivity detail = detail();
        click(detail, R.id.btn_businessdetail_topay);
        PayingActivity paying = next(detail, PayingActivity.class);
        click(paying, R.id.btn_paying_pay);
        // An empty amount is refused locally. "0" goes further and gets the incorrect-amount
        // toast.
        assertEquals("输入金额不能为空", toast());
        pay(paying, "0", "支付宝");
        waitForToast("支付金额不正确");
        pay(paying, "58.5", "支付宝");
        waitForToast("用户取消");
        pay(paying, "58.5", "微信");
        // The Alipay cancel and the WeChat attempt each leave one payment row, and both rows stay
        // at status 0.
        waitUntil(() -> store.table("payments").size() == 2);
        assertEquals(0, store.table("payments").get(0).getInt("status") + store.table("payments").get(1).getInt("status"));
        assertNull(shadowOf(paying).getNextStartedActivity());
        try {
            // PayTask is switched to answer paid for one Alipay attempt. The finally block sets it
            // back to false even if the wait fails, so later tests get the cancel answer again.
            PayTask.answerPaidForTest(true);
            pay(paying, "58.5", "支付宝");
            waitUntil(() -> shadowOf(paying).peekNextStartedActivity() != null);
        } finally {
            PayTask.answerPaidForTest(false);
        }
        PaymentSuccessActivity paid = next(paying, PaymentSuccessActivity.class);
        // The success screen opened after a paid answer hides layout_payment.
        assertEquals(View.GONE, paid.findViewById(R.id.layout_payment).getVisibility());
    }

    @Test
    public void transferringPointsMovesThemToTheBusiness() throws Exception {
        int id = hotpot();
        home(1);
        // The user starts with 500 points. The row is kept so later asserts read its live value.
        JSONObject user = store.find("users", "uph", "13900000001").put("integral", 500);
        QualityBusinessActivity detail = detail();
        click(detail, R.id.tv_header_right);
        IntergralTransferActivity transfer = next(detail, IntergralTransferActivity.class);
        waitUntil(() -> text(transfer, R.id.tv_integraltransfer_storename).equals("老王火锅"));
        boolean[] shared = {false}; // a share button in the title bar takes its listener
        // The SHARE position puts the listener on iv_header_right_one.
        transfer.setHeaderImage(transfer.findViewById(R.id.headerview), R.mipmap.back, ActionBarConstant.Position.SHARE,
                v -> shared[0] = true);
        click(transfer, R.id.iv_header_right_one);
        assertTrue(shared[0]);
        click(transfer, R.id.btn_intergraltransfer_pay);
        assertEquals("输入金额不能为空", toast());
        enter(transfer, R.id.et_intergraltransfer_money, "900", R.id.btn_intergraltransfer_pay);
        // 900 exceeds the 500 held, so the transfer is refused with the insufficient-points toast.
        waitForToast("积分不足");
        offline(); // without network the transfer fails visibly and moves nothing
        enter(transfer, R.id.et_intergraltransfer_money, "200", R.id.btn_intergraltransfer_pay);
        waitForToast("服务器繁忙");
        assertEquals(500, user.getInt("integral"));
        online();
        enter(transfer, R.id.et_intergraltransfer_money, "200", R.id.btn_intergraltransfer_pay);
        waitUntil(() -> transfer.isFinishing());
        PaymentSuccessActivity paid = next(transfer, PaymentSuccessActivity.class);
        assertEquals("200.0积分", text(paid, R.id.tv_payment_getordeductionnumber));
        assertEquals("300.0分", text(paid, R.id.tv_payment_balance));
        // A transfer of 200 leaves 500 − 200 = 300 on the user and adds 200 to the business, which
        // started with none. The success screen shows both as decimals.
        assertEquals(300, user.getInt("integral"));
        assertEquals(200, store.find("businesses", "business_id", id).getInt("integral"));
    }

    @Test
    public void commentingWithStarsSavesTheComment() throws Exception {
        int id = hotpot();
        home(1);
        QualityBusinessActivity detail = detail();
        click(detail, R.id.iv_businessdetail_comment);
        CommentActivity comment = next(detail, CommentActivity.class);
        click(comment, R.id.btn_comment_publish);
        // Checks run in order: empty text, then fewer than 15 characters (还不错 has 3), then a
        // missing star rating.
        assertEquals("评论不能为空", toast());
        enter(comment, R.id.et_comment_input, "还不错", R.id.btn_comment_publish);
        assertEquals("您的评论字数少于15个字!", toast());
        enter(comment, R.id.et_comment_input, "味道很好，环境也不错，服务热情周到，下次还来", R.id.btn_comment_publish);
        assertEquals("您还没有为星级打分", toast());
        click(comment, R.id.animation_view_star_three);
        assertEquals("较好", text(comment, R.id.tv_comment_level));
        click(comment, R.id.btn_comment_publish);
        waitForToast("添加评论成功");
        assertTrue(comment.isFinishing());
        assertEquals(4, store.find("comments", "business_id", id).getInt("star_level"));
    }

    @Test
    public void mapScreenReturnsTheDevicesPlace() throws Exception {
        home(0);
        MyBusinessActivity apply = Robolectric.buildActivity(MyBusinessActivity.class).setup().get();
        click(apply, R.id.layout_mybusiness_localarea);
        Intent asked = shadowOf(apply).getNextStartedActivityForResult().intent;
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, asked).setup().get();
        assertEquals("示例省示例市示例区示例路", text(map, R.id.tv_baidumap_address));
        click(map, R.id.btn_baidumap_ok);
        // The map screen returns result code 100, with the device's latitude 23.13 in "latitude".
        assertEquals(100, shadowOf(map).getResultCode());
        Intent place = shadowOf(map).getResultIntent();
        assertEquals(23.13, place.getDoubleExtra("latitude", 0), 1e-9);
        shadowOf(apply).receiveResult(asked, 100, place);
        // The form shows only the province and city parts of the returned place.
        assertEquals("示例省示例市", text(apply, R.id.tv_mybusiness_area));
    }

    /** Binds a new row to item 0 (a photo view gets its photo as if loaded), reuses the row for item 1: what the view shows. */
    private static String reused(Adapter adapter, ViewGroup parent, int id) {
        View row = adapter.getView(0, null, parent);
        ColorDrawable photo = new ColorDrawable(Color.RED);
        if (row.findViewById(id) instanceof ImageView) {
            ((ImageView) row.findViewById(id)).setImageDrawable(photo);
        }
        // Item 1 is bound into the row built for item 0, so anything left over from item 0 would
        // show here.
        View view = adapter.getView(1, row, parent).findViewById(id);
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() == photo ? "last photo" : "reset";
        }
        String text = ((TextView) view).getText().toString();
        // The text is reduced to one word: a view not visible gives "hidden", empty text gives
        // "empty", otherwise the text itself. An ImageView still holding the set drawable gives
        // "last photo".
        return view.getVisibility() != View.VISIBLE ? "hidden" : text.isEmpty() ? "empty" : text;
    }

    @Test
    public void recycledRowsShowNothingOfTheirLastItem() throws Exception {
        home(0);
        ListView lsv = new ListView(home);
        GridView gv = new GridView(home);
        Business shop = new Business(), other = new Business();
        shop.setCover("/upload/b1.jpg");
        shop.setRebate("9折");
        shop.setAddress("广东广州天河路1号");
        shop.setSub_type_name("火锅");
        other.setCover("/upload/b2.jpg");
        Collection collected = new Collection();
        collected.setCover("/upload/b1.jpg");
        Good points = new Good(), cash = new Good();
        points.setIntegral(500);
        points.setGoodImgUrl("/upload/g1.jpg");
        cash.setPrice(5.0);
        IntegralGood own = new IntegralGood(), pointsGood = new IntegralGood(), cashGood = new IntegralGood();
        own.setType(2);
        own.setGoodImgUrl("/upload/g1.jpg");
        pointsGood.setType(1);
        cashGood.setType(3);
        IntegralGoodOrder order = new IntegralGoodOrder(), noPicture = new IntegralGoodOrder();
        order.setImg("/upload/g1.jpg");
        order.setCr_dt("2018-05-02 10:00:00");
        noPicture.setCr_dt("2018-05-03 10:00:00");
        SystemMsg msg = new SystemMsg();
        msg.setTitle("系统通知");
        msg.setContent("欢迎使用");
        msg.setCrtime("2018-05-02");
        Comment comment = new Comment();
        comment.setPortrait("/upload/p.jpg");
        comment.setCover("/upload/b1.jpg");
        FoodPackage food = new FoodPackage();
        food.setPrice(99);
        food.setUrl("/upload/s.jpg");
        BusinessBilling bill = new BusinessBilling();
        bill.setPortrait("/upload/p.jpg");

        // Most adapters get a filled item at 0 and an empty item at 1. The expected words then say
        // each view was cleared rather than showing item 0's values.
        Adapter nearby = new NearByListViewAdapter(home, Arrays.asList(shop, new Business()), lsv);
        Adapter search = new BusinessSearchItemAdapter(home, Arrays.asList(shop, new Business()), lsv);
        Adapter quality = new QualityMerchantsListViewAdapter(home, Arrays.asList(shop, other), lsv);
        Adapter mall = new MallFragmentItemAdapter(home, Arrays.asList(own, pointsGood), gv);
        Adapter comments = new CommentListViewAdapter(home, Arrays.asList(comment, new Comment()), lsv);
        Adapter msgs = new SystemMsgAdapter(home, Arrays.asList(msg, new SystemMsg()), lsv);
        Adapter foods = new FoodPackageListViewAdapter(home, Arrays.asList(food, new FoodPackage()), lsv);
        Adapter front = new IntegralGoodFrontAdapter(home, Arrays.asList(food, new FoodPackage()), lsv);
        BestIntegralGoodAdapter best = new BestIntegralGoodAdapter(home, Arrays.asList(own, cashGood));
        // The RecyclerView adapter is checked by hand the same way: one holder is bound to item 0,
        // given the photo, then rebound to item 1.
        BestIntegralGoodAdapter.ViewHolder gallery = best.onCreateViewHolder(lsv, 0);
        best.onBindViewHolder(gallery, 0);
        ColorDrawable photo = new ColorDrawable(Color.RED);
        ((ImageView) gallery.itemView.findViewById(R.id.iv_homefrag_bestgood_photo)).setImageDrawable(photo);
        best.onBindViewHolder(gallery, 1);
        // Where item 1 has its own value, that value shows. For "mall", item 1 is type 1 and shows
        // 积分. For "confirm", the cash good's price field shows 原价： 5.0元, and the points good's
        // integral field shows 500积分.
        assertEquals(Arrays.asList("nearby reset empty", "search hidden reset", "quality empty empty reset", "shots reset",
                "collection reset", "mall 积分 reset", "confirm 原价： 5.0元 500积分 reset", "order reset", "comment reset reset",
                "messages empty empty empty", "gallery hidden reset", "billing reset", "food reset empty", "front reset empty"), Arrays.asList(
                "nearby " + reused(nearby, lsv, R.id.iv_nearbyfrag_lsvitem_photo) + " " + reused(nearby, lsv, R.id.tv_nearbyfrag_lsvitem_price),
                "search " + reused(search, lsv, R.id.tv_item_integralgoodsearch_integral) + " " + reused(search, lsv, R.id.iv_item_integralgoodsearch_phote),
                "quality " + reused(quality, lsv, R.id.tv_homefrag_qualitybusiness_address) + " " + reused(quality, lsv, R.id.tv_homefrag_qualitybusiness_type)
                        + " " + reused(quality, lsv, R.id.iv_homefrag_qualitybusiness_photo),
                "shots " + reused(new QualityBusinessDetailItemAdapter(home, Arrays.asList(points, new Good()), gv), gv, R.id.iv_mallfrag_gv_item_photo),
                "collection " + reused(new CollectionListViewAdapter(home, Arrays.asList(collected, new Collection()), lsv), lsv, R.id.iv_collection_lsvitem_photo),
                "mall " + reused(mall, gv, R.id.tv_mallfrag_gv_item_integral) + " " + reused(mall, gv, R.id.iv_mallfrag_gv_item_photo),
                "confirm " + reused(new ConfirmOrderListViewAdapter(home, Arrays.asList(points, cash), lsv, 0), lsv, R.id.tv_item_confirmorder_price)
                        + " " + reused(new ConfirmOrderListViewAdapter(home, Arrays.asList(cash, points), lsv, 0), lsv, R.id.tv_item_confirmorder_integral)
                        + " " + reused(new ConfirmOrderListViewAdapter(home, Arrays.asList(points, cash), lsv, 0), lsv, R.id.iv_item_confirmorder_pic),
                "order " + reused(new OrderListViewAdapter(home, Arrays.asList(order, noPicture), lsv), lsv, R.id.iv_item_goodorder_pic),
                "comment " + reused(comments, lsv, R.id.civ_businesscommenet_item_portrait) + " " + reused(comments, lsv, R.id.iv_businesscommenet_item_businessphoto),
                "messages " + reused(msgs, lsv, R.id.tv_comm_title) + " " + reused(msgs, lsv, R.id.tv_comm_msg) + " " + reused(msgs, lsv, R.id.tv_comm_time),
                "gallery " + (gallery.itemView.findViewById(R.id.tv_type).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                        + (((ImageView) gallery.itemView.findViewById(R.id.iv_homefrag_bestgood_photo)).getDrawable() == photo ? " last photo" : " reset"),
                "billing " + reused(new MyBusinessBillingInfoListViewAdapter(home, Arrays.asList(bill, new BusinessBilling()), lsv), lsv, R.id.civ_businesscommenet_item_portrait),
                "food " + reused(foods, lsv, R.id.iv_item_foodpackage_photo) + " " + reused(foods, lsv, R.id.tv_item_foodpackage_price),
                "front " + reused(front, lsv, R.id.iv_storefront_storeimageone) + " " + reused(front, lsv, R.id.et_mybusiness_ownerphone)));
    }
}
