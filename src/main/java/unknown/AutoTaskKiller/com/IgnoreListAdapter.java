/*
 * Builds one row per ignored app, each showing the app's icon, its label and a red status line,
 * plus a Delete button. The list passed to the constructor is shared with the caller, and Delete
 * changes it in place. Delete removes the app's package name from the AutoTaskKiller table and
 * drops the entry from the list. It then redraws the ignore-list screen's static list view and
 * sets that screen's static empty label once no entries remain. Each getView call builds a new row
 * and ignores convertView.
 */
package unknown.AutoTaskKiller.com;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;

public class IgnoreListAdapter extends BaseAdapter{
Context context;
List <ResolveInfo> IgnoreAppsInfo ;
PackageManager pm;
DisplayMetrics dm;
private MyDataBase MyDB;
private SQLiteDatabase DB;
public IgnoreListAdapter(Context c, List<ResolveInfo> IAI, DisplayMetrics d){
	context = c;
	IgnoreAppsInfo = IAI;
	pm = context.getApplicationContext().getPackageManager();
	dm = d;
}
	
	public int getCount() {
		return IgnoreAppsInfo.size();
	}
	public Object getItem(int position) {
		return IgnoreAppsInfo.get(position);
	}
	public long getItemId(int position) {
		return position;
	}	
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout L = new LinearLayout(context);
		L.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout L1 = new LinearLayout(context);
		L1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout L2 = new LinearLayout(context);
		L2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout L4 = new LinearLayout(context);
		L4.setOrientation(LinearLayout.VERTICAL);

		ImageView AppIcon = new ImageView(context);
		AppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		AppIcon.setPadding(2, 5, 5, 5);
		// The base size of 18 is adjusted by 2 according to screen width. A 480 px wide screen
		// gives 20, so the status line and the button get 16.
		int TextSize  = MyFunctions.SetTextSize(dm, 18, 2);
		
		TextView AppName = new TextView(context);
		AppName.setTextSize(TextSize);
		AppName.setTextColor(Color.BLACK);
		TextView AppState = new TextView(context);
		AppState.setTextSize(TextSize -4);
		AppState.setPadding(0, 0, 0, 5);
		AppState.setTextColor(0xFFCC0000);
		
		// A null entry gets the default icon and placeholder text instead of data loaded through
		// the PackageManager.
		if(IgnoreAppsInfo.get(position) != null){
		AppIcon.setImageDrawable(IgnoreAppsInfo.get(position).activityInfo.loadIcon(pm));
		AppName.setText(IgnoreAppsInfo.get(position).activityInfo.loadLabel(pm).toString());
		AppState.setText("Unkillble");
		}
		else {
			AppIcon.setImageResource(R.drawable.icon);
			AppName.setText("Unknown App(Null)");
			AppState.setText("Unknown App(Null)");
		}
		
		L1.addView(AppIcon, new LayoutParams(50, 50));
		L2.addView(AppName, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		L2.addView(AppState, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		Button BDelete = new Button(context);
		BDelete.setTextSize(TextSize - 4);
		BDelete.setTypeface(Typeface.DEFAULT_BOLD);
		BDelete.setText("Delete");
		
		BDelete.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Each click opens a new helper, queries for the package and switches to a
				// writable handle only if it must delete. It then closes both the cursor and the
				// helper.
				MyDB = new MyDataBase(context);
				DB = MyDB.getReadableDatabase();
				Cursor c = DB.query("AutoTaskKiller", 
									new String[]{
									"APP"
									},
									"APP=?",
									new String[] {IgnoreAppsInfo.get(position).activityInfo.packageName},
									null,
									null,
									null);
				// The delete runs only when a matching row exists. It removes every row whose APP
				// equals the package name, so duplicates go as well.
				if(c.getCount() != 0){
					DB = MyDB.getWritableDatabase();
					DB.delete("AutoTaskKiller", "APP=?", new String[] {IgnoreAppsInfo.get(position).activityInfo.packageName});
				}
				c.close();
				MyDB.close();
				// The list entry is removed even when the table had no row, which keeps the list
				// in step with the table.
				IgnoreAppsInfo.remove(position);
				AutoTaskKillerIgnoreList.AppListView.invalidateViews();
				if(IgnoreAppsInfo.size() == 0){
					AutoTaskKillerIgnoreList.ListViewEmpty.setText("EMPTY");
				}
			}	
		});
		
		L4.setGravity(Gravity.RIGHT);
		L4.addView(BDelete,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		L.addView(L1, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		// The label column takes half the screen width, for example 240 px on a 480 px display.
		// The button column fills whatever is left.
		L.addView(L2, new LayoutParams(dm.widthPixels / 2,LayoutParams.WRAP_CONTENT));
		L.addView(L4,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		return L;
	}

}
