/*
 * Runs a colour-matching bubble game on a watch display by drawing the board into a bitmap and
 * sending it to the host app. The board is held in two int arrays of colours indexed
 * [column][row]. gameCellORG is what gets drawn and searched, and gameCell is a scratch copy that
 * removeCells collapses and then copies back. Swipes move a cursor; a tap outlines the cursor's
 * same-coloured group through getAllCells and selectCells, and a second tap scores and removes
 * that group through removeCells, which then calls checkGameOver. ResetImage deals a fresh board,
 * redrawGame repaints from the arrays, and the best score is kept in default shared preferences
 * under BubbleHighscore.
 */
package se.velvodor.bubblewatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
 * Control bound to one host app; the version given to the constructor selects which display
 * dimensions and which board width apply.
 */
class SampleControlSmartWatch2 extends ControlExtension {

    private static final int ANIMATION_DELTA_MS = 500;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

    private static final int ANIMATION_X_POS = 46;

    private static final int ANIMATION_Y_POS = 46;

    /**
     * Set in onResume and cleared by stopAnimation; onPause calls stopAnimation only while this is
     * true.
     */
    private boolean mIsShowingAnimation = false;

    /**
     * True between onResume and onPause; stopAnimation calls stopRequest only while this is true.
     */
    private boolean mIsVisible = false;

    private Handler mHandler;

    private Animation mAnimation = null;

    private final int width;

    private final int height;

    /**
     * Below 2 selects the first set of display dimensions; 2 or higher selects the second set.
     */
    private int version = 1;

    /**
     * The board is cellWidth columns by cellHeight rows. The constructor widens it to 11 columns
     * for version 2 or higher, and ResetImage reallocates both arrays at the current size.
     */
    public int cellWidth = 9;
    public int cellHeight = 8;
    /**
     * Recomputed from the height before every full draw.
     */
    public int cellSize = 5;
    /**
     * Pixels reserved above the board for the score text, which is drawn with its baseline at 12.
     */
    public int StartTop = 15;
    /**
     * Cursor column and row; onSwipe keeps them inside the board and ResetImage puts them back at
     * 4,4.
     */
    public int CellX = 4;
    public int CellY = 4;
    /**
     * True while a group is outlined, so the next tap removes the group instead of selecting it.
     */
    public boolean isSelected = false;
    
    /**
     * Black marks an empty cell.
     */
    public int[][] gameCell = new int[cellWidth][cellHeight];
    public int[][] gameCellORG = new int[cellWidth][cellHeight];
    private Bitmap playImage = null;
    
    public int activeScore = 0;
    public int xtraScore = 0;
    /**
     * Set by onSwipe so that the touch release ending a swipe is not treated as a tap.
     */
    public boolean isSwipe = false;
    /**
     * Set by onPause and cleared by ResetImage; onResume uses it to decide whether to deal a new
     * board.
     */
    public boolean isPause = false;
    public boolean isGameOver = false;
    public boolean isHighscore = true;
    public int Highscore = 0;
    
    Bundle[] mMenuItemsText = new Bundle[3];
    
    /**
     * Throws IllegalArgumentException for a null handler before storing any state.
     */
    SampleControlSmartWatch2(String hostAppPackageName, Context context, Handler handler, int version) {
        super(context, hostAppPackageName);

        
        if (handler == null) {
            throw new IllegalArgumentException("handler == null");
        }
        mHandler = handler;
        this.version = version;
        // Get display dimensions
        if (version < 2) {
            width = getSupportedControlWidth(context);
            height = getSupportedControlHeight(context);
        } else {
            width = getSupportedControlWidthV2(context);
            height = getSupportedControlHeightV2(context);
            // The arrays keep the size from the field initializer until ResetImage reallocates
            // them with 11 columns.
            cellWidth = 11;
        }
    }

    /**
     * Returns a size in pixels read from a dimension resource. The method is static so the service
     * can compare it with the host's displays before any control exists.
     */
    public static int getSupportedControlWidth(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_control_width);
    }

    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_control_height);
    }

    public static int getSupportedControlWidthV2(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_2_control_width);
    }

    public static int getSupportedControlHeightV2(Context context) {
        return context.getResources().getDimensionPixelSize(
                R.dimen.smart_watch_2_control_height);
    }

    @Override
    public void onDestroy() {
        Log.d(SampleExtensionService.LOG_TAG, "SampleControlSmartWatch onDestroy");
        // Runs before mHandler is cleared because stopAnimation uses the handler; once it is null,
        // Animation.run returns at once.
        stopAnimation();
        mHandler = null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        mIsVisible = true;
        // Screen on
        setScreenState(Control.Intents.SCREEN_STATE_ON);

        // -------------- HIGHSCORE
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Read on every resume so that ResetImage shows the score saved most recently.
        Highscore = SP.getInt("BubbleHighscore", 0);
        // -------------- HIGHSCORE
        
        mIsShowingAnimation = true;

        // A pause leaves the board and its selection in place, so returning redraws them.
        // Otherwise a fresh board is dealt.
        if (!isPause) {
	        ResetImage();
        } else if (isSelected) {
        	selectCells();
        } else {
        	redrawGame();
        }
    }

    @Override
    public void onPause() {
        Log.d(SampleExtensionService.LOG_TAG, "Stopping animation");
        mIsVisible = false;
        isPause = true;
        if (mIsShowingAnimation) {
            stopAnimation();
        }
    }

    /**
     * Puts the screen back to automatic, stops and unschedules any pending Animation, and asks the
     * host to end the control only while it is still visible.
     */
    public void stopAnimation() {
        // Screen state auto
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

    @Override
    protected void setScreenState(int screenState) {
        Intent intent = new Intent(Control.Intents.CONTROL_SET_SCREEN_STATE_INTENT);
        intent.putExtra(Control.Intents.EXTRA_SCREEN_STATE, screenState);
        sendToHostApp(intent);
    }

    /**
     * Releases of the options key and the back key only log and return; every other key event is
     * ignored as well.
     */
    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        Log.d(SampleExtensionService.LOG_TAG, "onKey()");

        // Options key released: nothing to do
        if (action == Control.Intents.KEY_ACTION_RELEASE && keyCode == Control.Intents.KEY_CODE_OPTIONS) {
            return;
        }

        // Back key released
        if (action == Control.Intents.KEY_ACTION_RELEASE && keyCode == Control.Intents.KEY_CODE_BACK) {
            Log.d(SampleExtensionService.LOG_TAG, "onKey() - back button intercepted.");
            return;
        }
    }

    @Override
    public void onMenuItemSelected(int menuItem) {
        Log.d(SampleExtensionService.LOG_TAG, "onMenuItemSelected() - menu item " + menuItem);
    }

    /**
     * A release counts as a tap only when no swipe came before it. The first tap selects the
     * cursor's group, the second removes it, and any tap after game over deals a new board. Every
     * event clears isSwipe.
     */
    @Override
    public void onTouch(ControlTouchEvent event) {
        Log.d(SampleExtensionService.LOG_TAG, "onTouch() " + event.getAction());
        // Touch released
        if (event.getAction() == Control.Intents.TOUCH_ACTION_RELEASE) {
        	if (!isGameOver) {
	        	if (!isSwipe) {
	        		Log.e("Touch", "NoSwipe");
		        	if (!isSelected) {
		        		selectCells();
		        	} else {
		        		removeCells();
		        	}
	        	}
        	} else {
        		ResetImage();
        	}
        	isSwipe = false;
        } else {
        	isSwipe = false;
        }
    }

    /**
     * Each swipe moves the cursor one cell, clamps it to the board and drops any selection. Swipes
     * are ignored after game over.
     */
    @Override
    public void onSwipe(int direction) {
    	// The release that ends this swipe is not a tap.
    	isSwipe = true;
    	if (!isGameOver) {
	    	// right
	    	if (direction == Control.Intents.SLIDE_DIRECTION_RIGHT) {
	  		  isSelected = false;
	  		  CellX++;
	  		  // With 9 columns, a right swipe at CellX 8 gives 9, which is clamped back to 8.
	  		  if (CellX > cellWidth -1) {
	  			  CellX = cellWidth -1;
	  		  }
	  		  redrawGame();
	  	  }
	  	  // left
	    	if (direction == Control.Intents.SLIDE_DIRECTION_LEFT) {
	  		  isSelected = false;
	  		  CellX--;
	  		  if (CellX < 0) {
	  			  CellX = 0;
	  		  }
	  		  redrawGame();
	  	  }
	  	  // bottom
	    	if (direction == Control.Intents.SLIDE_DIRECTION_DOWN) {
	  		  isSelected = false;
	  		  CellY++;
	  		  if (CellY > cellHeight -1) {
	  			  CellY = cellHeight -1;
	  		  }
	  		  redrawGame();
	  	  }
	  	  // top
	    	if (direction == Control.Intents.SLIDE_DIRECTION_UP) {
	  		  isSelected = false;
	  		  CellY--;
	  		  if (CellY < 0) {
	  			  CellY = 0;
	  		  }
	  		  redrawGame();
	  	  }
    	}
    }

    /**
     * Deals a new board: fresh arrays, a random colour in both copies of every cell, the cursor at
     * 4,4, and the scores and the game-over and pause flags cleared. The score strip shows the
     * saved high score, not the current score.
     */
    public void ResetImage() {
    	gameCell = new int [cellWidth][cellHeight];
    	gameCellORG = new int [cellWidth][cellHeight];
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
    	// A height of 176 pixels gives (176 - 15) / 8 = 20 pixels per cell.
    	cellSize = (height - StartTop) / cellHeight;
    	for (int x=0; x<cellHeight; x++) {
    		for (int i=0; i<cellWidth; i++) {
    			int selColor = getRND_Color();
    			pcircle.setColor(selColor);
    			gameCell[i][x] = selColor;
    			gameCellORG[i][x] = selColor;
   		        // Each circle is centred in its cell with a radius one pixel under half a cell,
   		        // which leaves a gap between neighbours.
   		        canvas.drawCircle(i*cellSize+cellSize/2, (x*cellSize)+StartTop+cellSize/2, cellSize/2-1, pcircle);
    		}
    	}
        
    	// The outline ends one pixel before the next cell, so it stays inside the cursor cell.
    	Rect xRect = new Rect((CellX * cellSize), (CellY * cellSize) + StartTop, (CellX * cellSize) + cellSize-1, (CellY * cellSize) + cellSize +StartTop-1);
        pt.setColor(Color.WHITE);
        pt.setStrokeWidth(1);
        pt.setStyle(Paint.Style.STROKE);
        canvas.drawRect(xRect, pt);
        
        String aScore = String.valueOf(Highscore);
        String sScore = "0000000";
        // Left-pads the score to seven digits: 42 becomes "00000" + "42" = "0000042".
        aScore = sScore.substring(0, 7 - aScore.length()) + aScore;
        DrawText(canvas, 2, 12, 14, Paint.Align.LEFT, aScore, false);
        try {
        	// Any exception from showBitmap is swallowed.
        	showBitmap(playImage);
        } catch (Exception e) {}
    }
    
    /**
     * Repaints from gameCellORG into a new bitmap with the cursor, the current score and, after
     * game over, the Game Over text. It sends the bitmap only when no group is selected, so
     * selectCells and removeCells can draw on it before it is shown.
     */
    public void redrawGame() {
    	// Draw to canvas
    	playImage = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
        playImage.setDensity(DisplayMetrics.DENSITY_DEFAULT);
    	Canvas canvas = new Canvas(playImage);
    	Paint pt = new Paint();
    	Paint pcircle = new Paint();
    	cellSize = (height - StartTop) / cellHeight;
    	for (int x=0; x<cellHeight; x++) {
    		for (int i=0; i<cellWidth; i++) {
    			pcircle.setColor(gameCellORG[i][x]);
   		        canvas.drawCircle(i*cellSize+cellSize/2, (x*cellSize)+StartTop+cellSize/2, cellSize/2-1, pcircle);
    		}
    	}
    	
    	// The cursor is hidden while a group is selected or the game is over.
    	if (!isSelected && !isGameOver) {
	    	Rect xRect = new Rect((CellX * cellSize), (CellY * cellSize) + StartTop, (CellX * cellSize) + cellSize-1, (CellY * cellSize) + cellSize +StartTop-1);
	        pt.setColor(Color.WHITE);
	        pt.setStrokeWidth(1);
	        pt.setStyle(Paint.Style.STROKE);
	        canvas.drawRect(xRect, pt);
    	}
    	
        String aScore = String.valueOf(activeScore);
        String sScore = "0000000";
        aScore = sScore.substring(0, 7 - aScore.length()) + aScore;
        DrawText(canvas, 2, 12, 14, Paint.Align.LEFT, aScore, false);
        
        if (isGameOver) {
        	// Centred text with a black stroke so it stays readable over the bubbles.
        	DrawText(canvas, width/2, (height/2)-6, 20, Paint.Align.CENTER, "Game", true);
        	DrawText(canvas, width/2, (height/2)+14, 20, Paint.Align.CENTER, "Over", true);
        }
        
    	try {
    		if (!isSelected) {
    			showBitmap(playImage);
    		}
    	} catch (Exception e) {}
    }
    
    /**
     * Outlines every cell in the cursor's group. A black cursor cell is skipped, and a cell with
     * no same-coloured neighbour yields an empty list.
     */
    public void selectCells() {
		String allCells = "";
		int selColor = gameCellORG[CellX][CellY];
		if (selColor != Color.BLACK) {
			// Find all cells we can remove
			allCells = getAllCells(allCells, selColor, CellX, CellY);
			Log.e("allCells", allCells);
			// if we found any - select them
			if (allCells.trim() != "") {
				// isSelected is set before redrawGame so that redrawGame does not send the board;
				// the outlines are added below and the bitmap is shown once.
				isSelected = true;
				// Redraw
				redrawGame();
				
				Canvas canvas = new Canvas(playImage);
		    	Paint pt = new Paint();
				// Each entry has the form "column-row" and entries are separated by semicolons, as
				// built by getAllCells.
				String[] aCell = allCells.split(";");
				for (int i=0;i<aCell.length;i++) {
					if (aCell[i] != null && aCell[i].trim() != "") {
						String[] aPos = aCell[i].split("-");
						if (aPos.length == 2) {
					    	Rect xRect = new Rect(Integer.parseInt(aPos[0]) * cellSize, 
					    							(Integer.parseInt(aPos[1]) * cellSize) + StartTop, 
					    							(Integer.parseInt(aPos[0]) * cellSize) + cellSize-1, 
					    							(Integer.parseInt(aPos[1]) * cellSize) + cellSize +StartTop-1);
					        pt.setColor(Color.WHITE);
					        pt.setStrokeWidth(1);
					        pt.setStyle(Paint.Style.STROKE);
					        canvas.drawRect(xRect, pt);
						}
					}
				}
				try {
					showBitmap(playImage);
				} catch (Exception e) {}
			}
		}
    }
    
    public void removeCells() {
		String allCells = "";
		int selColor = Color.WHITE;
		if (selColor != Color.BLACK) {
			try {
				// If the group list comes back empty, only isSelected is cleared and nothing is
				// redrawn.
				selColor = gameCellORG[CellX][CellY];
				// Find all cells we can remove
				allCells = getAllCells(allCells, selColor, CellX, CellY);
				Log.e("allCells", allCells);
				// if we found none - deselect
				if (allCells.trim() == "") {
					isSelected = false;
					return;
				}
				
				// Redraw
				redrawGame();
				
				Canvas canvas = new Canvas(playImage);
		    	Paint pt = new Paint();
				String[] aCell = allCells.split(";");
				// split drops the trailing empty entry, so "5-4;4-4;" counts as 2 cells.
				int cellCount = aCell.length;
				
				int xScore = 0;
				// The score doubles per cell up to five cells and then grows linearly: 3 cells
				// give 8, 5 give 32, 6 give (6 - 4) * 32 = 64, and 10 give 192.
				if (cellCount < 6) {
					xScore = (int) Math.pow(2, cellCount);
				} else {
					xScore = (int) Math.pow(2, 5);
					xScore = (cellCount - 4) * xScore;
				}
				activeScore = activeScore + xScore;
				// Vibration feedback for the removal.
				startVibrator(200,500,1);
				Log.e("cellCount", cellCount+"");
				for (int i=0;i<aCell.length;i++) {
					if (aCell[i] != null && aCell[i].trim() != "") {
						String[] aPos = aCell[i].split("-");
						if (aPos.length == 2) {
							// Removed cells turn black only in gameCell; gameCellORG keeps its
							// colours until the copy-back below.
							gameCell[Integer.parseInt(aPos[0])][Integer.parseInt(aPos[1])] = Color.BLACK;
						}
					}
				}
				
				// Gravity pass: rows are walked from the bottom (row cellHeight-1) up to row 1,
				// and each black cell swaps with the cell above it, so a hole travels up its
				// column within one pass. The pass runs cellCount times.
				for (int y=0; y<cellCount;y++) {
					// Move cells down
			    	for (int x=1; x!=cellHeight; x++) {
			    		for (int i=0; i<cellWidth; i++) {
			    			try {
				    			if (gameCell[i][(cellHeight-x)] == Color.BLACK) {
				    				if ((cellHeight-(x+1)) > -1) {
					    				gameCell[i][(cellHeight-x)] = gameCell[i][(cellHeight-(x+1))];
					    				gameCell[i][(cellHeight-(x+1))] = Color.BLACK;
					    			} else {
					    				gameCell[i][(cellHeight-x)] = Color.BLACK;
					    			}
					    		}
			    			} catch (Exception e) {}
			    		}
			    	}
				}

				// Column shift: columns are walked from the right, and only a column that is
				// entirely black pulls each cell from its left neighbour and blanks that
				// neighbour, which moves earlier columns one step right. This also runs cellCount
				// times.
				for (int y=0; y<cellCount;y++) {
					// Move empty columns' neighbours right
			    	for (int x=1; x!=cellWidth; x++) {
			    		if (checkCellRow(cellWidth-x)) {
				    		for (int i=0; i<cellHeight; i++) {
				    			try {
					    			if (gameCell[(cellWidth-x)][i] == Color.BLACK) {
					    				if ((cellWidth-(x+1)) > -1) {
						    				gameCell[(cellWidth-x)][i] = gameCell[(cellWidth-(x+1))][i];
						    				gameCell[(cellWidth-(x+1))][i] = Color.BLACK;
						    			} else {
						    				gameCell[(cellWidth-x)][i] = Color.BLACK;
						    			}
						    		}
				    			} catch (Exception e) {}
				    		}
			    		}
			    	}
				}


				// Mark empty ones
	    		for (int x=0; x<cellWidth; x++) {
		    		// Columns that are still fully black are marked gray so the next loop can tell
		    		// them apart from holes at the top of partly filled columns.
		    		if (checkCellRow(x)) {
		    			for (int i=0; i<cellHeight; i++) {
		    				try {
		    					gameCell[x][i] = Color.GRAY;
		    				} catch (Exception e) {}
		    			}
		    		}
	    		}
				
				// Set colors
		    	for (int x=0; x<cellHeight; x++) {
		    		for (int i=0; i<cellWidth; i++) {
		    			// Gray cells get new random colours. All other cells, including black
		    			// holes, are copied back into gameCellORG so that both arrays agree again.
		    			if (gameCell[i][x] == Color.GRAY) {
		    				gameCellORG[i][x] = getRND_Color();
		    				gameCell[i][x] = gameCellORG[i][x];
		    			} else {
		    				gameCellORG[i][x] = gameCell[i][x];
		    			}
		    		}
		    	}
		    	// Re-reads the stored value so that a higher score already saved is not
		    	// overwritten; commit writes synchronously.
		    	if (activeScore > Highscore) {
			    	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mContext);
			        Highscore = SP.getInt("BubbleHighscore", 0);
			        if (activeScore > Highscore) {
			        	SharedPreferences.Editor editor = SP.edit();
		                editor.putInt("BubbleHighscore", activeScore);
		                editor.commit();
		                Highscore = activeScore;
			        }
		    	}
			} catch (Exception e) {}
			
			// Any exception in the steps above is swallowed; the game-over check and the redraw
			// still run on the arrays as they stand.
			checkGameOver();
			// Cleared before redrawGame so that this redraw is sent and shows the cursor again.
			isSelected = false;
			redrawGame();
		}
    }
    
    /**
     * Sets the game-over flag when no non-black cell has a same-coloured neighbour. It scans row
     * by row from the top, and only ResetImage clears the flag again.
     */
    public void checkGameOver() {
    	String AllCells = "";
    	boolean bFound = false;
    	for (int x=0; x<cellHeight; x++) {
    		for (int i=0; i<cellWidth; i++) {
    			if (gameCell[i][x] != Color.BLACK) {
    				AllCells = getAllCells(AllCells, gameCell[i][x], i, x);
    				if (AllCells.trim() != "") {
    					bFound = true;
    					break;
    				}
    			}
    		}
    	}
    	if (!bFound)
    		isGameOver = true;
    }
    
    /**
     * Returns true when every cell in column `x` is black, i.e. the column is empty.
     */
    public boolean checkCellRow(int x) {
    	for (int i=0; i<cellHeight; i++) {
			if (gameCell[x][i] != Color.BLACK) {
				return false;
			}
		}
    	return true;
    }
    
    /**
     * Depth-first flood fill over gameCellORG from (x, y). For each orthogonal neighbour of colour
     * selColor that is not yet listed, it appends "column-row;" and recurses into that neighbour.
     * The start cell is added only when a neighbour leads back to it, so an isolated cell returns
     * the input unchanged. For example, matching cells (4,4) and (5,4) searched from (4,4) give
     * "5-4;4-4;".
     */
    public String getAllCells(String allCells, int selColor, int x, int y) {
		if (x -1 > -1) {
			if (gameCellORG[x-1][y] == selColor) {
				// The leading ";" makes every entry delimited on both sides, so a lookup for "1-2"
				// cannot match inside "11-2;".
				if ((";"+allCells).indexOf(";"+(x-1)+"-"+y+";") == -1) {
					allCells = allCells + (x-1) + "-" + y + ";";
					allCells = getAllCells(allCells, selColor, x-1, y);
				}
			}
		}
		if (x + 1 < cellWidth) {
			if (gameCellORG[x+1][y] == selColor) {
				if ((";"+allCells).indexOf(";"+(x+1)+"-"+y+";") == -1) {
					allCells = allCells + (x+1) + "-" + y + ";";
					allCells = getAllCells(allCells, selColor, x+1, y);
				}
			}
		}
		if (y -1 > -1) {
			if (gameCellORG[x][y-1] == selColor) {
				if ((";"+allCells).indexOf(";"+x+"-"+(y-1)+";") == -1) {
					allCells = allCells + x + "-" + (y-1) + ";";
					allCells = getAllCells(allCells, selColor, x, y-1);
				}
			}
		}
		if (y + 1 < cellHeight) {
			if (gameCellORG[x][y+1] == selColor) {
				if ((";"+allCells).indexOf(";"+x+"-"+(y+1)+";") == -1) {
					allCells = allCells + x + "-" + (y+1) + ";";
					allCells = getAllCells(allCells, selColor, x, y+1);
				}
			}
		}
		return allCells;
    }
    
    /**
     * Math.random()*5 truncates to 0..4, and adding 1 gives 1..5; each value maps to one of five
     * colours with equal chance. Black and gray are never dealt, which keeps them free to mark
     * empty and refilled cells.
     */
    public int getRND_Color() {
		int color = Color.BLUE;
		int i = (int)(Math.random() * 5) +1;
		switch(i) {
			case 1:
		        color = Color.MAGENTA;
		        break;
		    case 2:
		        color = Color.BLUE;
		        break;
		    case 3:
		        color = Color.YELLOW;
		        break;
		    case 4:
		        color = Color.RED;
		        break;
		    case 5:
		        color = Color.WHITE;
		        break;
		}
		return color;
	}
    
    /**
     * Outlines the cursor cell on the current bitmap without showing it; this rectangle reaches
     * one pixel further than the one drawn in redrawGame.
     */
    public void drawSelectedCell() {
    	Canvas canvas = new Canvas(playImage);
    	Paint pt = new Paint();
        pt.setColor(Color.WHITE);
        pt.setStrokeWidth(1);
        pt.setStyle(Paint.Style.STROKE);

        Rect xRect = new Rect((CellX * cellSize), (CellY * cellSize) + StartTop, (CellX * cellSize) + cellSize, (CellY * cellSize) + cellSize +StartTop);
        canvas.drawRect(xRect, pt);
    }
    
    /**
     * Maps a touch point to a cell and paints a translucent white fill with a yellow outline
     * there, without showing the bitmap. The local CellX and CellY hide the cursor fields, which
     * stay unchanged.
     */
    public void DrawCell(int X, int Y) {
    	Canvas canvas = new Canvas(playImage);
    	Paint paint = new Paint();
    	Paint pt = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(80);
        pt.setColor(Color.YELLOW);
        pt.setStrokeWidth(1);
        pt.setStyle(Paint.Style.STROKE);
        int CellX = 0;
        int CellY = 0;
        cellSize = (height - StartTop) / cellHeight;
        Log.e("POS", X + " : " + Y);
        
        int yPos = Y - StartTop;
        // StartTop is first subtracted from Y, and the result is then raised to at least StartTop.
        if(yPos < StartTop) yPos = StartTop;
        
        // -2 = Align point on touch with box
        int xPos = X - 2;
        int yPoss = yPos - 2;
        
        // The first i where xPos is below cellSize*i gives column i-1. With cellSize 20, X = 45
        // gives xPos 43, which is first below cellSize*i at i = 3, so the column is 2.
        for (int i=0; i<cellWidth+1; i++) {
        	if (xPos < cellSize * i) {
        		CellX = i-1;
        		break;
        	}
        }
        for (int i=0; i<cellHeight+1; i++) {
        	if (yPoss < cellSize * i) {
        		CellY = i-1;
        		break;
        	}
        }

    	Rect xRect = new Rect((cellSize * CellX), (cellSize * CellY) + StartTop, (cellSize * CellX) + cellSize, (cellSize * CellY) + cellSize +StartTop);
        canvas.drawRect(xRect, paint);
        canvas.drawRect(xRect, pt);
        
        Log.e("POS", CellX + " : " + CellY);
    }

    /**
     * Turns the text into an outline path at (x, y) with the given alignment and size. It draws
     * the optional 2-pixel black stroke before the white fill so the fill sits on top. Any
     * exception is swallowed and then nothing is drawn.
     */
    public void DrawText(Canvas xcanvas, int x, int y, int fontSize, Paint.Align xAlign, String text, boolean withStroke) {
		try {
			Paint strokePaint = null;
			if (withStroke) {
		        strokePaint = new Paint();
		        strokePaint.setARGB(255, 0, 0, 0);
		        strokePaint.setTextAlign(xAlign);
		        strokePaint.setTextSize(fontSize);
		        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setStrokeWidth(2);
			}
	        Paint textPaint = new Paint();
	        textPaint.setARGB(255, 255, 255, 255);
	        textPaint.setTextAlign(xAlign);
	        textPaint.setTextSize(fontSize);
	        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			Path path = new Path();
			textPaint.getTextPath(text, 0, text.length(), x, y, path);
			if (withStroke) { xcanvas.drawPath(path, strokePaint); }
			xcanvas.drawPath(path, textPaint);
		} catch (Exception e) {}
	}

    /**
     * Runnable that stopAnimation removes from mHandler; run returns at once after onDestroy
     * clears the handler.
     */
    private class Animation implements Runnable {

        private int mIndex = 1;

        private final Bitmap mBackground;

        private boolean mIsStopped = false;

        Animation() {
            mIndex = 1;

            // Background bitmap at the full control size, in the same format as the board.
            mBackground = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
            mBackground.setDensity(DisplayMetrics.DENSITY_DEFAULT);

            Canvas c = new Canvas(mBackground);
        }

        public void stop() {
            mIsStopped = true;
        }

        @Override
        public void run() {
            if (mHandler == null) {
                return;
            }
        }

        private void updateAnimation() {
        }
    }
}
