/*
 * Captures a handwritten signature and writes it as a PNG to the path given in the "output" intent
 * extra, then returns that path to the caller. DrawingView records finger strokes and commits each
 * finished stroke into its own bitmap, drawn with the activity's mPaint that init builds. The
 * picture survives recreation: onSaveInstanceState stores a PNG snapshot of the view, and onCreate
 * decodes it into fotoGuardada, which init sets as the new view's background. clear drops that
 * background and rebuilds the view from scratch.
 */
package app.velvelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Firma extends BaseActivity {
	private DrawingView dv;
	private Paint mPaint;
	
	private Context context;
	
	private String path;
	
	/**
	 * Snapshot restored from saved state. It is shown only as the view background and is never
	 * part of mBitmap.
	 */
	private Bitmap fotoGuardada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// If the "bitmap" entry is missing, fotoGuardada stays null and the pad starts white.
		if(savedInstanceState != null){
			byte[] bytes = savedInstanceState.getByteArray("bitmap");
			fotoGuardada = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
		}else{
			fotoGuardada = null;
		}
		
		// Read once here. save writes the PNG to this path and returns it as the "output" extra.
		path		= this.getIntent().getStringExtra("output");
		
		setContentView(R.layout.firma);
		
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.drawingLayout);
		
		init(rl);
		
		
	}
	
	/**
	 * Adds a fresh full-size DrawingView and builds the stroke paint. The view reads mPaint in
	 * onDraw, so it must be set before the first draw, which only happens after this method
	 * returns.
	 */
	protected void init(RelativeLayout rl)
	{
		dv = new DrawingView(this);
		rl.addView(dv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		if(fotoGuardada != null){
			BitmapDrawable bd = new BitmapDrawable(getResources(), fotoGuardada);
			try {
				dv.setBackgroundDrawable(bd);
			} catch (Exception e) {
				dv.setBackgroundColor(Color.WHITE);
			}
		}else{
			dv.setBackgroundColor(Color.WHITE);
		}
		
		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(2);
	}
	
	/**
	 * Removes the old view and its strokes, drops the restored background and rebuilds through
	 * init, so the pad becomes blank white. The button is disabled during the rebuild.
	 */
	public void clear(View v)
	{
		fotoGuardada = null;
		v.setEnabled(false);
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.drawingLayout);
		rl.removeAllViewsInLayout();
		init(rl);
		v.setEnabled(true);
	}
	
	/**
	 * Takes the view's drawing cache, which holds the background and the committed strokes, copies
	 * it, writes the copy as a PNG at quality 100 to path and finishes.
	 */
	public void save(View v)
	{
		dv.setDrawingCacheEnabled(true);
	    
		Bitmap bitmapOrig = dv.getDrawingCache();
		
		Matrix rotateMatrix = new Matrix();
		// 720 degrees is two full turns, so the copy keeps the orientation it was drawn in.
		rotateMatrix.setRotate(720); 
		
		Bitmap bitmap = Bitmap.createBitmap(bitmapOrig, 0, 0, bitmapOrig.getWidth(), bitmapOrig.getHeight(), rotateMatrix, true);
		
		Intent i = new Intent();
		
		FileOutputStream fos = null;
		try 
		{
			File f = new File(path);
			
			i.putExtra("output", path);
			
			fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			
			// The caller gets "output" with RESULT_OK and with RESULT_CANCELED alike.
			this.setResult(RESULT_OK, i);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			this.setResult(RESULT_CANCELED, i);
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			this.setResult(RESULT_CANCELED, i);
		}
		finally
		{
			if (fos != null)
			{
				try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
			
		
		dv.setDrawingCacheEnabled(false);
		
		finish();
	}
	
	/**
	 * Returns RESULT_CANCELED with an empty intent, so no "output" path is sent back.
	 */
	public void close(View v)
	{
		Intent i = new Intent();
		
		this.setResult(RESULT_CANCELED, i);
		finish();
	}
	
	/**
	 * Keeps finished strokes in mBitmap through mCanvas, the stroke in progress in mPath and a
	 * blue cursor ring in circlePath. onDraw paints them in that order over the background.
	 */
	public class DrawingView extends View 
	{
	    public int width;
	    public int height;
	    private Bitmap mBitmap;
	    private Canvas mCanvas;
	    private Path mPath;
	    private Paint   mBitmapPaint;
	    Context context;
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
	        // A new blank bitmap is made on every size change, so strokes committed before a
	        // resize are not carried over.
	        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        mCanvas = new Canvas(mBitmap);
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
	        canvas.drawPath( mPath,  mPaint);
	        canvas.drawPath( circlePath,  circlePaint);
	    }
	    
	    private float mX, mY;
	    private static final float TOUCH_TOLERANCE = 4;
	    
	    private void touch_start(float x, float y) {
	        mPath.reset();
	        mPath.moveTo(x, y);
	        mX = x;
	        mY = y;
	    }
	    
	    /**
	     * Moves under TOUCH_TOLERANCE on both axes are ignored. For example, starting from
	     * (10,20), a move to (13,20) is skipped. A move to (14,20) adds a curve with control point
	     * (10,20) ending at the midpoint (12,20), then (14,20) becomes the new start and the
	     * 30-pixel ring centers on it.
	     */
	    private void touch_move(float x, float y) {
	        float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	            
	            circlePath.reset();
	            circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
	        }
	    }
	    
	    /**
	     * Ends the stroke at the last accepted point and draws it permanently into mBitmap. It
	     * then clears the stroke in progress and the ring.
	     */
	    private void touch_up() {
	        mPath.lineTo(mX, mY);
	        circlePath.reset();
	        
	        mCanvas.drawPath(mPath, mPaint);
	        mPath.reset();
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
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
	        // Returning true for every event keeps the rest of the gesture coming after
	        // ACTION_DOWN.
	        return true;
	    }
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The snapshot is compressed while the cache is enabled, before the cache is turned off again.
		dv.setDrawingCacheEnabled(true);
		Bitmap bitmap = dv.getDrawingCache(true);
		// If the cache is null, nothing is stored and the next onCreate starts with a blank pad.
		if(bitmap != null){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			outState.putByteArray("bitmap", bos.toByteArray());
		}
		dv.setDrawingCacheEnabled(false);
		super.onSaveInstanceState(outState);
	}

}
