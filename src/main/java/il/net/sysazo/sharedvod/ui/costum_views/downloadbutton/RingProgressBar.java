package il.net.sysazo.sharedvod.ui.costum_views.downloadbutton;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class RingProgressBar extends View implements View.OnClickListener , OnClickBarItem{

	private Timer timer;
	private TimerTask timerTask ;
	/**
	 * The top text when download is paused
	 */
	private String topTextPause = "";
	/**
	 * The bottom text when download is paused
	 */
	private String bottomTextPause = "";
	/**
	 * The top text when download is running
	 */
	private String topTextRunning = "";
	/**
	 * The bottom text when download is running
	 */
	private String bottomTextRunning = "";
	/**
	 * The top text when download finished
	 */
	private String topTextCompleted = "";
	/**
	 * The gravity for dialog popup location
	 */
	private int gravity = 0;
	/**
	 * The popup dialog postion x
	 */
	private float ringPositionItemX;
	/**
	 * The popup dialog postion y
	 */
	private float ringPositionItemY;
	/**
	 * Controll if animation should start, if we have lots in the list of downloads
	 * items. we wouldnt for performance want to start the animation more than once
	 */
	private boolean needToAnimate = true;
	/**
	 * Current start angle of the progress arc, rotated by the animation
	 */
	private int animateAngleInterval = -90;
	private float ringWidth;// ring width
	private int centre;
	private int radius;
	private int ringColor;// ring border
	private int ringProgressColor;
	private int finishedDownloadColor;// finished download color
	private int max;
	private volatile int progress;// progress till where ring paint must be coloured
	private int width, height;
	private Paint paintCircleDash = new Paint();
	private Paint paintProgress = new Paint();
	private Drawable drawable;
	private DownloadState downloadState =  DownloadState.STATE_PREPARED;
	private boolean isTablet;
	/**
	 * Outer reference handed to the listener callbacks from ProgressDialog.
	 */
	private RingProgressBar instance = this;


	/**
	 * Interval image size inside ring
	 */
	private int intervalImageSizeInsideProgress = 10;
	/**
	 * Field initializers run after the View constructor, so getContext() is already set here. At
	 * density 2 this gives 200 px.
	 */
	private int defaultDiameter = dp2px(100);
	private int downloadProgressRotationDelayMilisec;
	private int downloadProgressRotationSpeedMilsec;
	private UpdateState listener;



	/**
	 * The enum - for determine in which state download at the moment
	 */
	public static enum DownloadState
	{
		/**
		 * setDownloadState turns FAILED into PREPARED; DELETE is only stored.
		 */
		STATE_PENDING, STATE_PREPARED,
		STATE_RUNNING, STATE_PAUSED,
		STATE_SUCCESSFUL, STATE_FAILED,
		STATE_DELETE;
	}

	public RingProgressBar(Context context) {
		this(context,null);
	}

	public RingProgressBar(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public RingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray attributes = context.obtainStyledAttributes(
				attrs, R.styleable.RingProgressBar);
		ringColor = attributes.getColor(3, Color.BLACK);
		ringProgressColor = attributes.getColor(5, Color.WHITE);
		ringWidth = attributes.getDimension(6, 5);
		max = attributes.getInteger(1, 100);
		progress = attributes.getInteger(2, 0);
		// The indexes are positions in R.styleable.RingProgressBar. Reordering the declared
		// attributes changes which value each line reads.
		drawable = getResources().getDrawable(attributes.getResourceId(0, R.drawable.download_icon));
		isTablet = Utils.isTablet(getContext());
		attributes.recycle();
		//Assign this view to the listener.
		setOnClickListener(this);
	}
	public void setListener(UpdateState listener)
	{
		this.listener = listener;
	}
	public UpdateState getListener()
	{
		return listener;
	}

	/**
	 * If the item is located in scrollable area - set his location by detecting its coordinates (x,y) <br>
	 * in the window and use calculated coordinates for placing the popup                           <br>
	 * next to our button(view)                                                                      <br>
	 * [The ring has equal height and witdh]
	 * @param view - in most situations should be the root parent or any upper parent
	 * @param refRingProgress - the progress itself
	 * @param viewHeight - height used to shift the popup up by its half
	 */
	public void setViewPosition(View view,RingProgressBar refRingProgress, int viewHeight) {
		// Reset on each call so the phone branch doesn't keep the TOP|LEFT left behind by
		// setViewNonRecyclerParent.
		gravity = 0;
		int[] location = new int[2];
		view.getLocationInWindow(location);

		//getY() is squal to getX for circle
		int itemY = (int) (location[1] - viewHeight/2 + refRingProgress.getY()/2 + refRingProgress.getY()) +10;

		//check if the view that going to contain this view is tablet/phone
		if(Utils.isTablet(view.getContext()))
		{
			gravity = Gravity.TOP | Gravity.LEFT;
			// On tablets the popup goes 200 dp left of the parent's window x, level with its top.
			// Gravity TOP|LEFT makes these offsets from the top-left.
			ringPositionItemX  =(location[0]-Utils.convertDpToPx(getContext(),200));
			ringPositionItemY= location[1] ;
		}else
		{
			ringPositionItemX  =-refRingProgress.getY() + 20;
			ringPositionItemY= itemY;
		}

	}
	/**
	 * Sets the popup location from the absolute screen coordinates of the ring,
	 * for a ring that is not inside a recycling parent.
	 * 
	 * @param view
	 * @param refRingProgress
	 */
	public void setViewNonRecyclerParent(View view,RingProgressBar refRingProgress) {
		gravity = Gravity.TOP | Gravity.LEFT;
		int[] location = new int[2];
		refRingProgress.getLocationOnScreen(location);

		int itemY = location[1];

		int itemX = location[0];

		//check if the view that going to contain this view is tablet/phone
		if(Utils.isTablet(view.getContext()))
		{
			// The popup sits one ring width to the right of and one ring height above the ring's
			// screen position. The layout params must hold pixel sizes, because wrap_content and
			// match_parent are negative constants.
			ringPositionItemX  =itemX+ refRingProgress.getLayoutParams().width;
			ringPositionItemY=itemY - refRingProgress.getLayoutParams().height;
		}else
		{
			ringPositionItemX  =itemX + refRingProgress.getLayoutParams().width;
			ringPositionItemY=itemY - refRingProgress.getLayoutParams().height;	
		}

	}

	/**
	 * As i assigned this class to handle click events , we set the options
	 * for handling when this button is clicked
	 */
	@Override
	public void onClick(View view) {
		//Update the dialog.
		listener.updateProgressDialog(this);
		
		//Choose which part of ring progress do, depends on download state
		switch (getDownloadState()) 
		{
		// setListener must be called before the first click, and updateProgressDialog runs before
		// this switch. PREPARED hands off to the listener; PAUSED, RUNNING, PENDING and SUCCESSFUL
		// open the popup; any other state does nothing.
		case STATE_PREPARED :
			listener.onPreparingDownloadClicked((RingProgressBar) view);
			break;
		case STATE_PAUSED :
			initPopUpmenu();
			break;
		case STATE_RUNNING :
			initPopUpmenu();
			break;
		case STATE_PENDING:
			initPopUpmenu();
			break;
		case STATE_SUCCESSFUL:
			initPopUpmenu();
			break;
		}
	}

	/**
	 * Displays pop up menu
	 */
	public void initPopUpmenu()
	{	
		//Display the popup dialog at the stored position
		PointF refPlacement = new PointF(ringPositionItemX, ringPositionItemY);
		// A new dialog is built on every click, placed at the position saved by the last
		// setViewPosition or setViewNonRecyclerParent call.
		ProgressDialog bigRing = new ProgressDialog(getContext(),refPlacement,gravity);
		bigRing.show();

	}
	/**
	 * Popup dialog with the actions available for the current download state
	 */
	public class ProgressDialog extends Dialog implements View.OnClickListener
	{
		public ProgressDialog(Context context,PointF refPlacement, int gravity)
		{
			super(context);
			init(context,refPlacement,gravity);
		}
		public ProgressDialog(Context context, int theme, PointF refPlacement)
		{
			super(context, theme);
			// This passes the ring's stored gravity field, not a parameter.
			init(context,refPlacement,gravity);
		}		
		private void init(Context context,PointF refPlacement, int gravity)
		{
			setContentView(R.layout.ring_progress_bar_dialog);
			//configurieren dialog set text
			TextView tvFirstTitle = (TextView) findViewById(R.id.tv_first);
			TextView tvSecondTitle = (TextView) findViewById(R.id.tv_second);
			setTextByState(tvFirstTitle,tvSecondTitle);
			//setListeners
			tvFirstTitle.setOnClickListener(this);
			tvSecondTitle.setOnClickListener(this);
			//set popup to the relative view
			placeDialogByXY(refPlacement,gravity);
		}
		/**
		 * configure's dialog set text
		 * @param tvFirstTitle
		 * @param tvSecondTitle
		 */
		private void setTextByState(TextView tvFirstTitle,TextView tvSecondTitle) {
			switch (getDownloadState()) 
			{
			case STATE_PAUSED :
				tvFirstTitle.setText(topTextPause);
				tvSecondTitle.setText(bottomTextPause);
				break;
			case STATE_RUNNING :
				tvFirstTitle.setText(topTextRunning);
				tvSecondTitle.setText(bottomTextRunning);
				break;
			// PENDING shows the same texts as RUNNING, and tv_first pauses in both states.
			case STATE_PENDING : //same code
				tvFirstTitle.setText(topTextRunning);
				tvSecondTitle.setText(bottomTextRunning);
				break;
			case STATE_SUCCESSFUL : 
				tvFirstTitle.setText(topTextCompleted);
				// A finished download offers only one action, and tv_first then deletes.
				tvSecondTitle.setVisibility(View.GONE);
				break;
			}
		}
		/**
		 * Render to set location and gravity of the pop up dialog
		 * @param refPlacement
		 * @param gravity
		 */
		private void placeDialogByXY(PointF refPlacement , int gravity) {
			WindowManager.LayoutParams wmlp = (this).getWindow().getAttributes();
			//set gravity
			wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			wmlp.gravity = gravity;
			wmlp.x = (int) refPlacement.x; // x position
			wmlp.y = (int) refPlacement.y ; // y position
			
		}
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// tv_first pauses RUNNING or PENDING, resumes PAUSED and deletes SUCCESSFUL. tv_second
			// always deletes, and the dialog closes after either choice.
			if (viewId == R.id.tv_first)
			{
				//Validate user what he wants
				if(getDownloadState() == DownloadState.STATE_RUNNING)
					listener.onPauseDownloadClicked(instance);
				else if(getDownloadState() == DownloadState.STATE_PENDING)
					listener.onPauseDownloadClicked(instance);
				else if(getDownloadState() == DownloadState.STATE_PAUSED)
					listener.onResumeDownloadClicked(instance);
				else if (getDownloadState() == DownloadState.STATE_SUCCESSFUL){
					listener.onDeleteDownloadClicked(instance);
				}
			}
			else if (viewId == R.id.tv_second)
			{
				listener.onDeleteDownloadClicked(instance);
			}
			//lets dismiss the dialog
			dismiss();
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) 
	{
		// Only swaps the center icon; the download state is unchanged.
		super.setEnabled(enabled);
		//Lets dim once its disabled - when its done we activate again
		if(enabled)
			changeImageInsideProgress( R.drawable.download_icon);
		else
			changeImageInsideProgress( R.drawable.download_na);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//Init here once we have values from mesaurments.
		super.onDraw(canvas);
		// Only the width is used, so the view is expected to be square. The radius is pulled in by
		// half the stroke so the ring stays inside the view: width 200 and ringWidth 10 give
		// centre 100 and radius 95.
		this.centre = getWidth() / 2;
		this.radius = (int) (centre - ringWidth / 2);
		//The state prepared - its center drawable not the progress
		if(getDownloadState()== DownloadState.STATE_PREPARED)
		{	
			//Render image only , there is not much progress
			//Clip the drawable so it can fit all ring
			Rect bounds = canvas.getClipBounds();
			// The icon is inset by intervalImageSizeInsideProgress px on each side. A 200 px clip
			// with 10 leaves a 180 px icon.
			bounds.set(bounds.left + intervalImageSizeInsideProgress, bounds.top + intervalImageSizeInsideProgress, bounds.right - intervalImageSizeInsideProgress , bounds.bottom - intervalImageSizeInsideProgress);
			//Set clipped
			drawable.setBounds(bounds);
			drawable.draw(canvas);
		}else
		{
			drawCircle(canvas);	
			drawProgress(canvas);
			//Render image on top of ring shown progress
			//Clip the drawable so it can fit all ring
			Rect bounds = canvas.getClipBounds();
			bounds.set(bounds.left + intervalImageSizeInsideProgress, bounds.top + intervalImageSizeInsideProgress, bounds.right - intervalImageSizeInsideProgress , bounds.bottom - intervalImageSizeInsideProgress);
			//Set clipped
			drawable.setBounds(bounds);
			drawable.draw(canvas);
		}

	}

	private void drawCircle(Canvas canvas) {

		paintCircleDash.setColor(ringColor); // set background ring color
		paintCircleDash.setStyle(Paint.Style.STROKE);
		int interval = 15; //For Phones
		if(isTablet)//Tablets use a shorter gap between dashes
			interval = 10; 
		//Dash specific :
		//1 shown, interval hidden
		DashPathEffect effect = new DashPathEffect(new float[]{1,interval},0.01f);
		paintCircleDash.setPathEffect(effect); 
		paintCircleDash.setStrokeWidth(ringWidth); // Ring width
		paintCircleDash.setStrokeCap(Paint.Cap.ROUND);//Rounded Dash
		paintCircleDash.setAntiAlias(true); // antialiasing
		canvas.drawCircle(centre, centre, radius, paintCircleDash); //rendering
	}
	/**
	 * Draw progress on top of the circle, by the progress
	 * @param canvas
	 */
	private void drawProgress(Canvas canvas) {
		
		paintProgress.setStrokeWidth(ringWidth); // Ring width
		paintProgress.setAntiAlias(true); // antialiasing
		paintProgress.setStyle(Paint.Style.STROKE); //Stroke style
		paintProgress.setColor(ringProgressColor); // set color
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		paintProgress.setStyle(Paint.Style.STROKE);
		paintProgress.setStrokeCap(Paint.Cap.ROUND);
		//Get current angel in 360 degree and relate it to arc.
		int progressAngle = progress * 360 / max;
		canvas.drawArc(oval, animateAngleInterval, progressAngle, false, paintProgress); // progress

		
	}

	/**
	 * Measurements of the total space in dp2px{@link RingProgressBar#defaultDiameter}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// AT_MOST (wrap_content) always takes 100 dp, even when the parent allows less. The other
		// modes take the spec size.
		if (widthMode == MeasureSpec.AT_MOST) {
			width = defaultDiameter;
		} else {
			width = widthSize;
		}
		if (heightMode == MeasureSpec.AT_MOST) {
			height = defaultDiameter;
		} else {
			height = heightSize;
		}
		setMeasuredDimension(width, height);
	}
	/**
	 * After rendering of view size it will give us new width and height
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		//Set measurments from the new width , height
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
	}
	/**
	 * @return max progress
	 */
	public synchronized int getMax() {
		return max;
	}
	/**
	 * Set max progress, maximum possible progress 100%
	 * @param max
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("The max progress of 0");
		}
		this.max = max;
	}
	/**
	 * Return's current progress
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}
	/**
	 * Set's current progress
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("The progress of 0");
		}
		// Values above max are clamped to max; negative values throw.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			// postInvalidate lets this run off the UI thread, and progress is volatile so onDraw
			// sees the newest value.
			postInvalidate(); //UI thread
		}
	}
	/**
	 * Retrieve ring color
	 * @return
	 */
	public int getRingColor() {
		return ringColor;
	}

	public void setRingColor(int ringColor) {
		this.ringColor = ringColor;
	}
	/**
	 * Get ring progress color
	 * @return
	 */
	public int getRingProgressColor() {
		return ringProgressColor;
	}

	public void setRingProgressColor(int ringProgressColor) {
		this.ringProgressColor = ringProgressColor;
	}
	/**                                                                        
	 * Set ring width
	 * @param ringWidth
	 */
	public void setRingWidth(float ringWidth) {
		this.ringWidth = ringWidth;
	}
	public float getRingWidth()
	{
		return ringWidth;
	}
	/**                                                                        
	 * Set interval of rendering image inside the ring progress
	 * @param intervalImageSizeInsideProgress
	 */
	public void setIntervalImageSizeInsideProgress(
			int intervalImageSizeInsideProgress) {
		this.intervalImageSizeInsideProgress = intervalImageSizeInsideProgress;
	}
	/**
	 * Get interval image size inside progress
	 * @return
	 */
	public int getIntervalImageSizeInsideProgress()
	{
		return intervalImageSizeInsideProgress;
	}
	/**
	 * Transform dp to px in calculation for the phone screen
	 * @param dpValue
	 * @return
	 */
	public int dp2px(int dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 100 dp at density 2.625 is
		// 262.5, which gives 263.
		return (int) (dpValue * scale + 0.5f);
	}
	public DownloadState getDownloadState() {
		return downloadState;
	}
	/**                                                                               
	 * Set's Download state , render state on the screen by changing images
	 */
	public void setDownloadState( DownloadState downloadState) 
	{
		this.downloadState = downloadState;
		switch (downloadState) 
		{ 
		//See if downloading
		case STATE_PREPARED  :
			stopAnimation();
			changeColorOfProgress(Color.WHITE);
			changeImageInsideProgress( R.drawable.download_icon);
			// Resets the arc so a new download starts from empty.
			setProgress(0);
			break;
		case STATE_PAUSED:     
			stopAnimation();
			changeColorOfProgress(Color.WHITE);
			changeImageInsideProgress( R.drawable.continue_icon );  
			break;
		// RUNNING leaves the arc color and the animation as they are; the spin starts only through
		// startAnimationProgress.
		case STATE_RUNNING: 
			changeImageInsideProgress(R.drawable.pause_icon);
			break;
		case STATE_PENDING : 
			stopAnimation();
			changeColorOfProgress(Color.WHITE);
			changeImageInsideProgress(R.drawable.pause_icon);
			setProgress(0);
			break;
		case STATE_SUCCESSFUL : 
			stopAnimation();
			changeColorOfProgress(finishedDownloadColor);
			changeImageInsideProgress(R.drawable.complete_icon);
			break;
		case STATE_FAILED :
			stopAnimation();
			changeColorOfProgress(Color.WHITE);
			//Reinitialize and start all over again
			this.downloadState = DownloadState.STATE_PREPARED;
			changeImageInsideProgress(R.drawable.download_icon);
			setProgress(0);
			postInvalidate();
			break;
		}
	}





	/**                        
	 * Set new color for paint of the ring progress - paint already exists                    
	 * @param color - the color value
	 */
	private void changeColorOfProgress( int color) 
	{
		ringProgressColor = color;
	}
	/**
	 * Changes the image of progress's center
	 */
	public void changeImageInsideProgress( int id_of_image) 
	{
		// Loads a new drawable on every call; postInvalidate allows calls from off the UI thread.
		drawable = getResources().getDrawable(id_of_image);
		postInvalidate();
	}
	/**
	 * From end user perspective he through the list can see that the download progress bar
	 * in pause state is paused - running -> pause.
	 */
	@Override
	public void onClickPausedDownload() {
		setDownloadState( DownloadState.STATE_PAUSED);
	}
	/**
	 * From end user perspective he through the list can see that the download progress bar
	 * is cancelled - back to prepared state.
	 */
	@Override
	public void onClickCancelDownload() {
		setDownloadState(DownloadState.STATE_PREPARED);
	}

	/**
	 * From end user perspective he through the list can see that the download progress bar
	 * is resumed - pause -> running.
	 */
	@Override
	public void onClickContinueDownload() {
		setDownloadState( DownloadState.STATE_RUNNING);
	}
	@Override
	public void onClickDeleteDownload() {
		setDownloadState(DownloadState.STATE_DELETE);

	}

	public void setTextInPauseState(String topText , String bottomText) {

		this.topTextPause = topText;
		this.bottomTextPause = bottomText;
	}
	public void setTextInRunningState(String topText , String bottomText) {

		this.topTextRunning = topText;
		this.bottomTextRunning = bottomText;

	}
	public void setTextInCompletedState(String topText ) {

		this.topTextCompleted = topText;

	}
	public String getTopTextPause(){

		return topTextPause;

	}
	public String getBottomTextPause(){

		return bottomTextPause;

	}
	public String getTopTextRunning(){

		return topTextRunning;

	}
	public String getBottomTextRunning(){

		return bottomTextRunning;
	}          
	public String getTopTextCompleted(){

		return topTextCompleted;
	}
	/**
	 * Define a timer which on specific interval changes the progress angel of ring
	 */
	public synchronized void startAnimationProgress()
	{
		// Only one timer runs per view until stopAnimation sets the flag back.
		if(needToAnimate)
		{
			needToAnimate = false;
			 timerTask = new TimerTask() {
				
				@Override
				public void run() {
					// A run that starts after stopAnimation has cleared the field changes nothing.
					if(timerTask != null)//Just to be sure
					{
						// Steps of 5 from -90 reach exactly 270 after 72 runs, one full turn. Keep
						// the start and the step so that 270 is hit exactly, or the reset below
						// never happens.
						if(animateAngleInterval != 270)
							animateAngleInterval += 5;
						else
						{
							try
							{
								// This sleeps on the Timer's single thread, so later runs wait
								// too. For example, a delay of 100 pauses the spin for 3000 ms at
								// the top.
								Thread.sleep(downloadProgressRotationDelayMilisec * 30);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							animateAngleInterval = -90;
						}
						//Update drawing
						postInvalidate();
					}
				}
			};
			//Delay to animation, then rotate on every period
			timer = new Timer();
			// The first run comes after delay*30 ms, then one every speed/10 ms. For example, a
			// speed of 500 gives 50 ms steps and a 3.6 s turn. Timer.schedule throws on a negative
			// delay or a period of 0, so the speed must be at least 10.
			timer.schedule(timerTask, downloadProgressRotationDelayMilisec * 30,downloadProgressRotationSpeedMilsec/10); 
		}
	}
	/**
	 * Reset to the initial animation state and restart again , needToAnimate will be setted 
	 * to true so this method can be called again
	 */          
	public synchronized void stopAnimation() {
		// Cancels and clears both the task and the timer, then resets the angle and the flag so
		// startAnimationProgress can start a fresh timer.
		if(timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		if(timer != null)
		{
			timer.purge();
			timer.cancel(); 
			timer = null;
		}
		animateAngleInterval = -90;
		needToAnimate = true;
		postInvalidate();
	}
	/**
	 * Set's the delay of the rotation animation
	 * @param downloadProgressRotationDelayMilisec
	 */
	public void setDownloadProgressRotationDelayMilisec(
			int downloadProgressRotationDelayMilisec)
	{
		this.downloadProgressRotationDelayMilisec = downloadProgressRotationDelayMilisec;
	}
	/**
	 * Set's the total speed of rotate
	 * @param downloadProgressRotationSpeedMilsec
	 */
	public void setDownloadProgressRotationSpeedMilsec(
			int downloadProgressRotationSpeedMilsec) 
	{
		this.downloadProgressRotationSpeedMilsec = downloadProgressRotationSpeedMilsec;
	}
	/**
	 * when user want to change color what to do after successful done
	 * @param finishedDownloadColor
	 */
	public void setFinishedDownloadColor(int finishedDownloadColor) 
	{
		this.finishedDownloadColor = finishedDownloadColor;
	}
	/**
	 * When view is detached ,it is removed from any window - stop animation and reset
	 */
	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		// Stops the timer so it does not keep posting redraws for a detached view.
		stopAnimation();
	}
}
