/*
 * Static helpers called from Unity. getPictureDir returns the path of the public Pictures
 * directory. scanMedia asks the media scanner to index a saved JPEG so it shows in the gallery,
 * then shows a toast once the scan ends. Both the scan and the toast are posted to the UI thread
 * of UnityPlayer.currentActivity.
 */
package com.example.alarmlibrary;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class PluginConnector extends Activity {
	
	//シングルトンパターンのクラス
	private static final PluginConnector mPlgConnector = new PluginConnector();
	protected UnityPlayer mUnityPlayer;
	
	//ギャラリーに写真をセーブした後の処理
	private MediaScannerConnection.OnScanCompletedListener mScanSavedFileCompleted = new MediaScannerConnection.OnScanCompletedListener(){
		
		// The callback is not assumed to run on the UI thread, so the toast is posted there.
		@Override
		public void onScanCompleted(String path, Uri uri){
			// 画像を保存しました のトーストを表示
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				
					@Override
					public void run() {
						Toast.makeText(UnityPlayer.currentActivity, "画像を保存しました", Toast.LENGTH_SHORT).show();
					}
					
				});
		}
	};
	
	//ギャラリー
	public static String getPictureDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
	}
	
	/**
	 * strFilePath should name a JPEG, since image/jpeg is passed as its only MIME type. The
	 * listener is taken from the shared mPlgConnector instance because this method is static.
	 */
	public static void scanMedia(final String strFilePath) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					MediaScannerConnection.scanFile(
						UnityPlayer.currentActivity.getApplicationContext(),
					new String[]{strFilePath}, new String[]{"image/jpeg"}, mPlgConnector.mScanSavedFileCompleted);
						
				}
					
			});
	}
	
	
	
}
