/*
 * Runs a started, unbound service that can place a FloatingHelpView overlay at the bottom centre
 * of the screen and stop itself once the top task belongs to neither the help package nor this
 * app. The foreground check runs on a Handler that asks for the top running task and re-posts
 * itself every second. onDestroy cancels pending checks and removes the overlay if one was added.
 */
package com.telsarix.v3esandroid.antivirus;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.List;

public class FloatingHelpService extends Service
{
	/**
	 * Public intent extra keys and help type values; the type constants are passed to
	 * FloatingHelpView to choose a layout and text.
	 */
	public static final String EXTRA_MY_PKG = "floatingmypkg";
	public static final String EXTRA_HELP_PKG = "floatinghelppkg";
	public static final String EXTRA_HELP_TYPE = "floatinghelptype";
	public static final String EXTRA_PERMISSION = "floatingpermission";
	public static final int TYPE_BASIC = 1;
	public static final int TYPE_LAYOUT_ALT = 2;
	public static final int TYPE_TEXT_A = 5;
	public static final int TYPE_TEXT_B = 6;
	public static final int TYPE_TEXT_C = 7;
	public static final int TYPE_TEXT_TALK = 8;


	private static final int CHECK_MSG = 1000;
	private static final int CHECK_INTERVAL_MS = 1000;


	private ActivityManager activityManager = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private FloatingHelpView helpView = null;

	private String helpPackage = null;
	private int helpType = TYPE_BASIC;
	
	
	/**
	 * Constructed with no Looper, so the Handler uses the looper of the thread that creates the
	 * service.
	 */
	private Handler checkHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			if( msg.what == CHECK_MSG )
				checkForegroundApp();
		}
	};
	
	
	private void checkForegroundApp()
	{
		// Only the single top task is requested, and just its top activity's package is compared.
		List<ActivityManager.RunningTaskInfo> infoList = activityManager.getRunningTasks( 1 );
		
		if( helpPackage != null && infoList != null && infoList.size() > 0 )
		{
			ActivityManager.RunningTaskInfo info = infoList.get( 0 );
			String packageName = info.topActivity.getPackageName();
			
			// contains() is a substring test, so the service keeps running while the top package
			// appears anywhere inside helpPackage or inside this app's own package name.
			if( !helpPackage.contains( packageName ) && !getPackageName().contains( packageName ) )
				stopSelf();
		}
		
		// The next check is posted even after stopSelf; onDestroy removes pending messages so the
		// loop ends.
		checkHandler.sendEmptyMessageDelayed( CHECK_MSG, CHECK_INTERVAL_MS );
	}
	
	private void showHelpView()
	{
		// Once a view exists it is not added again, so at most one overlay is attached.
		if( helpView != null )
			return;

		if (helpType == TYPE_LAYOUT_ALT) {
			return;
		}

		helpView = new FloatingHelpView( this, helpType );
		// FLAG_NOT_FOCUSABLE keeps key input with the app underneath the overlay.
		layoutParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_TOAST,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT );
		
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		layoutParams.x = 0;
		
		if( helpType == TYPE_LAYOUT_ALT )
			layoutParams.y = dpToPx( this, 48 );
		else
			layoutParams.y = dpToPx( this, 30 );
		
		// Any exception from addView is swallowed.
		try
		{
			windowManager.addView( helpView, layoutParams );
		}
		catch (Exception e)
		{
		}
	}


    /**
     * Truncates toward zero; for example, 30 dp at density 2.0 gives 60 px.
     */
    public int dpToPx(Context context, float fDP) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDP, context.getResources().getDisplayMetrics());
        return px;
    }
	
	@Override
	public IBinder onBind( Intent arg0 )
	{
		return null;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		windowManager = (WindowManager)getSystemService( WINDOW_SERVICE );
		activityManager = (ActivityManager)getSystemService( ACTIVITY_SERVICE );
	}
	
	
	@Override
	public void onDestroy()
	{
		checkHandler.removeMessages( CHECK_MSG );
		
		if (windowManager != null && helpView != null)
			windowManager.removeView( helpView );
		super.onDestroy();
	}
	
	
	@Override
    public int onStartCommand( Intent intent, int flags, int startId )
	{
        super.onStartCommand( intent, flags, startId );

        // A null intent makes the service stop itself, even though START_STICKY is still returned.
        if( intent == null )
        	stopSelf();
        
		return START_STICKY;
    }
	
	
}
