/*
 * Drives the user center's sign-in, registration, password, binding, cancellation, invite and
 * message screens through Robolectric against a local HTTP server started fresh for each test.
 * Each test types into the real views and clicks the real buttons. It then uses Uc.waitFor until
 * the server's reply shows up as a toast, a dialog, a finishing activity or a changed row in the
 * server's store. Tests read the SMS codes the server issued straight from that store, and they
 * change the server's config rows to switch app features. signIn gives a test a signed-in member
 * through the app's model facade, without any screen. tearDown undoes the process-wide state that
 * would otherwise carry into the next test: the EventBus subscription, the shared countdown, the
 * stored user and the ServerManager.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tools.TMCountDown;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.cancellation.AccountCancellationActivity;
import com.pelnelix.ventures.usercenter.cancellation.AccountCancellationResultActivity;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.view.BindMobileNewActivity;
import com.pelnelix.ventures.usercenter.view.ForgetPasswordNewActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.AppServer;
import server.KitTests;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center's account jobs, as a new user runs them against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterAccountTest {

    /**
     * A new server is started in setUp and stopped in tearDown, so its store and request log hold
     * only this test's traffic.
     */
    private AppServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Collects the events the app posts on the default EventBus, in the order they arrive. u1
     * reads the first one.
     */
    private final List<TMCallBackMessageEvent> callbacks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // the login model's plain client (TMFunctionUtil's config request) is built once per process: build it for this server
        TMILoginModelImpl.getInstance(app, new TMEncryptBean().getEncryptHeader());
        // Registering here lets onCallback receive the app's TMCallBackMessageEvent posts.
        // tearDown unregisters it, so an instance from an earlier test never keeps receiving.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // TMCountDown is reached statically. Cancelling it stops a resend countdown started by
        // this test's code button from running on into the next test.
        TMCountDown.cancel();
        // Removes the signed-in user, so every test starts with no user unless it calls signIn
        // itself.
        TMSharedPUtil.clearTMUser(app);
        server.stop();
        // ServerManager (cancellation) lives as long as its Application: let the next test's app make its own
        KitTests.resetServerManager();
    }

    @Subscribe
    public void onCallback(TMCallBackMessageEvent event) {
        callbacks.add(event);
    }

    /** The SMS code the server sent to mobile last (what the user reads on the phone). */
    private String sms(String mobile) {
        // Rows are read in insertion order, so the last row is the newest code. With no rows,
        // get(-1) throws, which is why callers first wait for the row to appear.
        List<Map<String, Object>> codes = server.store.find("sms_codes", "mobile", mobile);
        return (String) codes.get(codes.size() - 1).get("code");
    }

    private void setConfig(String key, String value) {
        // Edits the server's config row in place, so only later getConfigs requests see the new
        // value. A missing key makes get(0) throw.
        server.store.find("configs", "key", key).get(0).put("value", value);
    }

    /**
     * Takes the intent the activity started and checks its target class. It then builds that
     * activity with the same intent through the full create, start and resume setup, so the new
     * screen sees the extras its caller set.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LoginByValidateCodeActivity openLogin() throws Exception {
        // Uses the implicit action the app exposes, so the test also checks the manifest maps that
        // action to this activity.
        Intent intent = new Intent(app.getPackageName() + ".usercenter.login");
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(LoginByValidateCodeActivity.class.getName(), target.activityInfo.name);
        LoginByValidateCodeActivity login = Robolectric.buildActivity(LoginByValidateCodeActivity.class, intent).setup().get();
        // The login screen fetches the configs when it is created, so the test waits for that
        // request before touching views whose state depends on it.
        Uc.waitFor(() -> server.log().contains("GET /api/Configs/getConfigs"));
        return login;
    }

    /** Signs mobile in through the app's own account facade (SMS code, then login). */
    private TMUser signIn(String mobile) throws Exception {
        // Both callbacks append to one list, so a size of 1 means the code was sent, and 2 means
        // the login answered, whether it succeeded or failed.
        final List<Object> done = new ArrayList<>();
        TMModelManager manager = TMModelManager.getInstance(app);
        manager.getValidateCode("{\"mobile\":\"" + mobile + "\",\"state\":1}", new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMValidateCode result) {
                done.add(result);
            }
        });
        Uc.waitFor(() -> done.size() == 1);
        // state 1 with the code just issued and an empty password makes this an SMS-code login. A
        // mobile the server has never seen is registered by it.
        manager.login("{\"mobile\":\"" + mobile + "\",\"state\":1,\"code\":\"" + sms(mobile) + "\",\"password\":\"\"}", new TMUserCallback<TMUser>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMUser user) {
                done.add(user);
            }
        });
        Uc.waitFor(() -> done.size() == 2);
        // Returns whatever the app stored on success. If the login failed, this may be null.
        return TMSharedPUtil.getTMUser(app);
    }

    // U1: the login action opens the SMS login; the code the server sent signs a new user in (first-login reward),
    // the caller hears the result; third-party sign-in is not available here and says so
    @Test
    public void u1_loginBySmsCode() throws Exception {
        LoginByValidateCodeActivity login = openLogin();
        // Third-party sign-in is not available in this setup, so the expected outcome is only the
        // failure toast.
        login.findViewById(R.id.weichatThirhLogin).performClick();
        Uc.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.mobile_et)).setText("13900000001");
        login.findViewById(R.id.validate_code_btn).performClick();
        TextView codeButton = login.findViewById(R.id.validate_code_btn);
        // The button's label changes to the countdown text only after the server has accepted the
        // request, so this wait also covers the SMS request.
        Uc.waitFor(() -> codeButton.getText().toString().endsWith("秒后重发"));
        assertTrue(!codeButton.isEnabled());

        ((EditText) login.findViewById(R.id.validate_code_et)).setText("000000");
        ((CheckBox) login.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        Uc.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.validate_code_et)).setText(sms("13900000001"));
        login.findViewById(R.id.login_btn).performClick();
        // Waiting on a view inside the dialog, not just on any dialog, picks out the first-login
        // reward popup from other dialogs.
        Uc.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_point) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("+10", ((TextView) reward.findViewById(R.id.text_point)).getText().toString());
        reward.findViewById(R.id.close_iv).performClick();
        // Closing the reward is what ends the login screen, and idling runs the posted finish
        // before the checks below.
        shadowOf(getMainLooper()).idle();

        assertTrue(login.isFinishing());
        assertEquals("13900000001", TMSharedPUtil.getTMUser(app).getMobile());
        // The first event on the bus reports the login interface's outcome, and 0 is the result
        // the caller hears for success.
        assertEquals("openLoginInterface", callbacks.get(0).action);
        assertEquals(0, callbacks.get(0).result);
    }

    // U2: with SMS sign-up on, the login's link registers; a wrong code is refused, the issued one registers;
    // then the password signs in (U1's password link), and the user center signs out
    @Test
    public void u2_registerThenPasswordLoginAndLogout() throws Exception {
        // With appSms set to 1, the login screen's password link turns into a sign-up link.
        setConfig("appSms", "1");
        LoginByValidateCodeActivity login = openLogin();
        TextView link = login.findViewById(R.id.login_by_password_tv);
        assertEquals("注册", link.getText().toString());
        link.performClick();
        LoginRegisterActivity register = next(login, LoginRegisterActivity.class);
        // The register screen fetches the configs itself, so the log reaches two getConfigs
        // requests: the login's and this one.
        Uc.waitFor(() -> server.log().stream().filter(l -> l.contains("getConfigs")).count() == 2);

        ((EditText) register.findViewById(R.id.mobile_et)).setText("13900000002");
        // The register screen uses the validate_code_btn_double button to ask for the code. The
        // wait is on the server's sms_codes row, not on the button.
        register.findViewById(R.id.validate_code_btn_double).performClick();
        Uc.waitFor(() -> !server.store.find("sms_codes", "mobile", "13900000002").isEmpty());
        ((EditText) register.findViewById(R.id.password_et)).setText("secret1");
        ((CheckBox) register.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        ((EditText) register.findViewById(R.id.validate_code)).setText("000000");
        register.findViewById(R.id.login_btn).performClick();
        Uc.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.validate_code)).setText(sms("13900000002"));
        register.findViewById(R.id.login_btn).performClick();
        Uc.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.isFinishing());
        // Registering only creates the account on the server, and no user is stored locally until
        // a login.
        assertNull(TMSharedPUtil.getTMUser(app));

        // Switches the link back to password login for the second login screen.
        setConfig("appSms", "0");
        login = openLogin();
        login.findViewById(R.id.login_by_password_tv).performClick();
        LoginByPassWordActivity byPassword = next(login, LoginByPassWordActivity.class);
        ((EditText) byPassword.findViewById(R.id.mobile_et)).setText("13900000002");
        ((EditText) byPassword.findViewById(R.id.password_et)).setText("secret2");
        byPassword.findViewById(R.id.login_btn).performClick();
        // A wrong password is refused by the server, and the password screen stays open for the
        // next try.
        Uc.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) byPassword.findViewById(R.id.password_et)).setText("secret1");
        byPassword.findViewById(R.id.login_btn).performClick();
        Uc.waitFor(byPassword::isFinishing);
        // A successful password login also closes the SMS login screen it was opened from.
        assertTrue(login.isFinishing());
        assertEquals("13900000002", TMSharedPUtil.getTMUser(app).getMobile());

        Intent main = new Intent(app.getPackageName() + ".usercenter.UCMain");
        assertEquals(UserCenterActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, main).setup().get();
        // For mobile 13900000002, the user center shows the name 用户0002 that the server gave the
        // member at registration.
        assertEquals("用户0002", ((TextView) center.findViewById(R.id.uc_user_tv)).getText().toString());
        center.findViewById(R.id.uc_logout_btn).performClick();
        // Sign-out is asynchronous, so the test waits until the stored user is gone before it
        // checks the label.
        Uc.waitFor(() -> TMSharedPUtil.getTMUser(app) == null);
        assertEquals("点击登录", ((TextView) center.findViewById(R.id.uc_user_tv)).getText().toString());
        // The server clears the member's token on logout, so the old sign-in can no longer be
        // used.
        assertNull(server.store.find("members", "mobile", "13900000002").get(0).get("token"));
    }

    // U2 with the image captcha on: the register screen shows the server's captcha, whose answer must come with the form
    @Test
    public void registerNeedsTheImageCaptchaWhenAsked() throws Exception {
        // With appVerify set to 1, the register screen shows the image-captcha row and requests a
        // captcha image.
        setConfig("appVerify", "1");
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // Both conditions are needed: the row becomes visible from the configs, and the captchas
        // row is created by the image request.
        Uc.waitFor(() -> register.findViewById(R.id.llVerify).getVisibility() == View.VISIBLE && !server.store.table("captchas").isEmpty());
        Map<String, Object> captcha = server.store.table("captchas").get(0);
        // The image request carries the captcha's round_verify, and that is how the server ties
        // the typed answer to this captcha.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /member/login/getVerify?round_verify=" + captcha.get("round_verify"))));
        // The SMS code is requested through the model facade, not the screen's button, so the form
        // is filled with a real code and only the captcha answer decides.
        TMModelManager.getInstance(app).getValidateCode("{\"mobile\":\"13900000022\",\"state\":1}", new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMValidateCode result) {
            }
        });
        Uc.waitFor(() -> !server.store.find("sms_codes", "mobile", "13900000022").isEmpty());
        ((EditText) register.findViewById(R.id.mobile_et)).setText("13900000022");
        ((EditText) register.findViewById(R.id.validate_code)).setText(sms("13900000022"));
        ((EditText) register.findViewById(R.id.password_et)).setText("secret1");
        ((CheckBox) register.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        ((EditText) register.findViewById(R.id.verify_et)).setText("x");
        register.findViewById(R.id.login_btn).performClick();
        Uc.waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.verify_et)).setText((String) captcha.get("verify"));
        register.findViewById(R.id.login_btn).performClick();
        Uc.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // U3: the code sent to a registered mobile sets a new password, which then signs in
    // A member record without the edit times still gives its points
    @Test
    public void memberWithoutEditTimesKeepsItsPoints() {
        // The JSON object carries only point, so parsingMessage must tolerate every other field
        // being missing.
        MemberInfo.getInstance().parsingMessage(new com.google.gson.JsonParser().parse("{\"point\":5}").getAsJsonObject());
        assertEquals(5, MemberInfo.getInstance().getPoint());
    }

    @Test
    public void u3_forgetPassword() throws Exception {
        // signIn registers the mobile and uses up one SMS code, so the forget screen's request
        // makes the second row for that mobile.
        signIn("13900000003");
        // Only the local user is cleared. The member stays registered on the server.
        TMSharedPUtil.clearTMUser(app);
        ForgetPasswordNewActivity forget = Robolectric.buildActivity(ForgetPasswordNewActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.mobile_et)).setText("13900000003");
        forget.findViewById(R.id.validate_code_btn).performClick();
        Uc.waitFor(() -> server.store.find("sms_codes", "mobile", "13900000003").size() == 2);
        ((EditText) forget.findViewById(R.id.validate_code_et)).setText(sms("13900000003"));
        ((EditText) forget.findViewById(R.id.psw_1)).setText("newpass1");
        ((EditText) forget.findViewById(R.id.psw_2)).setText("newpass2");
        forget.findViewById(R.id.login_btn).performClick();
        // Mismatched passwords are caught on the device before any request, so the toast is there
        // at once, without waiting.
        assertEquals("请确保两次输入的密码一致", ShadowToast.getTextOfLatestToast());
        ((EditText) forget.findViewById(R.id.psw_2)).setText("newpass1");
        forget.findViewById(R.id.login_btn).performClick();
        Uc.waitFor(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        final List<Integer> codes = new ArrayList<>();
        // state 3 makes this a password login. A 200 code shows the new password was stored on the
        // server.
        TMModelManager.getInstance(app).login("{\"mobile\":\"13900000003\",\"state\":3,\"password\":\"newpass1\"}", new TMUserCallback<TMUser>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMUser user) {
                codes.add(code);
            }
        });
        Uc.waitFor(() -> codes.size() == 1);
        assertEquals(200, (int) codes.get(0));
    }

    // U4: a third-party account that needs a mobile binds one with its SMS code and is signed in;
    // the back icon stays hidden when binding is required; a mobile already bound to such an account is refused
    @Test
    public void u4_bindMobileToThirdPartyAccount() throws Exception {
        // The third-party profile is passed as the data extra, and uid and openid are both wx-1.
        String request = "{\"uid\":\"wx-1\",\"type\":2,\"member_nickname\":\"微信用户\",\"openid\":\"wx-1\",\"head_pic\":\"\",\"sex\":1,\"site_code\":\"s\",\"channel_sources\":\"android\"}";
        // appBindMobile set to true marks the binding as required. That is why the back icon is
        // expected to be hidden.
        Intent intent = new Intent(app, BindMobileNewActivity.class).putExtra("data", request).putExtra("appBindMobile", true);
        BindMobileNewActivity bind = Robolectric.buildActivity(BindMobileNewActivity.class, intent).setup().get();
        assertEquals(View.GONE, bind.findViewById(R.id.common_back_iv).getVisibility());
        ((EditText) bind.findViewById(R.id.mobile_et)).setText("13900000004");
        bind.findViewById(R.id.validate_code_btn).performClick();
        Uc.waitFor(() -> !server.store.find("sms_codes", "mobile", "13900000004").isEmpty());
        ((EditText) bind.findViewById(R.id.validate_code_et)).setText(sms("13900000004"));
        bind.findViewById(R.id.bind_btn).performClick();
        Uc.waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000004", TMSharedPUtil.getTMUser(app).getMobile());
        // The server keeps the third-party uid together with the bound member in third_binds.
        assertEquals("wx-1", server.store.find("third_binds", "uid", "wx-1").get(0).get("uid"));

        TMSharedPUtil.clearTMUser(app);
        // Stops the countdown the first screen started, so the second screen's code button can
        // send again.
        TMCountDown.cancel();
        // replace changes both uid and openid to wx-2, which gives a second third-party account
        // that wants the same mobile.
        intent = new Intent(app, BindMobileNewActivity.class).putExtra("data", request.replace("wx-1", "wx-2")).putExtra("appBindMobile", true);
        BindMobileNewActivity again = Robolectric.buildActivity(BindMobileNewActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.mobile_et)).setText("13900000004");
        again.findViewById(R.id.validate_code_btn).performClick();
        // This mobile's second issued code, used for the second binding attempt.
        Uc.waitFor(() -> server.store.find("sms_codes", "mobile", "13900000004").size() == 2);
        ((EditText) again.findViewById(R.id.validate_code_et)).setText(sms("13900000004"));
        again.findViewById(R.id.bind_btn).performClick();
        // The refusal is expected as a support-library AlertDialog, a different class from the
        // framework dialog the rest of the file uses.
        Uc.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The refused binding stores no user.
        assertNull(TMSharedPUtil.getTMUser(app));
        again.finish();

        // the bind-mobile action: the signed-in member binds another mobile
        signIn("13900000044");
        Intent action = new Intent(app.getPackageName() + ".usercenter.bindingMobile");
        assertEquals(BindMobileNewActivity.class.getName(), app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        BindMobileNewActivity member = Robolectric.buildActivity(BindMobileNewActivity.class, action).setup().get();
        ((EditText) member.findViewById(R.id.mobile_et)).setText("13900000045");
        member.findViewById(R.id.validate_code_btn).performClick();
        Uc.waitFor(() -> !server.store.find("sms_codes", "mobile", "13900000045").isEmpty());
        ((EditText) member.findViewById(R.id.validate_code_et)).setText(sms("13900000045"));
        member.findViewById(R.id.bind_btn).performClick();
        Uc.waitFor(member::isFinishing);
        assertEquals("13900000045", TMSharedPUtil.getTMUser(app).getMobile());
        // After binding the new mobile, the screen opens the user center, which is read from the
        // started-activity queue.
        assertEquals(UserCenterActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }

    // U5: the old SMS login signs in with the issued code and closes
    @Test
    public void u5_oldSmsLogin() throws Exception {
        // The older SMS login screen is built directly with no intent. It needs only a mobile
        // number and a code.
        OldLoginByValidateCodeActivity old = Robolectric.buildActivity(OldLoginByValidateCodeActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.mobile_et)).setText("13900000005");
        old.findViewById(R.id.validate_code_btn).performClick();
        Uc.waitFor(() -> !server.store.find("sms_codes", "mobile", "13900000005").isEmpty());
        ((EditText) old.findViewById(R.id.validate_code_et)).setText(sms("13900000005"));
        old.findViewById(R.id.login_btn).performClick();
        Uc.waitFor(old::isFinishing);
        assertEquals("13900000005", TMSharedPUtil.getTMUser(app).getMobile());
    }

    // U6: after agreeing to the notice, the checks pass (shop and account) and the account is cancelled
    @Test
    public void u6_accountCancellation() throws Exception {
        signIn("13900000006");
        AccountCancellationActivity notice = Robolectric.buildActivity(AccountCancellationActivity.class).setup().get();
        // The agreement link opens a WebView showing the packaged cancellation page.
        notice.findViewById(R.id.account_cancellation_agreement).performClick();
        Activity agreement = next(notice, com.pelnelix.ventures.usercenter.cancellation.AccountCancellationAgrementActivity.class);
        assertEquals("file:///android_asset/cancellation.html", shadowOf((android.webkit.WebView) agreement.findViewById(R.id.about_us_content_tv)).getLastLoadedUrl());

        View button = notice.findViewById(R.id.account_cancellation_btn);
        // The cancel button is disabled until the agreement box is checked.
        assertTrue(!button.isEnabled());
        ((CheckBox) notice.findViewById(R.id.agree_protocol_rb)).setChecked(true);
        button.performClick();
        // The result screen runs the checks against the server and shows the outcome in an
        // AlertDialog.
        AccountCancellationResultActivity result = next(notice, AccountCancellationResultActivity.class);
        Uc.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("注销成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(notice.isFinishing());
        assertNull(TMSharedPUtil.getTMUser(app));
        // A successful cancellation deletes the member's row on the server, along with the stored
        // local user.
        assertTrue(server.store.find("members", "mobile", "13900000006").isEmpty());
        // Confirming the dialog closes the result screen, and idling runs that close before the
        // check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(result.isFinishing());
    }

    // U6's refusal: a member still bound to a third-party account is not cancelled; the screen says which check failed
    @Test
    public void cancellationRefusedWhileThirdPartyBound() throws Exception {
        TMUser me = signIn("13900000066");
        // A third-party binding of type 2 is added straight into the server's store for this
        // member, so the server's check fails.
        Map<String, Object> bind = new java.util.LinkedHashMap<>();
        bind.put("type", "2");
        bind.put("uid", "wx-66");
        bind.put("member_id", me.getMember_id());
        server.store.insert("third_binds", bind);
        // The result screen is opened directly, skipping the notice, because the checks run on the
        // result screen.
        AccountCancellationResultActivity result = Robolectric.buildActivity(AccountCancellationResultActivity.class).setup().get();
        Uc.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("注销失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // cancellation_rb4 shows the unsatisfied icon for the failing check, while
        // cancellation_rb3 is expected to pass.
        assertEquals(R.drawable.icon_unsatisfy, shadowOf(((android.widget.ImageView) result.findViewById(R.id.cancellation_rb4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_satisfy, shadowOf(((android.widget.ImageView) result.findViewById(R.id.cancellation_rb3)).getDrawable()).getCreatedFromResId());
        // A refused cancellation keeps both the local user and the server's member row.
        assertEquals(me.getMember_id(), TMSharedPUtil.getTMUser(app).getMember_id());
        assertEquals(1, server.store.find("members", "mobile", "13900000066").size());
    }

    // U7's refusals: the user's own code is refused at once, an unknown one by the server
    @Test
    public void inviteCodeRefusals() throws Exception {
        TMUser me = signIn("13900000077");
        InviteAwardActivity invite = Robolectric.buildActivity(InviteAwardActivity.class).setup().get();
        TextView myCode = invite.findViewById(R.id.my_code_tv);
        // The screen loads the member's own code asynchronously, and the comparison below needs
        // it.
        Uc.waitFor(() -> myCode.getText().length() > 0);
        ((EditText) invite.findViewById(R.id.invite_code_et)).setText(String.valueOf(me.getMember_id()));
        invite.findViewById(R.id.submit_btn).performClick();
        assertEquals("不能输入自己的邀请码", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // the submit button takes one tap a second
        ((EditText) invite.findViewById(R.id.invite_code_et)).setText("99999");
        invite.findViewById(R.id.submit_btn).performClick();
        Uc.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!invite.isFinishing());
        // Neither refusal stored an inviter on the member row.
        assertTrue(!server.store.find("members", "mobile", "13900000077").get(0).containsKey("invitep_code"));
    }

    // U7: a member fills in another member's invite code and picks a unit; the server keeps both
    @Test
    public void u7_inviteAward() throws Exception {
        // The first member's id serves as the invite code the second member enters.
        int inviter = signIn("13900000071").getMember_id();
        TMSharedPUtil.clearTMUser(app);
        TMUser me = signIn("13900000072");
        InviteAwardActivity invite = Robolectric.buildActivity(InviteAwardActivity.class).setup().get();
        TextView myCode = invite.findViewById(R.id.my_code_tv);
        // A member's code is the member id, and the wait confirms the screen loaded it for the
        // second member.
        Uc.waitFor(() -> myCode.getText().toString().equals(String.valueOf(me.getMember_id())));
        TextView copy = invite.findViewById(R.id.tv_invite_copywriting);
        Uc.waitFor(() -> copy.getText().length() > 0);

        invite.findViewById(R.id.iv_select_invite_unit).performClick();
        Uc.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        // The second unit in the list fills the unit code field with 8002.
        shadowOf(units).clickOnItem(1);
        assertEquals("8002", ((EditText) invite.findViewById(R.id.invite_unit_code_et)).getText().toString());

        ((EditText) invite.findViewById(R.id.invite_code_et)).setText(String.valueOf(inviter));
        invite.findViewById(R.id.submit_btn).performClick();
        Uc.waitFor(invite::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = server.store.find("members", "mobile", "13900000072").get(0);
        assertEquals(inviter, row.get("invitep_code"));
        // The unit code is typed as text in the field, but the server stores it as the number
        // 8002.
        assertEquals(8002, row.get("invitec_code"));
    }

    // U12: a member's message list; a message with a link opens its page; an expired sign-in signs out
    @Test
    public void u12_messages() throws Exception {
        signIn("13900000012");
        PcWeiduNewActivity messages = Robolectric.buildActivity(PcWeiduNewActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.collection_list);
        // The server has three messages for this member.
        Uc.waitFor(() -> list.getAdapter().getCount() == 3);
        // Position 1 is the message that carries a link, and tapping it opens
        // UserCenterAdvActivity.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(UserCenterAdvActivity.class.getName(), open.getComponent().getClassName());
        // The link is an address on the local server, passed as the launchAdvertisingLinksAndroid
        // extra.
        assertEquals(server.url() + "/news/flood.html", open.getStringExtra("launchAdvertisingLinksAndroid"));
        assertTrue(KitTests.fetch(open.getStringExtra("launchAdvertisingLinksAndroid")).contains("明日有大到暴雨"));

        // Removing the token on the server makes the member's next request fail as an expired
        // sign-in.
        server.store.find("members", "mobile", "13900000012").get(0).remove("token");
        PcWeiduNewActivity expired = Robolectric.buildActivity(PcWeiduNewActivity.class).setup().get();
        // The screen reacts by clearing the stored user, showing the expiry toast and opening the
        // user center.
        Uc.waitFor(() -> TMSharedPUtil.getTMUser(app) == null);
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(UserCenterActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }
}
