/*
 * Robolectric tests for the start, login and account flows. Each test builds a screen, clicks
 * views and types text by id as a user would, then checks which screen follows, what
 * SharedPreferencesUser holds and what the server returns. SMS codes come from AppHost.backend()
 * through smsTo, server state is read back through the app's own presenters with AppHost.Replies,
 * and WeChat is played by installWeChat and weChatAnswers. The tests share app state through
 * preferences on AppConfig.mContext, so they set the token or flags they rely on before building
 * the first screen.
 */
package com.zensatix.fd170;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zensatix.common.R;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.presenter.LoginPresenter;
import com.zensatix.common.business.presenter.LoginThreePresenter;
import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.common.manage.account.AccountAccountsActivity;
import com.zensatix.common.manage.account.AccountBindActivity;
import com.zensatix.common.manage.account.AccountCenterActivity;
import com.zensatix.common.manage.account.AccountChangBindActivity;
import com.zensatix.common.manage.account.AccountDelActivity;
import com.zensatix.common.manage.account.AccountPersonalActivity;
import com.zensatix.common.manage.account.AccountSettingActivity;
import com.zensatix.common.manage.account.AccountSeviceTermsActivity;
import com.zensatix.common.manage.account.AccountThreeBindActivity;
import com.zensatix.common.manage.account.AccountThreeBindNumberActivity;
import com.zensatix.common.manage.account.AccountThreeBindToastActivity;
import com.zensatix.common.manage.explain.ExplainHtmlActivity;
import com.zensatix.common.manage.login.AccountLoginActivity;
import com.zensatix.common.manage.login.AllowAuthorizationActivity;
import com.zensatix.common.manage.login.LoginActivity;
import com.zensatix.common.manage.login.PhoneResterActivity;
import com.zensatix.common.manage.login.SettingPWActivity;
import com.zensatix.common.manage.login.SignActivity;
import com.zensatix.common.manage.login.WelAbout2Activity;
import com.zensatix.common.manage.login.WelAbout3Activity;
import com.zensatix.common.manage.login.WelLoginActivity;
import com.zensatix.common.manage.personal.BirthdayActivity;
import com.zensatix.common.manage.personal.HeightActivity;
import com.zensatix.common.manage.personal.SexActivity;
import com.zensatix.common.manage.personal.WeightActivity;
import com.zensatix.common.manage.welcome.WelcomeActivity;
import com.zensatix.common.shared.SharedPreferencesNet;
import com.zensatix.common.shared.SharedPreferencesThree;
import com.zensatix.fd170.main.activity.FD170MainActivity;
import com.zensatix.fd170.wxapi.WXEntryActivity;
import com.zensatix.stub.band.BandStub;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P01: start, login and account, each job from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void olderUserWithoutConsentReadsTheNoticesAndConsentIsStored() {
        // After AppHost.login the IS_OLDER flag is set, so WelcomeActivity, run for two seconds,
        // must land on the consent screen.
        AppHost.login("13600000010");
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.IS_OLDER, true);
        Activity allow = AppHost.run(WelcomeActivity.class, null, Duration.ofSeconds(2));
        assertTrue(allow instanceof AllowAuthorizationActivity);
        TextView notice = allow.findViewById(R.id.login_allow_msg);
        Spanned message = (Spanned) notice.getText();
        // Only the first ClickableSpan in the notice is clicked, and it must open the agreement
        // page, a URL ending in "_agreement.html". Reordering the links in that text breaks this
        // step.
        message.getSpans(0, message.length(), ClickableSpan.class)[0].onClick(notice);
        Activity agreement = AppHost.next(allow);
        assertTrue(agreement instanceof ExplainHtmlActivity);
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webview_explain)).getLastLoadedUrl().endsWith("_agreement.html"));
        // allow is clicked again after the agreement opened, so it must still be the live consent
        // screen.
        Activity about2 = AppHost.click(allow, R.id.login_allow_sure, Duration.ofMillis(200));
        assertTrue(about2 instanceof WelAbout2Activity);
        Activity about3 = AppHost.click(about2, R.id.wel_2_allow_sure, Duration.ofMillis(200));
        assertTrue(about3 instanceof WelAbout3Activity);
        // This last welcome click is what stores ALLOW_AUTHORIZATION; the flag is checked before
        // the main screen is taken.
        about3.findViewById(R.id.wel_3_allow_sure).performClick();
        assertTrue(SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.ALLOW_AUTHORIZATION));
        assertTrue(AppHost.next(about3) instanceof FD170MainActivity);
    }

    @Test
    public void newUserLogsInBySmsAndIsLedThroughOnboarding() {
        String phone = "13600001001";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // LoginActivity shows a dialog on setup here, and its dialog_again_tv is clicked before
        // the number is typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_again_tv).performClick();
        smsLogin(login, phone);

        Activity sex = AppHost.next(login);
        assertTrue(sex instanceof SexActivity);
        // The token is already stored on the first onboarding screen, before any profile data is
        // sent.
        assertFalse(token().isEmpty());
        // The woman button must reach the server as gender 1, checked below.
        sex.findViewById(R.id.sex_woman_rb).performClick();
        Activity weight = AppHost.click(sex, R.id.sex_nex_bt, Duration.ofMillis(200));
        assertTrue(weight instanceof WeightActivity);
        // A drag of -80 px on the ruler must end as weight 70.0 on the server. Height and birthday
        // keep their defaults.
        drag(weight.findViewById(R.id.weight_ruler), -80);
        Activity height = AppHost.click(weight, R.id.weight_nex_bt, Duration.ofMillis(200));
        assertTrue(height instanceof HeightActivity);
        Activity birthday = AppHost.click(height, R.id.height_nex_bt, Duration.ofMillis(200));
        assertTrue(birthday instanceof BirthdayActivity);
        birthday.findViewById(R.id.birthday_nex_bt).performClick();
        assertTrue(AppHost.next(birthday) instanceof FD170MainActivity);

        // serverProfile reads what onboarding uploaded through a fresh request, not what the
        // screens show.
        UserInfo saved = serverProfile();
        assertEquals(1, saved.getGender());
        assertEquals(70.0, saved.getWeight(), 0.01);
        assertEquals(phone, saved.getNumber());
    }

    @Test
    public void knownUserGoesFromSmsLoginStraightToTheMainScreen() {
        String phone = "13600001003";
        // Clearing the token after AppHost.login leaves an account that exists on the server but
        // an app that is logged out. LoginActivity then runs its whole flow and, for this account,
        // skips onboarding.
        AppHost.login(phone);
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        smsLogin(login, phone);
        assertTrue(AppHost.next(login) instanceof FD170MainActivity);
        assertFalse(token().isEmpty());
    }

    @Test
    public void thirdPartySignInWithoutTheirAppsEndsInTheAppsOwnMessage() {
        // The privacy flag is set before the screen is built, and this test dismisses no start
        // dialog.
        SharedPreferencesUser.setSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.AGREE_PRIVACY_PROTOCOL, true);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.cb_login).performClick();
        // Each row pairs a sign-in button with the toast it must show. None of these apps is
        // installed on the Robolectric host.
        int[][] buttons = {{R.id.wechat_iv, R.string.text_no_install_wx}, {R.id.qq_iv, R.string.text_no_install_qq},
                {R.id.sina_iv, R.string.text_no_install_wb}};
        for (int[] button : buttons) {
            login.findViewById(button[0]).performClick();
            assertEquals(login.getString(button[1]), ShadowToast.getTextOfLatestToast());
        }
        // A refused third-party sign-in must leave no token.
        assertTrue(token().isEmpty());
    }

    @Test
    public void newWeChatIdConfirmsAPhoneBySmsAndSignsInAfterACancel() throws Exception {
        String phone = "13600001004";
        AppHost.login(phone);
        AppHost.Replies replies = new AppHost.Replies();
        // The account's first-login state is changed through the presenter first. The reply is
        // matched by the request number 1 passed in.
        new LoginPresenter(AppConfig.mContext, replies).changeAccountFirstLoginState(1, 1);
        replies.expect(1, 10);
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.cb_login).performClick();
        // WeChat must be installed before the button is pressed; otherwise the app takes the
        // not-installed path seen in the test above.
        installWeChat();
        login.findViewById(R.id.wechat_iv).performClick();
        // The first answer is a user cancel. The app must toast text_sq_fail, and the test waits
        // until the latest dialog has closed before trying again.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(ShadowToast.showedToast(login.getString(R.string.text_sq_fail)));
        AppHost.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        login.findViewById(R.id.wechat_iv).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-1004");
        Activity confirm = AppHost.next(login);
        assertTrue(confirm instanceof AccountThreeBindToastActivity);
        Activity bind = AppHost.click(confirm, R.id.account_three_phone_bind_bt, Duration.ofMillis(200));
        assertTrue(bind instanceof AccountThreeBindActivity);
        // The code already sent to this number is read first, so smsTo waits for the new code
        // instead of returning the old one.
        String before = AppHost.backend().smsCode(phone);
        type(bind, R.id.account_three_bind_phone_number_et, phone);
        bind.findViewById(R.id.account_three_bind_code_tv).performClick();
        type(bind, R.id.account_three_bind_phone_number_et_2, smsTo(phone, before));
        bind.findViewById(R.id.account_three_phone_finish_bt).performClick();
        assertTrue(AppHost.next(bind) instanceof FD170MainActivity);
        // Reaching the main screen must finish both the login and the confirm screens.
        assertTrue(login.isFinishing() && confirm.isFinishing());
        assertFalse(token().isEmpty());
        // The avatar may reach the server later, so the profile is polled until it has an icon.
        AppHost.until(() -> serverProfile().getIcon() != null);
        UserInfo saved = serverProfile();
        assertTrue(saved.getUserName().startsWith("WeChat user "));
        assertTrue(saved.getIcon().contains("/avatar/wx"));
    }

    @Test
    public void weChatIdIsBoundToANumberTypedInAnotherLength() {
        // This number has a plus sign and a different length from the others, and it must be
        // stored exactly as typed.
        String phone = "+85261230017";
        AppHost.login("13600001005");
        // The WeChat id is put in SharedPreferencesThree before the bind screen is built, so no
        // sign-in answer is played.
        SharedPreferencesThree.setSharedStringData(AppConfig.mContext, "wx_openid", "wx-0017");
        Activity bind = Robolectric.buildActivity(AccountThreeBindActivity.class).setup().get();
        type(bind, R.id.account_three_bind_phone_number_et, phone);
        bind.findViewById(R.id.account_three_bind_code_tv).performClick();
        type(bind, R.id.account_three_bind_phone_number_et_2, smsTo(phone, null));
        bind.findViewById(R.id.account_three_phone_finish_bt).performClick();
        // Binding is done when BIND_WX turns true; only then is USER_ACCOUNT compared.
        AppHost.until(() -> SharedPreferencesUser.getSharedBooleanData(AppConfig.mContext, SharedPreferencesUser.BIND_WX));
        assertEquals(phone, SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));
    }

    @Test
    public void registrationPasswordResetAndAccountPasswordLogin() {
        String phone = "13600001002";
        // Its result is unused; the call comes before any screen is built.
        AppHost.backend();
        Activity sign = AppHost.click(Robolectric.buildActivity(WelLoginActivity.class).setup().get(),
                R.id.wel_sign_bt, Duration.ofMillis(200));
        assertTrue(sign instanceof SignActivity);
        type(sign, R.id.sign_phone_number_et, phone);
        sign.findViewById(R.id.sign_code_tv).performClick();
        // The registration code is kept and passed as before at the reset, so the reset waits for
        // a newer code.
        String code = smsTo(phone, null);
        type(sign, R.id.sign_code_et, code);
        type(sign, R.id.sign_password_et, "secret1");
        sign.findViewById(R.id.sign_bt).performClick();
        assertTrue(AppHost.next(sign) instanceof LoginActivity);

        // A second WelLoginActivity opens the password login. That screen is reused after the
        // reset to log in.
        Activity login = AppHost.click(Robolectric.buildActivity(WelLoginActivity.class).setup().get(),
                R.id.wel_login_bt, Duration.ofMillis(200));
        assertTrue(login instanceof AccountLoginActivity);
        Activity reset = AppHost.click(login, R.id.password_tv, Duration.ofMillis(200));
        assertTrue(reset instanceof PhoneResterActivity);
        type(reset, R.id.phone_rester_phone_number_et, phone);
        reset.findViewById(R.id.phone_rester_code_tv).performClick();
        type(reset, R.id.phone_rester_code_et, smsTo(phone, code));
        reset.findViewById(R.id.phone_rester_next_bt).performClick();
        Activity password = AppHost.next(reset);
        assertTrue(password instanceof SettingPWActivity);
        type(password, R.id.setting_pw_1_et, "secret2");
        type(password, R.id.setting_pw_2_et, "secret2");
        password.findViewById(R.id.setting_pw_finish_bt).performClick();
        assertTrue(AppHost.next(password) instanceof LoginActivity);

        type(login, R.id.phone_number_et, phone);
        type(login, R.id.password_et, "secret2");
        // The pause comes before the click so the login press is not taken as a repeat of an
        // earlier tap.
        MainScreenJobsTest.pause();
        login.findViewById(R.id.login_bt).performClick();
        // Registration alone leaves the profile empty here, so this first login leads into
        // onboarding.
        assertTrue(AppHost.next(login) instanceof SexActivity);
        assertFalse(token().isEmpty());
        assertEquals(phone, SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));
        // The password must not be kept in preferences after a login.
        assertNull(SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_PASSWORD));
    }

    @Test
    public void nicknameSignatureAndAvatarAreEditedAndUploaded() throws Exception {
        AppHost.login("13600000011");
        Activity personal = AppHost.click(Robolectric.buildActivity(AccountCenterActivity.class).setup().get(),
                R.id.account_center_pic_iv, Duration.ofMillis(200));
        assertTrue(personal instanceof AccountPersonalActivity);
        personal.findViewById(R.id.accout_person_name_rly).performClick();
        // Each edit opens a dialog, taken as the latest one right after the click.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.accout_name_et)).setText("Runner");
        name.findViewById(R.id.account_name_sure_tv).performClick();
        personal.findViewById(R.id.accout_person_sign_rly).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        ((EditText) sign.findViewById(R.id.accout_sign_et)).setText("Every day");
        sign.findViewById(R.id.account_sign_sure_tv).performClick();
        // The signature shows on the screen only once the app has handled the change, so the test
        // waits for it.
        AppHost.until(() -> AppHost.visibleText(personal).contains("Every day"));

        // Camera permission is granted beforehand so the image row goes on to start the picker.
        // The pause keeps the click from being read as a repeat.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainScreenJobsTest.pause();
        personal.findViewById(R.id.accout_person_img_rly).performClick();
        // The personal screen starts its picker for a result. The test builds that picker from the
        // same intent, since Robolectric does not launch started activities by itself.
        Intent pickIntent = shadowOf(personal).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(AppHost.activityClass(pickIntent), pickIntent).setup().get();
        // An 8×8 PNG in the cache folder serves as the picked image.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker has asked another activity for a result. Answering with RESULT_OK and the
        // image's file Uri must finish the picker.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(picker.isFinishing());
        // The picker's result reaches the personal screen with no data. The upload is expected to
        // use the file named by the request's FILE extra, as the icon check below shows.
        shadowOf(personal).receiveResult(pickIntent, shadowOf(picker).getResultCode(), null);
        AppHost.until(() -> personal.getString(R.string.upload_head_success).equals(ShadowToast.getTextOfLatestToast()));

        personal.findViewById(R.id.account_personal_back_iv).performClick();
        // After leaving the screen the test polls until the server profile has an icon. Name and
        // signature are read from that same response.
        AppHost.until(() -> serverProfile().getIcon() != null);
        UserInfo saved = serverProfile();
        assertEquals("Runner", saved.getUserName());
        assertEquals("Every day", saved.getSign());
        assertTrue(saved.getIcon().endsWith(new File(pickIntent.getStringExtra("FILE")).getName()));
    }

    @Test
    public void boundAccountsShowThePhoneAndBindWeChatButNotQQWithoutItsApp() throws Exception {
        String phone = "13600000012";
        AppHost.login(phone);
        Activity accounts = AppHost.click(Robolectric.buildActivity(AccountCenterActivity.class).setup().get(),
                R.id.account_center_account_rly, Duration.ofMillis(500));
        assertTrue(accounts instanceof AccountAccountsActivity);
        // The bound phone shows as is; unbound services show the literal "Not linked".
        assertEquals(phone, text(accounts, R.id.account_accout_phone_tv));
        assertEquals("Not linked", text(accounts, R.id.account_accout_qq_tv));
        assertEquals("Not linked", text(accounts, R.id.account_accout_wechat_tv));
        accounts.findViewById(R.id.accout_account_qq_rly).performClick();
        assertEquals(accounts.getString(R.string.text_no_install_qq), ShadowToast.getTextOfLatestToast());

        installWeChat();
        accounts.findViewById(R.id.accout_account_wechat_rly).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "code-0012");
        Activity confirm = AppHost.next(accounts);
        assertTrue(confirm instanceof AccountThreeBindNumberActivity);
        // As in the sign-in test, the old code is read first so smsTo waits for the code this
        // screen asks for.
        String before = AppHost.backend().smsCode(phone);
        confirm.findViewById(R.id.three_bind_number_code_tv).performClick();
        type(confirm, R.id.three_bind_number_code_et, smsTo(phone, before));
        confirm.findViewById(R.id.three_bind_number_finish_bt).performClick();
        // The bind is done once the confirm screen finishes. A WeChat login through
        // LoginThreePresenter must then return the account with this phone.
        AppHost.until(confirm::isFinishing);
        AppHost.Replies replies = new AppHost.Replies();
        new LoginThreePresenter(AppConfig.mContext, replies).onThreeLogin(1, 1, AppConfig.PID);
        assertEquals(phone, ((UserInfo) replies.expect(1, 1)).getNumber());
    }

    @Test
    public void boundPhoneIsChangedWithAnSmsCodeAndBecomesTheLogin() {
        AppHost.login("13600000013");
        String newPhone = "13600000014";
        Activity accounts = Robolectric.buildActivity(AccountAccountsActivity.class).setup().get();
        Activity bind = AppHost.click(accounts, R.id.accout_accout_phone_rly, Duration.ofMillis(200));
        assertTrue(bind instanceof AccountBindActivity);
        Activity change = AppHost.click(bind, R.id.account_phone_change_bt, Duration.ofMillis(200));
        assertTrue(change instanceof AccountChangBindActivity);
        type(change, R.id.change_bind_phone_number_et, newPhone);
        change.findViewById(R.id.change_bind_code_tv).performClick();
        type(change, R.id.change_bind_code_et, smsTo(newPhone, null));
        change.findViewById(R.id.change_bind_sure_bt).performClick();
        AppHost.until(change::isFinishing);

        // The new number becomes the stored login account.
        assertEquals(newPhone, SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_ACCOUNT));
        AppHost.Replies replies = new AppHost.Replies();
        // checkAccount is asked about the new number, then the old one. They must get different
        // replies, 1 and 2, each matched by its request number.
        new LoginPresenter(AppConfig.mContext, replies).checkAccount(1, newPhone);
        replies.expect(1, 1);
        new LoginPresenter(AppConfig.mContext, replies).checkAccount(2, "13600000013");
        replies.expect(2, 2);
    }

    @Test
    public void accountIsDeletedAfterAnSmsCheckAndLoginIsShown() {
        String phone = "13600000015";
        AppHost.login(phone);
        Activity settings = AppHost.click(Robolectric.buildActivity(AccountCenterActivity.class).setup().get(),
                R.id.account_center_setting_rly, Duration.ofMillis(200));
        assertTrue(settings instanceof AccountSettingActivity);
        Activity terms = AppHost.click(settings, R.id.accout_setting_sevice_account_rly, Duration.ofMillis(200));
        assertTrue(terms instanceof AccountSeviceTermsActivity);
        // The service terms page must show today's date as yyyy-MM-dd, since the account was
        // created during this test.
        String created = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(text(terms, R.id.account_user).contains(created));
        Activity delete = AppHost.click(settings, R.id.accout_setting_del_account_rly, Duration.ofMillis(200));
        assertTrue(delete instanceof AccountDelActivity);
        delete.findViewById(R.id.account_del_code_tv).performClick();
        type(delete, R.id.account_del_code_et, smsTo(phone, null));
        delete.findViewById(R.id.account_del_next_bt).performClick();
        // The second next button appears only after the code is accepted. The test waits for it to
        // become visible, presses it, then confirms in the dialog.
        AppHost.until(() -> delete.findViewById(R.id.account_del_nextt_bt).getVisibility() == View.VISIBLE);
        delete.findViewById(R.id.account_del_nextt_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.account_del_sure_tv).performClick();

        assertTrue(AppHost.next(delete) instanceof LoginActivity);
        // Deleting the account also logs the app out.
        assertTrue(token().isEmpty());
        AppHost.Replies replies = new AppHost.Replies();
        new LoginPresenter(AppConfig.mContext, replies).checkAccount(1, phone);
        // checkAccount for the deleted number must give 2, the same reply the old number got in
        // the phone-change test.
        replies.expect(1, 2);
    }

    @Test
    public void logoutEndsTheSessionDisconnectsTheBandAndShowsLogin() throws Exception {
        // The band is installed under a MAC address so its link can be watched. The wait below
        // passes only once logout has dropped it.
        BandStub band = BandStub.install(AppConfig.mContext, BandStub.DEFAULT_NAME, "F0:13:C3:00:17:04");
        View mine = PersonalJobsTest.mineTab("13600000016", band);
        // The token is saved before logout so it can be sent again at the end.
        String oldToken = token();
        Activity center = PersonalJobsTest.open(mine, R.id.mime_person_pic_iv);
        assertTrue(center instanceof AccountCenterActivity);
        center.findViewById(R.id.loginout_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reminder_sure).performClick();

        assertTrue(AppHost.next(center) instanceof LoginActivity);
        assertTrue(token().isEmpty());
        // The screen holding the Mine tab must be finishing as well.
        assertTrue(((Activity) mine.getContext()).isFinishing());
        AppHost.until(() -> !band.isConnected());
        // The old token is put back only to ask the server with it. The profile request must now
        // get 400135, not the 1 that serverProfile requires of a live session.
        SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN, oldToken);
        AppHost.Replies replies = new AppHost.Replies();
        new UserPresenter(AppConfig.mContext, replies).getUserFromNet(1);
        replies.expect(1, 400135);
    }

    private static String token() {
        String token = SharedPreferencesUser.getSharedStringData(AppConfig.mContext, SharedPreferencesUser.USER_TOKEN);
        // A missing token reads as "", so tests can call isEmpty either way.
        return token == null ? "" : token;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Asks for an SMS code, types it in, accepts the terms and logs in (after the app's double-tap guard). */
    private static void smsLogin(Activity login, String phone) {
        // The number is typed before the code is asked for, and smsTo then waits for the code that
        // request produced.
        type(login, R.id.phone_number_et, phone);
        login.findViewById(R.id.code_tv).performClick();
        type(login, R.id.code_et, smsTo(phone, null));
        login.findViewById(R.id.cb_login).performClick();
        MainScreenJobsTest.pause();
        login.findViewById(R.id.login_bt).performClick();
    }

    /** The host has a WeChat app: its package is installed, signed as the SDK checks. */
    private static void installWeChat() throws ReflectiveOperationException {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        // The expected signature is a private static field of the SDK, so it is read by reflection
        // rather than copied in.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Plays WeChat: takes the app's request, sends its answer to the app's entry activity through the SDK's channel, and runs that. */
    private static void weChatAnswers(int errCode, String code) {
        // The request intent aimed at the WeChat package is fetched but not inspected.
        AppHost.nextStarted(RuntimeEnvironment.getApplication(),
                intent -> intent.getComponent() != null && intent.getComponent().getPackageName().equals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppConfig.mContext.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Besides the response fields, the bundle carries the SDK's message token.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(AppConfig.mContext, args);
        Intent answer = AppHost.nextStarted(RuntimeEnvironment.getApplication(),
                intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(WXEntryActivity.class.getName()));
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // Waiting for the entry screen to finish lets it hand on the answer before the caller
        // looks at the next screen.
        AppHost.until(entry::isFinishing);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The SMS code the backend stand-in sends to phone, once it is not the one before and the app
     * holds the key sent with it (its code check sends that key).
     */
    static String smsTo(String phone, String before) {
        // Together the three checks tie the code to the app's latest request: the code exists, it
        // differs from before, and its key equals the HTTP_NET_APP_KEY the app holds. With before
        // null the second check always passes, since equals(null) is false.
        AppHost.until(() -> AppHost.backend().smsCode(phone) != null && !AppHost.backend().smsCode(phone).equals(before)
                && AppHost.backend().smsKey(phone).equals(SharedPreferencesNet.getSharedStringData(AppConfig.mContext, SharedPreferencesNet.HTTP_NET_APP_KEY)));
        return AppHost.backend().smsCode(phone);
    }

    /** The profile the server holds for the logged-in user, fetched by the app's own request. */
    static UserInfo serverProfile() {
        AppHost.Replies replies = new AppHost.Replies();
        // Request 99 is the number expect matches, and it requires a reply of 1.
        new UserPresenter(AppConfig.mContext, replies).getUserFromNet(99);
        return (UserInfo) replies.expect(99, 1);
    }

    /** Drags a ruler by dx pixels, as a finger does. */
    static void drag(View view, float dx) {
        // Ten moves, 100 ms apart, each add dx/10. For dx -80 the finger moves 8 px left per step
        // to x-80, then lifts at t+2000 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The main looper is then run a second ahead, so work the view posted after the lift is
        // done before the caller reads its value.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
