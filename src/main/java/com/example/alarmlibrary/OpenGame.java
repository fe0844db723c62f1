/*
 * Activity that, once created, gets the launch Intent for one fixed package name from the package
 * manager and starts it. It shows a short toast if no launch Intent is found.
 */
package com.example.alarmlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

public class OpenGame extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    
        //パッケージマネージャの取得 //別のアプリを呼び出す
        PackageManager pm = this.getPackageManager();
        //パッケージを指定して起動するIntentを取得
        Intent newIntent = null;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and the null check below covers that case.
        try{
              //パッケージ名は各自修正して
              newIntent = pm.getLaunchIntentForPackage("com.prorsum.isekaimaoh.alarm");
        }catch(Exception e){
              Toast.makeText( this, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
        }
        //アクティビティ起動
        if (newIntent != null) {
              startActivity(newIntent);
        } else {
              Toast.makeText( this, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
        }
    }
		

}
