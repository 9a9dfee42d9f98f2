/*
 * Lets the user draw coloured strokes over the photo named by the "path" extra and writes the
 * result back to that same file. init puts a DrawingView over the photo, or over the snapshot
 * restored after recreation, and builds the shared mPaint that the colour buttons recolour and the
 * view strokes with. Each stroke is committed to the view's offscreen bitmap on touch up. save
 * scales the view's drawing cache to the photo's original size, writes it as PNG and returns the
 * path. onSaveInstanceState stores a snapshot file path and the rallado flag so a recreated
 * activity can restore both.
 */
package app.velvelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagenDibujo extends BaseActivity {

	private DrawingView dv;
	private String path;
	/**
	 * The photo's original size, read before any drawing, which save scales its output back to.
	 */
	private int widthImagenInicio;
	private int heightImagenInicio;
	private Paint                  mPaint;
	private Bitmap imagen;
	/**
	 * Snapshot decoded from the saved-state file. When it is non-null, init uses it as the
	 * background instead of the original photo, and clear resets it to null.
	 */
	private Bitmap fotoGuardada;
	/**
	 * True once any touch has reached the drawing view since the last clear.
	 */
	private boolean rallado=false;
	/**
	 * Set on the first save that has strokes to write, and every later save call then does
	 * nothing, so a second tap can't write or finish twice.
	 */
	private boolean entre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		entre=false;
		super.onCreate(savedInstanceState);
		
		//se recupera la imagen del bundle
		if (savedInstanceState!=null && savedInstanceState.getString("bitmap")!=null)	fotoGuardada=BitmapFactory.decodeFile(savedInstanceState.getString("bitmap"));
		else fotoGuardada=null;
		// Restoring the flag lets a recreated screen whose snapshot holds strokes still write them
		// on save.
		if (savedInstanceState!=null)	rallado=savedInstanceState.getBoolean("rallado");
		
		Intent intent = getIntent();
		path= intent.getStringExtra("path");
		setContentView(R.layout.imagen_dibujo);
		imagen = BitmapFactory.decodeFile(path);
		widthImagenInicio = imagen.getWidth();
		heightImagenInicio = imagen.getHeight();

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.drawingLayout);
		// init creates mPaint, which the listeners below recolour. The view reads the same Paint,
		// so each new colour applies to strokes committed afterwards.
		init(parentLayout);
		//Botones para lapices de colores
		Button botonAzul = (Button)findViewById(R.id.botonAzul);
		Button botonAmarillo = (Button)findViewById(R.id.botonAmarillo);
		Button botonVerde = (Button)findViewById(R.id.botonVerde);
		Button botonNaranjo = (Button)findViewById(R.id.botonNaranjo);
		Button botonRojo= (Button)findViewById(R.id.botonRojo);
		Button botonNegro = (Button)findViewById(R.id.botonNegro);
		Button botonBlanco = (Button)findViewById(R.id.botonBlanco);
		//listener de los botones para lapices 
		
		botonAzul.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPaint.setColor(getResources().getColor(R.color.azul));
				
			}
		});
		
		botonAmarillo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPaint.setColor(getResources().getColor(R.color.amarillo));				
			}
		});
		
		botonVerde.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPaint.setColor(getResources().getColor(R.color.verde));			
							
			}
		});
		
		botonNaranjo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPaint.setColor(getResources().getColor(R.color.backgroundApp));				
			}
		});
		botonRojo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPaint.setColor(getResources().getColor(R.color.rojo));
				
			}
		});
		
		botonNegro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPaint.setColor(getResources().getColor(R.color.negro));
				
			}
		});
		
		botonBlanco.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPaint.setColor(getResources().getColor(R.color.blanco));
				
			}
		});

	}

	protected void init(RelativeLayout parentLayout) {
		BitmapDrawable bmp;
		dv = new DrawingView(this);
		if (fotoGuardada!=null) {
			bmp = new BitmapDrawable(getResources(),fotoGuardada);
			try{
			// If setting the snapshot throws, bmp falls back to the original photo. The call after
			// this block applies whichever bmp remains, so on success the snapshot is set twice.
			dv.setBackgroundDrawable(bmp);
			}catch(Exception e) {
				bmp = new BitmapDrawable(getResources(),imagen); 
			}
		} else bmp = new BitmapDrawable(getResources(),imagen);

		dv.setBackgroundDrawable(bmp);

		parentLayout.addView(dv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


		// A fresh Paint is built on each init, so after clear the pen is back to a black, 10-pixel
		// stroke with round ends.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(10);
	}


	public class DrawingView extends View {

		public int width;
		public  int height;
		Context context;
		private Bitmap  mBitmap;
		private Canvas  mCanvas;
		private Path    mPath;
		private Paint   mBitmapPaint;
		private Paint circlePaint;
		private Path circlePath;

		public DrawingView(Context c) {
			super(c);
			context=c;
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			circlePaint = new Paint();
			circlePath = new Path();
			circlePaint.setAntiAlias(true);
			circlePaint.setColor(Color.BLUE);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeJoin(Paint.Join.MITER);
			circlePaint.setStrokeWidth(4f);

		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A new offscreen bitmap starts fully transparent, so the background photo shows
			// through everywhere except committed strokes.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Draws committed strokes first, then the stroke in progress, then the circle marking
			// the finger, so the circle stays on top.
			canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);

			canvas.drawPath( mPath,  mPaint);
			canvas.drawPath(circlePath,  circlePaint);

		}

		private float mX, mY;
		/**
		 * A move is ignored unless it covers at least 4 pixels on one axis. From (10,10), a move
		 * to (12,13) adds nothing, while a move to (14,10) adds a segment.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The last accepted point becomes the control point and the midpoint becomes the
				// end, which smooths the line. From (0,0) to (10,6), the curve ends at (5,3).
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;

				circlePath.reset();
				// A 30-pixel circle follows the latest accepted point while the finger moves, and
				// touch_up clears it.
				circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
			}
		}
		private void touch_up() {
			rallado=true;
			// The path is finished at the last accepted point and drawn into the offscreen canvas
			// with the current mPaint, so its colour is fixed at this moment.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			circlePath.reset();
			mCanvas.drawPath(mPath,  mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			rallado=true;
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true for every event keeps the MOVE and UP events coming after a DOWN.
			return true;
		}
	}


	public void clear(View v) {
		rallado=false;
		// The button stays disabled while the drawing view is rebuilt from the original photo,
		// since fotoGuardada is now null and all strokes are dropped.
		v.setEnabled(false);
		fotoGuardada=null;
		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.drawingLayout);
		parentLayout.removeAllViewsInLayout();
		init(parentLayout);
		v.setEnabled(true);
	}

	public void save(View v) {
		
		if (!entre)
		{
		Intent data = new Intent();
		
		if (rallado)
			{
			entre=true;
			dv.setDrawingCacheEnabled(true);

			// The on-screen cache is stretched to the photo's original size, so a 1080x720 view
			// for a 4000x3000 photo yields a 4000x3000 bitmap.
			Bitmap myBitmap = Bitmap.createScaledBitmap(dv.getDrawingCache(), widthImagenInicio, heightImagenInicio, false);

			if (widthImagenInicio> heightImagenInicio) {
				if (myBitmap.getHeight()>myBitmap.getWidth()) {
					int auxWidth=myBitmap.getWidth();
					int auxHeight=heightImagenInicio*auxWidth/widthImagenInicio;
					myBitmap = Bitmap.createScaledBitmap(myBitmap, auxWidth, auxHeight, false);
				}
			}else {
				if (myBitmap.getWidth()>myBitmap.getHeight()) {
					int auxHeight=myBitmap.getHeight();
					int auxWidth=widthImagenInicio*auxHeight/heightImagenInicio;
					myBitmap = Bitmap.createScaledBitmap(myBitmap, auxWidth, auxHeight, false);
				}
			} 

			try {
				File f = new File(path);
				FileOutputStream fos = new FileOutputStream(f);
				// PNG is lossless, so the quality argument has no effect. The file at path is
				// overwritten with PNG bytes whatever its extension.
				myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				data.putExtra("url", path);
				// On success the path is returned under "url". Both failure branches return
				// RESULT_CANCELED with no extra.
				this.setResult(RESULT_OK, data);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				this.setResult(RESULT_CANCELED, data);
			} catch (IOException e) {
				e.printStackTrace();
				this.setResult(RESULT_CANCELED, data);
			}

			dv.setDrawingCacheEnabled(false);
			
			this.finish();

		} else {
			// With nothing drawn, the file is left untouched but the caller still gets RESULT_OK
			// and the path.
			data.putExtra("url", path);
			this.setResult(RESULT_OK, data);
			this.finish();
		}
	}
	}

	@Override
	public void onBackPressed() {
		// The back key does not close this screen, because this override only prints text.
		System.out.print("No hace nada");
		;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The photo with its strokes is kept so it returns when the activity is recreated.
		dv.setDrawingCacheEnabled(true);
		Bitmap cache = dv.getDrawingCache();
		// Written to a cache file, since a full-size bitmap in the bundle exceeds the binder limit.
		if (cache!=null) {
			File f = new File(getCacheDir(), "imagen_dibujo.png");
			try {
				FileOutputStream fos = new FileOutputStream(f);
				cache.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				outState.putString("bitmap", f.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		dv.setDrawingCacheEnabled(false);
		// The flag is stored even when the snapshot file could not be written.
		outState.putBoolean("rallado", rallado);
	}

}
