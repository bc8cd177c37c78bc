/*
 * Shows the launchable apps whose package is in the unkillable table, with a centred EMPTY label
 * when the table has no rows. onCreate builds the fixed layout, and onResume rebuilds the list
 * each time. onResume reads the table on the UI thread; then a worker matches launcher entries
 * against it and posts each match to HandlerRunningApp, which appends it to IgnoreAppsInfo, the
 * list the adapter reads. The screen finishes itself on pause, so it is built from scratch
 * whenever it is reopened.
 */
package unknown.AutoTaskKiller.com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AutoTaskKillerIgnoreList extends Activity {
	
	static ListView AppListView;
	static TextView ListViewEmpty;
	List<ResolveInfo> IgnoreAppsInfo = null;
	int TextSize;
	DisplayMetrics dm;
	LinearLayout LButtonBarBot,LButtonBarBot2;
	private PackageManager pm;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.task_killer_ignorelist);
        
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    LinearLayout AdLayout = (LinearLayout) findViewById(R.id.taskkillerIgnoreList_AdMob);
	    AdLayout.addView(adView);
	    adView.loadAd(new AdRequest());
        
	    pm = this.getApplicationContext().getPackageManager();
        IgnoreAppsInfo = new ArrayList<ResolveInfo>();
        
        
        dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        
        
        LButtonBarBot = (LinearLayout) findViewById(R.id.taskkillerIgnoreList_ButtonBar_Bot);
	    LButtonBarBot.setBackgroundResource(R.drawable.button_bar_bot);
		// Each bottom bar is 1/9.4 of the screen height, truncated; e.g. 800 px tall gives 85 px.
		LButtonBarBot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(dm.heightPixels/9.4)));
 		LButtonBarBot2 = (LinearLayout) findViewById(R.id.taskkillerIgnoreList_ButtonBar_Bot2);
 		LButtonBarBot2.setBackgroundResource(R.drawable.button_bar_bot2);
 		LButtonBarBot2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(dm.heightPixels/9.4)));
		AppListView = (ListView) findViewById(R.id.taskkillerIgnoreList_ignore_list);
		
	    // Placeholder laid over the whole content area; onResume clears its text when the table
	    // has rows.
	    ListViewEmpty = new TextView(this);
		ListViewEmpty.setGravity(Gravity.CENTER);
		ListViewEmpty.setText("EMPTY");
		ListViewEmpty.setTextSize(32);
		ListViewEmpty.setTextColor(Color.rgb(0x2D, 0x3C, 0xF0));
		ListViewEmpty.setTypeface(Typeface.DEFAULT_BOLD);
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	    		ViewGroup.LayoutParams.FILL_PARENT);
	    addContentView(ListViewEmpty, params);
	}
   
	@Override
	 protected void onResume() {
		
        super.onResume();
        
		// A fresh list and adapter on each resume, so rows from an earlier visit are not shown
		// twice.
		IgnoreAppsInfo = new ArrayList<ResolveInfo>();
		
	    AppListView.setAdapter(new IgnoreListAdapter(this,IgnoreAppsInfo,dm));
        
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    final List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        					    
	    final MyDataBase MyDB = new MyDataBase(AutoTaskKillerIgnoreList.this);
	    SQLiteDatabase DB = MyDB.getReadableDatabase();
	    final Cursor c = DB.query("AutoTaskKiller",
	    		new String[] {"APP"},
	    		null,
	    		null, null, null, null);
	    
	    // moveToFirst puts the cursor on its first row before the worker reads it; an empty table
	    // leaves the EMPTY text showing.
	    if (c.getCount() != 0)
	    {
	    	c.moveToFirst();
	    	ListViewEmpty.setText("");
	    }
		// The worker thread shares the cursor and rewinds it after each app. The cursor and the
		// database are closed only when the thread finishes.
		Thread ThreadRunningApp = new Thread() {
			public void run()
			{
				// Packages already handed to the UI thread; the worker never reads the adapter's list.
				List<String> SentPackages = new ArrayList<String>();
				// show each launchable app whose package is in the unkillable list
				for (int j = 0; j < pkgAppsList.size(); j++)
				{
					ResolveInfo info = pkgAppsList.get(j);
					String pkgname = info.activityInfo.packageName;
					
					// Walks the cursor row by row, comparing each stored package with this app's
					// package; the first match ends the inner loop.
					for (int i = 0; i < c.getCount(); i++)
					{
						if  ( pkgname.equals(c.getString(0)) )
						{

							boolean match = false;
							
							// A package with several launcher activities is shown once, with its
							// first launcher entry.
							for (int k = 0; k < SentPackages.size(); k++)
							{
								if ( pkgname.equals(SentPackages.get(k)) )
								{
									match = true;
									break;
								}
							}
							
							if (!match)
							{
								SentPackages.add(pkgname);
								Message msg = new Message();
								msg.obj = info;
								HandlerRunningApp.sendMessage(msg);
								try {
								    // Waits 150 ms after each row is sent before the worker goes
								    // on.
								    sleep(150);
								} catch (InterruptedException e) {e.printStackTrace();}
								c.moveToNext();
							}
							break;
						}
						c.moveToNext();
					}
					// Rewinds the cursor for the next app; skipped when the table is empty.
					if (c.getCount() != 0)
					{
						c.moveToFirst();
					}
				}
				
				c.close();
				MyDB.close();
			}
		};
		ThreadRunningApp.start();
		
	 }
	 Handler HandlerRunningApp = new Handler(){	
			@Override
			public void handleMessage(Message msg) {
					// The worker hands each row here, to the UI thread, which adds it to the list.
					IgnoreAppsInfo.add((ResolveInfo) msg.obj);
					AppListView.invalidateViews();
			}

		};
	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Leaving the screen closes it, so the next visit starts again from onCreate.
		finish();
	}

 }
