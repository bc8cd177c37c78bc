/*
 * Builds one row per installed app, each with an icon, a label, a Killable or Unkillable status
 * and a checkbox. AppInfo and AppPackageName are parallel lists read at the same position, and
 * every database lookup uses the package name from AppPackageName. Tapping a row toggles that
 * package's membership in the AutoTaskKiller table. A long press opens a dialog that either shows
 * the app's details or launches it. The checkbox state is kept as the strings "true" or "false" in
 * the static AutoTaskKillerActivity.isChecked list at the row's position. Every getView call
 * builds a new row and queries the database for its status.
 */
package unknown.AutoTaskKiller.com;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class TaskKillerAdapter extends BaseAdapter{
	Context context;
	List <ApplicationInfo> AppInfo ;
	List <String> AppPackageName;
	List <String[]> PMUList = null;
	PackageManager pm;
	DisplayMetrics dm;
	private MyDataBase MyDB;
	private SQLiteDatabase DB;
	public TaskKillerAdapter(Context ct, List<ApplicationInfo> l, List <String> PN, DisplayMetrics d){
		context = ct;
		AppInfo = l;
		AppPackageName = PN;
		pm = context.getApplicationContext().getPackageManager();
		dm = d;


	}
	
	public int getCount() {
		return AppInfo.size();
	}
	public Object getItem(int position) {
		return AppInfo.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LinearLayout L = new LinearLayout(context);
		L.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout L1 = new LinearLayout(context);
		L1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout L2 = new LinearLayout(context);
		L2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout L4 = new LinearLayout(context);
		L4.setOrientation(LinearLayout.VERTICAL);
		ImageView AppIcon = new ImageView(context);
		AppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		int TextSize  = MyFunctions.SetTextSize(dm, 18, 2);
		TextView AppName = new TextView(context);
		AppName.setTextSize(TextSize);
		AppName.setTextColor(Color.BLACK);
		final TextView AppState = new TextView(context);
		AppState.setTextSize(TextSize -4);
		AppState.setTextColor(0xFF2D3CF0);
		AppIcon.setPadding(2, 5, 5, 5);
		AppState.setPadding(0, 0, 0, 5);
		// For a null entry, the placeholder status set here is later overwritten by the database
		// check further down.
		if(AppInfo.get(position) != null){
			AppIcon.setImageDrawable(AppInfo.get(position).loadIcon(pm));
			AppName.setText(AppInfo.get(position).loadLabel(pm).toString());
		}
		else {
			AppIcon.setImageResource(R.drawable.icon);
			AppName.setText("Unknown App(Null)");
			AppState.setText("Unknown App(Null)");
		}
		
		// The row is highlighted light blue while pressed or moving and turns white on any other
		// action. Returning false lets the click and long-click handlers still receive the event.
		L.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					L.setBackgroundColor(0xFF99CCFF);
				} else {
					L.setBackgroundColor(Color.WHITE);
				}
				return false;
			}
			
		});
		

		L.setOnLongClickListener(new OnLongClickListener(){
			public boolean onLongClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);	//check App info
				builder.setTitle(AppInfo.get(position).loadLabel(pm).toString());
				DialogInterface.OnClickListener OCL = new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int location) {
						// location is the index into the dialog items: 0 is "AppInfo" and 1 is
						// "Execute".
						switch(location){
						case 0:
							Intent ViewIntent = new Intent(android.content.Intent.ACTION_VIEW);
							
							// Opens the Settings app-details screen through an explicit class name
							// and passes the package under that extra key.
							ViewIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
							ViewIntent.putExtra("com.android.settings.ApplicationPkgName", AppInfo.get(position).packageName);
							context.startActivity(ViewIntent);
							break;
						case 1:
							String packageName = AppInfo.get(position).packageName;
							// Looks up launcher activities in the package. If there are none, a
							// toast is shown; otherwise the first match is started through an
							// explicit component.
							Intent resolveIntent = new Intent(Intent.ACTION_MAIN,null);
							resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							resolveIntent.setPackage(packageName);

							List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);

							if (apps.size() == 0){
								Toast.makeText(context, "Invalid Action", Toast.LENGTH_SHORT).show();
								break;
							}
							
							ResolveInfo ri = apps.get(0);

							if (ri != null){
								String className = ri.activityInfo.name;
								ComponentName cn = new ComponentName(packageName, className);
								Intent ExeIntent = new Intent();
								ExeIntent.setComponent(cn);
								context.startActivity(ExeIntent);
							}
							break;
						}
					}		
				};
				
				
				String [] dialog = {"AppInfo",
									"Execute"
									};
				builder.setItems(dialog, OCL);
				
				AlertDialog alert = builder.create();
				alert.show();
				// Returning true consumes the long press, so lifting the finger does not also
				// run the row's click handler.
				return true;
			}
			
		});
		
		L.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// The toggle follows the displayed status text, not a fresh database read. This
				// works because getView sets that text from the table when it builds the row.
				if(AppState.getText().toString().equals("Unkillable")){
					AppState.setText("Killable");
					AppState.setTextColor(0xFF2D3CF0);
					MyDB = new MyDataBase(context);
					DB = MyDB.getReadableDatabase();
					Cursor c = DB.query("AutoTaskKiller", 
										new String[]{
										"APP"
										},
										"APP=?",
										new String[] {AppPackageName.get(position)},
										null,
										null,
										null);
					// The row is deleted only if it is present. A package with no row needs no
					// write.
					if(c.getCount() != 0){
						DB = MyDB.getWritableDatabase();
						DB.delete("AutoTaskKiller", "APP=?", new String[] {AppPackageName.get(position)});
					}
					c.close();
					MyDB.close();
					
				}
				else {
					AppState.setText("Unkillable");
					AppState.setTextColor(0xFFCC0000);
					MyDB = new MyDataBase(context);
					DB = MyDB.getReadableDatabase();
					Cursor c = DB.query("AutoTaskKiller", 
										new String[]{
										"APP"
										},
										"APP=?",
										new String[] {AppPackageName.get(position)},
										null,
										null,
										null);

					// The insert runs only when no row exists, so the table gets no duplicate
					// rows. insertOrThrow raises SQLException if the insert fails.
					if(c.getCount() == 0){
						DB = MyDB.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put("APP",AppPackageName.get(position)
								);
						DB.insertOrThrow("AutoTaskKiller", null, values);
					}
					c.close();
					MyDB.close();
				}
			}
			
		});
		
		L1.addView(AppIcon, new LayoutParams(48, 50));
		L2.addView(AppName, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		L2.addView(AppState, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		CheckBox cb = new CheckBox(context);		
		// The status comes from one database query per row built, so scrolling reopens the helper
		// for each new row.
		MyDB = new MyDataBase(context);
		DB = MyDB.getReadableDatabase();
		Cursor c = DB.query("AutoTaskKiller", 
							new String[]{
							"APP"
							},
							"APP=?",
							new String[] {AppPackageName.get(position)},
							null,
							null,
							null);
		if(c.getCount() != 0){
			AppState.setText("Unkillable");
			AppState.setTextColor(0xFFCC0000);
		}
		else  {
			AppState.setText("Killable");
			AppState.setTextColor(0xFF2D3CF0);
		}
		c.close();
		MyDB.close();
			
		cb.setPadding(0, 20, 0, 0);
		// The checkbox is kept unfocusable so it does not take focus away from the row and its
		// click handlers.
		cb.setFocusable(false);
		
		// If isChecked is shorter than position, the checkbox keeps its default unchecked state.
		// setChecked is called before the listener is attached, so this initial state never flips
		// the stored flag.
		if(AutoTaskKillerActivity.isChecked.size() > position && AutoTaskKillerActivity.isChecked.get(position).equals("false")){
			cb.setChecked(false);
		}
		else if(AutoTaskKillerActivity.isChecked.size() > position && AutoTaskKillerActivity.isChecked.get(position).equals("true")){
			cb.setChecked(true);
		}	
		
		
		OnCheckedChangeListener ccl = new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The listener flips the stored string and ignores arg1. Any value other than
				// "false" becomes "false". It requires an entry in isChecked at this position.
				if(AutoTaskKillerActivity.isChecked.get(position).equals("false")){
					AutoTaskKillerActivity.isChecked.set(position, "true");
				}
				else {
					AutoTaskKillerActivity.isChecked.set(position, "false");
				}
			}
		};
		cb.setOnCheckedChangeListener(ccl);
		L4.addView(cb, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		L4.setGravity(Gravity.RIGHT);


		
		L.addView(L1, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		// The label column is the screen width minus 100 px, for example 380 px on a 480 px
		// display. The icon is 48 px and the checkbox column fills the rest.
		L.addView(L2, new LayoutParams(dm.widthPixels - 100,LayoutParams.WRAP_CONTENT));
		L.addView(L4,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		return L;
	}
}
