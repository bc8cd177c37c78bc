/*
 * Main screen: it lists running user apps that have a launcher entry, lets the user tick and kill
 * them, and switches a background killer service on or off. onCreate wires the buttons and seeds
 * default options. onResume syncs the service button with the services actually running, shows
 * free memory and starts a list load. A worker thread finds the apps and posts each one to
 * HandlerRunningApp, which appends it to three lists that share indexes: AppProcessInfo,
 * AppPackageName and isChecked. The kill button walks those lists in step, so any change must keep
 * them the same length and order.
 */
package unknown.AutoTaskKiller.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutoTaskKillerActivity extends Activity
{
	/**
	 * Upper bound passed to getRunningServices in onResume; only the first 30 running services are
	 * searched for this app's service.
	 */
	private int maxTasksNum = 30;
	/**
	 * Static, so it keeps its value across activity instances; onResume overwrites it from the
	 * live service list each time.
	 */
	static  boolean isServiceStarted = false;
	List<ApplicationInfo>TaskAppInfo,ServiceAppInfo,AppProcessInfo;
	ListView AppListView;
	Button BRuningApp,BService,BKill;
	TextView MemoryInfo ;
    private ActivityManager am;
    /**
     * Per-row tick state, stored as the strings "true" and "false". It is static and replaced by a
     * new list at each load, so a row's index here must match its index in AppProcessInfo and
     * AppPackageName.
     */
    static List<String> isChecked;
    private NotificationManager nm;
    private PackageManager pm;
    List<ActivityManager.RunningTaskInfo> ListTaskInfo;
    List<ActivityManager.RunningServiceInfo> ListServiceInfo;
    LinearLayout LButtonBar,LButtonBarBot,LButtonBarBot2;
    Thread ThreadRunningTask,ThreadRunningService,ThreadRunningApp;
    /**
     * Rows of top output, nine columns each, filled by parseProcessRunningInfo; null until that
     * runs.
     */
    List<String[]> PMUList = null;
    List<String>AppPackageName;
    int TextSize;
    DisplayMetrics dm;
    /** Counts list loads; a row from any load but the latest is dropped. */
    int RunningAppLoad = 0;
    
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_killer);
        
        // Builds a banner ad and loads it into the ad slot of the layout.
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    LinearLayout AdLayout = (LinearLayout) findViewById(R.id.taskkiller_kill_AdMob);
	    AdLayout.addView(adView);
	    adView.loadAd(new AdRequest());
        
		BRuningApp = (Button)findViewById(R.id.taskkiller_RuningApp);
		BService = (Button)findViewById(R.id.taskkiller_Service);
		BKill  = (Button)findViewById(R.id.taskkiller_kill);
		

		// Screen size drives the text size and button widths. Each of the three buttons gets a
		// third of the width, by integer division; e.g. 480 px wide gives 160 px each.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TextSize = MyFunctions.SetTextSize(dm,18,2);
		// Makes sure the option rows exist before anything reads them.
		OptionDataBaseInit();
		
		LButtonBar = (LinearLayout) findViewById(R.id.taskkiller_ButtonBar);
 		LButtonBarBot = (LinearLayout) findViewById(R.id.taskkiller_ButtonBar_Bot);
		
 		BRuningApp.setTextSize(TextSize);
 		BService.setTextSize(TextSize);
 		BKill.setTextSize(TextSize);
 		BRuningApp.setWidth(dm.widthPixels/3);
 		BService.setWidth(dm.widthPixels/3);
 		BKill.setWidth(dm.widthPixels/3);
 		
		isChecked = new ArrayList<String>();
		AppListView = (ListView) findViewById(R.id.taskkiller_applistview); 
		pm = this.getApplicationContext().getPackageManager();
		
		
        this.am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        this.nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        BRuningApp.setOnClickListener(MyButtonLinster);
        BService.setOnClickListener(MyButtonLinster);
        BKill.setOnClickListener(MyButtonLinster);
    }	 
	/**
	 * Inserts default option rows only when they are missing: FREQUENCY takes
	 * TaskKillerOptions.Fmenu[3] and SECURITY takes Smenu[0]. A row counts as missing when its
	 * query returns zero rows. Existing rows are left as they are, so running this on every launch
	 * does not reset saved values.
	 */
	public void OptionDataBaseInit()
	{
		OptionDataBase OptionDB = new OptionDataBase(AutoTaskKillerActivity.this);
	    SQLiteDatabase DB = OptionDB.getReadableDatabase();
	    
		Cursor c = DB.query("AutoTaskKillerOptions",new String[] {"TYPE","VALUE"},
				"TYPE='FREQUENCY'", null, null, null, null);
		
		if (c.getCount() == 0)
	    {
	    	// Switches to a writable handle only when an insert is needed; the SECURITY query then
	    	// runs on that handle.
	    	DB = OptionDB.getWritableDatabase();
	    	ContentValues values = new ContentValues();
			values.put("TYPE", "FREQUENCY");
			values.put("VALUE", TaskKillerOptions.Fmenu[3]);
			DB.insertOrThrow("AutoTaskKillerOptions", null, values);
	    }
		c.close();
		
		c = DB.query("AutoTaskKillerOptions",new String[] {"TYPE","VALUE"},
				"TYPE='SECURITY'", null, null, null, null);
		
		if (c.getCount() == 0)
	    {
	    	DB = OptionDB.getWritableDatabase();
	    	ContentValues values = new ContentValues();
			values.put("TYPE", "SECURITY");
			values.put("VALUE", TaskKillerOptions.Smenu[0]);
			DB.insertOrThrow("AutoTaskKillerOptions", null, values);
	    }
		c.close();
		OptionDB.close();
	}
    /**
     * One listener serves all three buttons and branches on the view id.
     */
    View.OnClickListener MyButtonLinster = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId())
			{
				case R.id.taskkiller_RuningApp:
					
					getRunningAppProcessesListView();
					
					ActivityManager.MemoryInfo menInfo2 = new ActivityManager.MemoryInfo();
					am.getMemoryInfo(menInfo2);	
					// availMem is in bytes; shifting by 10 and then dividing by 1024 gives whole
					// megabytes, e.g. 157286400 bytes -> 153600 KB -> 150 M.
					AutoTaskKillerActivity.this.setTitle("Avaliable Memory: " + (menInfo2.availMem>>10)/1024 + " M");
					
					break;
				case R.id.taskkiller_kill:
					
					int i;
					boolean haveChecked = false;
					
					// This first pass only records whether any row is ticked, so the title is
					// refreshed only when at least one row was ticked.
					for (i = 0; i < isChecked.size(); i++)
					{
						if (isChecked.get(i).equals("true"))
						{
							haveChecked = true;
						}
					}
					
					
					for (i = 0; i < isChecked.size(); i++)
					{
						
						if (isChecked.get(i).equals("true"))
						{
							
							// Restarts the package at index i, then removes that index from all
							// three lists together so they stay aligned. E.g. with ticks
							// [true,true,false], the first row goes and i steps back to 0, which
							// now holds the second row; that one goes too, leaving [false].
							am.restartPackage(AppProcessInfo.get(i).packageName) ;
							AppProcessInfo.remove(i);
							AppPackageName.remove(i);
							isChecked.remove(i);
							
							// step back so the element shifted into this slot is checked too
							i--;
							// Redraws after each removal so the visible rows match the shortened
							// lists.
							AppListView.invalidateViews();
						}
					}
					
					if (haveChecked)
					{
						ActivityManager.MemoryInfo menInfo = new ActivityManager.MemoryInfo();
						am.getMemoryInfo(menInfo);	
						AutoTaskKillerActivity.this.setTitle("Avaliable Memory: " + (menInfo.availMem>>10)/1024 + " M");
					}
					

					break;
				case R.id.taskkiller_Service:
					
					
					// The static flag decides the direction; onResume keeps it in sync with the
					// running services.
					if (!isServiceStarted)
					{
						
						Intent ServiceStartIntent = new Intent(AutoTaskKillerActivity.this, TaskKillerService.class);
						AutoTaskKillerActivity.this.startService(ServiceStartIntent);
						Toast.makeText(AutoTaskKillerActivity.this, "Start Service", Toast.LENGTH_SHORT).show();
												
						// Tapping the notification reopens this activity; SINGLE_TOP reuses the
						// instance if it is already on top.
						Intent notifyStartIntent = new Intent(AutoTaskKillerActivity.this, AutoTaskKillerActivity.class);
						notifyStartIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent appStartIntent = PendingIntent.getActivity(AutoTaskKillerActivity.this, 0, notifyStartIntent, 0);
						Notification StartNoti = new Notification();
						StartNoti.icon = R.drawable.killer;
				        StartNoti.tickerText = "Start Service";
				        StartNoti.setLatestEventInfo(AutoTaskKillerActivity.this, "Auto Task Killer", "Service is running", appStartIntent);
				        // The start and stop notifications share id 0, so each one replaces the
				        // other in the status bar.
				        nm.notify(0, StartNoti);
						
				        BService.setText("Auto-On");
				        BService.setTextColor(Color.rgb(180, 15, 0));
						isServiceStarted = true;
					}
					else if (isServiceStarted)
					{
						
						Intent ServiceStopIntent = new Intent(AutoTaskKillerActivity.this, TaskKillerService.class);
						AutoTaskKillerActivity.this.stopService(ServiceStopIntent);
						Toast.makeText(AutoTaskKillerActivity.this, "Stop Service", Toast.LENGTH_SHORT).show();
						
						Intent notifyStopIntent = new Intent(AutoTaskKillerActivity.this, AutoTaskKillerActivity.class);
						notifyStopIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent appStopIntent = PendingIntent.getActivity(AutoTaskKillerActivity.this, 0, notifyStopIntent, 0);
						Notification StopNoti = new Notification();
				        StopNoti.icon = R.drawable.killer;
				        StopNoti.tickerText = "Stop Service";
				        StopNoti.setLatestEventInfo(AutoTaskKillerActivity.this, "Auto Task Killer", "Service Stop", appStopIntent);
				        nm.notify(0, StopNoti);
				        
				        BService.setText("Auto-Off");
				        BService.setTextColor(Color.BLACK);
						isServiceStarted = false;
						
					}

					break;
			}
		}
	};
	
	/**
	 * Rebuilds the list. Fresh empty lists go to the adapter at once. The worker thread hands each
	 * row in a message, and the UI thread adds it to the lists and redraws. The refresh button stays
	 * disabled until a message arrives.
	 */
	public void getRunningAppProcessesListView()
	{		
		AppProcessInfo = new ArrayList<ApplicationInfo>();
		AppPackageName = new ArrayList<String>();
		isChecked = new ArrayList<String>();

		AppListView.setAdapter(new TaskKillerAdapter(this,AppProcessInfo,AppPackageName,dm));	
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("Loading RunningApp...");
		pd.show();
		
		BRuningApp.setEnabled(false);
		// Tags this load. E.g. if onResume starts load 1 and the button then starts load 2, rows
		// still arriving from load 1 fail the handler's check, so the new lists only get rows from
		// load 2.
		final int Load = ++RunningAppLoad;
		
		Thread ThreadRunningApp = new Thread() {
			public void run()
			{

				
				// Runs off the UI thread. Each process below triggers a scan of all installed
				// apps, a package query and a database query, so the load can be slow.
				List<ActivityManager.RunningAppProcessInfo> ListAppProcessInfo = am.getRunningAppProcesses();
				
				
				pd.dismiss();
				
				
				
				for (int i = 0; i < ListAppProcessInfo.size(); i++) 
				{	
					ActivityManager.RunningAppProcessInfo ProcessInfo = ListAppProcessInfo.get(i);
					// Null when no installed app matches the process name; such processes are
					// skipped.
					ApplicationInfo AppInfo = getApplicationInfo(ProcessInfo.processName);
					if (AppInfo != null)
					{
				        // Keeps only packages that have a launcher activity, so packages with no
				        // launcher entry never appear.
				        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				        resolveIntent.setPackage(AppInfo.packageName);
				        if (getPackageManager().queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES).size() != 0)
				        {
				        	// Android gives installed apps uids from 10000 up. Keeping those drops
				        	// system processes.
				        	if (ProcessInfo.uid >= android.os.Process.FIRST_APPLICATION_UID)
							{
								Message msg = new Message();
								msg.obj = AppInfo;
								msg.arg2 = Load;
				 
								// Each row opens and closes its own database handle. arg1 gets the
								// number of rows in the unkillable table that match the package: 0
								// if none.
								MyDataBase MyDB = new MyDataBase(AutoTaskKillerActivity.this);
							    SQLiteDatabase DB = MyDB.getReadableDatabase();
							    Cursor c1 = DB.query("AutoTaskKiller",
							    		new String[] {"APP"},
							    		"APP=?",
							    		new String[] {AppInfo.packageName}, null, null, null);
							    // apps in the unkillable list start unchecked
							    msg.arg1 = c1.getCount();
							    c1.close();
							    MyDB.close();
								// Waits 10 ms after each row before looking at the next process.
								HandlerRunningApp.sendMessage(msg);
								try {
								    sleep(10);
								} catch (InterruptedException e) {e.printStackTrace();}	
							}
				        }
						
					}
				}	
			}
		};
		ThreadRunningApp.start();
	}
	 
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views. It adds the row in
	 * msg.obj to the lists the adapter reads; arg1 is non-zero for an unkillable package, arg2 is the
	 * load that found it.
	 */
	Handler HandlerRunningApp = new Handler(){	
		@Override
		public void handleMessage(Message msg) {
			// Rows from an older load would land in lists that now belong to a newer one, so they
			// are ignored.
			if (msg.arg2 != RunningAppLoad) return;
			ApplicationInfo AppInfo = (ApplicationInfo) msg.obj;
			AppProcessInfo.add(AppInfo);
			AppPackageName.add(AppInfo.packageName);
			// A package found in the unkillable table starts unticked. Every other row starts
			// ticked, so pressing Kill without changes kills all of them.
			isChecked.add(msg.arg1 != 0 ? "false" : "true");
			AppListView.invalidateViews();
			BRuningApp.setEnabled(true);
		}
	};
	
    /**
     * Runs each time the screen comes back, so the service button, title and list are all
     * refreshed every time.
     */
    @Override
    public void onResume() 
    {
    	super.onResume();
		String pkgName = this.getPackageName();
    	
    	//Current Running Service
    	Boolean ServiceIsFound = false;
		// Any running service from this app's package makes the button show the service as on.
		ListServiceInfo = am.getRunningServices(maxTasksNum);
		for (int i = 0; i < ListServiceInfo.size(); i++) 
		{
			if (pkgName.equals(ListServiceInfo.get(i).service.getPackageName()))
		    {
		    	BService.setText("Auto-On");	
		    	BService.setTextColor(Color.rgb(180, 15, 0));
		    	isServiceStarted = true;
		    	ServiceIsFound = true;
		    	break;
		    }
		}
		if (ServiceIsFound == false)
		{
			
			BService.setText("Auto-Off");
	        BService.setTextColor(Color.BLACK);
			isServiceStarted = false;
		}
			 				 
		//Current mem info
		ActivityManager.MemoryInfo menInfo = new ActivityManager.MemoryInfo();
	    am.getMemoryInfo(menInfo);
	    AutoTaskKillerActivity.this.setTitle("Avaliable Memory: " + (menInfo.availMem>>10)/1024 + " M");
	    
	    // Each resume starts a new load, which replaces the lists and makes rows from any load
	    // still running be ignored.
	    getRunningAppProcessesListView();
      
    }
    /**
     * Linear scan over all installed apps, including uninstalled ones that kept their data
     * (GET_UNINSTALLED_PACKAGES). Returns the first app whose process name or package name equals
     * AppName, or null when none does.
     */
    public ApplicationInfo getApplicationInfo(String AppName)
    {
    	PackageManager pm =  this.getApplicationContext().getPackageManager();
    	List<ApplicationInfo> allAppList = pm.getInstalledApplications(
    			PackageManager.GET_UNINSTALLED_PACKAGES);
    	pm.getInstalledPackages(0);
    	Iterator<ApplicationInfo> iterator = allAppList.iterator();
    	
    	ApplicationInfo appinfo = null;
    	    	
		while (iterator.hasNext())
		{
			appinfo = iterator.next();
			if (AppName.equals(appinfo.processName)||
					AppName.equals(appinfo.packageName))
			{
				return appinfo;
			}
		}
		
		return null;
    	
    }
    /**
     * Runs top for a single iteration from /system/bin and returns what it printed; an IOException
     * is logged and gives null.
     */
    private String getProcessRunningInfo() 
	{
		CMDExecute cmdexe = new CMDExecute();

		String result = null;
		try {
			final String[] args = new String[] { "/system/bin/top", "-n", "1" };

			result = cmdexe.run(args, "/system/bin/");
		} catch (IOException ex) {
			Log.i("fetch_process_info", "ex=" + ex.toString());
		}
 
		return result;
		 
	}
    class CMDExecute {

		/**
		 * Starts cmd in workdirectory with stderr merged into stdout, reads the output in
		 * 1024-byte chunks and returns it as one string. With a null workdirectory nothing runs
		 * and the result is empty. Any exception is printed, and whatever was read so far is
		 * returned. synchronized means one command runs at a time per instance.
		 */
		public synchronized String run(String[] cmd, String workdirectory)
				throws IOException {
			String result = "";
			try {
				ProcessBuilder builder = new ProcessBuilder(cmd);

				InputStream in = null;
				// set working directory
				if (workdirectory != null) {
					builder.directory(new File(workdirectory));
					builder.redirectErrorStream(true);
					Process process = builder.start();
					in = process.getInputStream();
					byte[] re = new byte[1024];
					int count;
					while ((count = in.read(re)) != -1) {
						result = result + new String(re, 0, count);
					}
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
	}
	@SuppressWarnings("unused")
	private int parseProcessRunningInfo(String infoString) 
	{
		int Length_ProcStat = 9;

    	String tempString ;
    	PMUList = new ArrayList<String[]>();
    	boolean bIsProcInfo = false;
 
		// rows after the "PID" header line are process entries
		String[] rows = infoString.split("[\n]+");
		for (int i = 0; i < rows.length; i++) {
			tempString = rows[i];
			if (tempString.indexOf("PID") == -1) {
				if (bIsProcInfo) {
					String[] columns = tempString.trim().split("[ ]+");
					if (columns.length == Length_ProcStat) 
					{
						PMUList.add(columns);
					}
				}
			} else {
				bIsProcInfo = true;
			}
		}
 
		return PMUList.size();
	}
    @SuppressWarnings("unused")
	public String getMemInfoByName(String procName)
    {
    	int INDEX_NAME = 8;
    	int INDEX_CPU = 1;
    	int INDEX_RSS = 5;
 
		String result = "";
		String tempString = "";
		Iterator Item = PMUList.iterator();
		while (Item.hasNext()) {
			String[] item = (String[]) Item.next();
			tempString = item[INDEX_NAME];
			if (tempString != null && tempString.equals(procName)) {
				result = "CPU:" + item[INDEX_CPU] + 
								"  Mem:" + item[INDEX_RSS];
				break;
			}
		}
    	
    	return result;
    	
    }
@Override
public boolean onCreateOptionsMenu(Menu menu)
{
	super.onCreateOptionsMenu(menu);
	
	menu.add(0, 0, 0, "How To Use" );
    menu.add(0, 1, 1, "Unkillable List" );
	menu.add(0, 2, 2, "Options" );
	menu.add(0, 3, 3, "More Apps" );
	
	
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
	switch(item.getItemId())
	{
		case 0:
	   		
	   		Intent intent0 = new Intent(AutoTaskKillerActivity.this,AutoTaskKillerReadMe.class);
	   		intent0.putExtra("PROGRAM", "MainReadMe");
	   		startActivity(intent0);
			break;
		case 1:

	   		Intent intent1 = new Intent(AutoTaskKillerActivity.this,AutoTaskKillerIgnoreList.class);
	   		startActivity(intent1);
	   	
			break;
		case 2:

	   		Intent intent2 = new Intent(AutoTaskKillerActivity.this,TaskKillerOptions.class);
	   		startActivity(intent2);
			break;		
		case 3:
			
			// Opens the web page in whichever app handles ACTION_VIEW for it.
			Uri uri = Uri.parse("http://developer-apps.example/search/label/My%20Android%20Apps");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
			
	}
	
	return true;
}
}
