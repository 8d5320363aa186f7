/*
 * Walks the sign-up screens from the login screen's register button: the chooser, mail
 * registration, and mobile registration. On the mobile screen a valid number and password send a
 * verification SMS, and the account counts as registered once a matching reply arrives, either by
 * broadcast or from the SMS inbox. receive and deliverPdu build and deliver incoming messages in
 * the form the radio uses. Inbox is a content provider under the sms authority that serves one
 * reply row and records the date bound the app asked for. The tests share the SmsManager shadow
 * and Inbox's static fields, so setup and teardown clear them.
 */
package cn.com.prinofen.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prinofen.connect.model.LoginInfo;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    PrinofenConnectRegister chooser;

    /** A new user: the app's start shows the login screen, whose register button opens the chooser. */
    @Before
    public void openChooserFromTheLoginScreen() throws Exception {
        clearSentSms();
        // Inbox.reply is static and would otherwise carry over; the inbox holds no reply unless a
        // test sets one.
        Inbox.reply = null;
        // With no saved login, the app starts on the login screen, hence the cast.
        ConnectLoginActivity login = (ConnectLoginActivity) AppDriver.launch();
        login.findViewById(R.id.login_register_btn).performClick();
        chooser = (PrinofenConnectRegister) AppDriver.start(shadowOf(login).getNextStartedActivity());
    }

    /** The shadowed SmsManager outlives a test; no test here reads or leaves another's message. */
    @After
    public void clearSentSms() {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    Activity open(int button) throws Exception {
        chooser.findViewById(button).performClick();
        return AppDriver.start(shadowOf(chooser).getNextStartedActivity());
    }

    MobileRegister submit(String number, String password) throws Exception {
        return submit((MobileRegister) open(R.id.phone_register), number, password);
    }

    static MobileRegister submit(MobileRegister mobile, String number, String password) {
        ((EditText) mobile.findViewById(R.id.moblie_register_number)).setText(number);
        ((EditText) mobile.findViewById(R.id.mobile_register_password)).setText(password);
        mobile.findViewById(R.id.mobile_register_next_btn).performClick();
        return mobile;
    }

    static void receive(Activity screen, byte[]... pdus) {
        // pdus is an Object[] of byte arrays, one per part, the shape the SMS receiver reads;
        // idling runs the receiver before the caller checks anything.
        screen.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (Object[]) pdus));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean registered() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Registration shows an alert with the success title; any other latest alert, or none,
        // counts as not registered.
        return latest != null && "注册成功！".equals(shadowOf(latest).getTitle());
    }

    @Test
    public void chooserOpensMobileAndMailRegistration() throws Exception {
        assertTrue(open(R.id.phone_register) instanceof MobileRegister);
        assertTrue(open(R.id.mail_register) instanceof MailRegisterActivity);
    }

    @Test
    public void mailRegistrationReachesItsOkScreen() throws Exception {
        MailRegisterActivity mail = (MailRegisterActivity) open(R.id.mail_register);
        ((EditText) mail.findViewById(R.id.register_mail_account_edit)).setText("new@example.com");
        ((EditText) mail.findViewById(R.id.register_mail_pwd_edit)).setText("abc123");
        mail.findViewById(R.id.register_mail_okbtn).performClick();
        Activity ok = AppDriver.start(shadowOf(mail).getNextStartedActivity());
        assertTrue(ok instanceof MailRegisterOkActivity);
        assertTrue(((TextView) ok.findViewById(R.id.register_mail_ok_tip)).isShown());
    }

    @Test
    public void shortNumberOrOneKindPasswordIsRefused() throws Exception {
        // A seven-digit number is refused first; then a password of letters only is refused, while
        // letters mixed with digits pass later.
        submit("1380000", "abc123");
        assertEquals("手机号不合法！", ShadowToast.getTextOfLatestToast());
        submit("13900000009", "abcdef");
        assertEquals("密码不合法！", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends the SMS or stores a login time, the time that marks an account
        // waiting for its reply.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertNull(((LoginInfo) AppDriver.app().getLocalDataManager().createItem(LoginInfo.class)).getLastLoginTime());
    }

    @Test
    public void verificationSmsAndItsReplyRegisterTheAccount() throws Exception {
        MobileRegister mobile = submit("13900000009", "abc123");
        ProgressDialog wait = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("等待验证", shadowOf(wait).getTitle());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sms.getDestinationAddress());
        assertEquals("我爱你", sms.getText());
        // A valid submit stores a LoginInfo whose last login time marks the wait; that time later
        // becomes the lower bound of the inbox query.
        LoginInfo waiting = (LoginInfo) AppDriver.app().getLocalDataManager().createItem(LoginInfo.class);
        assertNotNull(waiting.getLastLoginTime());

        // Cancelling the wait only explains; the reply can still come while the screen is open.
        wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("你取消了自动验证"));
        assertFalse(wait.isShowing());

        mobile.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("10086", "验证成功")}));
        // The reply arrives by broadcast after the wait dialog was dismissed, and it still
        // registers the account.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注册成功！", shadowOf(done).getTitle());
        // Registering leaves the stored time as it was.
        assertEquals(waiting.getLastLoginTime(), ((LoginInfo) AppDriver.app().getLocalDataManager()
                .createItem(LoginInfo.class)).getLastLoginTime());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the success dialog closes the mobile screen.
        assertTrue(mobile.isFinishing());

        // With the account waiting, the next submit reads the reply from the sms inbox.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Inbox.reply = "验证成功";
        submit("13900000009", "abc123");
        assertEquals("注册成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A second submit for the waiting account does not renew the stored time: the inbox is
        // queried from the first time on.
        assertEquals(waiting.getLastLoginTime().getTime(), Inbox.since);
    }

    @Test
    public void onlyTheReplyFrom10086AfterTheVerificationSmsRegistersOnce() throws Exception {
        MobileRegister mobile = (MobileRegister) open(R.id.phone_register);
        // A message from 10086 that arrives before any verification SMS was sent must not
        // register.
        receive(mobile, deliverPdu("10086", "话费余额提醒"));
        submit(mobile, "13900000009", "abc123");
        // After the submit, a message from another number must not register, and the wait dialog
        // stays up.
        receive(mobile, deliverPdu("13800000001", "晚上一起吃饭"));
        assertFalse(registered());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // A long reply comes in two parts in one broadcast.
        receive(mobile, deliverPdu("10086", "验证成功，"), deliverPdu("10086", "欢迎注册"));
        // The two parts delivered in one broadcast register the account together.
        assertTrue(registered());
        // Counting the success dialogs among all shown dialogs checks that one broadcast
        // registered only once.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "注册成功！".equals(shadowOf((AlertDialog) d).getTitle())).count());
    }

    @Test
    public void aWaitingAccountRegistersOnceTheReplyIsInTheInbox() throws Exception {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        // Finishing the first screen leaves the account waiting, with an empty inbox since reply
        // is null.
        submit("13900000009", "abc123").finish();
        shadowOf(Looper.getMainLooper()).idle();

        chooser.findViewById(R.id.phone_register).performClick();
        // The second screen is built with a controller so the test can drive its pause, stop and
        // restart.
        ActivityController<MobileRegister> screen = Robolectric.buildActivity(MobileRegister.class,
                shadowOf(chooser).getNextStartedActivity()).setup();
        submit(screen.get(), "13900000009", "abc123");
        assertFalse(registered());
        // With the account already waiting and no reply yet, the second submit neither registers
        // nor leaves a dialog showing.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        // The user leaves to read the messages and comes back once the reply is there.
        screen.pause().stop();
        Inbox.reply = "验证成功";
        // Back from restart and resume, the next submit finds the reply in the inbox and
        // registers.
        screen.restart().start().resume();
        submit(screen.get(), "13900000009", "abc123");
        assertTrue(registered());
    }

    @Test
    public void inboxReaderSurvivesBeingLeftAndReturnedTo() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        // ReadSMSContent goes through pause, stop, restart and resume with the inbox provider in
        // place; the test passes if no step throws.
        Robolectric.buildActivity(ReadSMSContent.class).setup().pause().stop().restart().start().resume();
    }

    /** An SMS-DELIVER PDU as the modem hands it over: no service centre, the sender, a UCS-2 text. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        // First octet of the TPDU; its low two bits are 00, the SMS-DELIVER message type.
        pdu.write(0x04);
        // The address length counts digits, not bytes: 10086 gives 5.
        pdu.write(from.length());
        // Type-of-address byte for the sender's number.
        pdu.write(0x81);
        // Digits are packed two per byte, and an odd count is padded with F to fill the last byte.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first: 10086 becomes 10086F, written as 0x01, 0x80,
            // 0xF6.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier 0, then data coding scheme 8, which marks the text as UCS-2.
        pdu.write(0x00);
        pdu.write(0x08);
        // Seven fixed bytes fill the timestamp field.
        pdu.write(new byte[] {0x42, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the user data length counts bytes, two per character in UTF-16BE, so a
        // four-character text gives 8; the length is written as a single byte.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** The phone's sms inbox, a table holding the reply from 10086 once it came; it keeps the time bound it was asked with. */
    public static class Inbox extends ContentProvider {
        /**
         * The numeric date bound taken from the last query's selection, static so a test can read
         * it through the class.
         */
        static long since;
        /**
         * Body of the single reply row, or null for an empty inbox; tests set it, and setup resets
         * it.
         */
        static String reply;
        SQLiteDatabase inbox;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The selection must start with date> or date>=, then digits and a space; the digits
            // are kept, so "date>=1500 and ..." gives 1500. A selection of any other shape is left
            // whole, and parseLong then throws.
            since = Long.parseLong(selection.replaceAll("^date>=?(\\d+) .*", "$1"));
            // The table is rebuilt on every query, so a reply set after an earlier query now
            // appears, and a cleared one disappears.
            inbox.execSQL("delete from sms");
            if (reply != null) {
                // The row is dated now, which is not before a bound taken from an earlier stored
                // time, so the app's own date filter keeps it.
                inbox.execSQL("insert into sms values (1, ?, ?, '10086')", new Object[] {reply, System.currentTimeMillis()});
            }
            // The app's projection, selection and order run against the table, so its own filter
            // decides whether the row matches.
            return inbox.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database that lives as long as this provider.
            inbox = SQLiteDatabase.create(null);
            // The column order matches the positional insert in query: type, body, date, address.
            inbox.execSQL("create table sms (type integer, body text, date integer, address text)");
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
