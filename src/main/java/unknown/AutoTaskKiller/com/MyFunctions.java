/*
 * Scales a base text size by screen width: it subtracts value up to 240 px and adds it above 320
 * px.
 */
package unknown.AutoTaskKiller.com;

import android.util.DisplayMetrics;

public class MyFunctions {

	public static int SetTextSize(DisplayMetrics dm, int OriSize, int value){
		if(dm.widthPixels <= 240) return OriSize - value;
		else if(dm.widthPixels > 240 && dm.widthPixels <= 320) return OriSize;
		else if(dm.widthPixels > 320) return OriSize + value;
		else return OriSize;
	}
}
