/*
 * Unity-hosted Android activity exposing static helpers that the game side calls, passing the
 * activity in: scheduling a delayed relaunch, opening a URL, reporting the locale and reading
 * clipboard text. onCreate stores the window's root view in a static field and then installs a
 * layout listener that sends the keyboard's covered height to the Unity GameManager object on
 * every layout pass.
 */
package com.fenvifen.ageofemperos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Locale;

public class MainActivity extends UnityPlayerNativeActivity {
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // The root view must be stored before hookIMMHeight runs, since the listener reads this
        // static field.
        rootView = getWindow().getDecorView().getRootView();
        immHeight= 1;
        hookIMMHeight();
    }

    public MainActivity() {}

    public  static void appReboot(final MainActivity act)
    {
        Intent intent = act.getBaseContext().getPackageManager().getLaunchIntentForPackage(act.getBaseContext().getPackageName());
        // FLAG_ONE_SHOT lets this pending intent fire only once, so the alarm relaunches the app a
        // single time.
        PendingIntent restartIntent = PendingIntent.getActivity(act.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager)act.getSystemService(Context.ALARM_SERVICE);
        // The relaunch is scheduled 5000 ms ahead on the wall clock, and only then is the Unity
        // side asked to quit, leaving time for shutdown before the launch intent fires.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, restartIntent);
        UnityPlayer.UnitySendMessage("GameManager", "QuitGame", "");
    }
    
    public static int immHeight;
    
    public static View rootView;
    /**
     * Requires rootView to be set first; calling it before onCreate would dereference a null view.
     */
    public static void hookIMMHeight()
    {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                    rootView.getWindowVisibleDisplayFrame(rect);
                    // The covered height is the root height minus the visible frame's bottom, e.g.
                    // 1920 - 1100 = 820 with the keyboard up, or 0 when nothing covers the window.
                    int rootInvisibleHeight = rootView.getRootView().getHeight() - rect.bottom;
                    
                    // 200 pixels is the cut between keyboard open and closed, though the measured
                    // height is sent as a string in either case.
                    if (rootInvisibleHeight > 200) {
					//has opened
                        UnityPlayer.UnitySendMessage("GameManager","setinputH",""+rootInvisibleHeight);
                    } else {
					//has closed
                        UnityPlayer.UnitySendMessage("GameManager","setinputH",""+rootInvisibleHeight);
                    }
                }
            });
    }
    
    public static void showWebview(String strUrl, final MainActivity act)
    {
        // The URL goes to whatever app handles ACTION_VIEW for it rather than to a view inside
        // this activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(strUrl));
        act.startActivity(intent);
    }
    
    public static String getLanguage(MainActivity act){
        Locale locale = act.getResources().getConfiguration().locale;
        
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Joins language and country with a hyphen, e.g. "zh" and "CN" give "zh-CN"; a locale with
        // no country gives a trailing hyphen such as "en-".
        return language + "-" + country;
    }
    
    public static String getClipBoardText(MainActivity act){
        ClipboardManager cmb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard yields an empty string rather than null, and only the first clip item
        // is read.
        if(!cmb.hasPrimaryClip())
            return "";
        ClipData cdData   = cmb.getPrimaryClip();
        ClipData.Item item =  cdData.getItemAt(0);
        // Non-text clips (e.g. URIs or intents) have no text
        CharSequence text = item.getText();
        if (text == null)
            return "";
        return text.toString();
    }
    
    /**
     * These lifecycle overrides only delegate to the Unity activity.
     */
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
