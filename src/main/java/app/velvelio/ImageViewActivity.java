/*
 * Shows an image passed as raw bytes in the "imagen" extra inside a zoomable TouchImageView,
 * converting the bytes with Utiles.byteArrayToBitmap. Tapping the close icon finishes the
 * activity.
 */
package app.velvelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.velvelio.util.Utiles;

public class ImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same touchimageview layout as ImageUrlActivity, so both look up the same close
		// and image ids.
		setContentView(R.layout.touchimageview);

		Intent intent = getIntent();
		byte[] bytes= intent.getByteArrayExtra("imagen");
		ImageView close = (ImageView)findViewById(R.id.cerrar_imagen_touch);
		
		Bitmap bitmap = Utiles.byteArrayToBitmap(bytes);
		TouchImageView touchImg = (TouchImageView)findViewById(R.id.img);
		touchImg.setImageBitmap(bitmap);

		View.OnClickListener accion = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();	
			}
		};

		close.setOnClickListener(accion);


	}
}
