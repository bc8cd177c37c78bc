/*
 * Shows the how-to-use text in light blue at text size 18 and closes when the OK button finishes
 * the activity, returning to the screen that opened it.
 */
package unknown.AutoTaskKiller.com;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AutoTaskKillerReadMe extends Activity {

	String program;
	Button Bok;
	TextView Content;
	int TextSize;
	DisplayMetrics dm;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_killer_readme);
        dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TextSize = 18;
        program = getIntent().getStringExtra("PROGRAM");
		Bok = (Button) findViewById(R.id.AutoTaskKillerReadMe_button);
		Bok.setOnClickListener(OCL);
		Content = (TextView) findViewById(R.id.AutoTaskKillerReadMe_content);
		Content.setTextSize(TextSize);
		Content.setTextColor(Color.rgb(0x91, 0xC7, 0xFF));
	    // The text shown is always the how_to_use string resource, whatever PROGRAM holds.
	    Content.setText(R.string.how_to_use);

    }
	View.OnClickListener OCL = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
				
				AutoTaskKillerReadMe.this.finish();
		}
		
	};

}
