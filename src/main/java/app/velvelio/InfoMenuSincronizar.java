/*
 * Shows the synchronisation info screen. Its button's listener goes through cerrar, so both ways
 * of leaving just finish the activity.
 */
package app.velvelio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InfoMenuSincronizar extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_menu_sincro);
		
		Button b = (Button) findViewById(R.id.button_info_sincro);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cerrar(v);
				
			}
		});
	}
	
	public void cerrar(View v){
		finish();
	}

}
