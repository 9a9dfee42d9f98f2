/*
 * Screen for wiping every stored external image: deleteImages clears them through ExtImagesDAC on
 * a background thread and then shows a success toast, while volver closes the screen with
 * RESULT_OK.
 */
package app.velvelio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.velvelio.DAC.ExtImagesDAC;

public class BorrarImagenesActivity extends BaseMenuMasItems {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.borrar_imagenes);
		TextView title = findViewById(R.id.mainTitle);
		title.setText(R.string.title_delete_images);
		
	}
	
	public void deleteImages(View view) {
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				new ExtImagesDAC(getBaseContext()).deleteAll();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// The screen stays open after deletion, and the toast is shown without checking
				// any outcome.
				makeToast(R.string.exito_delete_images_form).show();
			}
			
		}.execute();
	}
	
	public void volver(View view) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		overridePendingTransition(R.anim.from_left, R.anim.to_right);
		finish();
	}
}
