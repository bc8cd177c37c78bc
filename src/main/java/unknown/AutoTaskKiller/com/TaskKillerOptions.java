/*
 * Runs the options screen where the user picks how often apps are killed and how aggressively, and
 * stores each choice as the VALUE of a row keyed by TYPE in the AutoTaskKillerOptions table.
 * onCreate scales the text and button bars to the display and binds the two spinners to Fmenu and
 * Smenu. FrequencyInit and SecurityInit then preselect each spinner from the stored row before the
 * listeners are attached. From then on, each selection writes its label back and updates the hint.
 * TaskKillerService reads the same labels, so onPause restarts a running service to make it reload
 * them, then closes the screen.
 */
package unknown.AutoTaskKiller.com;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class TaskKillerOptions extends Activity {

	/**
	 * Reassigned by both init methods. The listeners use whichever instance SecurityInit left,
	 * reopening it for writing even though the init already closed it.
	 */
	private OptionDataBase OptionDB;
	private SQLiteDatabase DB;
	LinearLayout LButtonBarBot, LButtonBarBot2;
	DisplayMetrics dm;
	int TextSize;
	Spinner FSpinner, SSpinner;
	TextView Tfrequency, Tsecurity, TfrequencyHint, TsecurityHint;
	/**
	 * These labels are also the stored VALUE strings, and TaskKillerService compares against these
	 * same entries. Their index order must match the switch cases in FrequencySL.
	 */
	static String[] Fmenu ={"30 mins", "5 mins", "1 mins", "Real Time"};
	/**
	 * As with Fmenu, index 0 must stay the stronger setting, which the service maps to
	 * IMPORTANCE_SERVICE.
	 */
	static String[] Smenu = {"High", "Low"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_killer_options);
		
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//to set fitness text size.
		TextSize = MyFunctions.SetTextSize(dm, 24, 2);
		Tfrequency =(TextView) findViewById(R.id.taskKiller_options_Tfrequency);
		Tsecurity = (TextView) findViewById(R.id.taskKiller_options_TSecurity);
		TfrequencyHint =(TextView) findViewById(R.id.taskKiller_options_TfrequencyHint);
		TsecurityHint = (TextView) findViewById(R.id.taskKiller_options_TSecurityHint);
		Tfrequency.setTextSize(TextSize);
		Tsecurity.setTextSize(TextSize);
		TfrequencyHint.setTextSize(TextSize - 6);
		TsecurityHint.setTextSize(TextSize - 6);
		
		LButtonBarBot = (LinearLayout) findViewById(R.id.taskKiller_options_ButtonBar_Bot);
		LButtonBarBot.setBackgroundResource(R.drawable.button_bar_bot);
		// The bar fills the parent width. Its height is about a ninth of the screen, e.g. a screen 800
		// px tall gives 85 px.
		LButtonBarBot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(dm.heightPixels / 9.4) ));
		
		LButtonBarBot2 = (LinearLayout) findViewById(R.id.taskKiller_options_ButtonBar_Bot2);
		LButtonBarBot2.setBackgroundResource(R.drawable.button_bar_bot2);
		//將按鈕的高度與底下的橫長圖高度設為相同
		LButtonBarBot2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(dm.heightPixels / 9.4) ));
		
		FSpinner = (Spinner) findViewById(R.id.taskKiller_options_Fspinner);
		ArrayAdapter<String> Fadapter = new ArrayAdapter<String>(this, 
							android.R.layout.simple_spinner_item, Fmenu);
		Fadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		FSpinner.setAdapter(Fadapter);
		
		SSpinner = (Spinner) findViewById(R.id.taskKiller_options_Tspinner);
		ArrayAdapter<String> Sadapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, Smenu);
		Sadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SSpinner.setAdapter(Sadapter);
		
		// Both spinners are preselected from the database before any listener exists, so the
		// initial selection reflects what was stored.
		FrequencyInit();
		SecurityInit();
		
		FSpinner.setOnItemSelectedListener(FrequencySL);
		SSpinner.setOnItemSelectedListener(SecuritySL);
	}

	public void FrequencyInit(){
		OptionDB = new OptionDataBase(this);
		DB = OptionDB.getReadableDatabase();
		// Only the first matching row is read, and column index 1 is VALUE because the projection
		// is TYPE then VALUE.
		Cursor c = DB.query("AutoTaskKillerOptions", new String[]{"TYPE", "VALUE"}, "TYPE='FREQUENCY'", null, null, null, null);
		
		if(c.getCount()!=0){
			c.moveToFirst();
			if(c.getString(1).equals(Fmenu[0])){
				FSpinner.setSelection(0);
				TfrequencyHint.setText("   Kill apps every 30mins.");
			}
			else if(c.getString(1).equals(Fmenu[1])){
				FSpinner.setSelection(1);
				TfrequencyHint.setText("   Kill apps every 5mins.");
			}
			else if(c.getString(1).equals(Fmenu[2])){
				FSpinner.setSelection(2);
				TfrequencyHint.setText("   Kill apps every 1mins.");
			}
			else if(c.getString(1).equals(Fmenu[3])){
				FSpinner.setSelection(3);
				TfrequencyHint.setText("   Kill apps in real time. (suggested)");
			}
		}
		else{

			// With no stored row, the spinner defaults to Real Time and keeps the layout's hint
			// text. This matches the service's default 7-second interval.
			FSpinner.setSelection(3);
		}
		c.close();
		OptionDB.close();
	}
	
	public void SecurityInit(){
		OptionDB = new OptionDataBase(this);
		DB = OptionDB.getReadableDatabase();
		Cursor c = DB.query("AutoTaskKillerOptions", new String[]{"TYPE", "VALUE"}, "TYPE='SECURITY'", null, null, null, null);
		
		if(c.getCount()!=0){
			c.moveToFirst();
			if(c.getString(1).equals(Smenu[0])){
				SSpinner.setSelection(0);
				TsecurityHint.setText("   Kill background and idle apps.");
			}
			else if(c.getString(1).equals(Smenu[1])){
				SSpinner.setSelection(1);
				TsecurityHint.setText("   Kill idle apps only.");
			}
		}
		else{
			
			// The default is High, which the service also assumes when no SECURITY row exists.
			SSpinner.setSelection(0);
		}
		c.close();
		OptionDB.close();
	}
	
	
	AdapterView.OnItemSelectedListener FrequencySL = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id){			
			// The update below only changes an existing FREQUENCY row. If the table has none,
			// nothing is saved and the service keeps using its default.
			DB = OptionDB.getWritableDatabase();
			ContentValues CV = new ContentValues();
			
			switch(position){
				case 0:
					CV.put("VALUE", Fmenu[0]);
					TfrequencyHint.setText("   Kill apps every 30mins.");
					break;
				case 1:
					CV.put("VALUE", Fmenu[1]);
					TfrequencyHint.setText("   Kill apps every 5mins.");
					break;
				case 2:
					CV.put("VALUE", Fmenu[2]);
					TfrequencyHint.setText("   Kill apps every 1mins.");
					break;
				case 3:
					CV.put("VALUE", Fmenu[3]);
					TfrequencyHint.setText("   Kill apps in real time. (suggested)");
					break;
			}
			
			// The row is selected with a bound argument, so only the VALUE column of the matching
			// row changes.
			DB.update("AutoTaskKillerOptions", CV, "TYPE=?", new String[]{"FREQUENCY"});
			OptionDB.close();
		}
		
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
			Toast.makeText(TaskKillerOptions.this, "You don't select anything",Toast.LENGTH_LONG).show();
		}
	};
	
	AdapterView.OnItemSelectedListener SecuritySL = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Same write path as FrequencySL, but it targets the SECURITY row with the Smenu
			// label.
			DB = OptionDB.getWritableDatabase();
			ContentValues CV = new ContentValues();
			
			switch(position){
				case 0:
					CV.put("VALUE", Smenu[0]);
					TsecurityHint.setText("   Kill background and idle apps.");
					break;
				case 1:
					CV.put("VALUE", Smenu[1]);
					TsecurityHint.setText("   Kill idle apps only.");
					break;
			}
			
			DB.update("AutoTaskKillerOptions", CV, "TYPE=?", new String[]{"SECURITY"});
			OptionDB.close();
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			Toast.makeText(TaskKillerOptions.this, "You don't select anything",Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Posts its notification with id 0, so it replaces any earlier notification this class posted.
	 * Tapping it opens AutoTaskKillerActivity, and FLAG_ACTIVITY_SINGLE_TOP reuses that activity
	 * if it is already on top.
	 */
	public void StopKillerService(){
		Intent ServiceStopIntent = new Intent(this, TaskKillerService.class);
		stopService(ServiceStopIntent);	
		
		Intent notifyStopIntent = new Intent(this, AutoTaskKillerActivity.class);
		notifyStopIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent appStopIntent = PendingIntent.getActivity(this, 0,notifyStopIntent, 0);
		Notification StopNoti = new Notification();
		StopNoti.icon = R.drawable.killer;
		StopNoti.tickerText = "Stop Service";
		StopNoti.setLatestEventInfo(this, "Auto Task Killer", "Service Stop", appStopIntent);
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, StopNoti);
		
	}
	
	/**
	 * Uses the same notification id 0, so when called right after StopKillerService the "Service
	 * is running" notice replaces the stop notice.
	 */
	public void StartKillerService(){
		Intent ServiceStartIntent = new Intent(this, TaskKillerService.class);
		startService(ServiceStartIntent);		

		Toast.makeText(this, "Restart Service", Toast.LENGTH_SHORT).show();	
		Intent notifyStartIntent = new Intent(this, AutoTaskKillerActivity.class);
		notifyStartIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent appStartIntent = PendingIntent.getActivity(this, 0,notifyStartIntent, 0);
		Notification StartNoti = new Notification();
		StartNoti.icon = R.drawable.killer;
		StartNoti.tickerText = "Start Service";
		StartNoti.setLatestEventInfo(this, "Auto Task Killer", "Service is running", appStartIntent);
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, StartNoti);	
	}
	
	@Override
	public void onPause(){

		
		super.onPause();
		// Stopping and then starting makes the service run onDestroy, which drops its pending run.
		// A fresh onStart then reloads frequency and security, so new choices take effect without
		// waiting out the old interval.
		if(AutoTaskKillerActivity.isServiceStarted){
			StopKillerService();
			StartKillerService();
		}
		// Finishing on every pause means the next visit goes through onCreate again and rereads
		// the stored options.
		finish();

	}
}
