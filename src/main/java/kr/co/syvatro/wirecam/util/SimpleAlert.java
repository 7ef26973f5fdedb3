/*
 * Shows an AlertDialog on the given Activity with a title and message, in four variants that
 * differ in their buttons and in what the positive button does. Every variant is cancelable, so
 * the back key closes the dialog without running any button action. The buttons either only
 * dismiss, or finish the activity, one variant setting RESULT_OK first.
 */
package kr.co.syvatro.wirecam.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class SimpleAlert {
	/**
	 * Both buttons only dismiss, so the caller gets no signal of which was chosen.
	 */
	public  static void alertWithCancel(String title, String message , final Activity ac){
		new AlertDialog.Builder(ac)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton("확인", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		}).show();
	}

	public  static void alert(String title, String message , final Activity ac){
		// Only this variant logs the message, with tag "Alert", before showing it.
		Log.d("Alert", message);
		new AlertDialog.Builder(ac)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				}).show();
	}
	
	public  static void alertwithFinish(String title, String message , final Activity ac){
		new AlertDialog.Builder(ac)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton("확인", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The activity finishes only through the button; cancelling with back leaves it
				// running.
				ac.finish();
				dialog.dismiss();
				
			}
		}).show();
	}
	
	public  static void alertwithFinishAndResultOK(String title, String message , final Activity ac){
		new AlertDialog.Builder(ac)
		.setTitle(title)
		.setMessage(message)
		.setCancelable(true)
		.setPositiveButton("확인", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
					// The result is set before finish so that the calling activity receives
					// RESULT_OK. The negative button only dismisses and leaves the activity open.
					ac.setResult(Activity.RESULT_OK);
					ac.finish();
					dialog.dismiss();
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		}).show();
	}
}
