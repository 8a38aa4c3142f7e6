package com.teldaren.integralmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.activity.HomeActivity;
import com.teldaren.integralmall.activity.LoginActivity;
import com.teldaren.integralmall.app.MyApplication;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The start: the manifest's launcher screen, login, and the home screen with what the store holds.
 *  `mvn -B test -Dtest=StartTest` is the README's start command. */
public class StartTest extends StandInTest {

    /** Puts the device at a place in 示例市, as the location providers and the geocoder report it. */
    static void placeDevice() {
        // Robolectric's location-manager and application shadows supply the permission, the
        // provider state and the last known fix that the app reads.
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.26);
        // Without the fine-location permission, the app may not read a last known location at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("示例省");
        address.setLocality("示例市");
        address.setAddressLine(0, "示例省示例市示例区示例路");
        // The geocoder shadow returns this list for any coordinates, so the app's address comes
        // from here and not from the latitude and longitude above.
        Place.addresses = Collections.singletonList(address);
    }

    /** The geocoder of this test device: Robolectric's answers only on the instance a test holds. */
    @Implements(Geocoder.class)
    public static class Place {
        /**
         * Static so that placeDevice and startStandIn can set it without holding the Geocoder
         * instance the app creates.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults; the same list is returned for every lookup,
            // even with maxResults of 1 and more entries in the list.
            return addresses;
        }
    }

    @Test
    public void launcherLogsInToTheHomeScreen() throws Exception {
        placeDevice();
        // Resolves MAIN/LAUNCHER within the app's own package and takes the first match, so the
        // assertion fails if the manifest marks another activity as the launcher first.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        // The register answer carries the new user's id under data.uid, which links the business
        // to this user.
        String uid = call("user/register", "{uph:'13800000001',pwd:'secret1',vid:''}").getJSONObject("data").getString("uid");
        call("business/addOrUpBusiness", "{name:\"示例餐厅\",owner:\"王五\",uid:\"" + uid + "\",uph:\"13800000001\",provinceId:440000,"
                + "cityId:440100,address:\"示例路1号\",lon:\"113.27\",lat:\"23.13\",tel:13800000001,discount:9,cover:\"/upload/s.jpg\","
                + "status:0,typeId:1,subTypeId:101}");
        // Approval is set in the store by hand; a business added with status 0 is expected not to
        // be listed on the home screen.
        store.find("businesses", "uid", uid).put("status", 1); // no screen approves a merchant
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phonenum)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Either outcome ends the wait: login starting the next screen, or the login screen
        // finishing.
        waitUntil(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        // The address line comes from the geocoder answer set in placeDevice, so this proves the
        // app resolved its location during login.
        assertEquals("示例省示例市示例区示例路", MyApplication.user.getAddStr());
        assertTrue(MyApplication.user.getUserId().length() > 0);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView types = (GridView) home.findViewById(R.id.gv_homefrag);
        ListView businesses = (ListView) home.findViewById(R.id.lsv_homefrag);
        // Types and businesses load in the background; exactly one business is expected because
        // the store holds only the one approved above.
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0
                && businesses.getAdapter() != null && businesses.getAdapter().getCount() == 1);
        // The city shown is the locality of the placed address, not its admin area.
        assertEquals("示例市", ((TextView) home.findViewById(R.id.tv_homefrag_city)).getText().toString());
        System.out.println("Home: city " + ((TextView) home.findViewById(R.id.tv_homefrag_city)).getText()
                + ", " + types.getAdapter().getCount() + " business types, recommended: "
                + ((TextView) businesses.getAdapter().getView(0, null, businesses)
                .findViewById(R.id.tv_homefrag_qualitybusiness_name)).getText());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        // Registered but never logged in with the right password, so the user exists and only the
        // password differs.
        call("user/register", "{uph:'13800000002',pwd:'secret2',vid:''}");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phonenum)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // Any toast ends the wait; the text is checked afterwards so a different message fails
        // with a clear mismatch.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
        // The login screen must not finish, so the user stays on it.
        assertTrue(!login.isFinishing());
    }
}
