/*
 * Drives the login screen, which the app reaches at launch before each test, through the test
 * server. Credentials are typed into the two fields and the login button is clicked; each test
 * then waits for the resulting toast or finish and checks what was stored, started or sent. The
 * first test also resets the session to check that the stored login alone brings the app back to
 * the main screen and signs API calls.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prinofen.connect.model.BindingService;
import cn.com.prinofen.connect.model.LoginInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    ConnectLoginActivity login;

    @Before
    public void openLoginScreen() throws Exception {
        // A fresh launch lands on the login screen; the cast fails if it lands anywhere else.
        login = (ConnectLoginActivity) AppDriver.launch();
    }

    /**
     * Fills both fields and clicks login; the reply arrives asynchronously, so callers wait for
     * its effect.
     */
    void typeAndLogin(String account, String password) {
        ((EditText) login.findViewById(R.id.login_username_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
    }

    @Test
    public void loginStoresTheAccountAndOpensTheMainScreen() throws Exception {
        typeAndLogin("13800000001", "tom123");
        // The screen finishes only after a successful reply; the next started activity must be the
        // main screen.
        AppDriver.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PrinofenConnectActivityGroup.class.getName(), next.getComponent().getClassName());
        // createItem reads back the login stored on success: user id 101, the nickname and a
        // portrait URL.
        LoginInfo stored = (LoginInfo) AppDriver.app().getLocalDataManager().createItem(LoginInfo.class);
        assertEquals("101", stored.getUserId());
        assertEquals("Tom", stored.getNickname());
        assertNotNull(stored.getPortraitUrl());
        // Binding services are stored after the login finishes, so the test waits until the stored
        // list is non-empty; its first entry is expected to have service id 5.
        AppDriver.waitFor(() -> !AppDriver.app().getLocalDataManager().loadPrefs(BindingService.class).isEmpty());
        List<?> own = AppDriver.app().getLocalDataManager().loadPrefs(BindingService.class);
        assertEquals("5", ((BindingService) own.get(0)).getServiceId());

        // A restarted app has only the stored login: the splash goes to the main screen and the
        // API signs with the stored token.
        AppDriver.app().resetSession();
        // After resetSession only the stored login remains; the splash route must still lead to
        // the main screen, and an API call must succeed with the stored token.
        assertEquals(PrinofenConnectActivityGroup.class.getName(), AppDriver.splashRoute().getComponent().getClassName());
        assertNotNull(AppDriver.app().getApi().getCurrentStatusMessage());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsItsToastAndStartsNothing() throws Exception {
        typeAndLogin("13800000001", "bad");
        // The server rejects the wrong password, so the toast is awaited.
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        typeAndLogin("13800000001", "");
        // An empty password is checked before any request: its toast is read at once, with no
        // wait.
        assertEquals("密码或帐号为空请确认后输入", ShadowToast.getTextOfLatestToast());
        // Neither failure finishes the screen or starts an activity.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginReplyWithoutDisplayNameShowsTheServerErrorAndStartsNothing() throws Exception {
        // An empty nickname for user 101 makes the login reply lack a display name, which must
        // yield the server-error toast instead of a login.
        server.setNickname(101, "");
        typeAndLogin("13800000001", "tom123");
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("服务器出错了，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void lostPasswordSendsTheNewPasswordBySms() {
        // The SIM is set ready before the dialog opens, as an accepted password is sent by SMS.
        shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        login.findViewById(R.id.login_lost_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.login_new_pwd_text)).getText().toString()
                .endsWith(login.getString(R.string.lost_pwd_dialog_highlight)));
        assertEquals(android.graphics.Color.WHITE, ((TextView) dialog.findViewById(R.id.login_new_pwd_text)).getCurrentTextColor());
        EditText newPassword = dialog.findViewById(R.id.login_new_pwd_edit);

        // The password abc is refused with an invalid-password toast and no SMS; idling the main
        // looper lets the click's handling finish before the checks.
        newPassword.setText("abc");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("密码不合法", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // An accepted password is sent as the whole text of an SMS to the number the dialog uses.
        newPassword.setText("newpass88");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("12520050", sms.getDestinationAddress());
        assertEquals("newpass88", sms.getText());
    }
}
