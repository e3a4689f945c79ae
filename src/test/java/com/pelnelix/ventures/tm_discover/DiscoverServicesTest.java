/*
 * Opens each discover service through CommonActivity, the host that takes a class name in
 * "android_src", parameters in "json_parameter" and a key in "auth_key", and drives it against a
 * local AppServer under Robolectric. service builds and sets up the host and then idles the main
 * looper. open follows the next activity the current one started, checks its class and sets it up.
 * row forces a RecyclerView to lay out so its view holders exist, and text reads a TextView by id.
 * The tests cover the host, weather, parcel lookup, violation lookup and OCR history, checking
 * screens and the server's request log and store.
 */
package com.pelnelix.ventures.tm_discover;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.pelnelix.ventures.express.view.ExpressCompanyActivity;
import com.pelnelix.ventures.express.view.QueryResultActivity;
import com.pelnelix.ventures.tm_discover.ui.CommonActivity;
import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;
import com.pelnelix.ventures.tm_ocr.view.TMOCRDetailActivity;
import com.pelnelix.ventures.tm_ocr.view.TMOCRFragment;
import com.pelnelix.ventures.tm_ocr.view.TMOCRHistoryActivity;
import com.pelnelix.ventures.tm_weather.view.TMWeatherFragment;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;
import com.pelnelix.ventures.violation.inquiry.view.AddCarActivity;
import com.pelnelix.ventures.violation.inquiry.view.ViolationResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.find;
import static server.KitTests.waitFor;

/** The discover services as a native service host (CommonActivity) opens them by class name. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverServicesTest {

    private AppServer server;
    /**
     * The Robolectric application, used as the context for intents and for the shared preferences
     * the violation tests read and write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<CommonActivity> service(String androidSrc, String json, String authKey) {
        Intent intent = new Intent(app, CommonActivity.class).putExtra("android_src", androidSrc)
                .putExtra("json_parameter", json).putExtra("auth_key", authKey);
        // setup drives the host through create, start and resume, and the idle afterwards runs
        // main-looper work posted while the service fragment was added.
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Fails when the last started activity is of another class. Otherwise the new screen is
        // built from the very intent that started it, so it receives every extra the caller put
        // there.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out. Forcing a 1080
        // by 4000 pixel layout makes the rows come into being, after which
        // findViewHolderForAdapterPosition can return the row for a position that fits in that
        // area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // D3: the host makes the named fragment and hands it json_parameter; a name that is no fragment ends in the app's message
    @Test
    public void d3_hostOpensServiceByClassName() {
        // The fragment class name in android_src selects what the host builds, and the host copies
        // json_parameter into the fragment's arguments unchanged.
        CommonActivity host = service("com.pelnelix.ventures.violation.inquiry.view.TMViolationFragment", "{\"plate_id\":\"4\"}", null).get();
        Fragment fragment = host.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertEquals("TMViolationFragment", fragment.getClass().getSimpleName());
        assertEquals("{\"plate_id\":\"4\"}", fragment.getArguments().getString("json_parameter"));
        assertEquals("违章查询", text(host, com.pelnelix.ventures.violation.inquiry.R.id.title_tv));

        // A class name that cannot be turned into a fragment shows the "跳转服务失败" toast and finishes
        // the host.
        CommonActivity broken = service("com.example.NoSuchService", null, null).get();
        assertEquals("跳转服务失败", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    // D5: weather of a city picked in the city picker, from the weather service
    @Test
    public void d5_weatherOfPickedCity() throws Exception {
        CommonActivity host = service("com.pelnelix.ventures.tm_weather.view.TMWeatherFragment", "", null).get();
        host.findViewById(com.pelnelix.ventures.tm_weather.R.id.city_change_btn).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView cities = find(picker.getWindow().getDecorView(), ListView.class);
        // Position 4 of the picker's list is the hot city 成都, and choosing it sends the
        // URL-encoded city name to /weather/query.
        shadowOf(cities).performItemClick(4); // 成都 among the hot cities

        View scroll = host.findViewById(com.pelnelix.ventures.tm_weather.R.id.scrollView);
        // The weather screen's scroll view turns visible only once the query's answer has been
        // shown, so the test polls for that rather than for the request.
        waitFor(() -> scroll.getVisibility() == View.VISIBLE);
        assertEquals("成都", text(host, com.pelnelix.ventures.tm_weather.R.id.city_tv));
        assertEquals("18°", text(host, com.pelnelix.ventures.tm_weather.R.id.degree_tv));
        assertEquals("多云", text(host, com.pelnelix.ventures.tm_weather.R.id.weather_tv));
        assertEquals("北风  2级", text(host, com.pelnelix.ventures.tm_weather.R.id.wind_tv));
        assertEquals(2, ((ListView) host.findViewById(com.pelnelix.ventures.tm_weather.R.id.future_weather_lv)).getAdapter().getCount());
        assertTrue(server.log().contains("GET /weather/query?city=%E6%88%90%E9%83%BD"));
    }

    // D5: leaving the weather screen stops its location, and the query's late answer is dropped
    @Test
    public void d5_leavingTheWeatherScreen() throws Exception {
        // With location permission granted the fragment starts its AMap location client on
        // creation, which the assertion after it checks.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        CommonActivity host = service("com.pelnelix.ventures.tm_weather.view.TMWeatherFragment", "", null).get();
        TMWeatherFragment weather = (TMWeatherFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertTrue(weather.mlocationClient.isStarted());
        host.findViewById(com.pelnelix.ventures.tm_weather.R.id.city_change_btn).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(4);
        // commitNow removes the fragment synchronously; the location client must then stop, while
        // the city query already sent still reaches the server.
        host.getSupportFragmentManager().beginTransaction().remove(weather).commitNow();
        waitFor(() -> !weather.mlocationClient.isStarted());
        waitFor(() -> server.log().contains("GET /weather/query?city=%E6%88%90%E9%83%BD"));
        // About one second of 50 ms sleeps, each followed by idling the main looper, gives the
        // late reply time to arrive and any callback it posts time to run against the removed
        // fragment.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(weather.isAdded());
    }

    // D5: a weather query that failed is asked again at the next location fix
    @Test
    public void d5_weatherAskedAgainAfterAFailure() throws Exception {
        AppServer.Handler weatherService = server.handler("weather/query");
        int[] asked = {0};
        // asked[0]++ == 0 holds only for the first request, so the first query gets an HTML body
        // labelled as JSON that cannot be parsed, and every later query goes to the server's own
        // weather handler.
        server.route("weather/query", r -> asked[0]++ == 0 ? new AppServer.Reply(200, "application/json", "<html>".getBytes()) : weatherService.handle(r));
        CommonActivity host = service("com.pelnelix.ventures.tm_weather.view.TMWeatherFragment", "", null).get();
        TMWeatherFragment weather = (TMWeatherFragment) host.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        AMapLocation fix = new AMapLocation("");
        fix.setCity("成都");
        View scroll = host.findViewById(com.pelnelix.ventures.tm_weather.R.id.scrollView);
        // Each poll feeds the same fix to onLocationChanged again, so a new fix after the failed
        // query must trigger a second query that fills the screen.
        waitFor(() -> {
            weather.onLocationChanged(fix);
            return scroll.getVisibility() == View.VISIBLE;
        });
        assertEquals("成都", text(host, com.pelnelix.ventures.tm_weather.R.id.city_tv));
    }

    // D6: pick a company, type a number, see the parcel's state and trace
    @Test
    public void d6_parcelLookup() throws Exception {
        CommonActivity host = service("com.pelnelix.ventures.express.view.TMExpressFragment", "", null).get();
        host.findViewById(com.pelnelix.ventures.express.R.id.query_btn).performClick();
        // The parcel query is refused with a toast until a company has been chosen.
        assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());

        host.findViewById(com.pelnelix.ventures.express.R.id.express_company_ll).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // The company list is built from the intent the host started for a result, so the picked
        // company travels back in the result intent the next lines deliver to the host.
        ExpressCompanyActivity companies = Robolectric.buildActivity(ExpressCompanyActivity.class, pick.intent).setup().get();
        ListView list = companies.findViewById(com.pelnelix.ventures.express.R.id.company_lv);
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(0);
        // Clicking a company finishes the list with a result, and the host then shows the first
        // company, 顺丰速运.
        assertTrue(companies.isFinishing());
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(companies).getResultIntent());
        assertEquals("顺丰速运", text(host, com.pelnelix.ventures.express.R.id.express_company_tv));

        host.findViewById(com.pelnelix.ventures.express.R.id.query_btn).performClick();
        assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());
        ((EditText) host.findViewById(com.pelnelix.ventures.express.R.id.express_number_et)).setText(" SF1234567890 ");
        host.findViewById(com.pelnelix.ventures.express.R.id.query_btn).performClick();
        QueryResultActivity result = open(host, QueryResultActivity.class);
        waitFor(() -> text(result, com.pelnelix.ventures.express.R.id.status_tv).length() > 0);
        assertEquals("已签收", text(result, com.pelnelix.ventures.express.R.id.status_tv));
        assertEquals(3, ((ListView) result.findViewById(com.pelnelix.ventures.express.R.id.trace_lv)).getAdapter().getCount());
    }

    // D7: add a car, query its violations in its city; the totals are kept on the stored car
    @Test
    public void d7_violationLookup() throws Exception {
        ActivityController<CommonActivity> controller = service("com.pelnelix.ventures.violation.inquiry.view.TMViolationFragment", "", null);
        CommonActivity host = controller.get();
        RecyclerView cars = host.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.cars_lv);
        // Before any car is saved the list holds one row, the row whose add_car_ll view opens
        // AddCarActivity.
        assertEquals(1, cars.getAdapter().getItemCount());
        row(cars, 0).findViewById(com.pelnelix.ventures.violation.inquiry.R.id.add_car_ll).performClick();

        AddCarActivity add = open(host, AddCarActivity.class);
        RecyclerView cities = add.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.city_lv);
        // The four query cities come from the server, so the form is filled only once they have
        // loaded.
        waitFor(() -> cities.getAdapter().getItemCount() == 4);
        ((EditText) add.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.car_number_et)).setText("川a12345");
        ((EditText) add.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.car_code_et)).setText("LVIN0001");
        ((EditText) add.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.engine_code_et)).setText("E0012345");
        add.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.save_btn).performClick();
        // Saving without a chosen city is refused with a toast; picking the city in row 1 then
        // lets the save finish the screen.
        assertEquals("请选择查询城市", ShadowToast.getTextOfLatestToast());
        row(cities, 1).performClick();
        add.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.save_btn).performClick();
        assertTrue(add.isFinishing());

        // The car list is reloaded when the host pauses and resumes, so the saved car appears as a
        // second row, its plate stored in upper case ("川a12345" becomes "川A12345").
        controller.pause().resume();
        assertEquals(2, cars.getAdapter().getItemCount());
        View car = row(cars, 1);
        assertEquals("川A12345", ((TextView) car.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.car_number_tv)).getText().toString());
        car.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.car_ll).performClick();

        ViolationResultActivity result = open(host, ViolationResultActivity.class);
        ListView list = result.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.result_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2", text(result, com.pelnelix.ventures.violation.inquiry.R.id.count_tv));
        assertEquals("300", text(result, com.pelnelix.ventures.violation.inquiry.R.id.money_tv));
        assertEquals("6", text(result, com.pelnelix.ventures.violation.inquiry.R.id.score_tv));
        // The server records the query with the entered engine number, so the form's engine code
        // must reach the violation request.
        assertEquals("E0012345", server.store.table("violation_queries").get(0).get("engineNo"));
        // The untreated count of 2 is written back into the stored car JSON, which is why the list
        // row shows 2 after the next resume.
        assertTrue(TMVISharePUtil.getTMCars(app).contains("\"untreated\":\"2\""));

        controller.pause().resume();
        assertEquals("2", ((TextView) row(cars, 1).findViewById(com.pelnelix.ventures.violation.inquiry.R.id.count_tv)).getText().toString());
        // Deleting the saved car leaves only the add row, and the stored list becomes the empty
        // JSON array.
        row(cars, 1).findViewById(com.pelnelix.ventures.violation.inquiry.R.id.delete_car_ll).performClick();
        assertEquals(1, cars.getAdapter().getItemCount());
        assertEquals("[]", TMVISharePUtil.getTMCars(app));
    }

    // D7: a car whose engine number doesn't match gets the server's message instead of results
    @Test
    public void d7_wrongEngineNumberShowsMessage() throws Exception {
        // The engine number stored here, E0000000, differs from the one the server knows for this
        // plate, so the result screen shows the server's message in result_null instead of a list.
        TMVISharePUtil.saveTMCars(app, "[{\"carNumber\":\"川A12345\",\"carCode\":\"X\",\"carEngineCode\":\"E0000000\",\"cityName\":\"成都\"}]");
        Intent intent = new Intent(app, ViolationResultActivity.class).putExtra("carInfo",
                new com.pelnelix.ventures.violation.inquiry.bean.CarBean("川A12345", "X", "E0000000", "成都"));
        ViolationResultActivity result = Robolectric.buildActivity(ViolationResultActivity.class, intent).setup().get();
        TextView message = result.findViewById(com.pelnelix.ventures.violation.inquiry.R.id.result_null);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("车辆信息与发动机号不符", message.getText().toString());
    }

    // D8: the OCR service's history: records listed newest first, opened, deleted after confirming
    @Test
    public void d8_ocrHistory() {
        // The OCR service is opened with an auth_key, and its static DAO is then used to seed two
        // records timestamped 1000 and 2000.
        CommonActivity host = service("com.pelnelix.ventures.tm_ocr.view.TMOCRFragment", "", "ocr-demo-key").get();
        TMOCRFragment.getDaoInstant().getTMMemoryEntityDao().insert(new TMMemoryEntity(null, "第一条识别文字", null, 1000L));
        TMOCRFragment.getDaoInstant().getTMMemoryEntityDao().insert(new TMMemoryEntity(null, "第二条识别文字", null, 2000L));
        host.findViewById(com.pelnelix.ventures.tm_ocr.R.id.history_btn).performClick();

        TMOCRHistoryActivity history = open(host, TMOCRHistoryActivity.class);
        RecyclerView list = history.findViewById(com.pelnelix.ventures.tm_ocr.R.id.history_lv);
        assertEquals(2, list.getAdapter().getItemCount());
        // Records are listed newest first, so row 0 is the record with time 2000 and row 1 the
        // record with time 1000.
        assertEquals("第二条识别文字", ((TextView) row(list, 0).findViewById(com.pelnelix.ventures.tm_ocr.R.id.content_tv)).getText().toString());
        row(list, 0).performClick();
        TMOCRDetailActivity detail = open(history, TMOCRDetailActivity.class);
        assertEquals("第二条识别文字", text(detail, com.pelnelix.ventures.tm_ocr.R.id.content_tv));

        // A long click on the older record asks for confirmation in an AlertDialog, and its
        // negative button carries the confirming label.
        row(list, 1).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "确定"
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The deletion reaches both the adapter and the database: one record is left in each.
        assertEquals(1, TMOCRFragment.getDaoInstant().loadAll(TMMemoryEntity.class).size());

        TMOCRFragment.getDaoInstant().getTMMemoryEntityDao().insert(new TMMemoryEntity(null, "第三条识别文字", null, 3000L));
        // A third record inserted directly does not show by itself; the REFRESH_LIST broadcast
        // makes the history reload, bringing the count back to 2.
        history.sendBroadcast(new Intent(TMOCRHistoryActivity.REFRESH_LIST));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
