/*
 * Static helpers for mapping coordinates between two sizes and handling colors. GetColor and
 * ScaledPoint rescale points between sizes, safeCompareColor matches colors within a tolerance,
 * and the string helpers turn text into hex bytes or a color. No state is shared, so the methods
 * can be called alone and in any order.
 */
package com.welnetec.archielesson.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Window;

public class AIVColorMap
{

	
	/**
	 * Maps a point given in a resX by resY space onto the bitmap and reads that pixel, so x=427
	 * with resX=854 on a 1708-wide bitmap reads column 854. A point that rounds outside the bitmap
	 * returns 0 instead of throwing.
	 */
	static public int GetColor(Bitmap myImage, int x, int y, float resX, float resY)
	{
		float scaledX  = ((float)x * (float)myImage.getWidth() / resX);
		float scaledY  = ((float)y * (float)myImage.getHeight() / resY);
		
		int roundedX = Math.round(scaledX);
		int roundedY = Math.round(scaledY);
		
		int myColor = 0;
		if (roundedX >= 0 && roundedX< myImage.getWidth() && roundedY >= 0 && roundedY < myImage.getHeight())
		{
			myColor = myImage.getPixel(roundedX,roundedY);
		}
		
		return myColor;
	}
	
	
	/**
	 * Alpha is ignored, and each of red, green and blue may differ by up to 5, so 0x102030 and
	 * 0x152535 match but 0x102030 and 0x162030 do not.
	 */
	static public Boolean safeCompareColor(int colora, int colorb)
	{
	
		if (Math.abs(Color.red(colora) - Color.red(colorb)) > 5)	return false;
		if (Math.abs(Color.green(colora) - Color.green(colorb)) > 5)	return false;
		if (Math.abs(Color.blue(colora) - Color.blue(colorb)) > 5)	return false;
				
		return true;		
	}
	
	/**
	 * For "AC", 'A' is 65 with two set bits and stays "41", while 'C' is 67 with three set bits
	 * and gets 128 added to give "c3". The result is "41 c3 ", with a trailing space.
	 */
	static public String stringToHex(String base)
	 {
	
	  StringBuffer buffer = new StringBuffer();
	
	  for (int x = 0; x < base.length(); x++)
	  {
		  int cursor = 0;
		  int intValue=(int)base.charAt(x);
		  // count the set bits and add a parity bit when the count is odd
		  String binaryChar = new String(Integer.toBinaryString(base.charAt(x)));
		  for(int i = 0; i < binaryChar.length(); i++)
		  if(binaryChar.charAt(i)=='1') cursor++;
		  
		  if ((cursor%2) > 0 ) intValue+=128;
		  
		  buffer.append(Integer.toHexString(intValue) + " ");
	  }
	  
	  return buffer.toString();
	 }
	
	static public int colorFromString(String base)
	 {
		    // Drops the first two characters, so "0xFF0000" becomes "#FF0000". A string shorter
		    // than two characters throws, and parseColor throws on text that is not a valid color.
		    String hexColor = base.substring( 2);
		    return Color.parseColor( "#" + hexColor);
	 }
	
	public static Point ScaledPoint(Point origPoint,Point origSize, Point scaledSize)
	{
		Point myScaledPoint = new Point();
		
		// Uses integer math, multiplying before dividing, so (100,50) scaled from 854x480 to
		// 1708x960 gives (200,100). A zero origSize component throws ArithmeticException.
		myScaledPoint.set(origPoint.x * scaledSize.x / origSize.x, origPoint.y * scaledSize.y / origSize.y);
		
		return myScaledPoint;
	
	}
	
	public static int getTitleBarHeight(Window window) 
	{
		  Rect rectgle= new Rect();
		  window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		  
		  int StatusBarHeight= rectgle.top;

		  int  contentViewTop =  
	           window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		  // The top of the visible display frame is the status bar height, and the content view's
		  // top minus that is the bar between them.
		  int TitleBarHeight= contentViewTop - StatusBarHeight;
		  return TitleBarHeight;
		}
}
