/*
 * Handles both the boot broadcast and the alarm broadcasts scheduled by AlarmDialog. On boot it
 * replays every stored slot through setAlarmClock or setSnooze to re-arm it. On an alarm it wakes
 * the screen and lifts the keyguard, re-arms a clock alarm for its next day, decides from SNOOZE
 * and the weekday filter whether to fire, and if so launches the stored package's main activity.
 */
package com.example.alarmlibrary;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.widget.Toast;

import java.util.Calendar;

public class Receiver extends BroadcastReceiver {

	/**************************************************
	 * 機能：アラームセット時間になるとこのメソッドが呼び出される
	 **************************************************/
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		String intentText = intent.getAction();
		if(Intent.ACTION_BOOT_COMPLETED.equals(intentText)){    //電源が入ったことを受信
			SharedPreferences data = context.getSharedPreferences("AlarmData",Context.MODE_PRIVATE);
			int count = data.getInt("COUNT", 0);
			// COUNT is reset to 0 first, so setAlarmClock and setSnooze append. Each slot is then
			// rewritten at its old position in its old order. The loop bound uses the count read
			// beforehand, and slot j is read before it is rewritten.
			data.edit().putInt("COUNT", 0).apply();    //setAlarmClockとsetSnoozeが同じ位置に記録し直す
			int primary_key;
	        int hour;
	        int minits;
	        String alm;
	        String week;
	        // Fallback for slots without PACKAGE_: the last package that setAlarmClock wrote.
	        String pkg = data.getString("PACKAGE","none");

			for(int j=0;j<count;j++){
				alm  = data.getString("NAME_"+j,"none");
				primary_key = data.getInt("PRIMARY_KEY_"+j, 0);
				week = data.getString("WEEK_"+j,"");
				hour = data.getInt("HOUR_"+j,0);
				minits = data.getInt("MINITS_"+j,0);
				// HOUR_ -1 is the snooze marker written by setSnooze. MINITS_ is then a delay, so
				// the snooze is re-armed that many minutes after boot.
				if(hour < 0){    //スヌーズ
					AlarmDialog.setSnooze(context,data.getString("PACKAGE_"+j,pkg),alm,minits,primary_key);
				}else{
					AlarmDialog.setAlarmClock(context,data.getString("PACKAGE_"+j,pkg),alm,hour,minits,week,primary_key);
				}
			}
			
		}
		
		else{

            String pkg = intent.getStringExtra("PACKAGE");
		    String week = intent.getStringExtra("week");
		    
		    PowerManager pow = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		    // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
		    // keeps it on for a while after release. pkg serves as the lock tag.
		    PowerManager.WakeLock lock = pow.newWakeLock(PowerManager.FULL_WAKE_LOCK |
		        PowerManager.ACQUIRE_CAUSES_WAKEUP |
		        PowerManager.ON_AFTER_RELEASE, pkg);      //一番強力なやつを使ってみた。他の選択肢も勉強しよう
		    lock.acquire();
		  
		    KeyguardManager km= (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		    // The keyguard stays disabled while the target is launched and is re-enabled at the
		    // end.
		    KeyguardManager.KeyguardLock klock= km.newKeyguardLock(pkg);
		    klock.disableKeyguard();
		    
		    boolean onFlg = false;

		    boolean snoozeFlg = intent.getBooleanExtra("SNOOZE", false);
		    if (snoozeFlg) {
		        // スヌーズ処理＊＊＊もう一回ひっかけてみよう。
		        onFlg = true;
		    } else {
		        // The next occurrence is armed before the weekday check, so a clock alarm keeps
		        // repeating daily even on days it does not fire. The scheduled minute has just
		        // been reached, so setAlarmClock normally moves it to tomorrow.
		        String dialog_tag = intent.getStringExtra("NAME");  //アラーム名
		        int hour = intent.getIntExtra("hour",0);            //時
		        int minits =intent.getIntExtra("minits",0);         //分
		        int primkey = intent.getIntExtra("PRIMARY_KEY",0);  //プライマリーキー    -> アラーム停止に必要。使わないと失敗する。
		          
		        // 次回のアラームをセット・・・記憶上は次の日に同じ時間に設定されてく・・・はず
		        AlarmDialog.setAlarmClock(context,pkg,dialog_tag,hour,minits,week,primkey);

		        // 特定の曜日だけアラームを発動させるためのチェック → 複数回してもいいようにする。
		        if(week.length()<=0){
		            onFlg = true;
		        }else{
		            // An empty week fires every day. Otherwise the character for today's weekday
		            // must appear in week; for example, "月木" fires only on Monday and Thursday.
		            Calendar cal = Calendar.getInstance();

		            String msg = "アラーム";
		            msg += ":" + intent.getStringExtra("callTime");
		          
		            switch (cal.get(Calendar.DAY_OF_WEEK)) {
		            case Calendar.SUNDAY:
		                if(week.indexOf("日") >= 0){
		                    onFlg = true;
		                }
		                break;
		            case Calendar.MONDAY:
		                if(week.indexOf("月") >= 0){
		                    onFlg = true;
		                }
		                break;
		            case Calendar.TUESDAY:
		                if(week.indexOf("火") >= 0){
		                    onFlg = true;
		                }
		                break;
		            case Calendar.WEDNESDAY:
		                if(week.indexOf("水") >= 0){
		                    onFlg = true;
		                }
		                break;
		            case Calendar.THURSDAY:
		                if(week.indexOf("木") >= 0){
		                    onFlg = true;
		                }
		                break;
		            case Calendar.FRIDAY:
		                if(week.indexOf("金") >= 0){
		                    onFlg = true;
		                }
		                break;
		            case Calendar.SATURDAY:
		                if(week.indexOf("土") >= 0){
		                    onFlg = true;
		                }
		                break;
		            default:
		                break;
		            }
		        }
		    }

		  //同じアクティビティを再度立ち上げる事でも可能だったりするっぽい。
		    if(onFlg){
			    //パッケージマネージャの取得
			    PackageManager pm = context.getPackageManager();
			    //パッケージを指定して起動するIntentを取得
			    Intent newIntent = null;
			    // The Intent from getLaunchIntentForPackage carries FLAG_ACTIVITY_NEW_TASK, which
			    // startActivity needs when called from a receiver's Context.
			    try{
			          //パッケージ名は各自修正して
			          newIntent = pm.getLaunchIntentForPackage(pkg);
			    }catch(Exception e){
			          Toast.makeText( context, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
			    }
			    //アクティビティ起動
			    if (newIntent != null) {
			          context.startActivity(newIntent);
			    } else {
			          Toast.makeText( context, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
			    }
		    }

		    // Re-enables the keyguard and releases the wake lock whether or not the target was
		    // launched.
		    klock.reenableKeyguard();
		    lock.release();
		}

	}
}
