/*
 * Kills user-installed apps on a timer, sparing packages listed in the AutoTaskKiller table.
 * onStart schedules the first run 3 seconds ahead and loads two settings from the options table:
 * frequency, the delay in milliseconds between runs, and security, an importance threshold. Each
 * run of AutoKiller lists the running processes and resolves each one to an installed application.
 * It calls restartPackage on the ones not excluded whose uid and importance qualify, then reposts
 * itself after frequency milliseconds. onDestroy removes the pending run, which ends the cycle.
 */
package unknown.AutoTaskKiller.com;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

import java.util.Iterator;
import java.util.List;

public class TaskKillerService extends Service{
	
	private MyDataBase MyDB;
	private OptionDataBase OptionDB;
	private SQLiteDatabase DB;
	private ActivityManager am;
	List<ActivityManager.RunningAppProcessInfo> ListAppProcessInfo;
	/**
	 * frequency is in milliseconds and security is an importance cutoff. Both are set only in
	 * onStart through getFrequency and getSecurity.
	 */
	int frequency, security;
	
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    private Handler handler = new Handler();
    private Runnable AutoKiller = new Runnable(){
    	int i = 0;
    	@Override
    	public void run(){
    	
			am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ListAppProcessInfo = am.getRunningAppProcesses();//取得現在的所有process
	
			MyDB = new MyDataBase(TaskKillerService.this);
			DB = MyDB.getReadableDatabase();
	
			for (i = 0; i < ListAppProcessInfo.size(); i++) {
				ActivityManager.RunningAppProcessInfo ProcessInfo = ListAppProcessInfo.get(i);
				// Processes that match no installed application get null here and are skipped.
				ApplicationInfo AppInfo = getApplicationInfo(ProcessInfo.processName);
				
				if (AppInfo != null){
						
					// Any package present in the APP column counts as excluded and is never
					// killed.
					Cursor c = DB.query("AutoTaskKiller", new String[] {"APP"},"APP=?", new String[] {AppInfo.packageName}, null, null, null);

					if(c.getCount() == 0){
	
						// Higher importance numbers mean less important processes. With High
						// (IMPORTANCE_SERVICE, 300), background (400) and empty (500) processes
						// qualify. With Low (IMPORTANCE_BACKGROUND, 400), only processes above 400
						// do.
						if(ProcessInfo.uid>=Process.FIRST_APPLICATION_UID && ProcessInfo.importance> security)//uid >= 10000 means user-installed apps
							am.restartPackage(AppInfo.packageName);
					}
					c.close();
				}
			}
				
			MyDB.close();
			// Reschedules this same runnable. For example, "5 mins" gives 300000 ms between runs.
			handler.postDelayed(this, frequency);
		}
	};
	
	/**
	 * A label matching none of the four Fmenu entries leaves frequency at its previous value.
	 */
	public void getFrequency(){
		OptionDB = new OptionDataBase(this);
		DB = OptionDB.getReadableDatabase();
		Cursor c = DB.query("AutoTaskKillerOptions", new String[]{"TYPE", "VALUE"}, "TYPE='FREQUENCY'", null, null, null, null);
		
		if(c.getCount()!=0){
			c.moveToFirst();
			if(c.getString(1).equals(TaskKillerOptions.Fmenu[0]))
				frequency = 30 * 60000;
			else if(c.getString(1).equals(TaskKillerOptions.Fmenu[1]))
				frequency = 5 * 60000;
			else if(c.getString(1).equals(TaskKillerOptions.Fmenu[2]))
				frequency = 1 * 60000;
			else if(c.getString(1).equals(TaskKillerOptions.Fmenu[3]))
				frequency = 7 * 1000;
		}
		else{
			frequency = 7 * 1000;
		}
		c.close();
		OptionDB.close();
	}
	
	public void getSecurity(){
		OptionDB = new OptionDataBase(this);
		DB = OptionDB.getReadableDatabase();
		Cursor c = DB.query("AutoTaskKillerOptions", new String[]{"TYPE", "VALUE"}, "TYPE='SECURITY'", null, null, null, null);
		
		if(c.getCount()!=0){
			c.moveToFirst();
			if(c.getString(1).equals(TaskKillerOptions.Smenu[0])){
				security = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE; //kill background and idle apps
			}
			else if(c.getString(1).equals(TaskKillerOptions.Smenu[1])){
				security = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND; //kill idle apps only
			}
		}
		else{
			security = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		}
		c.close();
		OptionDB.close();
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		// The run is posted before the settings are read, but it executes on this same thread only
		// after onStart returns, so both values are set by then.
		handler.postDelayed(AutoKiller, 3000);
		super.onStart(intent, startId);
		getFrequency();
		getSecurity();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(AutoKiller);
		super.onDestroy();
	}
	
	/**
	 * Scans every installed application for each process, matching either the process name or the
	 * package name. It returns the first match, or null when there is none.
	 */
	public ApplicationInfo getApplicationInfo(String AppName){
		PackageManager pm = getApplicationContext().getPackageManager();
		List<ApplicationInfo> allAppList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		pm.getInstalledPackages(0);
		Iterator<ApplicationInfo> iterator = allAppList.iterator();
		ApplicationInfo appinfo;
		while (iterator.hasNext()) {	    
			appinfo = iterator.next();
			if (AppName.equals(appinfo.processName)|| AppName.equals(appinfo.packageName)){
				return appinfo;
			}		    
		}
		return null;

	}
	
}
