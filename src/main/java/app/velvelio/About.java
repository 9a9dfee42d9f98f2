package app.velvelio;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.velvelio.fragments.AcercaDe;

/**
 * "Acerca de" from the "Más" menu: the side menu's AcercaDe fragment under this screen's title bar.
 */
public class About extends BaseMenuMasItems {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.mainTitle)).setText(R.string.txt_about);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.about_frame, new AcercaDe()).commit();
		}
	}

	public void volver(View v) {
		finish();
		overridePendingTransition(R.anim.from_left, R.anim.to_right);
	}
}
