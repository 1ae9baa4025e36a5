/*
 * Shows one media item from intent extras and lets the user pan, pinch-zoom, save and share its
 * image. onCreate reads the extras, starts ImageLoadTask and attaches a touch listener.
 * ImageLoadTask checks the cache, downloads on a worker thread if needed, and fits the bitmap to
 * the screen in showBitmap. The touch listener edits the same matrices and reads the sizes and
 * fitScale that showBitmap sets. saveimg and shareimg compress whatever bitmap the task stored, so
 * they depend on a load having finished.
 */
package net.FentaRel.JaskaranSingh;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

public class EventActivity extends Activity {
	
	private String mediaTitle;
	private String mediaDesc;
	private String mediaUrl;
	private String mediaDate;
	
	private DisplayMetrics displayMetrics;
	/**
	 * Screen sizes come from the display metrics in onCreate. The image sizes stay zero until
	 * showBitmap runs, so a drag before loading clamps against a zero-size image.
	 */
	private int screenHeight, screenWidth,imageWidth,imageHeight;
	
	public ImageView imageView;
	/**
	 * currentMatrix is what the view draws.
	 */
	private Matrix currentMatrix = new Matrix();
	/**
	 * savedMatrix snapshots currentMatrix at the start of each gesture, so every move is
	 * recomputed from that snapshot rather than accumulated.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Holds the last pinch zoom relative to the fitted size. It is set back to 1 on load and is
	 * only written, never read here.
	 */
	private float currentScale = 1.0f;
	/** The matrix scale that fits the image to the screen; pinch zoom is measured from it. */
	private float fitScale = 1.0f;
	Bitmap bitmap;
	public RelativeLayout controlsLayout;
	
	/**
	 * 0 means no gesture, 1 drag, 2 pinch zoom.
	 */
	int touchMode = 0; // normal
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	public ProgressBar progressBar;
	
	/**
	 * Finger spacing when the second pointer went down; the current spacing divided by it gives
	 * the pinch scale.
	 */
	private float oldDist = 1.0f;
	
	private ImageCache bitmapCache = new ImageCache();

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    // Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50.
	    return FloatMath.sqrt(x * x + y * y);
	  }
	
	private void toggleControls(){
		// Called on every finger lift, so the end of a drag or pinch also shows or hides the
		// controls.
		if(controlsLayout.getVisibility() == View.VISIBLE){
			controlsLayout.setVisibility(View.INVISIBLE);
		}
		else{
			controlsLayout.setVisibility(View.VISIBLE);
		}
	}
	/** Calculate the mid point of the first two fingers */
	  private void computeMidPoint(PointF point, MotionEvent event) {
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	    point.set(x / 2, y / 2);
	  }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_event);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dgn_titlebar);
		TextView titleView = (TextView) findViewById(R.id.customtitleText);
		// A fixed "en" locale makes the uppercase mapping independent of the device language.
		Locale locale = new Locale("en");
		// Requires the extras bundle and a MediaTitle entry, otherwise the next line fails on
		// null.
		mediaTitle = getIntent().getExtras().getString("MediaTitle");
		titleView.setText("Sample Artist | "+mediaTitle.toUpperCase(locale));
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		
		mediaDesc = getIntent().getExtras().getString("MediaDesc");
		mediaUrl = getIntent().getExtras().getString("MediaUrl");	
		mediaDate = getIntent().getExtras().getString("MediaDate");
		displayMetrics = new DisplayMetrics();
	    // The full display size serves both as the fit target in showBitmap and as the drag
	    // bounds.
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);	
	    screenHeight = displayMetrics.heightPixels; 
	    screenWidth = displayMetrics.widthPixels; 
			
	    TextView textTitle = (TextView)findViewById(R.id.textTitle);
	    textTitle.setText(mediaTitle);
	    TextView textDesc = (TextView)findViewById(R.id.textDesc);
	    textDesc.setText(mediaDesc+"\n"+mediaDate);
	    
	    controlsLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
	    
		imageView = (ImageView)findViewById(R.id.imageView1);	
		 
	
		new ImageLoadTask().execute(new String[]{mediaUrl});
		GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener());
		
		  imageView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent event) {
		    	// The detector sees each event first, but its result is ignored and the listener
		    	// always reports the event handled.
		    	gestureDetector.onTouchEvent(event);
		      switch (event.getAction() & MotionEvent.ACTION_MASK) {
		      case MotionEvent.ACTION_DOWN:
		    	savedMatrix.set(currentMatrix);
		        startPoint.set(event.getX(), event.getY());
		        touchMode = 1; // drag
		        break;
		      case MotionEvent.ACTION_POINTER_DOWN:
		        oldDist = spacing(event);
		        // Pinch starts only if the fingers are more than 10 px apart, keeping oldDist away
		        // from tiny divisors. Otherwise the mode stays as it was.
		        if (oldDist > 10f) {
		          savedMatrix.set(currentMatrix);
		          computeMidPoint(midPoint, event);
		          touchMode = 2; // pinch zoom
		        }
		        break;
		      case MotionEvent.ACTION_UP:
		      // Lifting any finger ends the gesture, so a finger left on screen after a pinch does
		      // not drag until a new down.
		      case MotionEvent.ACTION_POINTER_UP:
		    	toggleControls();
		        touchMode = 0; // Normal Mode
		        break;
		      case MotionEvent.ACTION_MOVE:
		        if (touchMode == 1) {
		          // Offset from the gesture start, added to the snapshot's translation, so the
		          // result is absolute, not incremental.
		          float dx = event.getX() - startPoint.x;
		          float dy = event.getY() - startPoint.y;
		         float[] f = new float[9];
		         savedMatrix.getValues(f);
		         float cdx = f[Matrix.MTRANS_X]; // Translation in x
		         float cdy = f[Matrix.MTRANS_Y]; //Translation in y
		         float csx =  cdx + dx;  //current Translation + requested Translation 
		         float csy = cdy + dy;
		         float right,bottom;
		          float cX = f[Matrix.MSCALE_X] * imageWidth;
		          float cY = f[Matrix.MSCALE_Y] * imageHeight;

		         // When the scaled image is larger than the screen, right and bottom are the most
		         // negative allowed translations. With a 1080 px screen and a 1620 px wide image,
		         // csx is clamped to [-540, 0]. With a 540 px image, right is 540 and csx stays in
		         // [0, 540], keeping the image fully on screen.
		         right = screenWidth - cX;
		         bottom = screenHeight - cY;
		         
		         /* Keep the image within the screen edges */
		         if(screenWidth < cX){ // if the scaled image is wider than the screen
		        	 csx = csx < right ? right : ( csx > 0 ? 0:csx);
		        	 }
		         else{
		        	 csx = csx > right ? right : ( csx < 0? 0:csx);
		         }
		         if(screenHeight < cY){
		        	 csy = csy < bottom ? bottom :(csy > 0 ?0 : csy);
		        }
		          else{
		        	 csy = csy >  bottom ? bottom : ( csy < 0 ? 0 : csy);
		         }
		        		        	 
		          // Only the translation is replaced; the scale from the snapshot is kept.
		          f[Matrix.MTRANS_X] = csx;
		          f[Matrix.MTRANS_Y] = csy;
		          currentMatrix.setValues(f);
		        } else if (touchMode == 2) {
		    	  float[] f = new float[9];
		          float newDist = spacing(event);
		          if (newDist > 10f) {
		        	// Starts again from the snapshot and scales about the finger midpoint. With
		        	// oldDist 100 and newDist 150, the image becomes 1.5x its size at gesture
		        	// start.
		        	currentMatrix.set(savedMatrix);
		            float scale = newDist / oldDist;
		            currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
		       }
		          currentMatrix.getValues(f);
		          // Dividing by fitScale makes 1 mean fitted. With fitScale 0.5 and a matrix scale
		          // of 0.4, sx is 0.8, and the postScale below multiplies by 1.25 to return to
		          // 0.5.
		          float sx  = f[Matrix.MSCALE_X] / fitScale; // scale in x, 1 when fitted
		          float sy = f[Matrix.MSCALE_Y] / fitScale; // scale in y
		          
		          Log.i("Touch", "scale "+ Float.toString(sx)+":"+Float.toString(sy));
		          // keep the zoom between 1x and 3x the fitted size
		          if(sx < 1.0f){
		        	 currentMatrix.postScale(1/sx, 1/sy, midPoint.x, midPoint.y);
		        	 
		          }
		          else if(sx >= 3.0f ){
		        	  // Above the limit, e.g. sx 3.6, the image is scaled by 3/3.6 so it ends at
		        	  // exactly 3x fitted.
		        	  currentMatrix.postScale(3/sx, 3/sy, midPoint.x, midPoint.y);
		          }
		          // Records the zoom measured before any clamping.
		          currentScale = sx;
		        }
		        break;
		      }
		      // Applied for every event, including down and up, which leave the matrix unchanged.
		      imageView.setImageMatrix(currentMatrix);
		      return true; // indicate event was handled
		    }
		  });
		
	}
	/**
	 * Raw AsyncTask: doInBackground runs on a worker thread, while onPreExecute and onPostExecute
	 * run on the UI thread.
	 */
	private class ImageLoadTask extends AsyncTask
	{		

	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        progressBar.setVisibility(View.VISIBLE);
	    }

	    
	     @Override
	    protected Object doInBackground(Object... urls){

	       return decodeImage((String[]) urls);
	    }

	    
	    protected Bitmap decodeImage(String...url) {

	    	try
	    	{
	    		String u = url[0];
	    		// Writes the shared bitmap field from the worker thread. The cache is consulted
	    		// first, and only a null result triggers a download.
	    		bitmap=bitmapCache.getBitmap(u);
	    		if(bitmap==null){
	    			URL thumb_u = new URL(u);
	    			// Any exception here, such as a bad URL or network failure, is printed and the
	    			// method returns whatever bitmap holds.
	    			bitmap = BitmapFactory.decodeStream((InputStream)thumb_u.getContent());
	    			bitmapCache.putBitmap(u, bitmap);
	    		}
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	return bitmap;
	    }

	   

	    @Override
	    protected void onPostExecute(Object obj)
	    {
	        showBitmap((Bitmap)obj);
	    }

	    protected void showBitmap(Bitmap b)
	    {
	        if (b != null)
	        {
	        	imageWidth = b.getWidth();
	        	imageHeight = b.getHeight();
	        	imageView.setImageBitmap(b);
	        	Matrix m = imageView.getImageMatrix();
	            RectF drawableRect = new RectF(0, 0, imageWidth,imageHeight );
	            RectF viewRect = new RectF(0, 0,screenWidth, screenHeight);
	            // CENTER uses the smaller of the width and height ratios and centres the result. A
	            // 2000x1000 image on a 1080x1920 screen gets scale 0.54 (1080x540) shifted down by
	            // 690. fitScale then becomes 0.54.
	            m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
	            m.postTranslate(0,0);       
	            // Copies the fitted matrix so the next gesture snapshot starts from the fitted
	            // view.
	            currentMatrix.set(m);
	            float[] fitted = new float[9];
	            m.getValues(fitted);
	            fitScale = fitted[Matrix.MSCALE_X];
	        	imageView.setImageMatrix(currentMatrix);
	        	progressBar.setVisibility(View.GONE);
	            // The loading text is hidden on both success and failure.
	            findViewById(R.id.textView1).setVisibility(View.GONE);
	            currentScale = 1.0f;
	            
	        }else{
	            progressBar.setVisibility(View.GONE);
	            findViewById(R.id.textView1).setVisibility(View.GONE);
	            Toast.makeText(EventActivity.this, "Image could not be found or network error", Toast.LENGTH_SHORT).show();
	        }
	        
	    }
	}
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        // Swipes need more than 200 px of travel and 300 px/s of speed, but every branch
	        // returns false, so flings never consume the event.
	        if (e1.getX() - e2.getX() > 200 && Math.abs(velocityX) > 300) {            // Right to left swipe
	        	return false;
	        } else if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 300) {    // Left to right swipe
	        	return false;
	        } else if (e1.getY() - e2.getY() > 200 && Math.abs(velocityY) > 300) {    // Bottom to top swipe
	        	return false;
	        } else if (e2.getY() - e1.getY() > 200 && Math.abs(velocityY) > 300) {    // Top to bottom swipe
	        	return false;
	        }
	        
	        return false;
	    }
	    
	}


	public void saveimg(View v){
		progressBar.setVisibility(View.VISIBLE);
 		// Takes the text after the last '/', e.g. ".../a/photo.jpg" gives "photo.jpg". With no
 		// '/', lastIndexOf returns -1 and the whole URL is used.
 		String fileName = mediaUrl.substring(mediaUrl.lastIndexOf('/')+1);
		File albumDir = new File(Environment.getExternalStorageDirectory()
  			  .toString()+"/SampleArtist");
		// mkdirs' result is not checked; isDirectory below decides which save path runs.
		albumDir.mkdirs();
		// Without the album folder the image's bytes are written to a new MediaStore row.
		if(!albumDir.isDirectory()){
			String string = "Cant access SD card.\nWill try to save to internal storage...";
			Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, mediaTitle);
			values.put(MediaStore.Images.Media.DESCRIPTION, mediaDesc);
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");          
			// insert returns the URI of a new MediaStore row, and the JPEG at quality 100 is
			// written straight into it.
			try (OutputStream out = getContentResolver().openOutputStream(
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				String text = "Image saved to internal gallery";
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			progressBar.setVisibility(View.GONE);
		}
		else{
			File file = new File(albumDir, fileName);
		// An existing file of the same name is deleted, so a repeated save replaces it.
		if (file.exists ()){
			file.delete();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
		       // Saves the last loaded bitmap. If none has loaded, the call throws and the catch
		       // hides the spinner and says so.
		       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		       out.flush();
               // Adds a gallery entry for the written file, and the broadcast asks the media
               // scanner to index it.
               MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, mediaTitle);
               sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

		       progressBar.setVisibility(View.GONE);
		       String text = "Image saved to album: SampleArtist";
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.show();
			
		    	} catch (Exception e) {
		    		progressBar.setVisibility(View.GONE);
		    		Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
		       e.printStackTrace();
		    }
		}
		
	}

	/**
	 * Writes the bitmap to an app-private file named from the URL, overwriting any earlier copy.
	 * On failure it hides the spinner and returns without telling the user.
	 */
	public void shareimg(View v){
		progressBar.setVisibility(View.VISIBLE);
 		String fileName = mediaUrl.substring(mediaUrl.lastIndexOf('/')+1);
		
			try (FileOutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE)) {
			       bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			       out.flush();
			   	} catch (Exception e) {
			   		progressBar.setVisibility(View.GONE);
			       e.printStackTrace();
			       return;
			    }
			
	
		// The file stays private; the receiving app is granted reading it through ShareProvider.
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Lets the receiving app read the content URI placed in EXTRA_STREAM.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Photo from App SampleArtist ");
		intent.putExtra(Intent.EXTRA_TEXT, "Waheguru, check this photo!");
		intent.putExtra(Intent.EXTRA_STREAM, ShareProvider.uriFor(fileName));
		progressBar.setVisibility(View.GONE);
		startActivity(Intent.createChooser(intent, "Share via"));
	}
	
}
