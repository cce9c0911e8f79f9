/*
 * Robolectric tests that drive MainActivity, Alipay and WeChat through their static entry points
 * and check what reaches the game or the system. Messages to the game are read back from the
 * "Unity" log tag that the UnityPlayer stub writes. Alarms, started activities and the clipboard
 * are read through Robolectric shadows. Each test launches its own activity first because
 * MainActivity.rootView and the payment setup are static and carry over.
 */
package com.fenvifen.ageofemperos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.fenvifen.platformsdk.Alipay;
import com.solravik.gs.fj.WeChat;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.security.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Serves both to start the activity and as the component that the restart alarm must target.
     */
    static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvifen.ageofemperos");
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
    }

    /**
     * Gives the most recent UnitySendMessage; get() throws if nothing was sent yet.
     */
    static String sentToGame() {
        return ShadowLog.getLogsForTag("Unity").stream().reduce((first, last) -> last).get().msg;
    }

    @Test
    public void startsFromTheLaunchIntent() {
        System.out.println("launch: " + launchIntent());
        // Runs a whole lifecycle, including a restart, and then checks that rootView still refers
        // to this activity's decor view.
        MainActivity act = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup()
                .pause().stop().restart().start().resume().pause().stop().destroy().get();
        System.out.println("sent to the game: " + sentToGame());
        assertSame(act.getWindow().getDecorView(), MainActivity.rootView);
    }

    @Test
    public void eachLayoutSendsTheKeyboardHeight() {
        launch();
        MainActivity.rootView.layout(0, 0, 320, 770); // the visible frame ends at 470
        MainActivity.rootView.getViewTreeObserver().dispatchOnGlobalLayout();
        // The expected 300 is the root height 770 minus the visible bottom 470.
        assertEquals("GameManager.setinputH 300", sentToGame());
    }

    @Test
    public void appRebootSetsAOneShotRestartAlarmAndQuits() {
        MainActivity act = launch();
        MainActivity.appReboot(act);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(act.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Allows 1000 ms either way around the five-second delay.
        assertEquals(System.currentTimeMillis() + 5000, alarm.triggerAtTime, 1000);
        ShadowPendingIntent restart = shadowOf(alarm.operation);
        assertTrue(restart.isActivity() && restart.getFlags() == PendingIntent.FLAG_ONE_SHOT);
        // The stub writes object.method, a space, then the message, so the trailing space means
        // QuitGame was sent with an empty message.
        assertEquals(launchIntent().getComponent() + " " + AlarmManager.RTC + " GameManager.QuitGame ",
                restart.getSavedIntent().getComponent() + " " + alarm.type + " " + sentToGame());
    }

    @Test
    public void showWebviewViewsTheUrl() {
        MainActivity act = launch();
        MainActivity.showWebview("https://a.example/", act);
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://a.example/", started.getAction() + " " + started.getData());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void getLanguageGivesLanguageAndCountry() {
        // The zh-rCN qualifier sets language zh and country CN, which are expected joined by a
        // hyphen.
        assertEquals("zh-CN", MainActivity.getLanguage(launch()));
    }

    @Test
    public void getClipBoardTextGivesTheTextElseNothing() {
        MainActivity act = launch();
        ClipboardManager clipboard = act.getSystemService(ClipboardManager.class);
        // An empty clipboard and a URI-only clip both give the empty string.
        assertEquals("", MainActivity.getClipBoardText(act));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "INVITE42"));
        assertEquals("INVITE42", MainActivity.getClipBoardText(act));
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.EMPTY));
        assertEquals("", MainActivity.getClipBoardText(act));
    }

    @Test
    public void alipayPayV2SignsWithTheRsa2KeyElseTheRsaKey() throws Exception {
        MainActivity act = launch();
        for (boolean rsa2 : new boolean[] {true, false}) {
            KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            String key = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);
            // Each round gets a fresh key pair, and the key for the other scheme is left empty, so
            // the test shows which key payV2 picks.
            Alipay.initAlipay("2021", rsa2 ? "" : key, rsa2 ? key : "");
            Alipay.payV2("T1|gems|pack|6|30m|n", act);
            // The logged order is read back as a query, so getQueryParameter decodes the values.
            // The first round logged entry 0 and the second entry 1.
            Uri order = Uri.parse("?" + ShadowLog.getLogsForTag("orderInfo:").get(rsa2 ? 0 : 1).msg);
            StringJoiner content = new StringJoiner("&");
            // Rebuilds the signed text the way getSign does: names in sorted order, sign left out,
            // values unencoded.
            for (String name : new TreeSet<>(order.getQueryParameterNames()))
                if (!name.equals("sign"))
                    content.add(name + "=" + order.getQueryParameter(name));
            // Only a middle slice is compared, so the leading & stands for app_id and the trailing
            // one for the timestamp that varies.
            assertTrue(content.toString().contains("&biz_content={\"out_trade_no\":\"T1\",\"subject\":\"gems\",\"body\":\"pack\","
                    + "\"total_amount\":\"6\",\"timeout_express\":\"30m\"}&charset=utf-8&method=alipay.trade.app.pay&notify_url=n"
                    + "&sign_type=RSA" + (rsa2 ? "2&" : "&")));
            Signature verifier = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            verifier.initVerify(keys.getPublic());
            verifier.update(content.toString().getBytes());
            // A match proves the signature covers exactly the sorted content and uses the
            // algorithm named by sign_type.
            assertTrue(verifier.verify(Base64.decode(order.getQueryParameter("sign"), Base64.DEFAULT)));
        }
    }

    @Test
    public void weChatPaySendsThePayRequestToWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed package and its metadata give the pay call an activity to start, and the
        // request is then decoded from that intent's extras.
        PackageInfo wechat = new PackageInfo(); // a pretend WeChat
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
        WeChat.init("wx1", "1900", app);
        WeChat.pay("prepay2", "nonce3", "1412", "C380");
        PayReq sent = new PayReq();
        sent.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        // The package value is always the fixed "Sign=WXPay"; the other fields must arrive
        // unchanged and in their own slots.
        assertEquals("wx1 1900 prepay2 Sign=WXPay nonce3 1412 C380", String.join(" ",
                sent.appId, sent.partnerId, sent.prepayId, sent.packageValue, sent.nonceStr, sent.timeStamp, sent.sign));
    }
}
