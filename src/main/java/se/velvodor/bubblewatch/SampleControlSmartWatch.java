/*
 * Runs a same-color bubble game on a watch screen as a control extension. The board is painted
 * into a bitmap and pushed to the host app with showBitmap after each change. Swipes move a
 * cursor. A first tap outlines the connected group under it, and a second tap removes that group,
 * scores it, lets cells fall down and columns slide right, then refills the emptied left columns
 * with new colors. The two color grids, the cursor and the isSelected, isPause and isGameOver
 * flags are shared by the handlers and drawing methods, and the best score is kept under
 * "BubbleHighscore" in the default shared preferences.
 */
package se.velvodor.bubblewatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/**
 * Sample Control for SmartWatch.
 */
class SampleControlSmartWatch extends ControlExtension {
    /**
     * The width of this control.
     */
    private final int width;

    /**
     * The height of this control.
     */
    private final int height;

    /**
     * Delay each animated step.
     */
    private static final int ANIMATION_DELTA_MS = 500;

    /**
     * Bitmap configuration to use
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;


    /**
     * X-coordinate for animation position.
     */
    private static final int ANIMATION_X_POS = 46;
    /**
     * Y-coordinate for animation position.
     */
    private static final int ANIMATION_Y_POS = 46;

    /**
     * The handler to run delayed.
     */
    private Handler mHandler;

    /**
     * Is true if this control is showing the animation.
     */
    private boolean mIsShowingAnimation = false;

    /**
     * Is true if this control is visible. Not that this internal state
     * is used to avoid stopping requests.
     */
    private boolean mIsVisible = false;
    
    /**
     * The animation (not null when animation is running).
     */
    private Animation mAnimation = null;

    
    private int version = 1; 
    /**
     * Board columns. The constructor raises it to 11 for version 2 and above, and every board
     * loop, bound and grid allocation reads it.
     */
    public int cellWidth = 9;
    /**
     * Board rows. Together with StartTop it fixes cellSize, so changing it rescales the circles.
     */
    public int cellHeight = 8;
    
    

    /**
     * Pixel side of one square cell. It is recomputed from the control height before each full
     * draw, so the value set here is only a starting value.
     */
    public int cellSize = 5;
    /**
     * Pixel offset of the grid's top edge. It leaves a strip for the score text, whose baseline is
     * drawn at y 12.
     */
    public int StartTop = 15;
    /**
     * Cursor column and row. onSwipe clamps them to the board, and ResetImage puts them back to 4,
     * 4.
     */
    public int CellX = 4;
    public int CellY = 4;

    /**
     * True between the first tap, which outlines a group, and the second, which removes it; any
     * swipe clears it. While it is set, redrawGame skips both the cursor box and showBitmap.
     */
    public boolean isSelected = false;
    
    /**
     * Working grid of ARGB colors indexed [column][row], with BLACK meaning an empty slot.
     * removeCells edits it in place and checkGameOver scans it.
     */
    public int[][] gameCell;
    /**
     * Grid that is drawn and searched for groups. removeCells copies gameCell into it only after
     * falling and refilling are done, so groups are found on the settled board.
     */
    public int[][] gameCellORG;
    
    private Bitmap playImage = null;
    
    /**
     * Score of the game in play. redrawGame shows it, while ResetImage shows the stored high score
     * instead.
     */
    public int activeScore = 0;
    public int xtraScore = 0;
    
    /**
     * Set by onSwipe so that the release ending a swipe is not taken as a tap.
     */
    public boolean isSwipe = false;
    /**
     * Set on pause and cleared by ResetImage. onResume uses it to keep a game in progress instead
     * of dealing a new one.
     */
    public boolean isPause = false;
    public boolean isGameOver = false;
    
    public boolean isHighscore = true;
    
    public int Highscore = 0;
    
	Bundle [] mMenuItemsText = new Bundle[3];

	
    /**
     * A version below 2 takes the first screen size and a 9-column board; otherwise the second
     * size and 11 columns are used.
     */
    SampleControlSmartWatch(final String hostAppPackageName, final Context context,
            final Handler handler, int Version) {
        super(context, hostAppPackageName);

        // These first arrays use the 9-column default; ResetImage allocates both again from
        // whatever cellWidth holds at that time.
        gameCell = new int[cellWidth][cellHeight];
        gameCellORG = new int[cellWidth][cellHeight];
                
        if (handler == null) {
            throw new IllegalArgumentException("handler == null");
        }
        mHandler = handler;
        version = Version;
        if (version < 2){
            width = getSupportedControlWidth(context);
            height = getSupportedControlHeight(context);
        }else{
            width = getSupportedControlWidthV2(context);
            height = getSupportedControlHeightV2(context);
            
            cellWidth = 11;
        }
    }

    /**
     * @param context The context.
     * @return the width of this control.
     */
    public static int getSupportedControlWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
    }

    /**
     * @param context The context.
     * @return the height of this control.
     */
    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height);
    }

    /**
     * @param context The context.
     * @return the width of this control.
     */
    public static int getSupportedControlWidthV2(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
    }

    /**
     * @param context The context.
     * @return the height of this control.
     */
    public static int getSupportedControlHeightV2(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
    }
    
    
    @Override
    public void onDestroy() {
        Log.d(SampleExtensionService.LOG_TAG, "SampleControlSmartWatch onDestroy");
        // stopAnimation runs before the handler is cleared because it may call removeCallbacks on
        // it.
        stopAnimation();
        
        mHandler = null;
    }

    
    @Override
    public void onStart() {
    	
    }

    @Override
    public void onStop() {
    	
    }
    
    /**
     * A paused game is redrawn as it was, with its selection; otherwise a new board is dealt. The
     * high score is reloaded first so ResetImage can show it.
     */
    @Override
    public void onResume() {
        mIsVisible = true;
        // Keeps the watch display lit while playing; stopAnimation hands it back to automatic mode
        // on pause.
        setScreenState(Control.Intents.SCREEN_STATE_ON);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext); 
		// Reloaded on every resume so that the start screen shows the stored best score.
		Highscore = pref.getInt("BubbleHighscore", 0); 

        // onPause calls stopAnimation only when this flag is set, so setting it here makes every
        // pause return the screen to automatic mode.
        if (!mIsShowingAnimation) {
            mIsShowingAnimation = true;
        }
        
        // When a paused game had a group outlined, selectCells outlines it again from the cursor;
        // a paused game with no selection is simply redrawn.
        if (!isPause){
        	ResetImage();
        }else if (isSelected){
        	selectCells();
        }else{
        	redrawGame();
        } 
    }

    @Override
    public void onPause() {
        Log.d(SampleExtensionService.LOG_TAG, "Stopping animation");
        // Cleared before stopAnimation runs, so a pause never reaches stopRequest.
        mIsVisible = false;
        // Marks the game as in progress so that the next onResume keeps the board instead of
        // dealing a new one.
        isPause = true;
        if (mIsShowingAnimation) {
            stopAnimation();
        }
    }

    
    /**
     * Returns the screen to automatic mode and stops and unschedules any running Animation. It
     * asks the host to stop the control only while the control is still marked visible.
     */
    public void stopAnimation() {
        setScreenState(Control.Intents.SCREEN_STATE_AUTO);
        if (mAnimation != null) {
            mAnimation.stop();
            mHandler.removeCallbacks(mAnimation);
            mAnimation = null;
        }
        mIsShowingAnimation = false;
        if (mIsVisible) {
            stopRequest();
        }
    }

    
    /**
     * Set the screen state of this control.
     *
     * @param screenState The wanted screen state.
     * @see com.sonyericsson.extras.liveware.aef.control.Control.Intents#SCREEN_STATE_AUTO
     * @see com.sonyericsson.extras.liveware.aef.control.Control.Intents#SCREEN_STATE_DIM
     * @see com.sonyericsson.extras.liveware.aef.control.Control.Intents#SCREEN_STATE_ON
     */
    @Override
    protected void setScreenState(final int screenState) {
        // Sends the requested screen state to the host app as an intent extra, and the host
        // applies it.
        Intent intent = new Intent(Control.Intents.CONTROL_SET_SCREEN_STATE_INTENT);
        intent.putExtra(Control.Intents.EXTRA_SCREEN_STATE, screenState);
        sendToHostApp(intent);
    }
    

    
    /**
     * Invoked when a touch event has occurred on the Control. The Control may
     * interpret given coordinates to determine that for example a tap occurred
     * (onTouch followed directly by onRelease without any onDrag). The Control
     * may also determine that a slide/swipe has occurred (onTouch followed by
     * one or more onDrag an then onRelease).
     *
     * @param event the touch event.
     */
    @Override
    public void onTouch(final ControlTouchEvent event) {
    	Log.d(SampleExtensionService.LOG_TAG, "onTouch() " + event.getAction());
    	// Only a release counts as a tap; any other action just clears the swipe flag.
    	if (event.getAction()==Control.Intents.TOUCH_ACTION_RELEASE){
    		if (!isGameOver){
	    		if (!isSwipe){
	        		Log.e("Touch", "NoSwipe");
	        		// Clearing a group takes two taps: the first outlines it, and the second
	        		// removes it while the cursor stays put.
	        		if (!isSelected){
	        			selectCells();
	        		}else{
	        			removeCells();
	        		}
	    		}
    		}else{
    			// Once the game is over, any tap deals a new board.
    			ResetImage();
    		}
    		isSwipe = false;
    	}else
        {
            isSwipe = false;
        }
    }

    /**
     * Invoked when a slide event has occurred on the Control. The Control may
     * interpret given coordinates to determine that for example a tap occurred
     * (onTouch followed directly by onRelease without any onDrag). The Control
     * may also determine that a slide/swipe has occurred (onTouch followed by
     * one or more onDrag an then onRelease).
     *
     * @param direction the direction of the slide, {@link Control.Intents#SLIDE_DIRECTION_UP},
     *                  {@link Control.Intents#SLIDE_DIRECTION_DOWN},
     *                  {@link Control.Intents#SLIDE_DIRECTION_LEFT} or
     *                  {@link Control.Intents#SLIDE_DIRECTION_RIGHT}
     */
    @Override
    public void onSwipe(int direction) {
    	// The release that ends this swipe is not a tap.
    	isSwipe = true;
    	// After game over, swipes are ignored so that the final board stays on screen.
    	if (!isGameOver){
	        if (direction ==Control.Intents.SLIDE_DIRECTION_RIGHT ) {
	        	isSelected = false;
	        	CellX = CellX + 1;
	        	// Clamping keeps the cursor inside the grid, so a swipe at the edge only redraws.
	        	// For example, on a 9-column board CellX stops at 8.
	        	if (CellX > cellWidth-1){
	        		CellX = cellWidth-1;
	        	}
	        	redrawGame();
	        }
	        if (direction ==Control.Intents.SLIDE_DIRECTION_LEFT ) {
	        	isSelected = false;
	        	CellX = CellX - 1;
	        	if (CellX < 0){
	        		CellX = 0;
	        	}
	        	redrawGame();
	        }
	
	        if (direction ==Control.Intents.SLIDE_DIRECTION_DOWN ) {
	        	isSelected = false;
	        	CellY = CellY + 1;
	        	if (CellY > cellHeight-1){
	        		CellY = cellHeight-1;
	        	}
	        	redrawGame();
	        }
	        if (direction ==Control.Intents.SLIDE_DIRECTION_UP ) {
	        	isSelected = false;
	        	CellY = CellY - 1;
	        	if (CellY < 0){
	        		CellY = 0;
	        	}
	        	redrawGame();
	        }
    	}
    }
    

    
    public void ResetImage(){
    	
    	// Fresh grids are sized from the current cellWidth and cellHeight, and both start as
    	// identical copies.
    	gameCell = new int[cellWidth][cellHeight];
    	gameCellORG = new int[cellWidth][cellHeight];
    	

    	// Each frame gets a new bitmap. RGB_565 has no alpha, so the bitmap starts all black and
    	// BLACK slots drawn as circles are invisible against it.
    	playImage = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
    	playImage.setDensity(DisplayMetrics.DENSITY_DEFAULT); 

    	CellX = 4;
    	CellY = 4;

    	activeScore = 0;
    	xtraScore = 0;
    	
    	isGameOver = false;
    	isPause = false;
    	
    	Canvas canvas = new Canvas(playImage);
        Paint pt = new Paint();
        Paint pcircle = new Paint();
    	
        // For example, a height of 128 pixels would give (128 - 15) / 8 = 14-pixel cells, with the
        // remainder left unused at the bottom.
        cellSize = (height - StartTop) / cellHeight;
        
        int selColor;
        
    	// The outer loop walks rows and the inner loop walks columns; the grids are indexed
    	// [column][row].
    	for (int x=0; x<cellHeight; x++){
    		for (int i=0; i<cellWidth;i++){
    			selColor = getRND_Color();
    			pcircle.setColor(selColor);
    			gameCell[i][x] = selColor;
    			gameCellORG[i][x] = selColor;
    			// Each circle is centered in its cell with a radius one pixel under half the cell,
    			// which leaves a gap between neighbors.
    			canvas.drawCircle(((cellSize*i)+cellSize/2), cellSize*x+StartTop+cellSize/2, cellSize/2-1, pcircle);
    		}
    	}

        // The box ends cellSize-1 pixels in, so it stays inside its cell and does not touch the
        // next one.
        Rect xRect = new Rect(CellX * cellSize, (CellY * cellSize)+StartTop, (CellX * cellSize)+cellSize-1, (CellY * cellSize)+cellSize + StartTop-1);
        pt.setColor(Color.WHITE);
        pt.setStrokeWidth(1);
        pt.setStyle(Style.STROKE);
        canvas.drawRect(xRect, pt); 
        
    	
        String aScore = String.valueOf(Highscore);
        String sScore = "0000000";
        // Left-pads with zeros to seven digits, so 42 becomes "0000042".
        aScore = sScore.substring(0, 7-aScore.length())+aScore;
        DrawText(canvas, 2, 12, 14, Align.LEFT, aScore, false);        
        
    	// A failure to send the bitmap is ignored; the board state is already reset even when
    	// nothing is shown.
    	try {
			showBitmap(playImage);
    	}catch (Exception e1){
			
    	}
    }
    
    
    /**
     * Repaints the whole board from gameCellORG. When a group is selected, it leaves showing the
     * bitmap to selectCells, which first draws the outlines on it.
     */
    public void redrawGame(){
    	
    	playImage = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
    	playImage.setDensity(DisplayMetrics.DENSITY_DEFAULT); 
    	
    	Canvas canvas = new Canvas(playImage);
        Paint pt = new Paint();
        Paint pcircle = new Paint();
    	
        cellSize = (height - StartTop) / cellHeight;
    	for (int x=0; x<cellHeight; x++){
    		for (int i=0; i<cellWidth;i++){
    			pcircle.setColor(gameCellORG[i][x]);
    			canvas.drawCircle(((cellSize*i)+cellSize/2), cellSize*x+StartTop+cellSize/2, cellSize/2-1, pcircle);
    		}
    	}
    	
        // No cursor box is drawn while a group is selected, since each selected cell gets its own
        // outline, and none is drawn after game over.
        if (!isSelected){
            if (!isGameOver){ 
		        Rect xRect = new Rect(CellX * cellSize, (CellY * cellSize)+StartTop, (CellX * cellSize)+cellSize-1, (CellY * cellSize)+cellSize + StartTop-1);
		        pt.setColor(Color.WHITE);
		        pt.setStrokeWidth(1);
		        pt.setStyle(Style.STROKE);
		        canvas.drawRect(xRect, pt); 
            }
        } 
        
        String aScore = String.valueOf(activeScore);
        String sScore = "0000000";
        aScore = sScore.substring(0, 7-aScore.length())+aScore;
        DrawText(canvas, 2, 12, 14, Align.LEFT, aScore, false);
        
        if (isGameOver){
            // Two lines centered on the screen, drawn with a black outline so the text stays
            // readable over the circles.
            DrawText(canvas, width/2, height/2-6, 20, Align.CENTER, "Game", true);
            DrawText(canvas, width/2, height/2+14, 20, Align.CENTER, "Over", true);
        }
        try{
            if (!isSelected){
        		showBitmap(playImage);
            }
        }catch (Exception e1){ 
        	
    	}
        
    }
    
    /**
     * Finds the connected same-colored group under the cursor and outlines each of its cells. A
     * lone cell or an empty slot changes nothing.
     */
    public void selectCells(){

    	String allCells = "";
    	
    	int selColor = gameCellORG[CellX][CellY];
    	// BLACK marks an empty slot, which cannot be selected.
    	if (selColor!=Color.BLACK){ 
    		allCells = getAllCells(allCells, selColor, CellX, CellY);
    		Log.e("allCells", allCells);
    		// getAllCells lists the start cell only when it has a matching neighbor, so a
    		// non-empty list means two or more cells.
    		if (allCells.trim() != ""){
    			isSelected = true;
    			// The plain board is painted first without being shown; the outlines are then
    			// added below and shown once.
    			redrawGame();
    			
	        	Canvas canvas = new Canvas(playImage);
	            Paint pt = new Paint();
	            
	            
	            // Entries have the form "column-row", so "3-5;4-5;" yields the cells (3,5) and
	            // (4,5).
	            String[] aCell = allCells.split(";");
	            for (int i=0; i<aCell.length; i++){
	            	if ((aCell[i]!=null) && (aCell[i].trim() != "")){
	            		String[] aPos = aCell[i].split("-");
	            		if (aPos.length==2){
	            	        Rect xRect = new Rect((Integer.parseInt(aPos[0]) * cellSize), (Integer.parseInt(aPos[1]) * cellSize)+StartTop, (Integer.parseInt(aPos[0]) * cellSize)+cellSize-1, (Integer.parseInt(aPos[1]) * cellSize)+cellSize + StartTop-1);
	            	        pt.setColor(Color.WHITE);
	            	        pt.setStrokeWidth(1);
	            	        pt.setStyle(Style.STROKE);
	            	        canvas.drawRect(xRect, pt); 
	            		}
	            	}
	            }
    			
		    	try {
					showBitmap(playImage);
		    	}catch (Exception e1){
					
		    	}
    		}
    	}
    }
    
    
    /**
     * Clears the group under the cursor, scores it, settles the board and checks for game over. A
     * lone cell only drops the selection.
     */
    public void removeCells(){
    	int selColor;
    	int xScore;
    	int cellCount;
    	
    	// selColor starts at -1, which differs from BLACK, so the block below runs; the real color
    	// is read inside the try block.
    	selColor = -1;
    	
    	String allCells = "";
    	if (selColor!=Color.BLACK){
    		try {
	    		selColor = gameCellORG[CellX][CellY];
	    		allCells = getAllCells(allCells, selColor, CellX, CellY);
	    		Log.e("allCells", allCells);
	    		if (allCells.trim() != ""){
	    		
    			redrawGame();
            	Canvas canvas = new Canvas(playImage);
                Paint pt = new Paint();
	            String[] aCell = allCells.split(";");
	            
	            cellCount = aCell.length;
	            
	            // The score doubles per cell up to five cells, then grows linearly: 2 cells give
	            // 4, 5 give 32, 6 give 64, and 10 give 32 * 6 = 192.
	            if (cellCount < 6){
	                xScore = (int) Math.pow(2,cellCount);
	            }else{
	            	xScore = (int) Math.pow(2,5);
	            	xScore = xScore * (cellCount-4);
	            }
	            activeScore = activeScore + xScore;
	            
    			// Vibrates the watch as feedback for the removal.
    			startVibrator(200,500,1);

	            Log.e("cellCount", String.valueOf(cellCount));
	            //Clear items
	            for (int i=0; i<aCell.length; i++){
	            	// Emptied cells are marked only in gameCell; gameCellORG keeps the old colors
	            	// until the board has settled.
	            	if ((aCell[i]!=null) && (aCell[i].trim() != "")){
	            		String[] aPos = aCell[i].split("-");
	            		if (aPos.length==2){
	            			gameCell[Integer.parseInt(aPos[0])][Integer.parseInt(aPos[1])] = Color.BLACK;
	            		}
	            	}
	            }
	            
	            // Gravity: each sweep goes from the bottom row up and pulls the cell above into
	            // every empty slot, which moves everything above a column's lowest gap down one
	            // row. Repeating the sweep once per removed cell lets a column close up to that
	            // many gaps.
	            for (int y=0; y<cellCount; y++){
	            	// x runs from 1 to cellHeight-1, so the row index cellHeight-x goes from the
	            	// bottom row up to row 1, and row 0 only receives BLACK.
	            	for (int x=1; x != cellHeight; x++){
	            		for (int i=0; i<cellWidth; i++){
	            			try{
	            				if (gameCell[i][cellHeight-x]==Color.BLACK){
	            					if (cellHeight - (x+1)> -1){
	            						gameCell[i][cellHeight-x] = gameCell[i][cellHeight - (x+1)];
	                					gameCell[i][cellHeight - (x+1)] = Color.BLACK;
	            					}else{
	            						gameCell[i][cellHeight - x] = Color.BLACK;
	            					}
	            				}
	            			}catch (Exception e){
	            				
	            			}
	            		}
	            	}
	            }
	            
	            
	            // The same sweep across columns: working from the right, an entirely empty column
	            // pulls in the column to its left, so filled columns slide right and empty ones
	            // collect on the left.
	            for (int y=0; y<cellCount; y++){
	            	for (int x=1; x != cellWidth; x++){
	            		if (checkCellRow(cellWidth-x)){
		            		for (int i=0; i<cellHeight; i++){
		            			try{
		            				if (gameCell[cellWidth-x][i]==Color.BLACK){
		            					if (cellWidth - (x+1)> -1){
		            						gameCell[cellWidth-x][i] = gameCell[cellWidth - (x+1)][i];
		                					gameCell[cellWidth - (x+1)][i] = Color.BLACK;
		            					}else{
		            						gameCell[cellWidth - x][i] = Color.BLACK;
		            					}
		            				}
		            			}catch (Exception e){
		            				
		            			}
		            		}
	            		}
	            	}
	            }
	            
	            
	            // Columns still empty after sliding are marked GRAY. getRND_Color never returns
	            // GRAY, so these columns can be told apart from slots left empty at the top of a
	            // column.
	            for (int x=0; x<cellWidth;){
	            	if (checkCellRow(x)){ 
	            		for (int i=0; i<cellHeight;i++){
	            			try{
	            				gameCell[x][i] = Color.GRAY;	
	            			}catch (Exception e){}
	            		}
	            	}
	            	x++;
	            }
	            
	            // GRAY slots get new random colors and all other slots are copied over, so both
	            // grids agree from here on.
	            for (int x=0; x<cellHeight; x++){
	            	for (int i=0; i<cellWidth; i++){
	            		if (gameCell[i][x] == Color.GRAY){
	            			gameCellORG[i][x] = getRND_Color();
	            			gameCell[i][x] = gameCellORG[i][x];
	            		}else{
	            			gameCellORG[i][x] = gameCell[i][x];
	            			
	            		}
	            	}
	            }	            
	            
	            // The stored value is read again before writing, so a higher stored score is not
	            // overwritten; commit writes it synchronously.
	            if (activeScore > Highscore){
					SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mContext);
					Highscore = SP.getInt("BubbleHighscore", 0);
					if (activeScore>Highscore){
						Editor editor = SP.edit(); 
						editor.putInt("BubbleHighscore", activeScore); 
						editor.commit();
						Highscore = activeScore;
					}
	            }
	    		}else{
	    			// A lone cell cannot be removed, so the board and score stay as they are.
	    			isSelected = false;
	    			return;
	    		}
    		}catch (Exception e){ 
    		}
    		// These steps also run after an exception in the code above, so the selection is
    		// dropped and the board repainted.
    		checkGameOver();
    		isSelected = false;
            redrawGame();
    	}
    }
    
    /**
     * Sets isGameOver when no non-empty cell has a same-colored neighbor. It never clears the
     * flag; ResetImage does that.
     */
    public void checkGameOver(){
    	String AllCells = "";
    	boolean bFound = false;

    	for (int x=0; x<cellHeight; x++){
    		for (int i=0; i<cellWidth;i++){
    			if (gameCell[i][x]!=Color.BLACK){
    				// getAllCells reads gameCellORG, which removeCells has just synced with
    				// gameCell.
    				AllCells = getAllCells(AllCells, gameCell[i][x], i, x);
    				if (AllCells.trim() != ""){
    					bFound = true;
    					// break leaves only the inner loop; the outer loop keeps scanning, but
    					// bFound stays true.
    					break;
    				}
    			}
    		}
    	}
    	if (!bFound){ 
    		isGameOver = true;
    	}
    }
    
    /**
     * Returns true when every slot in column x is BLACK, and false as soon as one is not.
     */
    public boolean checkCellRow(int x){
    	boolean xResult = true;
		for (int i=0; i<cellHeight; i++){
			if (gameCell[x][i]!=Color.BLACK){
				xResult = false;
				break;
			}
		}    	
		return xResult;
    }
    
    /**
     * Depth-first search over gameCellORG from (x, y), trying left, right, up and down in turn.
     * Each same-colored neighbor not yet listed is appended as "column-row;" and searched from, so
     * the start cell is listed only when a neighbor leads back to it. The recursion depth can
     * reach the group size.
     */
    public String getAllCells(String allCells, int selColor, int x, int y){
    	// The leading ";" makes the lookup match whole entries: for the list "11-2;", the probe
    	// ";1-2;" is not found in ";11-2;".
    	if (((x-1) > -1) && (gameCellORG[x-1][y]==selColor) && ((";"+allCells).indexOf(";"+String.valueOf(x-1)+"-"+String.valueOf(y)+";")==-1)){
    		allCells = allCells+String.valueOf(x-1)+"-"+String.valueOf(y)+";";
    		allCells = getAllCells(allCells, selColor, x-1, y);
    	}
    	if (((x+1) < cellWidth) && (gameCellORG[x+1][y]==selColor) && ((";"+allCells).indexOf(";"+String.valueOf(x+1)+"-"+String.valueOf(y)+";")==-1)){
    		allCells = allCells+String.valueOf(x+1)+"-"+String.valueOf(y)+";";
    		allCells = getAllCells(allCells, selColor, x+1, y);
    	}
    	if (((y-1) > -1) && (gameCellORG[x][y-1]==selColor) && ((";"+allCells).indexOf(";"+String.valueOf(x)+"-"+String.valueOf(y-1)+";")==-1)){
    		allCells = allCells+String.valueOf(x)+"-"+String.valueOf(y-1)+";";
    		allCells = getAllCells(allCells, selColor, x, y-1);
    	}
    	if (((y+1) < cellHeight) && (gameCellORG[x][y+1]==selColor) && ((";"+allCells).indexOf(";"+String.valueOf(x)+"-"+String.valueOf(y+1)+";")==-1)){
    		allCells = allCells+String.valueOf(x)+"-"+String.valueOf(y+1)+";";
    		allCells = getAllCells(allCells, selColor, x, y+1);
    	}
    	return allCells;
    }
    
    
    public int getRND_Color(){
    	int color = Color.BLUE;

    	// Math.random() is below 1, so which is always from 1 to 5 and each of the five colors is
    	// equally likely.
    	int which = (int)(Math.random()*5) + 1;
    	
    	switch (which){
    		case 1: color = Color.MAGENTA;
    				break;
    		case 2: color = Color.BLUE;
    				break;
    		case 3: color = Color.YELLOW;
    				break;
    		case 4: color = Color.RED;
    				break;
    		case 5: color = Color.WHITE;
    				break;
    		default: break;
    	}
    	return color;
    }
  
    
    /**
     * Outlines the cursor cell on playImage without sending it. The box is one pixel larger than
     * the one redrawGame draws.
     */
    public void drawSelectedCell(){

    	Canvas canvas = new Canvas(playImage);
        Paint pt = new Paint();
        
        pt.setColor(Color.WHITE);
        pt.setStrokeWidth(1);
        pt.setStyle(Style.STROKE);
        
        Rect xRect = new Rect((CellX * cellSize), (CellY * cellSize)+StartTop, (CellX * cellSize)+cellSize, (CellY * cellSize)+cellSize + StartTop);
        canvas.drawRect(xRect, pt); 
        
    }
    
    /**
     * Maps pixel coordinates to a cell and shades that cell on playImage with a translucent white
     * fill and a yellow outline, without sending the bitmap.
     */
    public void DrawCell(int X, int Y){
    	Canvas canvas = new Canvas(playImage);
        Paint paint = new Paint();
    	Paint pt = new Paint();
    	
        paint.setColor(Color.WHITE);
        paint.setAlpha(80);
        pt.setColor(Color.YELLOW);
        pt.setStrokeWidth(1);
        pt.setStyle(Style.STROKE);
        
        cellSize = (height - StartTop) / cellHeight;
        
    	Log.e("POS", String.valueOf(X)+ " : "+String.valueOf(Y));
    	// These locals hide the cursor fields, so this method never moves the cursor.
    	int CellX = 0;
    	int CellY = 0;
    	
    	// A Y below 30 is set to StartTop; any other Y is shifted up by StartTop.
    	if (Y-StartTop<StartTop){
    		Y = StartTop;
    	}else{
    		Y = Y-StartTop;
    	}
    	
    	X = X-2;
    	Y = Y-2;

    	// Picks the first multiple of cellSize above X. With 14-pixel cells, X = 30 becomes 28 and
    	// the loop stops at x = 3, giving column 2; a point beyond the grid leaves the column at
    	// 0.
    	for (int x=0; x<cellWidth+1; x++){
    		if (X < cellSize * x){
    			CellX = x-1;
    			break;
    		}
    	}
    	

    	for (int y=0; y<cellHeight+1; y++){
    		if (Y < cellSize * y){
    			CellY = y-1;
    			break;
    		}
    	}
        
        // This rectangle covers the full cell, one pixel wider than the cursor box.
        Rect xRect = new Rect(cellSize * CellX, (cellSize * CellY)+StartTop, (cellSize * CellX)+cellSize, (cellSize * CellY)+cellSize + StartTop);
    	canvas.drawRect(xRect, paint); 
        canvas.drawRect(xRect, pt); 
    	Log.e("POS", String.valueOf(CellX)+ " : "+String.valueOf(CellY)); 
    	
    }    
    
    /**
     * Draws text as a bold white path at (x, y) with the given size and alignment, optionally over
     * a 2-pixel black outline. Any exception is swallowed.
     */
    public void DrawText(Canvas xcanvas, int x, int y, int fontSize, Align xAlign, String text, boolean withStroke){
        try{
        	
        	Paint strokePaint = new Paint();
        	
        	if (withStroke){

    	        strokePaint.setARGB(255, 0, 0, 0);
    	        strokePaint.setTextAlign(xAlign);
    	        strokePaint.setTextSize(fontSize);
    	        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
    	        strokePaint.setStyle(Style.STROKE);
    	        strokePaint.setStrokeWidth(2);

        	}
	        Paint textPaint = new Paint();
	        textPaint.setARGB(255, 255, 255, 255);
	        textPaint.setTextAlign(xAlign);
	        textPaint.setTextSize(fontSize);
	        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	        Path path = new Path();
	        // getTextPath places the text's baseline at y, so the y of 12 used for the score keeps
	        // it just above the grid at StartTop 15.
	        textPaint.getTextPath(text, 0, text.length(), x, y, path);
	        // The outline is drawn first so that the white fill covers its inner half.
	        if (withStroke){
	        	xcanvas.drawPath(path, strokePaint );
	        }
	        xcanvas.drawPath(path, textPaint);
	        
        }catch (Exception e){
        	
        }
    }
    

    /**
     * Runnable animation class.
     */
    private class Animation implements Runnable {

        /**
         * The index of which bitmap is shown.
         */
        private int mIndex = 1;

        /**
         * The background (does not change).
         */
        private final Bitmap mBackground;

        /**
         * Is true if animation is stopped, false if animation is running.
         */
        private boolean mIsStopped = false;

        /**
         * Create the animation.
         */
        Animation() {
            mIndex = 1;
            // The background has the control's size and uses the same pixel format as the board
            // bitmaps.
            mBackground = Bitmap.createBitmap(width, height,
                    BITMAP_CONFIG);
            mBackground.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            Canvas canvas = new Canvas(mBackground);
        }

        /**
         * Stop the animation (the thread may not stop directly if sleeping).
         */
        public void stop() {
            // Only sets the flag; stopAnimation removes the runnable from the handler.
            mIsStopped = true;
        }

        @Override
        public void run() {
            
            if (mHandler != null) {
            }
        }

        private void updateAnimation() {
        }
    }
}
