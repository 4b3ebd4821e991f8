package galmelio.compasslevellib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import galmelio.compasslevellib.mybaseobjects.MyBaseObject;
import galmelio.compasslevellib.mybaseobjects.MyButton;
import galmelio.compasslevellib.mybaseobjects.MyCompass;
import galmelio.compasslevellib.mybaseobjects.MyLevel;
import galmelio.compasslevellib.mydrawables.BgDrawable;
import galmelio.compasslevellib.mydrawables.LevelDrawable;
import galmelio.mylibsurfaceview.MySurfaceView;

public class MyView extends MySurfaceView
{
	public MainActivity				mainActivity;		/** reference to the MainActivity*/
	public Ether					ether;							/** Ether of this MyView class*/	
	public View 					uiview;
	public boolean					changeMainColor = true;		/** global indicator to switch between 2 colors*/
	
	public float					width=0;					/** view width*/
	public float					height=0;					/** view height*/
	public boolean					doUpdateDimensions = false;	/** class-global boolean which sets dimensions in onDraw()*/
	public boolean					dimensionsWereSetOnce = false;	/** set to true, after the first time setDimensions() was called*/
	public boolean					waitForMainActivityUpdate = false;	/** if is set, then the request of updating the layout was not answered*/
	public boolean					onDrawWasCalledOnce = false;
	
	private BgDrawable				bgDrawable;	
	
	public MyCompass				myCompass;
	public MyButton					myBtnCalibration;
	public MyButton					myBtnSettings;
	public MyButton					myBtnSound;
	public MyButton					myBtnColor;
	
	public float 					levelLength;
	public float					levelSpace;
	public float					levelWidth;
	public float					marginViewBottom;
	
	public float					rightEndCompassInLandscape;			/** at which pixel x-position does the compass ends*/
	
	public float					centerOfRightFreeSpaceInLandscape;
	
	float							bottomB;
	
	public MyView(Context context) 
	{
		super(context);
		mainActivity = (MainActivity) context;
		ether = new Ether(this);
		
		doUpdateDimensions = false;
	}
	
	/** Whenever the layout is changed (choice between portrait & landscape),
	 *  onSizeChanged() is called.
	 */
	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero-width size changes are ignored, and only portrait triggers a layout update here.
		if(w>0)
			if(mainActivity.checkIfPortrait()==SharedPref.IS_PORTRAIT)
				updateDimensions();
	}
	
	/**
	 * publishes a Runnable, which updates the layout .. it may be the case
	 * that the layout width and height is still =0
	 */
	private void updateDimensions()
	{
		// At most one Runnable is pending at a time. waitForMainActivityUpdate stays true until
		// onDraw() finds doUpdateDimensions set and clears both flags.
		if(!this.doUpdateDimensions && !waitForMainActivityUpdate)
		{
			waitForMainActivityUpdate = true;
			
			mainActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Orientation is checked again because it may change between posting the
					// Runnable and running it.
					if(mainActivity.checkIfPortrait()==SharedPref.IS_PORTRAIT)
					{
						mainActivity.updateLayout();
						drawOnce();
					}
				}});
		}
	}
	
	/** Sets for all class-global reals the correct values.
	 *  Called by onDraw().
	 */
	private void setDimensions()
	{
		width = getWidth();
		height = getHeight();
		
		marginViewBottom = height*0.01f;
		// levelWidth is 12% of the shorter side. Example, 1080x1920 portrait: levelWidth 129.6,
		// levelSpace 18.51, levelLength 1080-129.6-55.54 = 894.86, marginViewBottom 19.2.
		levelWidth = width<height ? width*0.12f : height*0.12f;
		levelSpace = levelWidth/7;		
		levelLength = width-levelWidth-levelSpace*3;
	
		// In landscape the level length follows the height instead. Example, 1920x1080:
		// levelLength 894.86, compass right end 37.03+894.86+129.6 = 1061.49, free-space centre
		// 1061.49+(1920-1061.49)/2 = 1490.74.
		if(!SharedPref.IS_PORTRAIT )
			levelLength = height-levelWidth-levelSpace*3;
		
		// set right end of compass, for the landscape view
		this.rightEndCompassInLandscape = levelSpace*2+levelLength+levelWidth;
		
		// free space right of the compass
		this.centerOfRightFreeSpaceInLandscape = this.rightEndCompassInLandscape+(this.width-this.rightEndCompassInLandscape)/2f;
		
		setAllButtonBounds();
		
		setAllBaseObjectsBounds();
		
		dimensionsWereSetOnce = true;
	}
	
	public void onDraw(Canvas canvas)
	{	
		// The draw sleep time is set once, on the first onDraw().
		if(!onDrawWasCalledOnce)
		{
			surfaceViewThread.setSleepTimeForDraw(20);
			onDrawWasCalledOnce = true;
		}
		
		// Asks for a layout update while the view's bottom reaches past the top of the ad bar,
		// while no height is known, or while the calibration button has no usable bounds. Repeat
		// calls are absorbed by the guard in updateDimensions().
		if(   (getWidth()>0 && mainActivity.linlayAd.getHeight()>0 && mainActivity.rellayMyView.getBottom()>0 && mainActivity.rellayMyView.getBottom()>mainActivity.linlayAd.getTop())
				|| this.height==0
				|| (myBtnCalibration!=null && (myBtnCalibration.bounds==null || myBtnCalibration.bounds.bottom==0))	)
		{
			updateDimensions();
		}
		
		if(this.doUpdateDimensions)
		{
			// Both flags are cleared before setDimensions(), so a later onDraw() can request
			// another update.
			this.doUpdateDimensions = false;
			this.waitForMainActivityUpdate = false;
			setDimensions();
		}
		
		// Nothing is created or drawn until setDimensions() has stored a nonzero height.
		if(this.height!=0)
		{
			if(this.ether.allMyBaseObjects.isEmpty())
			{
				createAllObjects();
			}
			
			if(this.bgDrawable==null)	
			{
				this.bgDrawable = new BgDrawable(mainActivity);
				// The bounds cover the whole display, not just the view. They are set once, since
				// bgDrawable is only created while it is null.
				this.bgDrawable.setBounds(new Rect(0,0,mainActivity.getResources().getDisplayMetrics().widthPixels,mainActivity.getResources().getDisplayMetrics().heightPixels));
			}
			
			bgDrawable.draw(canvas);
			ether.draw(canvas);
			
			super.onDraw(canvas);
	
			mainActivity.playRightSound(LevelDrawable.checkIfXisLevelled(),LevelDrawable.checkIfYisLevelled());
		}
	}
	
	/**
	 * distributes the incoming event, if possible.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{		
		boolean actionDone = ether.onTouchHandler(event);
		
		// Redraws after every touch, handled or not. Unhandled events go to the superclass.
		this.drawOnce();
		
		return actionDone ? actionDone:super.onTouchEvent(event);
	}

	/** Creates the all object instances of this class (X- and Y-Level, and so on
	 */
	public void createAllObjects()
	{
		// The list is cleared first so a repeat call does not add the objects twice.
		ether.allMyBaseObjects.clear();
		createAllLevels();	
		createCompass();
		createAllButtons();
		// Bounds are set right away because setDimensions() may already have run while the list
		// was empty and the buttons were absent.
		setAllBaseObjectsBounds();
		setAllButtonBounds();
	}
	
	public void createAllLevels()
	{		
		MyLevel ml = new MyLevel(this,true);
		ether.allMyBaseObjects.add(ml);
		
		MyLevel ml2 = new MyLevel(this,false);
		ether.allMyBaseObjects.add(ml2);
	}
	
	public void createCompass()
	{
		this.myCompass = new MyCompass(this);
		ether.allMyBaseObjects.add(this.myCompass);
	}
	
	private boolean mButtonsCreated = false;	/** helps to avoid nullpointer exceptions. is set to true, if the buttons are created*/
	
	/**
	 * create buttons for the MyView class.
	 */
	public void createAllButtons()
	{		
		// Calibration-button
		this.myBtnCalibration = new MyButton(this,true);	/** the button text can be calibration or reset calibration*/
		if(SharedPref.IS_CALIBRATED)	
			this.myBtnCalibration.setText(mainActivity.getResources().getString(R.string.main_btnReset));
		else
			this.myBtnCalibration.setText(mainActivity.getResources().getString(R.string.main_btnCalibrate));
		this.myBtnCalibration.setOnClickListener(new MyButton.OnClickListener(){
			public void onClick()
			{
				// The label is switched to the state after the click, before the calibration call
				// is made.
				if(SharedPref.IS_CALIBRATED)	
				{
					myBtnCalibration.setText(mainActivity.getResources().getString(R.string.main_btnCalibrate));
					mainActivity.resetCalib();
				}
				else
				{
					myBtnCalibration.setText(mainActivity.getResources().getString(R.string.main_btnReset));
					mainActivity.startCalibration();
				}			
			}});
		this.ether.allMyBaseObjects.add(this.myBtnCalibration);
		
		// image button - Settings
		this.myBtnSettings = new MyButton(this,false);
		this.myBtnSettings.setIcon(R.drawable.icon_settings);
		this.myBtnSettings.setOnClickListener(new MyButton.OnClickListener(){
			public void onClick()
			{
				mainActivity.openSettings(true);
			}});
		this.ether.allMyBaseObjects.add(this.myBtnSettings);

		// image button - Sound
		this.myBtnSound = new MyButton(this,false);
		this.myBtnSound.setIcon(R.drawable.icon_sound_on);
		this.myBtnSound.setIcon2(R.drawable.icon_sound_off);
		this.myBtnSound.useIcon2 = !SharedPref.IS_INDICATION_ACOUSTICALLY;			/** SOUND ON? It's specified by the saved setting. if false, then the icon_off shoud be drawn!*/
		this.myBtnSound.setOnClickListener(new MyButton.OnClickListener(){
			public void onClick()
			{
				SharedPref.IS_INDICATION_ACOUSTICALLY = !SharedPref.IS_INDICATION_ACOUSTICALLY;
				mainActivity.manageSoundStuff();
			}});
		this.ether.allMyBaseObjects.add(this.myBtnSound);		
		mainActivity.manageSoundStuff();
		
		// image button - Color
		this.myBtnColor = new MyButton(this,false);
		this.myBtnColor.setIcon(R.drawable.icon_color);
		this.myBtnColor.setOnClickListener(new MyButton.OnClickListener(){
			public void onClick()
			{
				changeMainColor = !changeMainColor;
				
				// The note is always shown in the free version, and in the pay version only when
				// IS_SHOW_COLOR_NOTE is set.
				if(!mainActivity.isPayVersion || SharedPref.IS_SHOW_COLOR_NOTE)
				{
					String colorNumber = changeMainColor ? " 1":" 2";
					Toast.makeText(mainActivity, mainActivity.getString(R.string.main_swipeToChangeColor)+colorNumber, Toast.LENGTH_SHORT).show();
				}
			}});
		this.ether.allMyBaseObjects.add(this.myBtnColor);

		this.mButtonsCreated = true;
	}

	public void setAllBaseObjectsBounds()
	{
		if( ! this.ether.allMyBaseObjects.isEmpty())
		{
			for (MyBaseObject mbo : this.ether.allMyBaseObjects) 
			{
				mbo.setBounds();
			}
		}
	}
	
	/**
	 * sets for all buttons which are part of this class, the specific bounds
	 */
	public void setAllButtonBounds()
	{
		// Until createAllButtons() finishes, the button fields may be null, so this method does
		// nothing before then.
		if(this.mButtonsCreated)
		{
			// text button, which wants you to calibrate the sensors
			bottomB = 0;
			if(SharedPref.IS_PORTRAIT)
			{
				bottomB =  this.getHeight()-this.levelSpace-this.marginViewBottom;
				
				// move up a little when the Pay Version is active
				if(mainActivity.isPayVersion)
					bottomB = bottomB-levelWidth*0.5f;
				
				// The button is centred, a third of the width wide and 1.2 levelWidth tall.
				// Example, 1080x1920: x from 360 to 720, bottom at 1920-18.51-19.2 = 1882.29, or
				// 1817.49 in the pay version.
				this.myBtnCalibration.setBounds(width/2f-width/6f, bottomB-levelWidth*1.2f, width/2f+width/6f, bottomB);
			}
			else
			{	
				// in landscape the x-coordinate depends on the free space right of the compass
				bottomB = this.getHeight()-this.levelWidth;
				// The half-width is the gap from the centre to levelWidth short of the right edge,
				// so the button stays centred in the free space. Example above: 1920-1490.74-129.6
				// = 299.66, so the button spans 1191.08 to 1790.40.
				this.myBtnCalibration.setBounds(this.centerOfRightFreeSpaceInLandscape-(this.getWidth()-this.centerOfRightFreeSpaceInLandscape-this.levelWidth), bottomB-levelWidth*1.2f
						, this.centerOfRightFreeSpaceInLandscape+(this.getWidth()-this.centerOfRightFreeSpaceInLandscape-this.levelWidth), bottomB);
			}
					
			
			// image button - settings
			if(SharedPref.IS_PORTRAIT)
				this.myBtnSettings.setBounds(width-levelSpace-levelWidth, this.getHeight()-marginViewBottom-levelSpace-levelWidth, width-levelSpace, this.getHeight()-marginViewBottom-levelSpace);				
			else
				this.myBtnSettings.setBounds((this.centerOfRightFreeSpaceInLandscape+this.levelWidth*0.5f+levelSpace*4),levelSpace,(this.centerOfRightFreeSpaceInLandscape+this.levelWidth*1.5f+levelSpace*4), levelSpace+levelWidth);
		
			// image button - sound
			if(this.myBtnSound!=null)
			{
				if(SharedPref.IS_PORTRAIT)
					this.myBtnSound.setBounds(width-levelSpace-levelWidth, levelSpace, width-levelSpace, levelSpace+levelWidth);				
				else
					this.myBtnSound.setBounds((this.centerOfRightFreeSpaceInLandscape-this.levelWidth*1.5f-levelSpace*4),levelSpace,(this.centerOfRightFreeSpaceInLandscape-this.levelWidth*0.5f-levelSpace*4), levelSpace+levelWidth);
			}
			
			// image button - color
			if(SharedPref.IS_PORTRAIT)
			{
				this.myBtnColor.setBounds(levelSpace, this.getHeight()-marginViewBottom-levelSpace-levelWidth, levelSpace+levelWidth, this.getHeight()-marginViewBottom-levelSpace);				
				
			}
			else
			{
				this.myBtnColor.setBounds(this.centerOfRightFreeSpaceInLandscape-this.levelWidth*0.5f,levelSpace,this.centerOfRightFreeSpaceInLandscape+this.levelWidth*0.5f, levelSpace+levelWidth);
			}
			// Runs after the color button's bounds are set so that it reads the new bounds. The
			// text sits a quarter levelWidth right of and below their centre.
			this.myBtnColor.drawable.setSpecialTextPosition(this.myBtnColor.drawable.getBounds().centerX()+this.levelWidth/4f, this.myBtnColor.drawable.getBounds().centerY()+this.levelWidth/4f, this.levelWidth/3f);
		}
	}
}
