/*
 * Schedules alarm broadcasts to Receiver through AlarmManager and removes them again. It also
 * keeps a record of each alarm in the "AlarmData" SharedPreferences, so alarms can be re-armed
 * after a reboot and cancelled by key. Records sit in slots 0 to COUNT-1, under keys that end in
 * the slot index (PACKAGE_, NAME_, PRIMARY_KEY_, WEEK_, HOUR_, MINITS_). setAlarmClock and
 * setSnooze write a slot and arm the alarm. cancelAlarmClock and cancelSnooze drop slots, and
 * allAlarmCancel wipes the whole file. A PendingIntent is matched by primary_key as its request
 * code plus dialog_tag as the Intent type, so the same pair must be used to replace or cancel an
 * alarm.
 */
package com.example.alarmlibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Holds only static helpers and no instance state; each method takes the Context it needs.
 */
public class AlarmDialog {
	/**************************************************
	 *机能 ： Toastの表示確認をするメソッド(テスト用)
	 **************************************************/
	public static void showToast(Context context){
		 Toast.makeText(context, "メッセージ表示", Toast.LENGTH_LONG ).show() ;
	}
	/**************************************************
	 * 機能：アラームをセットする
	 * 引数：
	 * context·········コンテキスト(Activityから取得できる)
	 * packageName·····呼び出し予定のアクティビティのパッケージ名※ゲーム起動予約の場合は必ずといっていいほど変わる。
	 * dialog_tag······アラームセットするAlert Dialogのタグ名(Alert Dialogを表示する条件でもある)
	 *                アラーム停止状況によっては使わないのでとりあえずアラーム名に入れとけw
	 * hour············呼び出し時間(時)
	 * minits··········呼び出し時間(分)
	 * week············呼び出す曜日
	 *                例）月木に予約の場合「月木」と設定すれば月木に呼び出しされる。空白なら毎日呼び出しされる
	 * primary_key·····SharedPreferencesにつける番号(これが無いとアラームの停止が出来なくなる)
	 *                アラーム地の一意のものにしてあげてください。
	 **************************************************/
	public static void setAlarmClock(Context context,String packageName ,String dialog_tag,int hour,int minits,String week,int primary_key){
	    AlarmManager mng = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(System.currentTimeMillis());
	    // Builds today's date at the requested hour and minute, with seconds and milliseconds set
	    // to zero.
	    cal.set(Calendar.HOUR_OF_DAY, hour);
	    cal.set(Calendar.MINUTE, minits);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);

	    // If that moment has already passed it moves one day ahead. For example, at 08:30 a
	    // request for 07:00 becomes 07:00 tomorrow, while 09:00 stays today.
	    if(cal.getTimeInMillis()< System.currentTimeMillis()){
	        cal.add(Calendar.DAY_OF_YEAR, 1);
	    }

	    // Passed to Receiver as "callTime" in the Intent extras.
	    String msg = String.format("%s▼%02d時%02d分に起こします", dialog_tag, hour, minits);

	    // Intent生成
	    Intent i = new Intent(context, Receiver.class);
	    // The type is part of Intent matching, so two alarms with the same primary_key but
	    // different tags get separate PendingIntents. cancelAlarmClock must set the same type to
	    // find this one.
	    i.setType(dialog_tag);
	    i.putExtra("PACKAGE", packageName);
	    i.putExtra("NAME", dialog_tag);
	    i.putExtra("PRIMARY_KEY", primary_key);
	    // SNOOZE false tells Receiver to re-arm this alarm for its next day and to apply the
	    // weekday filter.
	    i.putExtra("SNOOZE", false);
	    i.putExtra("week", week);
	    i.putExtra("hour", hour);
	    i.putExtra("minits", minits);
	    i.putExtra("callTime", msg);

	    // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent, so setting the same key
	    // and tag again replaces the old schedule instead of adding a second one.
	    PendingIntent pi = PendingIntent.getBroadcast(context, primary_key,
	        i, PendingIntent.FLAG_CANCEL_CURRENT);

	    // 次回処理を行う時間を設定
	    SharedPreferences data = context.getSharedPreferences("AlarmData",Context.MODE_PRIVATE);
		int total = data.getInt("COUNT", 0);
		// Starts at the append position COUNT. The loop moves it to the slot of a stored record
		// with the same primary_key, and the last match wins. For example, with COUNT 3 and key 7
		// stored at slot 1, slot 1 is rewritten.
		int count = total;    //同じキーの記録があればその位置に記録し直す
		for(int j = 0;j < total;j++){
			if(data.getInt("PRIMARY_KEY_"+j,0) == primary_key) count = j;
		}
		SharedPreferences.Editor editor = data.edit();
		// This key has no index and holds the most recent package. Receiver uses it as the
		// fallback when a slot has no PACKAGE_ entry.
		editor.putString("PACKAGE",packageName);
		editor.putString("PACKAGE_"+count,packageName);
		editor.putString("NAME_"+count, dialog_tag);
		editor.putInt("PRIMARY_KEY_"+count, primary_key);
		editor.putString("WEEK_"+count,week);
		editor.putInt("HOUR_"+count, hour);
		editor.putInt("MINITS_"+count, minits);
		// COUNT grows only on an append. Rewriting slot 1 of 3 keeps it at 3, while appending at
		// slot 3 makes it 4.
		editor.putInt("COUNT", Math.max(total, count+1));
		editor.apply();

		long firstTime = cal.getTimeInMillis();

		// setExact is used from API 19 on, where set may be batched and delivered late. Older
		// versions only have set, which is exact there. RTC_WAKEUP wakes the device at the
		// wall-clock time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Android 5.0以降
			mng.setExact(AlarmManager.RTC_WAKEUP, firstTime, pi);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Android 4.4以降
				mng.setExact(AlarmManager.RTC_WAKEUP, firstTime, pi);
			} else {
				mng.set(AlarmManager.RTC_WAKEUP, firstTime, pi);
			}
		}

	    msg = String.format("%s▼%02d月%02d日、%02d時%02d分に起こします",
	    		dialog_tag, cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), hour, minits);
	}
	/**************************************************
	 * 機能：指定した時間分後にスヌーズ待機状態にする
	 * 引数：
	 * context·········コンテキスト(Activityから取得できる)
	 * packageName·····呼び出し予定のアクティビティのパッケージ名※ゲーム起動予約の場合は必ずといっていいほど変わる。
	 * dialog_tag······アラームセットするAlert Dialogのタグ名(Alert Dialogを表示する条件でもある)
	 * minits··········アラームセットする時間
	 * primary_key·····アラーム地の一意のものにしてあげてください。
	 **************************************************/
	public static void setSnooze(Context context,String packageName,String dialog_tag,int minits,int primary_key){
	    AlarmManager mng = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Calendar cal = Calendar.getInstance();      //今の時刻を取得
	    cal.setTimeInMillis(System.currentTimeMillis());
	    // A snooze fires minits minutes from now rather than at a clock time.
	    cal.add(Calendar.MINUTE, minits);

	    Intent i = new Intent(context, Receiver.class);
	    i.setType(dialog_tag);
	    // SNOOZE true makes Receiver launch the package without re-arming or checking the weekday.
	    i.putExtra("SNOOZE",true);
	    i.putExtra("PACKAGE", packageName);
	    i.putExtra("NAME", dialog_tag);
	    i.putExtra("PRIMARY_KEY",primary_key);
	    i.putExtra("minits",minits);
	    PendingIntent pi = PendingIntent.getBroadcast(context, primary_key,
		i, PendingIntent.FLAG_CANCEL_CURRENT);

	    SharedPreferences data = context.getSharedPreferences("AlarmData",Context.MODE_PRIVATE);
		// Appends a new slot even if primary_key is already stored. HOUR_ -1 marks the slot as a
		// snooze, so Receiver re-arms it with setSnooze after boot, and MINITS_ then holds the
		// delay rather than a clock minute. WEEK_ is not written.
		int count = data.getInt("COUNT", 0);
		SharedPreferences.Editor editor = data.edit();
		editor.putString("PACKAGE_"+count,packageName);
		editor.putString("NAME_"+count, dialog_tag);
		editor.putInt("PRIMARY_KEY_"+count, primary_key);
		editor.putInt("HOUR_"+count, -1);    //時刻を持たないスヌーズの印
		editor.putInt("MINITS_"+count, minits);
		editor.putInt("COUNT", (count+1));
		editor.apply();

		long firstTime = cal.getTimeInMillis();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Android 5.0以降
			mng.setExact(AlarmManager.RTC_WAKEUP, firstTime, pi);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Android 4.4以降
				mng.setExact(AlarmManager.RTC_WAKEUP, firstTime, pi);
			} else {
				mng.set(AlarmManager.RTC_WAKEUP, firstTime, pi);
			}
		}
	}
	/**************************************************
	 * 機能：スヌーズの登録情報を削除する
	 * 引数：
	 * context·········コンテキスト(Activityから取得できる)
	 * packageName·····呼び出し予定のアクティビティのパッケージ名※ゲーム起動予約の場合は必ずといっていいほど変わる。
	 * dialog_tag······アラームセットするAlert Dialogのタグ名(Alert Dialogを表示する条件でもある)
	 * minits··········アラームセットする時間
	 * primary_key·····アラーム地の一意のものにしてあげてください。
	 **************************************************/
	public static void cancelSnooze(Context context,String packageName,String dialog_tag,int minits,int primary_key){
	    AlarmManager mng = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    Calendar cal = Calendar.getInstance();      //今の時刻を取得
	    cal.setTimeInMillis(System.currentTimeMillis());
	    cal.add(Calendar.MINUTE, minits);

	    Intent i = new Intent(context, Receiver.class);
	    i.setType(dialog_tag);
	    i.putExtra("SNOOZE",true);
	    i.putExtra("PACKAGE", packageName);
	    i.putExtra("NAME", dialog_tag);
	    i.putExtra("PRIMARY_KEY",primary_key);
	    i.putExtra("minits",minits);
	    PendingIntent pi = PendingIntent.getBroadcast(context, primary_key,
						      i, PendingIntent.FLAG_CANCEL_CURRENT);
	    
	    SharedPreferences data = context.getSharedPreferences("AlarmData",Context.MODE_PRIVATE);
		int count = data.getInt("COUNT", 0);
		SharedPreferences.Editor editor = data.edit();
		// Removes the last slot, COUNT-1, which is the one setSnooze appended if nothing was added
		// since. The arguments do not choose the slot. With COUNT 0, keys ending in -1 are removed
		// and COUNT stays 0.
		editor.remove("NAME_"+(count-1));
		editor.remove("PACKAGE_"+(count-1));
		editor.remove("PRIMARY_KEY_"+(count-1));
		editor.remove("HOUR_"+(count-1));
		editor.remove("MINITS_"+(count-1));
		editor.putInt("COUNT",Math.max(count-1, 0));
		editor.apply();
	}
	/*   *****************************************
	 *  機能：アラームを停止する。
	 *    context      コンテキスト
	 *    dialog_tag   アラームタグ
	 *   *****************************************/
 	public static void cancelAlarmClock(Context context,String dialog_tag,int primary_key) {
 		
		AlarmManager mng = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, Receiver.class);
		// Matching ignores extras, so this bare Intent with the same type and request code finds
		// the PendingIntent made by setAlarmClock or setSnooze.
		i.setType(dialog_tag);
		PendingIntent pi = PendingIntent.getBroadcast(context, primary_key, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
		mng.cancel(pi);
		
		SharedPreferences data = context.getSharedPreferences("AlarmData",Context.MODE_PRIVATE);
		int count = data.getInt("COUNT", 0);
		int num = 0;

		SharedPreferences.Editor editor = data.edit();
		// Compacts the slots. Each record whose key differs is copied down to position num in
		// order. For example, keys [5,7,9] with primary_key 7 become [5,9], and old slot 2 is then
		// cleared. Reads see the old values because editor writes land only at apply(). When COUNT
		// is 0, nothing is written.
		if(count > 0)
		{
		     // 停止するもの以外を前に詰めて保存し直す
		     for(int j = 0;j < count;j++)
		    {
		        int key = data.getInt("PRIMARY_KEY_"+j,0);
		        if(key != primary_key)
		        {
		            String msg_tag = data.getString("NAME_"+j,"none");
		            int hour = data.getInt("HOUR_"+j,0);
		            int minits = data.getInt("MINITS_"+j,0);
		            String week = data.getString("WEEK_"+j,"");
		            editor.putString("PACKAGE_"+num,data.getString("PACKAGE_"+j,null));
		            editor.putString("NAME_"+num,msg_tag);
		            editor.putInt("PRIMARY_KEY_"+num, key);
		            editor.putString("WEEK_"+num,week);
		            editor.putInt("HOUR_"+num, hour);
		            editor.putInt("MINITS_"+num, minits);
		            num += 1;
		        }
		    }
		    // Clears the slots from the new end num up to the old COUNT so no stale entries remain
		    // past the end.
		    for(int j = num;j < count;j++)
		    {
		        editor.remove("PACKAGE_"+j);
		        editor.remove("NAME_"+j);
		        editor.remove("PRIMARY_KEY_"+j);
		        editor.remove("WEEK_"+j);
		        editor.remove("HOUR_"+j);
		        editor.remove("MINITS_"+j);
		    }
		    editor.putInt("COUNT",num);
		    editor.apply();
		}
 	}
    /*   *****************************************
	 *  機能：アラーム全停止。
	 *    context      コンテキスト
	 *   *****************************************/
 	public static void allAlarmCancel(Context context) {
    	 // Cancels untyped PendingIntents to Receiver with request codes 0 to 11, cancelling both
    	 // the PendingIntent itself and its alarm.
    	 int ACTIVE_REQUEST_CODE = 12;
         AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
         for (int requestCode = 0; requestCode < ACTIVE_REQUEST_CODE; requestCode++) {
             Intent intent = new Intent(context, Receiver.class);
             PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                     intent, 0);
             pendingIntent.cancel();
             alarmManager.cancel(pendingIntent);
         }
     
         SharedPreferences data = context.getSharedPreferences("AlarmData",Context.MODE_PRIVATE);
         // Each stored slot is then cancelled with its own tag and key. COUNT reads stay stable
         // because the editor has not applied yet. clear() then removes every key, including COUNT
         // and PACKAGE.
         for (int j = 0; j < data.getInt("COUNT", 0); j++) {
             Intent intent = new Intent(context, Receiver.class);
             intent.setType(data.getString("NAME_"+j, null));
             alarmManager.cancel(PendingIntent.getBroadcast(context, data.getInt("PRIMARY_KEY_"+j, 0),
                     intent, PendingIntent.FLAG_CANCEL_CURRENT));
         }
 		SharedPreferences.Editor editor = data.edit();
 		editor.clear();
 		editor.apply();
     }
	/*   *****************************************
	 *  機能：単純に端末を振動させる
	 *   *****************************************/
	public static void callVibrate(Context context,int millitime){
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is in milliseconds.
		vibrator.vibrate(millitime); // eg.1000 meams 1 second
	}
	/*   *****************************************
	 * 機能：URLを開く
	 *   *****************************************/
	public static void openDir(Context context,String path){
		// Opens the path with whichever activity handles ACTION_VIEW for that URI. startActivity
		// throws ActivityNotFoundException if none does.
		Uri uri = Uri.parse(path);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
	}
}
