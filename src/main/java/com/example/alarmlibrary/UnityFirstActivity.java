/*
 * Unity player activity that, once created, adds window flags so it shows above the lock screen
 * and dismisses a non-secure keyguard. This lets a launch from an alarm appear without unlocking.
 */
package com.example.alarmlibrary;

import android.os.Bundle;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * メイン画面 サンプル
 */
public class UnityFirstActivity extends UnityPlayerActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        //ロック画面の上に表示し、キーガードを解除する
        UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    }


    
    
}
