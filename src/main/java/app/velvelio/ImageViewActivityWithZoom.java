/*
 * Shows the image file named by the "path" extra inside a ZoomLinearLayout. That layout is
 * initialised with this activity after the image and close listener are set up, and the close icon
 * finishes the activity.
 */
package app.velvelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.velvelio.helpers.ZoomLinearLayout;

public class ImageViewActivityWithZoom extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_view_zoom_layout);
		
		Bitmap imagen;
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded,
		// which leaves the ImageView blank.
		imagen = BitmapFactory.decodeFile(path);
		ImageView close = (ImageView)findViewById(R.id.cerrar_imagen_touch);
		ImageView img = (ImageView)findViewById(R.id.imagenZoom);
		img.setImageBitmap(imagen);
		
		View.OnClickListener accion = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		};
		
		close.setOnClickListener(accion);
		
		ZoomLinearLayout z = (ZoomLinearLayout)findViewById(R.id.zoomLinearLayout);
		z.init(this);
		
	}
	
	
	

}
