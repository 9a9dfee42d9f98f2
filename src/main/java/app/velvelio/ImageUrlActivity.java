/*
 * Shows one image full screen in a zoomable TouchImageView. The image comes from the "url" extra
 * through loadBitmapFromUrl, or else is decoded from the "path" extra, and the close icon finishes
 * the activity.
 */
package app.velvelio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ImageUrlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touchimageview);
		Intent intent = getIntent();
		
		String imgUrl = intent.getStringExtra("url");
		String imgPath = intent.getStringExtra("path");
		
		ImageView close = (ImageView)findViewById(R.id.cerrar_imagen_touch);
		TouchImageView touchImg = (TouchImageView)findViewById(R.id.img);
		
		
		// The URL wins when both extras are set, and with neither extra the view stays empty.
		if (imgUrl!=null) {
			loadBitmapFromUrl(imgUrl,touchImg); 
		} else if (imgPath!=null) {
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath); 
			
			touchImg.setImageBitmap(bitmap);	
		}
		
		View.OnClickListener accion = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		};
		
		close.setOnClickListener(accion);
		
		
	}


}
