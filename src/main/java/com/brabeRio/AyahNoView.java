package com.brabeRio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

/**
* customized view class to draw each ayah's number left the each ayah.
* <p>This view also renders Sajda Tilawat icon if that particular ayah is Sajda Tilawat Ayah</p>
* 
* 
*/
public class AyahNoView extends View {
 
	//Application Context
    Context context=null;
    
    //Ayah no in the current Surah
    private int AyahNo=1;
    
    //Ayah's Rukuh
    private int Rukuh=1;
    
    //Boolean variable to indicate first ayah of the Rukuh
    public Boolean IsStartOfRukuh=false;
    
    //Boolean to indicate this ayah is a sajda ayah
    public Boolean IsSajda=false;
 
    //top level view's (Horizontal Scroll view) scroll offset
    public int yOffSet=0;
    
    //Paining attributes
    private Paint mTextPaint;
    
    //Ayah BG bitmap
    Bitmap bmAyah=null;
    
    //Sajda Tilawat icon
    Bitmap bmSajda=null;
    
    //Custom view width and height
    int Width, Height;
    
    /**
	 * Constructor, used to create and initialize this object
	 * 
	 * @param context Context: The Application context
	 * @param SurahNo int: Current Surah
	 * @param AyahNo int: Ayah number in current Surah
	 * @param Rukuh int: Rukuh where ayah is located 
	 * @param IsStartOfRukuh Boolean: If this ayah is First ayah of the Rukuh
	 * @param IsSajda Boolean: If this is Sajda Tilawat Ayah 
	 * 
	 */
    public AyahNoView(Context context, int SurahNo, int AyahNo, int Rukuh,Boolean IsStartOfRukuh,Boolean IsSajda) {
        super(context);
        this.context=context;
        this.AyahNo=AyahNo;
        this.Rukuh=Rukuh;
        this.IsStartOfRukuh=IsStartOfRukuh;
        this.IsSajda=IsSajda;
      
        //Load Ayah background bitmap from the UI resources
        if(Common.IsBookMarked(context, 1, SurahNo, AyahNo))
        {
        	// Bookmark state is read once here, so a later bookmark change needs a new view to
        	// show the other background.
        	bmAyah=BitmapFactory.decodeResource(getResources(), R.drawable.ayah_no_bg_bm);
        }
        else
        {
        	bmAyah=BitmapFactory.decodeResource(getResources(), R.drawable.ayah_no_bg);
        }
        
        // if ayah is a sajda ayah, then load Sajda tilawat icon from the UI resources
        if(IsSajda)
        {
        	// bmSajda stays null for non-sajda ayahs; onDraw checks for null before drawing it.
        	bmSajda=BitmapFactory.decodeResource(getResources(), R.drawable.sajda);
        }
        
        //Setup text style
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
              
        // Scale the text size
        mTextPaint.setTextSize(Common.GetScaledPixelSize(context, 15));
        
        //Set text colour
        mTextPaint.setColor(Color.BLACK) ;
        
        //Set the horizontal position of the text
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        
        // Select Font for drawing the ayah no in cool BOLD style
        Typeface font = Typeface.createFromAsset(context.getAssets(), "comic.ttf");
        mTextPaint.setTypeface(Typeface.create(font, Typeface.BOLD));
        
    }

    /**
     * Overridden View function called by android framework to determine it's size on the parent layout.
     * 
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
        // The width always follows the background bitmap; the height is taken from the parent's
        // measure spec.
        Width=bmAyah.getWidth();
        Height=MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(Width, heightMeasureSpec);
        setMeasuredDimension(Width, Height);
        setLayoutParams(new LinearLayout.LayoutParams(Width, LinearLayout.LayoutParams.FILL_PARENT));
    }
    
    
    /** 
     * Overridden View function called by android framework to draw the view.
     * <p>This code prevent the Ayah's number text to scroll out of screen view</p>
     * 
     */
    @Override 
    public void onDraw(Canvas canvas) {
    	
    	// yOffSet is set from outside; a negative value means the parent has scrolled. The offset
    	// is clamped so the bitmap stays inside the parent: with height 500, yOffSet -450 and
    	// bitmap 80, 500-450=50 is below 80, so the offset becomes 420.
    	int Final_yOffSet=0;
    	
    	//top level view's (Horizontal Scroll view) scroll offset is NEGATIVE
    	if(yOffSet<0)
    	{
    		// Make it positive 
    		Final_yOffSet=-yOffSet;
    		
    		//Check if view can be totally seen with this yOffset 
    		if(((View)getParent()).getHeight()-Final_yOffSet<bmAyah.getHeight())
    		{
    			Final_yOffSet=((View)getParent()).getHeight()-bmAyah.getHeight();
    		}
    		
    	}
    	
    	//Setup background colour 
    	if(IsSajda)
    	{
    	canvas.drawColor(context.getResources().getColor(R.color.AyahNoBGSajda));
    	}
    	else
    	{
    	canvas.drawColor(context.getResources().getColor(R.color.AyahNoBG));
    	}
    	
    	// Get text paint details for drawing ayah text 
    	mTextPaint.setColor(Color.BLACK);
    	// Color and size are reset on each draw before the Rukuh check, so clearing IsStartOfRukuh
    	// does not leave the text white.
    	mTextPaint.setTextSize(Common.GetScaledPixelSize(context, 15));
    	
    	// If it's the first Ayah of Rukuh, then text color should be white
    	if(IsStartOfRukuh)
        {
    	// The Rukuh number sits at the bitmap's vertical centre, and the ayah number 13 scaled
    	// pixels below it.
    	mTextPaint.setColor(Color.WHITE) ;
        }
    	
    	//Draw ayah background bitmap
    	canvas.drawBitmap(bmAyah, 0, Final_yOffSet, null);
    	
    	// Draw Ayah's Rukuh no
        canvas.drawText("R"+Rukuh,(Width)/2, Final_yOffSet+(bmAyah.getHeight())/2, mTextPaint);
       
        // Draw Ayah's no
        canvas.drawText(""+AyahNo,(Width)/2, Final_yOffSet + Common.GetScaledPixelSize(context, 13)+(bmAyah.getHeight())/2, mTextPaint);
    	
        //Adjust yOffSet for next drawing 
    	Final_yOffSet+=bmAyah.getHeight();
    	
    	//If ayah is a sajda Tilawat ayah, then draw Sajda icon 
    	if(IsSajda)
    	{
    		if(bmSajda!=null)
    		{
    		// The sajda icon is centred horizontally directly under the ayah bitmap.
    		canvas.drawBitmap(bmSajda, (Width-bmSajda.getWidth())/2, Final_yOffSet, null);
    		Final_yOffSet+=bmSajda.getHeight();
    		}
    	}
    }
}
