/*
 * Turns a stream of touch events into click, horizontal-drag and vertical-step callbacks that a
 * subclass supplies. getOffset must receive every DOWN, MOVE and UP in order: DOWN records the
 * start point and starts a click timer, the first MOVE fixes the direction through startAnalysis,
 * and UP reports the summed vertical steps and resets everything. All gesture state is static, so
 * every instance of every subclass shares one gesture.
 */
package com.obbetia.framework.skysdk.android;

import android.os.CountDownTimer;
import android.view.MotionEvent;

import com.obbetia.framework.skysdk.logger.SkyLogger;

public abstract class AnalysisMouseEvent {
	/**
	 * Start point, set on DOWN and zeroed on UP; each MOVE measures against it.
	 */
	private static float begin_x;
	private static float begin_y;	
	private static boolean bisdown;
	private static boolean bisup;
	
	/** result: 1 水平    2 垂直；analysis: 方向是否已判定 */
	private static int analysis;
	private static int result;
	
	/**
	 * totaloffset sums the vertical steps of one gesture; oldoffset is the previous offset on the
	 * fixed axis, so each MOVE yields only the change since the last one.
	 */
	private static int totaloffset;
	private static int oldoffset;
	
	public void getOffset(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A repeated DOWN while already down is ignored, so a second timer never starts.
				if(!bisdown)
				{
					bisup = false;
					begin_x = event.getX();
					begin_y = event.getY();
					bisdown = true;
					
					// A tap fires onClick only if ACTION_UP arrives before the 400 ms timer ends
					// and no move fixed a direction; bisup is checked every 100 ms.
					CountDownTimer count = new CountDownTimer(400, 100) {
						boolean isclick = false;
						
						@Override
						public void onTick(long millisUntilFinished) {
							if(bisup)
							{
								isclick = true;
							}
						}
						
						@Override
						public void onFinish() {
							bisup = false;
							if(isclick){
								onClick();
								SkyLogger.d("verdy", ">>>>>>>>\tonClick");
							}
						}
					};
					count.start();
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				if(bisdown)
				{
					switch(startAnalysis(begin_x,begin_y,event.getX(),event.getY()))
					{
						case 1:
							// Example: begin_x 100, moves at x 130 then 150 give offsets 30 and
							// 50, so onHorizontal gets 30 then 20.
							int offset = (int)(event.getX() - begin_x);
							int offsetDelta = offset - oldoffset;
							oldoffset = offset;
							SkyLogger.d("verdy", ">>>>>>>>\t" + offsetDelta);
							onHorizontal(offsetDelta);
							break;
						case 2:
							
							// Start minus current, so an upward finger gives a positive offset.
							int verticaloffset = (int)(begin_y - event.getY());
							int verticalDelta = verticaloffset - oldoffset;
							oldoffset = verticaloffset;
							
							// oldoffset is updated before this check, so only a jump of 40 or more
							// between two consecutive MOVEs counts: delta 50 adds 1, delta -90
							// adds -2, and a slow drag adds nothing.
							if(Math.abs(verticalDelta) < 40)
								break;
							
							int step = 1;
							
							if(Math.abs(verticalDelta) < 80)
							{
								if(verticalDelta > 0)
									step = 1;
								else
									step = -1;
							}
							else
							{
								if(verticalDelta > 0)
									step = 2;
								else
									step = -2;
							}
							totaloffset = totaloffset + step;
							SkyLogger.d("verdy", ">>>>>>>>\t" + step);
							break;
					}
					
				}
				
				break;
			case MotionEvent.ACTION_UP:
				// Called on every UP, with 0 when no vertical step was added, such as after a
				// horizontal drag.
				onVertical(totaloffset);	
				SkyLogger.d("verdy", ">>>>>>>>\t" + totaloffset);
				totaloffset = 0;
				// Only an UP with no fixed direction can become a click.
				bisup = (analysis == 0);
				bisdown = false;
				begin_x = 0;
				begin_y = 0;
				result = 0;
				analysis = 0;
				oldoffset = 0;
				break;
		}
	}
	
	/**
	 * The first call after DOWN fixes the direction, and later calls return that result until UP
	 * clears analysis. Example: from (100,100) to (130,110) the slope is 10/30, below 1, so
	 * horizontal; equal x and y movement gives slope 1, so vertical.
	 */
	private int startAnalysis(float x1,float y1,float x2,float y2)
	{
		if(analysis == 0)
		{
			//避免除数为0
			if((x1 - x2) == 0)
				x1 = x1 + 1;
			//求斜率
			float slope = Math.abs(y1 - y2) / Math.abs(x1 - x2);
			//判断水平或垂直
			if(slope < 1)
			{
				analysis = 1;
				result = 1;
			}
			else
			{
				analysis = 1;
				result = 2;
			}				
		}
		
		return result;
	}
	
	public abstract void onClick();
	//竖直 >0表示向上滑动   <0表示向下滑动
	public abstract void onVertical(int step);
	//水平 >0表示向右滑动    <0表示向左滑动
	public abstract void onHorizontal(int offset);
}
