/*
 * Animates the end of a scan as a filled circle that grows from a given centre to the view's
 * diagonal length, then tells a listener it is done. startCompletionAnimation picks the colour
 * from the infection count and starts a tick loop on a Handler that holds the view only weakly.
 * Each tick shrinks the step count and redraws until it reaches zero; 1200 ms later the finish
 * message calls the listener.
 */
package com.telsarix.v3esandroid.antivirus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.AppResources;

import java.lang.ref.WeakReference;

public class ScanCompletedView extends View
{
	public interface OnScanFinishedListener
	{
		public void onFinished();
	}
	
	private final static int MSG_TICK = 1000;
	private final static int MSG_FINISH = 1001;
	/**
	 * Number of 15 ms ticks in the growth phase, about 450 ms in total.
	 */
	private final static int TOTAL_STEPS = 30;
	
	
	/**
	 * The weak reference lets the view be collected while messages are still queued; a message
	 * arriving after that is dropped.
	 */
	private static class WeakHandler extends Handler
	{
		private final WeakReference<ScanCompletedView> viewRef;
		
		
		public WeakHandler( ScanCompletedView view )
		{
			viewRef = new WeakReference<ScanCompletedView>( view );
		}
		
		
		@Override
		public void handleMessage( Message msg )
		{
			ScanCompletedView view = viewRef.get();
			
			if( view != null )
				view.processMessage( msg );
		}
	}
	

	private Context context = null;
	private Paint paint = null;
	private Rect bounds = null;
	private OnScanFinishedListener listener = null;
	
	private float maxRadius = 0.f;
	private int centerX = 0;
	private int centerY = 0;
	
	/**
	 * -1 means idle, and onDraw draws nothing; it counts down from TOTAL_STEPS to 0 once the
	 * animation starts.
	 */
	private int remainingSteps = -1;
	
	
	private WeakHandler handler = new WeakHandler( this );
	
	
	public ScanCompletedView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		this.context = context;
		paint = new Paint();
		bounds = new Rect();
	}
	
	
	private void processMessage( Message msg )
	{
		switch( msg.what )
		{
			case MSG_FINISH:
				// setListener must have been called before this message arrives.
				listener.onFinished();
				break;
				
			case MSG_TICK:
				if( remainingSteps > 0 )
				{
					--remainingSteps;
					handler.sendEmptyMessageDelayed( MSG_TICK, 15 );
				}
				else
					handler.sendEmptyMessageDelayed( MSG_FINISH, 1200 );
				
				invalidate();
				break;
		}
	}
	
	
	public void startCompletionAnimation( int infectionCount, int viewCenterX, int viewCenterY )
	{
		centerX = viewCenterX;
		centerY = viewCenterY;

		// Zero or a negative count uses the primary colour; any positive count uses the warning
		// colour.
		if( infectionCount <= 0 )
			paint.setColor( ContextCompat.getColor( context, AppResources.ColorIds.primary ) );
		else
			paint.setColor( ContextCompat.getColor( context, AppResources.ColorIds.warning ) );

		remainingSteps = TOTAL_STEPS;
		handler.sendEmptyMessage( MSG_TICK );
	}
	
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		if( bounds != null && paint != null && remainingSteps >= 0 )
			canvas.drawCircle( centerX, centerY, maxRadius - maxRadius * remainingSteps / TOTAL_STEPS, paint );
	}
	
	
	// 뷰를 계산한다.
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		int widthMode = MeasureSpec.getMode( widthMeasureSpec );
		int heightMode = MeasureSpec.getMode( heightMeasureSpec );
		int widthSize = 0;
		int heightSize = 0;
		
		switch( widthMode )
		{
			case MeasureSpec.UNSPECIFIED:
				widthSize = widthMeasureSpec;
				break;
			
			case MeasureSpec.EXACTLY:
				widthSize = MeasureSpec.getSize( widthMeasureSpec );
				break;
				
			case MeasureSpec.AT_MOST:
				// For AT_MOST this view asks for a fixed 160 px instead of the offered size.
				widthSize = 160;
				break;
		}
		
		switch( heightMode )
		{
			case MeasureSpec.UNSPECIFIED:
				heightSize = heightMeasureSpec;
				break;
			
			case MeasureSpec.EXACTLY:
				heightSize = MeasureSpec.getSize( heightMeasureSpec );
				break;
				
			case MeasureSpec.AT_MOST:
				heightSize = 160;
				break;
		}
		
		setMeasuredDimension( widthSize, heightSize );
	}
	
	
	@Override
	protected void onSizeChanged( int width, int height, int oldWidth, int oldHeight )
	{
		bounds.set( 0, 0, width, height );
		
		// Width 300 and height 400 give 500, which reaches every corner from any centre inside the
		// view.
		maxRadius = (float)Math.sqrt( width * width + height * height );
		invalidate();
	}

	
	/**
	 * Must be set before the finish message arrives, because processMessage calls the listener
	 * without a null check.
	 */
	public void setListener( OnScanFinishedListener listener )
	{
		this.listener = listener;
	}
}
