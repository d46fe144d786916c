/*
 * Holds at most one wake lock, in a static field. Acquiring releases any lock already held before
 * taking a new one. Releasing clears the field, so a second release does nothing, and any caller's
 * release ends whichever lock is current.
 */
package cc.tornedex.app.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockHelper {
	private static PowerManager.WakeLock wakeLock;
		
	public static void releaseWakeLock() {
		if (wakeLock!=null)
		{
			wakeLock.release();
			Log.d("WakeLocker", "WakeLocker release.");	
		}
		wakeLock=null;				
	}	
	
	public static void acquirePartialLock(Context context)
	{
		WakeLockHelper.acquireWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK, "TorneDex");
	}

	public static void acquireWakeLock(Context context, int levelAndFlags, String tag){
		if (wakeLock != null) 
		{
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(levelAndFlags, tag);
		// acquire with no timeout keeps the lock until releaseWakeLock is called.
		wakeLock.acquire();
		Log.d("WakeLocker", "WakeLocker acquired." + context.toString());	
	}
	
	public static void acquireScreenLock(Context context)
	{
		WakeLockHelper.acquireWakeLock(context, PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TorneDex");
	}
}
