/*
 * Runs a two-player falling-pair puzzle game, one tick at a time, drawn on a 240 by 240 off-screen
 * buffer. getScreenState is the tick: it reads the key bit fields, moves gameState through the
 * logo, loading, menus, character and stage selection, play, game-over and exit screens, and
 * usually calls renderFrame to draw the tick into backBuffer. render then copies backBuffer to the
 * device and adds the soft-key labels, except in states 0, 23 and 24, which it draws directly.
 * During play each GameBoard in players advances through its own numbered step machine
 * (playerOneStep, playerTwoStep). The two machines read each other's step and pass garbage through
 * outgoingGarbage. Player two is moved by chooseTarget, moveTowardTarget and turnTowardTarget
 * rather than by keys, and the game's state is held in static fields that every method reads and
 * writes.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleGame extends GameMidlet
{
	  /**
	   * Set from gameState at the start of every getScreenState call. renderFrame uses it to draw
	   * the selection-screen headers for the state the tick began in, even when the tick has since
	   * changed gameState.
	   */
	  private static int prevState = BattleGame.gameState;
	  /**
	   * Step of player one's turn machine in state 16: steps 0–2 take incoming garbage, 3–8 spawn
	   * and drop the pair, and 9–17 clear and chain. renderFrame also reads it to decide what to
	   * draw.
	   */
	  private static int playerOneStep = 0;
	  /**
	   * Step of player two's machine. During stage selection it is set to 256, which matches no
	   * step case, so renderFrame draws none of player two's score, next cells or pair.
	   */
	  private static int playerTwoStep = 0;
	  private static Image logoImage;
	  /**
	   * Counts ticks of the logo sequence in state -1. The image changes at ticks 5, 10 and 15,
	   * and the sequence ends after tick 30.
	   */
	  private static int logoFrame = 0;
	  private static Image helpImage;
	  
	  /**
	   * Every state except 0, 23 and 24 is drawn into backBuffer through bufferGraphics, and
	   * render copies the whole buffer to the screen in one drawImage call.
	   */
	  private static Image backBuffer;
	  /**
	   * Holds the fixed frame of the play screen. loadCharacterImages draws it once per match, and
	   * states 16 and 17 copy it under the boards each tick.
	   */
	  private static Image stageBuffer;
	  private static Graphics bufferGraphics;
	  private static boolean reloadImages = true;
	  /**
	   * Index 0 is the board moved by keys and index 1 the board moved by the target methods. Both
	   * are created on the first loading tick.
	   */
	  private static GameBoard[] players;
	  /**
	   * Counts ticks since player one's last timed drop. It is raised at the end of each play tick
	   * and is also read by player two's steps 4 and 5.
	   */
	  private static int frameCounter2 = 0;
	  /**
	   * Counts ticks for player two. It is reset at steps 0 and 4, and wraps to 0 at 35 in steps 6
	   * and 7.
	   */
	  private static int subFrameCounter = 0;
	  /**
	   * Cursor shared by every menu. Its range depends on the state: 0–3 on the main menu, 0–1 on
	   * the two-item menus, 0–6 for characters and 0–13 for stages.
	   */
	  public static int menuSelection = 0;
	  /**
	   * Counts ticks for the automatic picks in states 13 and 15 and for the wait after confirm in
	   * state 15.
	   */
	  private static int stateCounter = 0;
	  /**
	   * Vertical scroll of the help image in pixels, kept between 0 and 160.
	   */
	  private static int helpScroll = 0;
	  private static int loadPhase = 0;
	  /**
	   * Six images, three per player: slot 0 uses indexes 0–2 and slot 1 uses 3–5.
	   * loadCharacterImages fills them.
	   */
	  private static Image[] characterImages;
	  /**
	   * Counts player two's drops in step 5 against its dropInterval.
	   */
	  private static int boardStep = 0;
	  /**
	   * Sum added up when player two's board ends: the board score plus the three CostCalculator
	   * bonuses.
	   */
	  private static int score = 0;
	  /**
	   * Raised by one when player two's board ends in gameMode 7. Setup subtracts it from the
	   * starting drop intervals.
	   */
	  private static int bonusPoints = 0;
	  /**
	   * Play time of the current match in milliseconds, measured from elapsedTime. The first 3000
	   * ms are the count-in, during which the boards do not move.
	   */
	  private static long elapsedMillis = 0L;
	  /**
	   * One x,y displacement for each board cell, 6 columns by 15 rows, indexed column + 6 × row.
	   * It is used to scatter the losing board in state 17.
	   */
	  private static int[][] cellOffsets;
	  private static int holdFramesOne = 0;
	  private static int holdFramesTwo = 0;
	  /**
	   * Cleared when a character's first image fails to load. While it is set, renderFrame draws
	   * the alternate portraits during the garbage steps.
	   */
	  private static boolean imagesReady = true;
	  /**
	   * Track wanted this tick. previousBgmState holds last tick's choice, and any difference
	   * between the two restarts playback.
	   */
	  private static int bgmState = 0;
	  private static int previousBgmState = 0;
	  private static boolean soundPlaying = false;
	  /**
	   * Raised after each loading batch. renderFrame shows progress image 6, 7 or 8 from loadStage
	   * % 3.
	   */
	  private static int loadStage = 0;
	  /**
	   * Ticks spent in state 1. The loading batches fire at fixed counts between 5 and 100.
	   */
	  private static int loadStepCount = 0;
	  private static int introFrame = 0;
	  private static int introImage = 0;
	  /**
	   * Loop index used by updateLogic, kept as an instance field.
	   */
	  private int tempIndex;
	  private static int unusedCounter = 0;
	  /**
	   * Column of animOffsetTable used by the game-over animation. Passing the last column moves
	   * the game to state 19.
	   */
	  private static int animIndex = 0;
	  private static int stepCountA = 0;
	  private static int stepCountB = 0;
	  /**
	   * Per-tick displacement for the game-over scatter, 26 ticks long, with row 0 for x and row 1
	   * for y. The y row runs from -12 to 12, so after the divide by 2 the cells first move up and
	   * then down.
	   */
	  private static int[][] animOffsetTable = new int[][] { { 1, 3, 5, 6, 8, 9, 10, 11, 11, 11, 11, 10, 9, 8, 6, 5, 3, 1, 3, 3, 3, 3, 3, 3, 3, 3 }, { -12, -11, -10, -9, -8, -6, -5, -3, -1, 1, 3, 5, 6, 8, 9, 10, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12 } };
	  private static Runtime runtime;
	  
	  /**
	   * Starts in state 0 with the first logo image loaded and creates the two 240 by 240 buffers.
	   * A failed logo load only prints a message and leaves logoImage null.
	   */
	  public BattleGame()
	  {
		  super();
		  try
		  {
			  gameState = 0;
			  logoImage = Image.createImage("/11.png");
			  logoFrame = 0;
			  
		  }
		  catch (Exception e)
		  {
		    System.out.println("Const Member_check: Y");
		  }
		  backBuffer = Image.createImage(240, 240);
		  stageBuffer = Image.createImage(240, 240);
		  bufferGraphics = backBuffer.getGraphics();
	  }
	  
	  public final  void render(Graphics paramGraphics)
	  {
		  	// In state 0 paintFrame draws the screen. Once showIntro is false, the game moves to
		  	// the logo state -1 with the buffer cleared to black.
		  	if(gameState == 0)
		  	{
		  	paintFrame(paramGraphics);
		  if (!showIntro)
		  {
		    gameState = -1;
		    bufferGraphics.setColor(0);
		    bufferGraphics.fillRect(0, 0, 240, 240);
		  }
		  return;
		  }
		  
		    
		    // Exit confirmation is drawn straight to the device: the music stops, and musicStarted
		    // is cleared so the music restarts when the menu shows again.
		    if(gameState == 23)
			  {
			paramGraphics.setClip(0,0,deviceWidth,deviceHeight );
			
			  canvas.stopMusic();
			  musicStarted = false;
		    paramGraphics.setColor(0);
		    paramGraphics.fillRect(0, 0,   deviceWidth,  deviceHeight);
		    paramGraphics.setColor(0xffffff);
		    try
		    {
		    	paramGraphics.drawString("确认退出", 120, 120, Graphics.BOTTOM | Graphics.HCENTER);
				// Translating by the negative canvas offset moves the origin to the canvas corner,
				// so labels placed at the canvas edges land in the real screen corners. The
				// matching translate afterwards restores the game origin. The left label reads
				// "no" and the right "yes".
				paramGraphics.translate(-canvas.offsetX, -canvas.offsetY);
				paramGraphics.setClip(0,0,canvasWidth ,canvasHeight );
				paramGraphics.drawString("否", 2, canvasHeight-2, Graphics.BOTTOM | Graphics.LEFT  );
				paramGraphics.drawString("是", canvasWidth - 2,canvasHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
				paramGraphics.translate(canvas.offsetX, canvas.offsetY);
		    }
		    catch (Exception localException)
		    {
		      localException.printStackTrace();
		    }
		    return;
			}
		  // Farewell screen. farewellImage is loaded only while it is null, and the text lines are
		  // drawn whether or not the load worked.
		  if(gameState == 24)
		  {
				paramGraphics.setClip(0,0,deviceWidth,deviceHeight );
				
				canvas.stopMusic();
				musicStarted = false;

			paramGraphics.setColor(0);
			paramGraphics.fillRect(0, 0, 240, 240);
			if (farewellImage == null)
			{
				try
				{
					farewellImage = Image.createImage("/last.png");
				}
				catch (Exception localException)
				{
					localException.printStackTrace();
					System.out.println("load moreGameImg image failed");
				}
			}
			if (farewellImage != null) {
				paramGraphics.drawImage(farewellImage, (deviceWidth - gameOffsetX)/2, 120, Graphics.VCENTER | Graphics.HCENTER);
			}
			paramGraphics.setColor(0xffffff);
			paramGraphics.drawString("更多精彩游戏", 120, 120, Graphics.BOTTOM | Graphics.HCENTER);
			
			paramGraphics.drawString("尽在游戏频道", 120, 145, Graphics.BOTTOM | Graphics.HCENTER);
			
			paramGraphics.drawString("wap.portal.example", 120, 170, Graphics.BOTTOM | Graphics.HCENTER);
			paramGraphics.translate(-canvas.offsetX, -canvas.offsetY);
			paramGraphics.setClip(0,0,canvasWidth ,canvasHeight );
			paramGraphics.drawString("确认", 2, canvasHeight-2, Graphics.BOTTOM | Graphics.LEFT  );
			paramGraphics.drawString("退出", canvasWidth  - 2,canvasHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
			paramGraphics.translate(canvas.offsetX, canvas.offsetY);
		      return;
			} 

			
		    // In every other state backBuffer already holds the finished frame from renderFrame,
		    // and only the soft-key labels are added here.
		    if (paramGraphics != null) {
		      if (backBuffer != null)
		      {
		        paramGraphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		        paramGraphics.setFont(defaultFont);
		        
		      	paramGraphics.translate(-canvas.offsetX, -canvas.offsetY);
		      	paramGraphics.setColor(0,255,0);
				paramGraphics.setClip(0,0,canvasWidth ,canvasHeight );
		        // The labels match the key bits handled in getScreenState: the left label goes
		        // with 0x20000 and the right with 0x40000. For example, in state 4 the left label
		        // confirms and the right one leads to the exit confirmation.
		        if ((gameState == 4) || (gameState == 5) || (gameState == 14) || (gameState == 12))
		        {
		        	paramGraphics.drawString("确定", 2, canvasHeight-2, Graphics.BOTTOM | Graphics.LEFT  );
		        	if(gameState == 4)
		        		paramGraphics.drawString("退出", canvasWidth -2,canvasHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
		        }
		        if (gameState == 6) {
		        	paramGraphics.drawString("返回", canvasWidth -2,canvasHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
		        }
		        // During play the left label opens the pause menu. While paused, both labels show:
		        // left to confirm the menu choice and right to resume.
		        if (gameState == 16) {
		        	if(!pauseMenuFlag)
		        	paramGraphics.drawString("菜单", 2, canvasHeight-2, Graphics.BOTTOM | Graphics.LEFT  );
		        	else
		        	{
		        		paramGraphics.drawString("返回", canvasWidth -2,canvasHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
			        	paramGraphics.drawString("确定", 2, canvasHeight-2, Graphics.BOTTOM | Graphics.LEFT  );
		        	}
		        	
		        }
		        paramGraphics.translate(canvas.offsetX, canvas.offsetY);
		      }
		    }
	  }
	  
	  /**
	   * Runs one tick and returns 50 on every path. It saves the state in prevState, handles the
	   * pause and pending-sound flags, then does the work for the current gameState. Most branches
	   * end by calling renderFrame.
	   */
	  public int getScreenState()
	  {
	    boolean bool1 = false;
	    prevState = gameState;
	    // After a pause every key bit field is cleared, so a key held during the pause does not
	    // act on the first tick back.
	    if (pausedFlag)
	    {
	    	canvas.stopMusic();
			musicStarted = false;
	    	keyPressedBits = 0;
      		keyReleasedBits = 0;
      		keyHeldBits = 0;
      		keyHeldPrev = 0;
      		keyHoldActive = false;
		    pausedFlag = false;
	    }
	    
	    // While pendingSoundId is zero or more, each call stops the music and plays that track.
	    // Nothing in this method resets it.
	    if (pendingSoundId >= 0)
	    {
	    canvas.stopMusic();
		canvas.playSoundTrack(pendingSoundId);

	    }

	    switch (gameState)
	    {
	    // Logo sequence. logoFrame rises by one each tick. Images 12, 13 and 14 replace the first
	    // at ticks 5, 10 and 15, and after tick 30 the game moves to loading (state 1). At tick 30
	    // itself neither branch draws, so the last frame stays in the buffer.
	    case -1: 
	      logoFrame += 1;
	      if (logoFrame == 0)
	      {
	        logoImage = null;
	        try
	        {
	          logoImage = Image.createImage("/11.png");
	        }
	        catch (Exception localException1)
	        {
	          System.out.println("load logoImg");
	        }
	      }
	      if (logoFrame == 5)
	      {
	        logoImage = null;
	        try
	        {
	          logoImage = Image.createImage("/12.png");
	        }
	        catch (Exception localException2)
	        {
	          System.out.println("load logoImg");
	        }
	      }
	      if (logoFrame == 10)
	      {
	        logoImage = null;
	        try
	        {
	          logoImage = Image.createImage("/13.png");
	        }
	        catch (Exception localException3)
	        {
	          System.out.println("load logoImg");
	        }
	      }
	      if (logoFrame == 15)
	      {
	        logoImage = null;
	        try
	        {
	          logoImage = Image.createImage("/14.png");
	        }
	        catch (Exception localException4)
	        {
	          System.out.println("load logoImg");
	        }
	      }
	      if (logoFrame > 30)
	      {
	        logoImage = null;
	        gameState = 1;
	        bufferGraphics.setColor(0, 0, 0);
	        bufferGraphics.fillRect(0, 0, 240, 240);
	      }
	      if ((logoImage != null) && (logoFrame < 30))
	      {
	        bufferGraphics.setColor(16777215);
	        bufferGraphics.fillRect(0, 0, 240, 240);
	        // Shift binds looser than subtraction, so 240 - w >> 1 is (240 - w) / 2 and centres
	        // the logo; a 100-pixel-wide logo lands at x 70. Anchor 20 is TOP | LEFT.
	        bufferGraphics.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 240 - logoImage.getHeight() >> 1, 20);
	      }
	      break;
	    // Sound prompt, handled only while askSoundShowing is set and splashShowing is not. The
	    // 0x20000 soft key turns sound on and 0x40000 turns it off; either one clears the prompt
	    // and the soft-key bits.
	    case 0: 
	      if (askSoundShowing & !splashShowing)
	      {
	        if ((softKeyState & 0x20000) != 0)
	        {
	    	 softKeyState = 0; 
	         soundEnabled = true;
	            soundAllowed = true;
	          askSoundShowing = false;

	        }
	        else if ((softKeyState & 0x40000) != 0)
	        {
	        	 softKeyState = 0; 
	            soundEnabled = false;
	            soundAllowed = false;
	          askSoundShowing = false;
	        }
	      }
	      break;
	    // Loading takes 101 ticks. Tick 1 creates the boards, ticks 5 to 100 call loadImagesStep,
	    // which only acts at fixed counts, and from tick 5 the progress image is drawn. At tick
	    // 101 the progress and intro images are released and the game goes to setup (state 3).
	    case 1: 
	      loadStepCount++;
	      
	      System.gc();
	      if (loadStepCount == 1)
	      {
	        initPlayers();
	      }
	      if ((loadStepCount >= 5) && (loadStepCount <= 100))
	      {
	        loadImagesStep();
	      }
	      if (loadStepCount >= 5)
	      {
	        renderFrame();
	      }
	      if (loadStepCount >= 101)
	      {
	        loadStepCount = 0;
	        gameState = 3;
	        // The released indexes are not lost for good: drawCachedImage reloads any null entry
	        // of numberedImages the next time it is drawn.
	        numberedImages[11] = null;
	        numberedImages[12] = null;
	        numberedImages[13] = null;
	        numberedImages[14] = null;
	        reloadImages = true;
	        numberedImages[6] = null;
	        numberedImages[7] = null;
	        numberedImages[8] = null;
	        try
	        {
	        	if(moreImage == null)
	        		moreImage = Image.createImage("/more.png");
	        }
	        catch (Exception localException5)
	        {
	          System.out.println("more game error");
	        }
	        System.gc();
	      }
	      break;
	    case 2: 
	      // Intro timing by introFrame: ticks 0–2 show nothing, 3–6 show image 11, 7–10 image 12,
	      // 11–14 image 13, and 15–46 image 14. After that the game goes to setup and releases the
	      // four images.
	      if (introFrame <= 2)
	      {
	        introImage = -1;
	      }
	      else if (introFrame <= 6)
	      {
	        introImage = 0;
	      }
	      else if (introFrame <= 10)
	      {
	        introImage = 1;
	      }
	      else if (introFrame <= 14)
	      {
	        introImage = 2;
	      }
	      else if (introFrame <= 46)
	      {
	        introImage = 3;
	      }
	      else
	      {
	        gameState = 3;
	        numberedImages[11] = null;
	        numberedImages[12] = null;
	        numberedImages[13] = null;
	        numberedImages[14] = null;
	        System.gc();
	      }
	      // The intro animation runs for 47 ticks; introImage picks which frame image (11 to
	      // 14) is shown, and -1 shows none.
	      if (introFrame <= 46) {
	        renderFrame();
	      }
	      introFrame += 1;
	      break;
	    // Setup for a new match, ending in the main menu (state 4). It refills the piece sequence,
	    // sets starting drop intervals of 15 for player one and 4 for player two, puts the first
	    // speed-up at 75 s, and clears the animation, the cell offsets, the score and bonusPoints.
	    case 3: 
	      runtime = Runtime.getRuntime();
	      drawSoftKeys("确定", null);
	      GameBoard.fillSequence();
	      playerOneStep = 0;
	      players[0].dropInterval = 15;
	      
	      // Outside gameMode 7 the selections are set to -1, so the selection screens start with
	      // nothing chosen. In gameMode 7 player one's interval falls by bonusPoints, and any
	      // result below 5 becomes 4: bonusPoints 12 gives 3, which becomes 4, while bonusPoints
	      // 10 leaves 5.
	      if (gameMode != 7)
	      {
	        players[0].character = -1;
	        players[0].stage = -1;
	        players[0].layoutPattern = -1;
	      }
	      else
	      {
	        players[0].dropInterval -= bonusPoints;
	        if (players[0].dropInterval < 5) {
	          players[0].dropInterval = 4;
	        }
	      }
	      players[0].resetGame();
	      playerTwoStep = 0;
	      if (gameMode != 7)
	      {
	        players[1].character = -1;
	        players[1].stage = -1;
	        players[1].layoutPattern = -1;
	      }
	      players[1].character = -1;
	      players[0].stage = -1;
	      players[0].layoutPattern = -1;
	      players[1].dropInterval = 4;
	      players[1].resetGame();
	      // In gameMode 7 player two's interval of 4 loses bonusPoints / 4 and stops at 2. For
	      // example, bonusPoints 5 gives 4 - 1 = 3.
	      if (gameMode == 7)
	      {
	        players[1].dropInterval -= bonusPoints / 4;
	        if (players[1].dropInterval < 2) {
	          players[1].dropInterval = 2;
	        }
	      }
	      boardStep = 0;
	      speedUpTime = 75000L;
	      animIndex = 0;
	      stepCountA = 0;
	      stepCountB = 0;
	      bgmState = 0;
	      previousBgmState = 0;
	      // Every cell offset is cleared; cellOffsets[0].length is 2, one x and one y.
	      for (int i = 0; i < cellOffsets.length; i++)
	      {
	        for (int k = 0; k < cellOffsets[0].length; k++) {
	          cellOffsets[i][k] = 0;
	        }
	      }
	      gameState = 4;
	      keyDownBits = 0;
	      softKeyState = 0;
	      System.gc();
	      score = 0;
	      bonusPoints = 0;
	      break;
	    // Main menu with four slots on a 2 by 2 grid: 0 and 1 on the top row, 2 and 3 below, as
	    // the cursor positions in renderFrame show. Track 0 starts once on entry and musicStarted
	    // keeps it from restarting every tick.
	    case 4: 
	      if (!musicStarted)
	      {
	    	  canvas.playMusic(0);
	    	  musicStarted = true;
	      }
	      // Up and down move two slots, which is one row. Java's % keeps the sign of the dividend,
	      // so from slot 0 (0 - 2) % 4 is -2, and adding 4 gives slot 2.
	      if ((keyDownBits & 0x1) != 0)
	      {
	        keyDownBits = 0;
	        menuSelection = (menuSelection - 2) % 4;
	        if (menuSelection < 0) {
	          menuSelection += 4;
	        }
	      }
	      else if ((keyDownBits & 0x2) != 0)
	      {
	        keyDownBits = 0;
	        menuSelection = (menuSelection + 2) % 4;
	      }
	      else if ((keyDownBits & 0x4) != 0)
	      {
	        keyDownBits = 0;
	        if (menuSelection == 1) {
	          menuSelection = 0;
	        } else if (menuSelection == 3) {
	          menuSelection = 2;
	        } else {
	          menuSelection += 1;
	        }
	      }
	      else if ((keyDownBits & 0x8) != 0)
	      {
	        keyDownBits = 0;
	        if (menuSelection == 0) {
	          menuSelection = 1;
	        } else if (menuSelection == 2) {
	          menuSelection = 3;
	        } else {
	          menuSelection -= 1;
	        }
	      }
	      else if ((softKeyState & 0x40000) != 0)
	      {
	        gameState = 23;
	        softKeyState = 0;
	      }
	      // Confirm is tested after the direction chain. A direction branch clears keyDownBits, so
	      // a direction and the fire bit in the same mask only move the cursor unless the 0x20000
	      // soft key is also set.
	      if (((keyDownBits & 0x10) != 0) || ((softKeyState & 0x20000) != 0))
	      {
	    	 keyDownBits = 0;
	    	 softKeyState = 0;
	        players[0].resetGame();
	        players[1].resetGame();
	        frameCounter2 = 0;
	        playerOneStep = 0;
	        playerTwoStep = 0;
	        // The chosen menu slot becomes gameMode. Slot 0 starts a match, 1 opens
	        // the link, 2 opens sound options and 3 opens help.
	        gameMode = menuSelection;
	        switch (menuSelection)
	        {
	        // Slot 0 goes to character selection (state 12). Menu images are released, selection
	        // images 2 and 4 are loaded if missing, and background tiles 2–4 are read from stream
	        // 3 after skipping its first two images.
	        case 0: 
	          gameState = 12;
	          canvas.stopMusic();
			  musicStarted = false;
	          backgroundTiles[0] = null;
	          backgroundTiles[1] = null;
	          numberedImages[1] = null;
	          numberedImages[3] = null;
	          System.gc();
	          numberedImages[0] = null;
	          if (numberedImages[2] == null) {
	            loadIndexedImage(2);
	          }
	          if (numberedImages[4] == null) {
	            loadIndexedImage(4);
	          }
	          if ((backgroundTiles[2] == null) || (backgroundTiles[3] == null) || (backgroundTiles[4] == null))
	          {
	            openNumberedStream(3);
	            skipBlocks(2);
	            for (int i = 2; i < 5; i++) {
	              backgroundTiles[i] = readImage();
	            }
	          }
	          break;
	        // Slot 2 opens the sound options (state 5). It loads image 1, puts the cursor on the
	        // switch, clears every key field and stops the music.
	        case 2: 
	          loadIndexedImage(1);
	          menuSelection = 0;
	          keyPressedBits = 0;
	          keyReleasedBits = 0;
	          keyHeldPrev = 0;
	          keyHeldBits = 0;
	          keyHoldActive = false;
	          softKeyState = 0;
	          gameState = 5;
	          canvas.stopMusic();
			  musicStarted = false;
	          break;
	        // Slot 3 opens help (state 6). If help.png fails to load, helpImage stays null and
	        // renderFrame draws nothing for the second page.
	        case 3: 
	          menuSelection = 0;
	          try
	          {
	            helpImage = Image.createImage("/help.png");
	          }
	          catch (Exception localException6)
	          {
	            System.out.println("loadhelp Exception");
	          }
	          helpScroll = 0;
	          gameState = 6;
	          canvas.stopMusic();
			  musicStarted = false;
	          break;
	        case 4: 
	          gameState = 23;
	          break;
	        // Slot 1 calls platformRequest with a fixed URL, then sets exitRequested and moves to
	        // state 25. If the request throws, the state stays 4.
	        case 1: 
	          try
	          {
	          platformRequest("http://portal.example/gamecms/go/jpgd");
		      softKeyState = 0;
		      exitRequested = true;    
		      canvas.stopMusic();
	          gameState = 25;
      		  gameState = 25;          	  
	          } catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
	        break;
	        }
	      }
	      renderFrame();
	      break;
	    // Sound options: up or down toggles the cursor between the sound switch (0) and back (1).
	    case 5: 
	      if (((keyDownBits & 0x1) != 0) || ((keyDownBits & 0x2) != 0))
	      {
	        keyDownBits = 0;
	        menuSelection = (menuSelection + 1) % 2;
	      }
	      if (((keyDownBits & 0x10) != 0) || ((softKeyState & 0x20000) != 0))
	      {
	        keyDownBits = 0;
	        softKeyState = 0;
	        switch (menuSelection)
	        {
	        case 0: 
	          // musicStarted tracks whether the music counts as already started. Setting it
	          // true when sound is off keeps state 4 from starting music.
	          soundAllowed = !soundAllowed;
	          if (soundAllowed)
	          {
				  musicStarted = false;
			  }
	          else
	          {
				  musicStarted = true;
			  }
	          break;
	        // Back returns to the main menu with the cursor on slot 2, the entry that opened this
	        // screen. musicStarted is set the same way as in the toggle, so state 4 starts music
	        // only when sound is allowed.
	        case 1: 
	          keyPressedBits = 0;
	          keyHoldActive = false;
	          keyReleasedBits = 0;
	          keyHeldPrev = 0;
	          keyHeldBits = 0;
	          softKeyState = 0;
	          numberedImages[1] = null;
	          System.gc();
	          menuSelection = 2;
	          gameState = 4;
	          if (soundAllowed)
	          {
				  musicStarted = false;
			  }
	          else
	          {
				  musicStarted = true;
			  }
	          break;
	        }
	      }
	      renderFrame();
	      break;
	    case 6: 
	      // Holding down or up scrolls the second page by 10 pixels per tick within 0–160. For
	      // example, three ticks of down from 150 stop at 160.
	      if ((keyHeldBits & 0x2) != 0)
	      {
	        helpScroll += 10;
	        if (helpScroll > 160) {
	          helpScroll = 160;
	        }
	      }
	      if ((keyHeldBits & 0x1) != 0)
	      {
	        helpScroll -= 10;
	        if (helpScroll < 0) {
	          helpScroll = 0;
	        }
	      }
	      // Bits 0x4 and 0x8 pick page 0 (numbered image 3) or page 1 (help.png scrolled by
	      // helpScroll).
	      if ((keyDownBits & 0x4) != 0)
	      {
	        menuSelection = 0;
	      }
	      else if ((keyDownBits & 0x8) != 0)
	      {
	        menuSelection = 1;
	      }
	      // Fire or the 0x40000 soft key returns to the main menu with the cursor on the help
	      // slot. It clears the key fields and releases help.png.
	      if (((keyDownBits & 0x10) != 0) || ((softKeyState & 0x40000) != 0))
	          {
	      drawSoftKeys("确定", null);
	        menuSelection = 3;
	        keyDownBits = 0;
	        softKeyState = 0;
	        keyPressedBits = 0;
	        keyHoldActive = false;
	        keyReleasedBits = 0;
	        keyHeldBits = 0;
	        softKeyState = 0;
	        if (soundAllowed)
	        {
	          musicStarted = false;
			}
			else
			{
				musicStarted = true;
			}
	        helpImage = null;
	        gameState = 4;
	      }
	      renderFrame();
	      break;
	    // Character selection over seven characters, 0–6, wrapping at both ends. renderFrame draws
	    // the portrait under the cursor. Track 1 starts once on entry.
	    case 12: 
	      if (!musicStarted)
	      {
	    	  canvas.playMusic(1);
	          musicStarted = true;
	      }
	      renderFrame();
	      if ((keyDownBits & 0x1) != 0)
	      {
	        keyDownBits = 0;
	        menuSelection -= 1;
	        if (menuSelection < 0) {
	          menuSelection = 6;
	        }
	      }
	      else if ((keyDownBits & 0x2) != 0)
	      {
	        keyDownBits = 0;
	        menuSelection += 1;
	        if (menuSelection >= 7) {
	          menuSelection = 0;
	        }
	      }
	      // The first confirm sets player one's character; a second confirm in state 12 sets
	      // player two's while player one's is already chosen. character is -1 until a
	      // character has been picked.
	      if ((((keyDownBits & 0x10) != 0) || ((softKeyState & 0x20000) != 0)) && (players[0].character == -1))
	      {
	          softKeyState = 0;
		      keyDownBits = 0;
	          players[0].character = menuSelection;
	          gameState = 14;
	          softKeyState = 0;
	      }
	      else if ((((keyDownBits & 0x10) != 0) || ((softKeyState & 0x20000) != 0)) && (players[1].character == -1))
	      {
	    	  softKeyState = 0;
		      keyDownBits = 0;
	        players[1].character = menuSelection;
	        gameState = 14;
	        softKeyState = 0;
	      }
	      // On entering stage selection, the stage cursor and player one's stage, pattern and
	      // round all restart at 0.
	      if (gameState == 14)
	      {
	        holdFramesOne = 0;
	        holdFramesTwo = 0;
	        // Player two's outgoing garbage is set to 100 while the stage is being chosen and is
	        // cleared when the match starts.
	        players[1].outgoingGarbage = 100;
	        menuSelection = 0;
	        players[0].stage = 0;
	        players[0].layoutPattern = 0;
	        players[0].layoutRound = 0;
	      }
	      break;
	    // In gameMode 7 the character is picked at random. For 40 ticks the cursor jumps to a
	    // random character, tick 40 draws the result, and ticks 41–49 hold it. At tick 50 it is
	    // stored for player two and the game moves to random stage selection (state 15).
	    case 13: 
	      players[0].redrawPortrait = true;
	      players[1].redrawPortrait = true;
	      if (gameMode == 7)
	      {
	        if ((stateCounter >= 40) && (players[1].character == -1))
	        {
	          if (stateCounter == 40)
	          {
	            stateCounter += 1;
	            renderFrame();
	            return 50;
	          }
	          if (stateCounter < 50)
	          {
	            stateCounter += 1;
	            return 50;
	          }
	          players[1].character = menuSelection;
	          gameState = 15;
	          holdFramesOne = 0;
	          holdFramesTwo = 0;
	          menuSelection = 0;
	          players[0].stage = 0;
	          players[0].layoutPattern = 0;
	          players[0].layoutRound = 0;
	          stateCounter = 0;
	          return 50;
	        }
	        menuSelection = nextRandom(7);
	        stateCounter += 1;
	      }
	      else
	      {
	        if ((keyDownBits & 0x1) != 0)
	        {
	          keyDownBits = 0;
	          menuSelection = 6;
	          gameState = 12;
	          renderFrame();
	          break;
	        }
	        if ((keyDownBits & 0x2) != 0)
	        {
	          keyDownBits = 0;
	          menuSelection = 0;
	          gameState = 12;
	          renderFrame();
	          break;
	        }
	        menuSelection += 1;
	        if (menuSelection >= 7) {
	          menuSelection = 0;
	        }
	        if (((keyDownBits & 0x10) != 0) || ((softKeyState & 0x20000) != 0))
	        {
	          if (players[1].character == -1)
	          {
	            softKeyState = 0;
			    keyDownBits = 0;
	            players[1].character = menuSelection;
	            gameState = 14;
	            softKeyState = 0;
	          }
	        }
	        if (gameState == 14)
	        {
	          holdFramesOne = 0;
	          holdFramesTwo = 0;
	          players[1].outgoingGarbage = 100;
	          menuSelection = 0;
	          players[0].stage = 0;
	          players[0].layoutPattern = 0;
	          players[0].layoutRound = 0;
	        }
	      }
	      renderFrame();
	      break;
	    case 14: 
	    {
	      // Setting playerTwoStep to 256 first keeps player two's pieces out of the drawing. The
	      // first renderFrame call draws as state 12 with the cursor on the chosen character
	      // (player two's once set, else player one's). The real state and cursor are then
	      // restored, and the stage screen is drawn over it.
	      playerTwoStep = 256;
	      gameState = 12;
	      int savedSelection = menuSelection;
	      if (players[1].character == -1) {
	        menuSelection = players[0].character;
	      } else {
	        menuSelection = players[1].character;
	      }
	      renderFrame();
	      menuSelection = savedSelection;
	      gameState = 14;
	      renderFrame();
	      // Bits 0x8 and 0x4 move the stage cursor by +1 and -1 through 0–13, wrapping at both
	      // ends. Each move also resets player one's board and step.
	      if ((keyDownBits & 0x8) != 0)
	      {
	        keyDownBits = 0;
	        menuSelection += 1;
	        if (menuSelection >= 14) {
	          menuSelection = 0;
	        }
	        holdFramesOne = 0;
	        holdFramesTwo = 0;
	        playerOneStep = 0;
	        players[0].resetGame();
	      }
	      else if ((keyDownBits & 0x4) != 0)
	      {
	        keyDownBits = 0;
	        menuSelection -= 1;
	        if (menuSelection < 0) {
	          menuSelection = 13;
	        }
	        holdFramesOne = 0;
	        holdFramesTwo = 0;
	        playerOneStep = 0;
	        players[0].resetGame();
	      }
	      // The first confirm records a stage for player two, and the second starts the match with
	      // player one's stage. Player two's stage is -1 until the first confirm.
	      if ((((keyDownBits & 0x10) != 0 ) || ((softKeyState & 0x20000) != 0 )) && players[1].stage != -1)
	      {
	    	keyDownBits = 0;
	    	softKeyState = 0;
	    	
	        // Starting the match releases the selection images, stores the stage, and clears the
	        // 100 placed in player two's outgoingGarbage during selection. It then resets both
	        // boards, loads the wall image and loads both characters' images, which also draws
	        // stageBuffer.
	        canvas.stopMusic();
			musicStarted = false;
	        backgroundTiles[2] = null;
	        backgroundTiles[3] = null;
	        backgroundTiles[0] = null;
	        backgroundTiles[1] = null;
	        backgroundTiles[4] = null;
	        System.gc();
	        softKeyState = 0;
	        players[0].stage = menuSelection;
	        players[0].layoutPattern = menuSelection;
	        menuSelection = 0;
	        playerOneStep = 0;
	        playerTwoStep = 0;
	        players[1].outgoingGarbage = 0;
	        players[0].resetGame();
	        players[1].resetGame();
	        gameState = 16;
	        try
	        {
	          tileImage = Image.createImage("/wall.png");
	        }
	        catch (Exception localException8)
	        {
	          System.out.println("Const Member_check: Y");
	        }
	        drawSoftKeys("菜单", null);
	        keyPressedBits = 0;
	        keyReleasedBits = 0;
	        keyHoldActive = false;
	        keyHeldBits = 0;
	        keyHeldPrev = 0;
	        softKeyState = 0;
	        // elapsedTime is set to now, so elapsedMillis starts near 0 and the 3000 ms count-in
	        // begins.
	        elapsedTime = System.currentTimeMillis();
	        elapsedMillis = (System.currentTimeMillis() - elapsedTime);
	        
	        System.gc();
	        System.out.println("load Game image---3----!!!!");
	        
	        loadCharacterImages(0, players[0].character);
	        loadCharacterImages(1, players[1].character);
	      }
	      else if (((keyDownBits & 0x10)  != 0) || ((softKeyState & 0x20000) != 0))
	      {
	    	keyDownBits = 0;
	        players[1].stage = menuSelection;
	        players[1].layoutPattern = menuSelection;
	        gameState = 12;
	        softKeyState = 0;
	        holdFramesOne = 0;
	        holdFramesTwo = 0;
	        menuSelection = 0;
	        players[0].stage = 0;
	        players[0].layoutPattern = 0;
	        players[0].layoutRound = 0;
	        players[0].resetGame();
	      }
	      break;
	    }
	    // Stage selection without input. In gameMode 7 it mirrors state 13: 40 ticks of random
	    // stages 0–13, the result drawn at tick 40 and held until tick 50, then the match starts.
	    // The random choice becomes player one's stage and pattern.
	    case 15: 
	      if (gameMode == 7)
	      {
	        if (stateCounter >= 40)
	        {
	          if (stateCounter == 40)
	          {
	            stateCounter += 1;
	            renderFrame();
	            return 50;
	          }
	          if (stateCounter < 50)
	          {
	            stateCounter += 1;
	            return 50;
	          }
	          backgroundTiles[2] = null;
	          backgroundTiles[3] = null;
	          backgroundTiles[0] = null;
	          backgroundTiles[1] = null;
	          backgroundTiles[4] = null;
	          System.gc();
	          players[0].stage = menuSelection;
	          players[0].layoutPattern = menuSelection;
	          gameState = 16;
	          try
	          {
	            tileImage = Image.createImage("/wall.png");
	          }
	          catch (Exception localException9)
	          {
	            System.out.println("Const Member_check: Y");
	          }
	          drawSoftKeys("菜单", null);
	          keyPressedBits = 0;
	          keyReleasedBits = 0;
	          keyHoldActive = false;
	          keyHeldBits = 0;
	          keyHeldPrev = 0;
	          softKeyState = 0;
	          holdFramesOne = 0;
	          holdFramesTwo = 0;
	          menuSelection = 0;
	          elapsedTime = System.currentTimeMillis();
	          elapsedMillis = (System.currentTimeMillis() - elapsedTime);
	          menuSelection = 0;
	          canvas.stopMusic();
			  musicStarted = false;
	          playerOneStep = 0;
	          playerTwoStep = 0;
	          players[1].outgoingGarbage = 0;
	          players[0].resetGame();
	          players[1].resetGame();
	          stateCounter = 0;
	          System.gc();
	          loadCharacterImages(0, players[0].character);
	          loadCharacterImages(1, players[1].character);
	          return 50;
	        }
	        menuSelection = nextRandom(14);
	        stateCounter += 1;
	      }
	      else
	      {
	        // Otherwise up or down returns to manual stage selection in state 14, and the cursor
	        // moves one stage per tick. Confirm sets stateCounter to 1, and the match starts once
	        // it reaches 10. The cursor keeps advancing during that wait, so the stored stage is
	        // the one reached at that tick.
	        if ((keyDownBits & 0x8) != 0)
	        {
	          keyDownBits = 0;
	          menuSelection = 0;
	          gameState = 14;
	          holdFramesOne = 0;
	          holdFramesTwo = 0;
	          playerOneStep = 0;
	          players[0].resetGame();
	          renderFrame();
	          break;
	        }
	        if ((keyDownBits & 0x4) != 0)
	        {
	          keyDownBits = 0;
	          menuSelection = 13;
	          gameState = 14;
	          holdFramesOne = 0;
	          holdFramesTwo = 0;
	          playerOneStep = 0;
	          players[0].resetGame();
	          renderFrame();
	          break;
	        }
	        menuSelection += 1;
	        if (menuSelection >= 14) {
	          menuSelection = 0;
	        }
	        if (((keyDownBits & 0x10) != 0 ) || ((softKeyState & 0x20000) != 0 ))
	        {
	          softKeyState = 0;
		      keyDownBits = 0;
	          stateCounter = 1;
	        }
	        if (stateCounter >= 1)
	        {
	          if (stateCounter < 10)
	          {
	            stateCounter += 1;
	            return 50;
	          }
	          canvas.stopMusic();
			  musicStarted = false;
	          backgroundTiles[2] = null;
	          backgroundTiles[3] = null;
	          backgroundTiles[0] = null;
	          backgroundTiles[1] = null;
	          backgroundTiles[4] = null;
	          System.gc();
	          softKeyState = 0;
	          players[0].stage = menuSelection;
	          players[0].layoutPattern = menuSelection;
	          menuSelection = 0;
	          playerOneStep = 0;
	          playerTwoStep = 0;
	          players[1].outgoingGarbage = 0;
	          players[0].resetGame();
	          players[1].resetGame();
	          gameState = 16;
	          try
	          {
	            tileImage = Image.createImage("/wall.png");
	          }
	          catch (Exception localException10)
	          {
	            System.out.println("Const Member_check: Y");
	          }
	          drawSoftKeys("菜单", null);
	          keyPressedBits = 0;
	          keyReleasedBits = 0;
	          keyHoldActive = false;
	          keyHeldBits = 0;
	          keyHeldPrev = 0;
	          softKeyState = 0;
	          System.gc();
	          loadCharacterImages(0, players[0].character);
	          loadCharacterImages(1, players[1].character);
	          elapsedTime = System.currentTimeMillis();
	          elapsedMillis = (System.currentTimeMillis() - elapsedTime);
	        }
	      }
	      renderFrame();
	      break;
	    // Play. The 0x20000 soft key opens the pause menu, or confirms its choice while paused.
	    // While paused, only the menu runs and neither board advances.
	    case 16: 
	      if ((softKeyState & 0x20000) != 0)
	      {
	    	softKeyState = 0;
	        if (!pauseMenuFlag)
	        {
	          menuSelection = 0;
	          pauseMenuFlag = !pauseMenuFlag;
	          loadIndexedImage(5);
	          canvas.stopMusic();
			  musicStarted = false;
	          drawSoftKeys("确定", "返回");
	        }
	        else
	        {
	          // Cursor 1 (return to the main menu) ends the match. It releases the pause and
	          // character images and reloads the menu images. If any background tile is missing,
	          // all five are read from stream 3 and tile 1 is replaced with cr.png. The game then
	          // goes to setup (state 3) with gameMode 4.
	          if (menuSelection != 0)
	          {
	            menuSelection = 0;
	            numberedImages[5] = null;
	            canvas.stopMusic();
			    musicStarted = false;
	            pauseMenuFlag = !pauseMenuFlag;
	            players[0].gameOver = false;
	            players[1].gameOver = false;
	            gameMode = 4;
	            gameState = 3;
	            tileImage = null;
	            for (int i = 0; i < 6; i++) {
	              characterImages[i] = null;
	            }
	            System.gc();
	            loadIndexedImage(0);
	            loadIndexedImage(3);
	            loadIndexedImage(1);
	            if ((backgroundTiles[0] == null) || (backgroundTiles[1] == null) || (backgroundTiles[2] == null) || (backgroundTiles[3] == null) || (backgroundTiles[4] == null))
	            {
	              openNumberedStream(3);
	              for (int k = 0; k < 5; k++) {
	                backgroundTiles[k] = readImage();
	              }
	              try
	              {
	                backgroundTiles[1] = null;
	                backgroundTiles[1] = Image.createImage("/cr.png");
	              }
	              catch (Exception localException11)
	              {
	                System.out.println("error loading5");
	              }
	            }
	            drawSoftKeys(null, null);
	            return 50;
	          }
	          // Resuming: paused at elapsedMillis 40000 with speedUpTime 75000, speedUpTime
	          // becomes 38000 and the clock restarts at 3000. That leaves 35000 ms to the next
	          // speed-up, as before the pause.
	          pauseMenuFlag = !pauseMenuFlag;
	          numberedImages[5] = null;
	          // Moving elapsedTime back 3000 ms makes resuming from the pause menu skip the
	          // three-second count-in; the speed-up threshold moves with it by the play time so far.
	          speedUpTime += 3000L - elapsedMillis;
	          elapsedTime = (System.currentTimeMillis() - 3000L);
	          drawSoftKeys("菜单", null);
	        }
	      }
	      // While paused, up or down toggles between resume (0) and main menu (1). Fire acts like
	      // the 0x20000 soft key, and 0x40000 always resumes.
	      if (pauseMenuFlag)
	      {
	        if (((keyDownBits & 0x1) != 0) || ((keyDownBits & 0x2) != 0))
	        {
	          keyDownBits = 0;
	          menuSelection = ((menuSelection + 1) % 2);
	        }
	        if ((keyDownBits & 0x10) != 0)
	        {
	          if (menuSelection != 0)
	          {
	            menuSelection = 0;
	            numberedImages[5] = null;
	            canvas.stopMusic();
			    musicStarted = false;
	            pauseMenuFlag = !pauseMenuFlag;
	            players[0].gameOver = false;
	            players[1].gameOver = false;
	            gameMode = 4;
	            gameState = 3;
	            tileImage = null;
	            for (int j = 0; j < 6; j++) {
	              characterImages[j] = null;
	            }
	            System.gc();
	            loadIndexedImage(0);
	            loadIndexedImage(3);
	            loadIndexedImage(1);
	            if ((backgroundTiles[0] == null) || (backgroundTiles[1] == null) || (backgroundTiles[2] == null) || (backgroundTiles[3] == null) || (backgroundTiles[4] == null))
	            {
	              openNumberedStream(3);
	              for (int m = 0; m < 5; m++) {
	                backgroundTiles[m] = readImage();
	              }
	              try
	              {
	                backgroundTiles[1] = null;
	                backgroundTiles[1] = Image.createImage("/cr.png");
	              }
	              catch (Exception localException12)
	              {
	                System.out.println("error loading7");
	              }
	            }
	            drawSoftKeys(null, null);
	            return 50;
	          }
	          keyDownBits = 0;
	          pauseMenuFlag = !pauseMenuFlag;
	          numberedImages[5] = null;
	          speedUpTime += 3000L - elapsedMillis;
	          elapsedTime = (System.currentTimeMillis() - 3000L);
	          drawSoftKeys("菜单", null);
	        }
	        if ((softKeyState & 0x40000) != 0)
	        {
	    	  softKeyState = 0;
		      menuSelection = 0;
		      pauseMenuFlag = !pauseMenuFlag;
		      numberedImages[5] = null;
		      speedUpTime += 3000L - elapsedMillis;
		      elapsedTime = (System.currentTimeMillis() - 3000L);
		      drawSoftKeys("菜单", null);
	        }
	        renderFrame();
	        return 50;
	      }
	      // During the count-in the boards stay still. bgmState 4 against previousBgmState 1 makes
	      // the first tick after the count-in start track 4.
	      elapsedMillis = (System.currentTimeMillis() - elapsedTime);
	      if (elapsedMillis < 3000L)
	      {
	        players[0].redrawPortrait = true;
	        players[1].redrawPortrait = true;
	        previousBgmState = 1;
	        bgmState = 4;
	        renderFrame();
	        return 50;
	      }
	      // Music restarts only when the wanted track changes or playback has been stopped
	      // (musicStarted false); otherwise the current track keeps playing.
	      if ((previousBgmState - bgmState != 0) || (!musicStarted))
	      {
	    	canvas.playMusic(bgmState);
	    	System.out.println("preBgmState-bgmState   playsound!!!");
			musicStarted = true;
	      }
	      previousBgmState = bgmState;
	      // Speed-ups come at 75 s and then every 100 s. Player one's interval falls by one with a
	      // floor of 1. Player two's falls no lower than 2: 4, 3, 2, 2.
	      if (elapsedMillis > speedUpTime)
	      {
	        speedUpTime += 100000L;
	        players[0].dropInterval -= 1;
	        if (players[0].dropInterval == 0) {
	          players[0].dropInterval = 1;
	        }
	        players[1].dropInterval -= 1;
	        if (players[1].dropInterval == 1) {
	          players[1].dropInterval = 2;
	        }
	      }
	      // Player two drops faster when its board is crowded: interval 2 above 48 cells or with
	      // cell (2,6) filled, and interval 1 when cells near the top are occupied.
	      if ((players[1].cellCount > 48) || (players[1].getCell(2, 6) != 0)) {
	        players[1].dropInterval = 2;
	      }
	      if ((players[1].getCell(1, 3) != 0) || (players[1].getCell(2, 5) != 0) || (players[1].getCell(3, 3) != 0)) {
	        players[1].dropInterval = 1;
	      }
	      // In gameMode 7 player two's loss raises bonusPoints, which shortens the drop intervals
	      // at the next setup.
	      if (gameMode == 7)
	      {
	        if (players[1].gameOver) {
	          bonusPoints += 1;
	        } else if (players[0].gameOver) {}
	      }
	      // Player one's loss plays track 3 and player two's plays track 2, and both go to the
	      // game-over animation (state 17). Only player two's loss adds to score: the board score
	      // plus CostCalculator values from the seconds played, the highest chain and the outgoing
	      // garbage.
	      if (players[0].gameOver)
	      {
	    	canvas.stopMusic();
	    	canvas.playMusic(3);
			musicStarted = false;
	        gameState = 17;
	        return 50;
	      }
	      if (players[1].gameOver)
	      {
	    	canvas.stopMusic();
	    	canvas.playMusic(2);
			musicStarted = false;
	        gameState = 17;
	        score += players[0].score;
	        score += CostCalculator.computeTimeBonus((int)(elapsedMillis / 1000L));
	        score += CostCalculator.computeChainBonus(players[0].combo);
	        score += CostCalculator.scaleByTen(players[0].outgoingGarbage);
	        return 50;
	      }
	      // Player one's turn machine. Several cases fall through on purpose, so a run of steps
	      // completes within one tick.
	      switch (playerOneStep)
	      {
	      case 0: 
	        frameCounter2 = 0;
	        playerOneStep += 1;
	        break;
	      case 1: 
	    	// Step 1 takes incoming garbage only while player two is outside its clear and chain
	    	// steps 9–17. Otherwise it goes straight to spawning at step 3.
	    	switch (playerTwoStep)
	        {
	        case 9: 
	        case 10: 
	        case 11: 
	        case 12: 
	        case 13: 
	        case 14: 
	        case 15: 
	        case 16: 
	        case 17: 
	          playerOneStep = 3;
	          break;
	        default: 
	          if (players[1].outgoingGarbage != 0)
	          {
	            // Garbage owed to player one is stored in players[1].outgoingGarbage. buildLayout
	            // returns how many cells it placed, and the debt shrinks by that amount. For example,
	            // 100 owed with 30 placed leaves 70.
	            int placed = players[0].buildLayout(players[0].stage, players[1].outgoingGarbage);
	            players[1].outgoingGarbage -= placed;
	            if (players[1].outgoingGarbage == 0) {
	              players[0].resetLayoutRound();
	            }
	            players[0].adjustPlacements(players[0].layoutPattern);
	            playerOneStep += 1;
	          }
	          else
	          {
	            players[0].resetLayoutRound();
	            playerOneStep = 3;
	          }
	          break;
	        }
	        break;
	      // Step 2 waits for settlePlacements to finish with the garbage. During this step
	      // renderFrame draws the placements and the alternate portraits.
	      case 2: 
	        players[0].redrawPortrait = true;
	        if (players[0].settlePlacements(players[0].layoutPattern)) {
	          playerOneStep += 1;
	        }
	        break;
	      // Steps 3 to 7 fall through. One tick spawns the pair, calls resolvePair once, and
	      // continues into step 8 with playerOneStep already 8.
	      case 3: 
	        GameBoard.generatePieceEntry();
	        players[0].spawnNextPiece();
	        playerOneStep += 1;
	      case 4: 
	    	playerOneStep += 1;
	      case 5: 
	    	playerOneStep += 1;
	      case 6: 
	    	playerOneStep += 1;
	      case 7: 
	        playerOneStep += 1;
	        players[0].resolvePair();
	        
	      // Step 8 moves the pair. Fire and bit 0x20 rotate in opposite directions, held 0x4 and
	      // 0x8 move one column within columns 0–5, and held down drops at once. Rotation and
	      // sideways moves are skipped while splitFlag is set; the drop is not.
	      case 8: 
	        boolean bool2 = false;
	        if (((keyDownBits & 0x10) != 0) && (!players[0].splitFlag))
	        {
	          keyDownBits = 0;
	          players[0].rotatePair(true);
	        }
	        else if (((keyDownBits & 0x20) != 0) && (!players[0].splitFlag))
	        {
	          keyDownBits = 0;
	          players[0].rotatePair(false);
	        }
	        else if (((keyHeldBits & 0x4) != 0) && (players[0].pieceX[0] > 0))
	        {
	          int oldRow0 = players[0].pieceX[0];
	          int oldRow1 = players[0].pieceX[1];
	          if (!players[0].splitFlag) {
	            players[0].movePiece(-1);
	          }
	          if (((players[0].pieceY[0] < 0) && (players[0].pieceY[0] < 0)) || (oldRow0 != players[0].pieceX[0]) || (oldRow1 == players[0].pieceX[1])) {}
	        }
	        else if (((keyHeldBits & 0x8) != 0) && (players[0].pieceX[0] < 5))
	        {
	          int oldRow0 = players[0].pieceX[0];
	          int oldRow1 = players[0].pieceX[1];
	          if (!players[0].splitFlag) {
	            players[0].movePiece(1);
	          }
	          if (((players[0].pieceY[0] < 0) && (players[0].pieceY[0] < 0)) || (oldRow0 != players[0].pieceX[0]) || (oldRow1 == players[0].pieceX[1])) {}
	        }
	        else if ((keyHeldBits & 0x2) != 0)
	        {
	          // bool2 records a forced drop, so the timed drop below does not drop a second time
	          // in the same tick.
	          bool1 = players[0].resolvePair();
	          bool2 = true;
	        }
	        // dropInterval is the number of frames between automatic drops for player one, counted
	        // by frameCounter2. With dropInterval 15, the pair falls one row every 15 ticks unless
	        // the down key forces a drop sooner.
	        if (frameCounter2 >= players[0].dropInterval)
	        {
	          frameCounter2 = 0;
	          if (!bool2) {
	            bool1 = players[0].resolvePair();
	          }
	        }
	        else if (players[0].splitFlag)
	        {
	          bool1 = players[0].resolvePair();
	        }
	        // bool1 is resolvePair's result for this tick and is ignored once settleTimer runs.
	        // restTicks starts on the first tick resolvePair returns true and then rises every
	        // tick, whatever it returns. So settleTimer starts three ticks later.
	        if (players[0].settleTimer > 0) {
	          bool1 = false;
	        }
	        if (bool1)
	        {
	          if (players[0].settleTimer == 0) {
	            players[0].restTicks += 1;
	          }
	        }
	        else if (players[0].restTicks > 0)
	        {
	          players[0].restTicks += 1;
	        }
	        if (players[0].settleTimer > 0) {
	          players[0].settleTimer += 1;
	        }
	        // Three consecutive ticks counted in restTicks start settleTimer, which from then on
	        // grows by one each tick until landed ends the placement.
	        if (players[0].restTicks > 2)
	        {
	          players[0].restTicks = 0;
	          players[0].settleTimer += 1;
	        }
	        // landed ends the placement: both counters are cleared before moving to step 9, so
	        // the next pair starts with no leftover settle state.
	        if (players[0].landed == true)
	        {
	          players[0].restTicks = 0;
	          players[0].settleTimer = 0;
	          players[0].landed = false;
	          playerOneStep += 1;
	          break;
	        }
	        break;
	      case 9: 
	        players[0].chain = 0;
	        playerOneStep += 1;
	      // Step 9 falls into 10, so the clear phase starts on the same tick that chain is reset.
	      case 10: 
	        if (players[0].advanceClearPhase()) {
	          playerOneStep += 1;
	        }
	        break;
	      case 11: 
	        playerOneStep += 1;
	      // Steps 11 and 12 fall into 13. Each pass through 13 raises chain by one, so chain
	      // counts the chain depth; combo keeps the highest depth reached.
	      case 12: 
	    	playerOneStep += 1;
	      case 13: 
	        players[0].chain += 1;
	        if (players[0].detectChains())
	        {
	          if (players[0].combo < players[0].chain) {
	            players[0].combo = players[0].chain;
	          }
	          playerOneStep += 1;
	        }
	        else
	        {
	          players[0].chain = 0;
	          playerOneStep = 0;
	        }
	        break;
	      // Step 14 waits until both the release phase and the flash have finished. Each flag
	      // stops being updated once true, and both are cleared before step 15.
	      case 14: 
	        if (!players[0].releaseDone) {
	          players[0].releaseDone = players[0].advanceReleasePhase();
	        }
	        if (!players[0].flashDone) {
	          players[0].flashDone = players[0].tickFlash();
	        }
	        if ((players[0].releaseDone) && (players[0].flashDone))
	        {
	          playerOneStep += 1;
	          players[0].releaseDone = false;
	          players[0].flashDone = false;
	        }
	        break;
	      // Steps 15 and 16 fall through into 17. Step 17 applies gravity until restTicks, counted
	      // from the first tick gravity moved something, passes 2. It then returns to step 11 to
	      // look for the next chain.
	      case 15: 
	        playerOneStep += 1;
	      case 16: 
	    	playerOneStep += 1;
	      case 17: 
	        if (players[0].applyGravity()) {
	          players[0].restTicks += 1;
	        } else if (players[0].restTicks > 0) {
	          players[0].restTicks += 1;
	        }
	        if (players[0].restTicks <= 2) {
	          break;
	        }
	        playerOneStep = 11;
	        players[0].restTicks = 0;
	        players[0].resetColumnTops();
	        break;
	      }
	      // Player two's machine uses the same step numbers, but its pair is moved by the target
	      // methods instead of keys. From step 9 on, each step takes its own tick instead of
	      // falling through.
	      switch (playerTwoStep)
	      {
	      case 0: 
	        // subFrameCounter restarts at the beginning of each of player two's turns.
	        subFrameCounter = 0;
	    	// The music choice is left alone while player one is in a chain (steps 11 to 17).
	    	// Otherwise track 5 plays when either board holds more than 48 coloured cells, and
	    	// track 4 plays when neither does.
	    	switch (playerOneStep)
	        {
	        case 11: 
	        case 12: 
	        case 13: 
	        case 14: 
	        case 15: 
	        case 16: 
	        case 17: 
	          break;
	        default: 
	          if (players[0].cellCount > 48)
	          {
	            bgmState = 5;
	            break;
	          }
	          if (players[1].cellCount > 48)
	          {
	            bgmState = 5;
	            break;
	          }
	          bgmState = 4;
	        }
	        playerTwoStep += 1;
	        break;
	      // Step 1 mirrors player one's: garbage is skipped while player one is in steps 9–17.
	      case 1: 
	    	switch (playerOneStep)
	        {
	        case 9: 
	        case 10: 
	        case 11: 
	        case 12: 
	        case 13: 
	        case 14: 
	        case 15: 
	        case 16: 
	        case 17: 
	          playerTwoStep = 3;
	          break;
	        default: 
	          if (players[0].outgoingGarbage != 0)
	          {
	            // Mirror of player one's garbage step: player two receives what is stored in
	            // players[0].outgoingGarbage.
	            int placed = players[1].buildLayout(players[1].stage, players[0].outgoingGarbage);
	            players[0].outgoingGarbage -= placed;
	            if (players[0].outgoingGarbage == 0) {
	              players[1].resetLayoutRound();
	            }
	            players[1].adjustPlacements(players[1].layoutPattern);
	            playerTwoStep += 1;
	          }
	          else
	          {
	            players[1].resetLayoutRound();
	            playerTwoStep = 3;
	          }
	          break;
	        }
	        break;
	      case 2: 
	        players[1].redrawPortrait = true;
	        if (players[1].settlePlacements(players[1].layoutPattern)) {
	          playerTwoStep += 1;
	        }
	        break;
	      // Step 3 spawns and falls into step 4, which picks a target. If frameCounter2 is not 0,
	      // one drop is made at once and frameCounter2 is set to 1.
	      case 3: 
	        players[1].spawnNextPiece();
	        playerTwoStep += 1;
	      case 4: 
	        players[1].chooseTarget();
	        if (frameCounter2 != 0)
	        {
	          players[1].resolvePair();
	          boardStep += 1;
	          frameCounter2 = 1;
	        }
	        subFrameCounter = 0;
	        playerTwoStep += 1;
	      case 5: 
	        // A drop here happens when frameCounter2 is 0, which is the tick player one made a
	        // timed drop or was at step 0. While player one is in step 14, a drop also happens
	        // whenever subFrameCounter reaches player one's interval. With dropInterval 4, four
	        // drops pass here before the pair starts moving toward its target.
	        if (frameCounter2 == 0)
	        {
	          players[1].resolvePair();
	          boardStep += 1;
	        }
	        else if ((playerOneStep == 14) && (subFrameCounter >= players[0].dropInterval))
	        {
	          subFrameCounter = 0;
	          players[1].resolvePair();
	          boardStep += 1;
	        }
	        // Player two keeps dropping until boardStep reaches its own dropInterval. Until then,
	        // the -1 here cancels the +1 below so the step stays at 5.
	        if (boardStep >= players[1].dropInterval) {
	          boardStep = 0;
	        } else {
	          playerTwoStep -= 1;
	        }
	        playerTwoStep += 1;
	        break;
	      // Steps 6 and 7 move and then turn the pair toward the chosen target, advancing when
	      // each method returns true. subFrameCounter wraps to 0 at 35 meanwhile.
	      case 6: 
	        if (players[1].moveTowardTarget())
	        {
	          playerTwoStep += 1;
	          break;
	        }
	        if (subFrameCounter >= 35) {
	          subFrameCounter = 0;
	        }
	        break;
	      case 7: 
	        if (players[1].turnTowardTarget())
	        {
	          playerTwoStep += 1;
	          break;
	        }
	        if (subFrameCounter >= 35) {
	          subFrameCounter = 0;
	        }
	        break;
	      // Step 8 drops player two's pair every tick, with the same restTicks and settleTimer
	      // rules as player one's step 8. While splitFlag is set, an extra resolvePair runs in the
	      // same tick.
	      case 8: 
	        bool1 = players[1].resolvePair();
	        if (players[1].settleTimer > 0) {
	          bool1 = false;
	        }
	        if (bool1)
	        {
	          if (players[1].settleTimer == 0) {
	            players[1].restTicks += 1;
	          }
	        }
	        else if (players[1].restTicks > 0)
	        {
	          players[1].restTicks += 1;
	        }
	        if (players[1].settleTimer > 0) {
	          players[1].settleTimer += 1;
	        }
	        if (players[1].restTicks > 2)
	        {
	          players[1].restTicks = 0;
	          players[1].settleTimer += 1;
	        }
	        if (players[1].landed == true)
	        {
	          players[1].restTicks = 0;
	          players[1].settleTimer = 0;
	          players[1].landed = false;
	          playerTwoStep += 1;
	        }
	        if (players[1].splitFlag == true) {
	          players[1].resolvePair();
	        }
	        break;
	      // Steps 9–17 repeat player one's clear and chain steps, one per tick: 9 resets chain, 10
	      // clears, 11 and 12 pass, 13 counts the chain, 14 waits, 15 and 16 pass, and 17 applies
	      // gravity.
	      case 9: 
	        players[1].chain = 0;
	        playerTwoStep += 1;
	        break;
	      case 10: 
	        if (players[1].advanceClearPhase()) {
	          playerTwoStep += 1;
	        }
	        break;
	      case 11: 
	        playerTwoStep += 1;
	        break;
	      case 12: 
	        playerTwoStep += 1;
	        break;
	      case 13: 
	        players[1].chain += 1;
	        if (players[1].detectChains())
	        {
	          if (players[1].combo < players[1].chain) {
	            players[1].combo = players[1].chain;
	          }
	          playerTwoStep += 1;
	        }
	        else
	        {
	          players[1].chain = 0;
	          playerTwoStep = 0;
	        }
	        break;
	      case 14: 
	        if (!players[1].releaseDone) {
	          players[1].releaseDone = players[1].advanceReleasePhase();
	        }
	        if (!players[1].flashDone) {
	          players[1].flashDone = players[1].tickFlash();
	        }
	        if ((players[1].releaseDone) && (players[1].flashDone))
	        {
	          playerTwoStep += 1;
	          players[1].releaseDone = false;
	          players[1].flashDone = false;
	        }
	        break;
	      case 15: 
	        playerTwoStep += 1;
	        break;
	      case 16: 
	        playerTwoStep += 1;
	        break;
	      case 17: 
	        if (players[1].applyGravity()) {
	          players[1].restTicks += 1;
	        } else if (players[1].restTicks > 0) {
	          players[1].restTicks += 1;
	        }
	        if (players[1].restTicks <= 2) {
	          break;
	        }
	        playerTwoStep = 11;
	        players[1].restTicks = 0;
	        players[1].resetColumnTops();
	        break;
	      }
	      for (int i = 0; i < 2; i++)
	      {
	        // markY works as a countdown. Once it goes below zero, both mark fields are set to
	        // -128 and the marker is no longer drawn.
	        players[i].markY -= 1;
	        if (players[i].markY < 0)
	        {
	          players[i].markX = -128;
	          players[i].markY = -128;
	        }
	      }
	      // Both counters advance once per play tick after both machines have run. So player two
	      // sees frameCounter2 at 0 in the same tick player one reset it.
	      frameCounter2 += 1;
	      subFrameCounter += 1;
	      renderFrame();
	      break;
	    // Game-over animation. The work happens in renderFrame, which clears both step counters,
	    // scatters the losing board and moves to state 19 after 26 ticks.
	    case 17: 
	      renderFrame();
	      break;
	    // Result menu, handled only in gameMode 0. Cursor 0 restarts the match at once, and cursor
	    // 1 returns to setup and the main menu.
	    case 19: 
	      if (gameMode == 0)
	      {
	        players[0].gameOver = false;
	        players[1].gameOver = false;
	        if ((keyDownBits & 0x1) != 0)
	        {
	          // From 0, (0 - 1) % 2 is -1 in Java, and adding 2 gives 1.
	          menuSelection = ((menuSelection - 1) % 2);
	          if (menuSelection < 0) {
	            menuSelection += 2;
	          }
	          keyDownBits = 0;
	        }
	        else if ((keyDownBits & 0x2) != 0)
	        {
	          menuSelection = ((menuSelection + 1) % 2);
	          keyDownBits = 0;
	        }
	        if ((keyDownBits & 0x10) != 0)
	        {
	          keyDownBits = 0;
	          if (menuSelection == 1)
	          {
	            gameState = 3;
	            for (int n = 0; n < 6; n++) {
	              characterImages[n] = null;
	            }
	            System.gc();
	            loadIndexedImage(0);
	            loadIndexedImage(3);
	            loadIndexedImage(1);
	            if ((backgroundTiles[0] == null) || (backgroundTiles[1] == null) || (backgroundTiles[2] == null) || (backgroundTiles[3] == null) || (backgroundTiles[4] == null))
	            {
	              openNumberedStream(3);
	              for (int i1 = 0; i1 < 5; i1++) {
	                backgroundTiles[i1] = readImage();
	              }
	              try
	              {
	                backgroundTiles[1] = null;
	                backgroundTiles[1] = Image.createImage("/cr.png");
	              }
	              catch (Exception localException13)
	              {
	                System.out.println("error loading3");
	              }
	            }
	            System.gc();
	            menuSelection = 0;
	            return 50;
	          }
	          // The rematch keeps both characters and stages and repeats the interval setup of
	          // state 3. Player one gets 15 minus bonusPoints, with any result below 5 becoming 4,
	          // and player two gets 4. It then goes straight to play.
	          GameBoard.fillSequence();
	          playerOneStep = 0;
	          players[0].dropInterval = 15;
	          players[0].dropInterval -= bonusPoints;
	          if (players[0].dropInterval < 5) {
	            players[0].dropInterval = 4;
	          }
	          players[0].resetGame();
	          playerTwoStep = 0;
	          players[1].dropInterval = 4;
	          players[1].resetGame();
	          boardStep = 0;
	          speedUpTime = 75000L;
	          animIndex = 0;
	          stepCountA = 0;
	          stepCountB = 0;
	          bgmState = 0;
	          previousBgmState = 0;
	          for (int i2 = 0; i2 < cellOffsets.length; i2++)
	          {
	            for (int i4 = 0; i4 < cellOffsets[0].length; i4++) {
	              cellOffsets[i2][i4] = 0;
	            }
	          }
	          // The clock is set to now, so the rematch plays the 3000 ms count-in again.
	          gameState = 16;
	          try
	          {
	            tileImage = Image.createImage("/wall.png");
	          }
	          catch (Exception localException14)
	          {
	            System.out.println("Const Member_check: Y");
	          }
	          System.gc();
	          drawSoftKeys("菜单", null);
	          keyPressedBits = 0;
	          keyReleasedBits = 0;
	          keyHoldActive = false;
	          keyHeldBits = 0;
	          keyHeldPrev = 0;
	          softKeyState = 0;
	          score = 0;
	          elapsedTime = System.currentTimeMillis();
	          elapsedMillis = (System.currentTimeMillis() - elapsedTime);
	          
	          menuSelection = 0;
	        }
	        renderFrame();
	      }
	      break;
	    // Exit confirmation. 0x40000, the key for the right-hand "yes" label, goes to the farewell
	    // screen (state 24). 0x20000, the left-hand "no", returns to the main menu.
	    case 23: 
	      if ((softKeyState & 0x40000) != 0)
	      {
	        System.out.println("this is left key?");
	        softKeyState = 0;
	        gameState = 24;
	      }
	      else if ((softKeyState & 0x20000) != 0)
	      {
	        System.out.println("this is right key?");
	        softKeyState = 0; 
	        gameState = 4;
	      }
	      break;
	    // Farewell. 0x20000 calls platformRequest with a fixed URL and then exits to state 25.
	    // 0x40000 exits to state 25 without the request. A throwing request leaves the state at
	    // 24.
	    case 24:

	        
            if ((softKeyState & 0x20000) != 0)
			{
			    softKeyState = 0; 
          	  try
				{	
      			platformRequest("http://portal.example/gamecms/go/jpgd");
      		    softKeyState = 0;
      		    exitRequested = true;
      		    
      		    canvas.stopMusic();
				gameState = 25;
				gameState = 25;
 				} catch (ConnectionNotFoundException e) {
 				e.printStackTrace();
 				}
			}
			else if ((softKeyState & 0x40000) != 0)
			{
		      softKeyState = 0;
		      exitRequested = true;
      		  canvas.stopMusic();
        	  gameState = 25;
 	    gameState = 25;
	        }
       	  break;
   
	    }
	    return 50;
	  }
	  
	  /**
	   * Clears both game-over flags, releases the character images and reloads the menu images. It
	   * is the same image sequence used when leaving from the pause or result menu, but gameState
	   * is left unchanged.
	   */
	  public void updateLogic()  
	  {
	    players[0].gameOver = false;
	    players[1].gameOver = false;

	    for (int i = 0; i < 6; i++) {
	      characterImages[i] = null;
	    }
	    System.gc();
	    loadIndexedImage(0);
	    loadIndexedImage(3);
	    loadIndexedImage(1);
	    // Tiles are read from stream 3 only when one is missing; then all five are read in order.
	    // Tile 1 is then replaced with cr.png, so a failed cr.png load leaves tile 1 null.
	    if ((backgroundTiles[0] == null) || (backgroundTiles[1] == null) || (backgroundTiles[2] == null) || (backgroundTiles[3] == null) || (backgroundTiles[4] == null))
	    {
	      openNumberedStream(3);
	      for (this.tempIndex = 0; this.tempIndex < 5; this.tempIndex += 1) {
	        backgroundTiles[this.tempIndex] = readImage();
	      }
	      try
	      {
	        backgroundTiles[1] = null;
	        backgroundTiles[1] = Image.createImage("/cr.png");
	      }
	      catch (Exception localException)
	      {
	    	  System.out.println("error loading9");
	      }
	    }
	    System.gc();
	  }
	  
	  // Coordinates and clip size are in half-resolution units and doubled here.
	  private static void drawClippedImage(Image image, int p2, int p3, int p4, int p5, int width, int height)
	  {
	    // (p2, p3) is the destination and (p4, p5) the source offset inside image, so source point
	    // (p4, p5) lands on (p2, p3). For example, p2 48, p3 32, p4 0, p5 8 with size 8 clips to
	    // the 16-pixel square at (96, 64) and draws the image at (96, 48). The clip is then reset
	    // to the whole buffer so later draws are not cut.
	    bufferGraphics.setClip(p2 * 2, p3 * 2, width * 2, height * 2);
	    bufferGraphics.drawImage(image, (p2 - p4) * 2, (p3 - p5) * 2, 20);
	    
	    bufferGraphics.setClip(0, 0, 240, 240);

	  }
	  
	  /**
	   * Same as drawClippedImage but in full pixels, with no doubling.
	   */
	  private static void drawImageClipped(Image image, int p2, int p3, int p4, int p5, int width, int height)
	  {
	    bufferGraphics.setClip(p2, p3, width, height);
	    bufferGraphics.drawImage(image, p2 - p4, p3 - p5, 20);
	    
	    bufferGraphics.setClip(0, 0, 240, 240);
	  }
	  
	  /**
	   * Draws one cell code at a half-resolution position. param3 picks the animation row and
	   * param4 the effect frame. Codes 1–8 are plain cells, and 9 and 10 have their own effects.
	   * Codes with 256, 512 or 1024 added map back to the same four sheets by subtracting the
	   * flag: 258 - 256 - 1 and 518 - 512 - 5 both give sheet 1. Any other code draws nothing.
	   */
	  private static void drawTile(int param, int param1, int param2, int param3, int param4)
	  {
	    switch (param)
	    {
	    case 1: 
	    case 2: 
	    case 3: 
	    case 4: 
	      // Codes 1–4 use column x 0 of their sheet, and codes 5–8 use column x 24 of the same
	      // four sheets.
	      drawClippedImage(spriteSheetC[(param - 1)], param1, param2, 0, 8 * param3, 8, 8);
	      break;
	    case 5: 
	    case 6: 
	    case 7: 
	    case 8: 
	      drawClippedImage(spriteSheetC[(param - 5)], param1, param2, 24, 0 + 8 * param3, 8, 8);
	      break;
	    case 9: 
	      if (param4 == 0)
	      {
	        drawClippedImage(spriteSheetC[6], param1, param2, 0, 8 * param3, 8, 8);
	      }
	      else
	      {
	        // With param4 set, a 32-unit effect from spriteSheetB[6] is drawn centred on the cell,
	        // alternating two frames with frameTick. The 16-unit frame param4 of spriteSheetC[7]
	        // is drawn on top of it.
	        int i1 = frameTick % 2;
	        drawClippedImage(spriteSheetB[6], param1 - 12, param2 - 12, 0, 8 * i1 * 4, 32, 32);
	        drawClippedImage(spriteSheetC[7], param1 - 4, param2 - 4, 0, 16 * param4, 16, 16);
	      }
	      break;
	    case 10: 
	      int i;
	      if (param4 == 0)
	      {
	        i = frameTick % 3;
	        // drawImageClipped works in full pixels, so the half-unit position is doubled by hand
	        // here. The glow cycles through three frames with frameTick.
	        drawImageClipped(spriteSheetB[4], (param1 - 4) * 2, (param2 - 4) * 2, 0, 8 * i * 2, 16, 16);
	        
	        drawClippedImage(spriteSheetC[4], param1, param2, 0, 8 * param3, 8, 8);
	      }
	      else
	      {
	        i = frameTick % 2;
	        drawClippedImage(spriteSheetB[5], param1 - 12, param2 - 12, 0, 8 * i * 4, 32, 32);
	        drawClippedImage(spriteSheetC[5], param1 - 4, param2 - 4, 0, 16 * param4, 16, 16);
	      }
	      break;
	    case 257: 
	    case 258: 
	    case 259: 
	    case 260: 
	      if (param4 == 0)
	      {
	        drawClippedImage(spriteSheetC[(param - 256 - 1)], param1, param2, 24, 8 * param3, 8, 8);
	      }
	      else
	      {
	        // param4 counts from 1, so it is lowered by one to pick the frame row; frame 1 reads
	        // source y 0.
	        param4--;
	        drawClippedImage(spriteSheetC[(param - 256 - 1)], param1 - 4, param2 - 4, 8, 8 * param4 * 2, 16, 16);
	      }
	      break;
	    case 517: 
	    case 518: 
	    case 519: 
	    case 520: 
	      if (param4 == 0)
	      {
	        drawClippedImage(spriteSheetC[(param - 512 - 5)], param1, param2, 0, 0, 8, 8);
	      }
	      else
	      {
	        param4--;
	        drawClippedImage(spriteSheetC[(param - 512 - 5)], param1, param2, 32, 8 * param4 * 2, 8, 16);
	      }
	      break;
	    case 1029: 
	    case 1030: 
	    case 1031: 
	    case 1032: 
	      if (param4 == 0)
	      {
	        drawClippedImage(spriteSheetC[(param - 1024 - 5)], param1, param2, 0, 0, 8, 8);
	      }
	      else
	      {
	        param4--;
	        drawClippedImage(spriteSheetC[(param - 1024 - 5)], param1, param2, 32, 8 * param4 * 2, 8, 16);
	      }
	      break;
	    }
	  }
	  /**
	   * Draws one tick into backBuffer in four passes. First a background for gameState, then
	   * headers for the selection screens keyed on prevState. Next comes either the pause box,
	   * which returns early, or the foreground for the state. Last, each player's falling pair or
	   * garbage placements are drawn by step.
	   */
	  private static void renderFrame()
	  {
	    switch (gameState)
	    {
	    case 1: 
	      bufferGraphics.setColor(0, 0, 0);
	      bufferGraphics.fillRect(0, 0, 240, 240);
	      // Progress image 6, 7 or 8 by loadStage, drawn through drawCachedImage so a released
	      // image is loaded again.
	      drawCachedImage(6 + loadStage % 3, 120, 200);
	      break;
	    case 2: 
	      bufferGraphics.setColor(255, 255, 255);
	      bufferGraphics.fillRect(0, 0, 240, 240);
	      if (introImage >= 0) {
	        drawCachedImage(11 + introImage, 36, 103);
	      }
	      break;
	    case 4: 
	      bufferGraphics.setColor(255, 255, 255);
	      bufferGraphics.fillRect(0, 0, 240, 240);
	      bufferGraphics.drawImage(backgroundTiles[0], 0, 0, 20);
	      bufferGraphics.drawImage(backgroundTiles[1], 240 - backgroundTiles[1].getWidth() >> 1, 217, 20);
	      bufferGraphics.drawImage(moreImage,130, 130, 20);
	      // Only slots 0, 2 and 3 have label sprites, using source row 0 when selected and row 20
	      // otherwise. Slot 1 is moreImage, drawn above, and is marked only by the cursor drawn
	      // later.
	      for (int i = 0; i < 4; i++)
	      {
	        if (menuSelection == i) {
	          switch (i)
	          {
	          case 0: 
	            drawSprite(0, 50, 130, 40, 20, 0, 0);
	            break;
	          case 2: 
	            drawSprite(0, 50, 170, 40, 20, 40, 0);
	            break;
	          case 3: 
	            drawSprite(0, 130, 170, 40, 20, 80, 0);
	          }
	        } else {
	          switch (i)
	          {
	          case 0: 
	            drawSprite(0, 50, 130, 40, 20, 0, 20);
	            break;
	          case 2: 
	            drawSprite(0, 50, 170, 40, 20, 40, 20);
	            break;
	          case 3: 
	            drawSprite(0, 130, 170, 40, 20, 80, 20);
	          }
	        }
	      }
	      break;
	    case 5: 
	      bufferGraphics.setColor(0, 0, 0);
	      bufferGraphics.fillRect(0, 0, 240, 240);
	      drawCachedImage(1, 102, 35);
	      drawSprite(2, 60, 110, 18, 18, 0, 0);
	      drawSprite(2, 79, 110, 18, 18, 18, 0);
	      // The switch sprite shows the current soundAllowed value.
	      if (soundAllowed) {
	        drawSprite(2, 150, 110, 18, 18, 144, 36);
	      } else {
	        drawSprite(2, 150, 110, 18, 18, 126, 36);
	      }
	      drawSprite(2, 60, 150, 18, 18, 36, 0);
	      drawSprite(2, 79, 150, 18, 18, 54, 0);
	      break;
	    case 6: 
	      bufferGraphics.setColor(0, 0, 0);
	      bufferGraphics.fillRect(0, 0, 240, 240);
	      if (menuSelection == 0) {
	        drawCachedImage(3, 0, 0);
	      } else if (helpImage != null) {
	        bufferGraphics.drawImage(helpImage, 0, -helpScroll, 20);
	      }
	      break;
	    case 12: 
	    
	    // Character screen. Tiles fill the background, and the portrait is cut from a 3-column
	    // grid of 60 by 60 cells; character 4 comes from source (60, 60).
	    case 13:
	      bufferGraphics.setColor(255, 255, 255);
	      bufferGraphics.fillRect(0, 0, 240, 240);
	      for (int i = 0; i < 4; i++) {
	        for (int j = 0; j < 4; j++) {
	          bufferGraphics.drawImage(backgroundTiles[4], i * 64, j * 67, 20);
	        }
	      }

	      drawImageClipped(backgroundTiles[3], 34, 87, menuSelection % 3 * 30 * 2, menuSelection / 3 * 30 * 2, 60, 60);
	      bufferGraphics.setColor(255, 255, 255);
	      break;
	    case 14: 
	    case 15: 
	      for (int i = 0; i < 4; i++) {
	        for (int k = 0; k < 4; k++) {
	          bufferGraphics.drawImage(backgroundTiles[4], i * 64, k * 67, 20);
	        }
	      }
	      // On the stage screen the portrait is player two's character once chosen, otherwise
	      // player one's.
	      if (players[1].character == -1) {
	        drawImageClipped(backgroundTiles[3], 34, 87, players[0].character % 3 * 30 * 2, players[0].character / 3 * 30 * 2, 60, 60);
	      } else {
	        drawImageClipped(backgroundTiles[3], 34, 87, players[1].character % 3 * 30 * 2, players[1].character / 3 * 30 * 2, 60, 60);
	      }
	      // Stage preview from a 4-column grid of 61 by 53 cells; stage 6 comes from source (122,
	      // 53). arrayOfInt picks one of three tier sprites: stages 0–4, 5–9 and 10–13.
	      drawImageClipped(backgroundTiles[2], 152, 141, menuSelection % 4 * 61, menuSelection / 4 * 53, 61, 53);
	      
	      int[] arrayOfInt = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2 };
	      if (menuSelection < 14)
	      {
	        bufferGraphics.setColor(0, 0, 0);
	        if (arrayOfInt[menuSelection] == 0) {
	          drawSprite(2, 172, 100, 36, 18, 108, 0);
	        } else if (arrayOfInt[menuSelection] == 1)
	        {
	          drawSprite(2, 172, 100, 18, 18, 144, 0);
	          drawSprite(2, 190, 100, 18, 18, 126, 0);
	        }
	        else
	        {
	          drawSprite(2, 172, 100, 18, 18, 162, 0);
	          drawSprite(2, 190, 100, 18, 18, 126, 0);
	        }
	        // Shows menuSelection + 1, then the glyph at source x 80, then the total of 14.
	        drawNumber(4, menuSelection + 1, 176, 124);
	        drawSprite(4, 184, 124, 8, 14, 80, 0);
	        drawNumber(4, 14, 206, 124);
	      }
	      break;
	    case 16: 
	    case 17: 
	      // stageBuffer supplies the frame. redrawPortrait is forced true first, so the portraits
	      // at x 0 and 144 are redrawn every frame, with a purple 96 by 208 fill when an image is
	      // missing.
	      bufferGraphics.drawImage(stageBuffer, 0, 0, 20);
	      players[0].redrawPortrait = true;
	      players[1].redrawPortrait = true;
	      if (players[0].redrawPortrait == true)
	      {
	        if (characterImages[0] != null)
	        {
	          bufferGraphics.drawImage(characterImages[0], 0, 24, 20);
	        }
	        else
	        {
	          bufferGraphics.setColor(82, 40, 156);
	          bufferGraphics.fillRect(0, 24, 96, 208);
	        }
	        players[0].redrawPortrait = false;
	      }
	      if ((playerTwoStep != 256) && (players[1].redrawPortrait == true))
	      {
	        if (characterImages[3] != null)
	        {
	          bufferGraphics.drawImage(characterImages[3], 144, 24, 20);
	        }
	        else
	        {
	          bufferGraphics.setColor(82, 40, 156);
	          bufferGraphics.fillRect(144, 24, 96, 208);
	        }
	        players[1].redrawPortrait = false;
	      }
	      // During a player's garbage step 2, the alternate images replace both portraits: 2 and 4
	      // for player one's step, 1 and 5 for player two's.
	      if (imagesReady)
	      {
	        if (playerOneStep == 2)
	        {
	          if (characterImages[2] != null) {
	            bufferGraphics.drawImage(characterImages[2], 0, 24, 20);
	          }
	          if (characterImages[4] != null)
	          {
	            bufferGraphics.drawImage(characterImages[4], 144, 24, 20);
	          }
	          else
	          {
	            bufferGraphics.setColor(82, 40, 156);
	            bufferGraphics.fillRect(144, 24, 96, 208);
	          }
	          players[0].redrawPortrait = true;
	          players[1].redrawPortrait = true;
	        }
	        if (playerTwoStep == 2)
	        {
	          if (characterImages[1] != null) {
	            bufferGraphics.drawImage(characterImages[1], 0, 24, 20);
	          }
	          if (characterImages[5] != null)
	          {
	            bufferGraphics.drawImage(characterImages[5], 144, 24, 20);
	          }
	          else
	          {
	            bufferGraphics.setColor(82, 40, 156);
	            bufferGraphics.fillRect(144, 24, 96, 208);
	          }
	          players[0].redrawPortrait = true;
	          players[1].redrawPortrait = true;
	        }
	      }
	      break;
	    }
	    // The headers are keyed on prevState, the state at the start of the tick. Their layout
	    // depends on whether player two has a stage yet.
	    switch (prevState)
	    {
	    case 12: 
	    	 
	    case 13: 
	      
	    case 14: 
	    case 15: 
	      if (players[1].stage == -1){ 
	      drawSprite(2, 20, 35, 54, 18, 72, 18);
	      drawSprite(2, 74, 35, 18, 18, 162, 18);
	      drawSprite(2, 92, 35, 18, 18, 144, 18);
	      drawSprite(2, 110, 35, 126, 18, 0, 36);}
	      else
	      {
	    	  
	    	drawSprite(2, 20, 35, 90, 18, 72, 18);
	        drawSprite(2, 110, 35, 126, 18, 0, 36);  
	      }
	      break;
	    }
	    // While paused, the box with "continue game" and "back to main menu" is drawn and the
	    // method returns. So boards, scores and pairs are not drawn on these frames. The cursor
	    // sits at y 64 + 24 × menuSelection.
	    if (pauseMenuFlag)
	    {
	      bufferGraphics.setFont(defaultFont);
	      bufferGraphics.setColor(0);
	      bufferGraphics.fillRect(50, 60, 140, 60);
	      bufferGraphics.setColor(255, 255, 255);
	      bufferGraphics.drawString("继续游戏", 90, 70, 0);
	      bufferGraphics.drawString("返回主菜单", 90, 94, 0);
	      bufferGraphics.drawImage(spriteSheetA[3], 62, 64 + 24 * menuSelection, 20);
	      return;
	    }
	    int l = 0;
	    switch (gameState)
	    {
	    // Main-menu cursor: x 20 or 100 for the column and y 130 or 170 for the row.
	    case 4: 
	      switch (menuSelection)
	      {
	      case 0: 
	        bufferGraphics.drawImage(spriteSheetA[3], 20, 130, 20);
	        break;
	      case 1: 
	        bufferGraphics.drawImage(spriteSheetA[3], 100, 130, 20);
	        break;
	      case 2: 
	        bufferGraphics.drawImage(spriteSheetA[3], 20, 170, 20);
	        break;
	      case 3: 
	        bufferGraphics.drawImage(spriteSheetA[3], 100, 170, 20);
	      }
	      break;
	    case 5: 
	      
	      switch (menuSelection)
	      {
	      case 0: 
	        bufferGraphics.drawImage(spriteSheetA[3], 30, 110, 20);
	        break;
	      case 1: 
	        bufferGraphics.drawImage(spriteSheetA[3], 30, 150, 20);
	      }
	      break;
	    case 12: 

	    case 13: 
	      drawImageClipped(spriteSheetB[10], 56, 73, 0, 0, 16, 14);
	      drawImageClipped(spriteSheetB[10], 56, 147, 0, 14, 16, 14);

	      break;
	    case 14: 
	    case 15: 

	      drawImageClipped(spriteSheetB[10], 212, 155, 0, 30, 16, 16);
	      drawImageClipped(spriteSheetB[10], 137, 155, 0, 46, 16, 16);
	      break;
	    case 16: 

	      l = 1;

	      // l starts at 1 for player 0, so garbage held in players[0].outgoingGarbage blinks over
	      // player two's board at x offset 72. Player two's blinks over player one's board. The
	      // warning shows on every fifth frameTick.
	      for (int i1 = 0; i1 < 2; i1++)
	      {
	        if ((players[i1].outgoingGarbage != 0) && (frameTick % 5 == 0)) {
	          for (int j = 0; j < 6; j++)
	          {
	            drawImageClipped(spriteSheetB[9], (j * 8 + l * 72) * 2 + 6, 16, 12, 0, 4, 6);
	            drawImageClipped(spriteSheetB[9], (j * 8 + l * 72) * 2 + 6, 234, 12, 0, 4, 6);
	          }
	        }
	        l--;
	      }
	      // A marker is drawn while markY is zero or more. When markY is between 1 and 8, a
	      // three-cell column effect is added, and a four-frame sprite is drawn at (markX, markY).
	      for (int i1 = 0; i1 < 2; i1++) {
	        if (players[i1].markY >= 0)
	        {

	          if ((players[i1].markY > 0) && (players[i1].markY < 9)) {
	            for (int j = 0; j < 3; j++) {
	              drawClippedImage(spriteSheetB[3], players[i1].markX * 8 + i1 * 72, 68 + (j + 1) * 8, 0, 8 * (frameTick % 5), 8, 8);
	            }
	          }
	          int j = frameTick % 4;
	          drawClippedImage(spriteSheetB[2], players[i1].markX * 8 + i1 * 72 + 1, players[i1].markY * 8 + 12, 0, 8 * j * 4, 8, 32);
	        }
	      }
	      // Next-pair preview: two stacked cells per player, at x 48 and 64.
	      if (playerTwoStep != 256)
	      {
	        drawTile(players[0].nextCells[0], 48, 32, 0, 0);
	        drawTile(players[0].nextCells[1], 48, 24, 0, 0);
	        drawTile(players[1].nextCells[0], 64, 32, 0, 0);
	        drawTile(players[1].nextCells[1], 64, 24, 0, 0);
	      }
	      int[] arrayOfInt1 = new int[7];
	      int i3 = 0;
	      for (int i2 = 0; i2 < 2; i2++)
	      {
	        if (i2 == 0) {
	          i3 = 0;
	        } else {
	          i3 = 10;
	        }
	        if (playerTwoStep != 256)
	        {
	          int i4 = 0;
	          int i5 = players[i2].score;
	          // Digits are stored negated, so reading from the top place, the first negative value
	          // is the first nonzero digit. Before it, leading zeros draw the glyph at source x
	          // 70. Score 450 fills [0, -5, -4, 0, 0, 0, 0]: the top four places draw x 70, then
	          // 4, 5 and 0 follow. A score of 0 draws only the x-70 glyph.
	          for (int i6 = 0; i6 < 7; i6++)
	          {
	            arrayOfInt1[i6] = (-(i5 % 10));
	            i5 /= 10;
	          }
	          for (int i7 = 6; i7 >= 0; i7--)
	          {
	            if ((arrayOfInt1[i7] < 0) && (i4 == 0)) {
	              i4 = 1;
	            }
	            if (i4 != 0) {
	              drawImageClipped(spriteSheetB[7], 64 - i7 * 10 + i2 * 164, 2, -arrayOfInt1[i7] * 7, i3, 7, 10);
	            } else {
	              drawImageClipped(spriteSheetB[7], 64 - i7 * 10 + i2 * 164, 2, 70, i3, 7, 10);
	            }
	          }
	          // Three digits of outgoing garbage, lowest first, each 13 pixels further left, in
	          // one of three animation rows chosen by frameTick.
	          i5 = players[i2].outgoingGarbage;
	          int i8 = frameTick % 3;
	          for (int i9 = 0; i9 < 3; i9++)
	          {
	            drawImageClipped(spriteSheetB[8], 122 - i9 * 13 + i2 * 8, (56 + i2 * 12) * 2 + 1, i5 % 10 * 11, 18 * i8, 11, 18);
	            i5 /= 10;
	          }
	        }
	        // Each of the 6 columns is drawn for board rows 2–14; rows 0 and 1 are never shown.
	        // Row r appears at half-unit y (r - 2) × 8 + 12, so row 5 sits at 36, or 72 pixels.
	        for (int i6 = 0; i6 < 6; i6++) {
	          // The row index is shifted by 2 for board lookups and back for drawing; net step is one row.
	          for (int i7 = 2; i7 < 15; i7 += 2, i7++)
	          {
	            int i5 = players[i2].getCell(i6, i7);
	            i7 -= 2;
	            if (i5 != 0) {
	              // Cells whose row index is no greater than columnTops for the column use
	              // restTicks as their animation row. The cells after it use row 0.
	              if (i7 + 2 <= players[i2].columnTops[i6]) {
	                drawTile(i5, i6 * 8 + i2 * 72, i7 * 8 + 12, players[i2].restTicks, players[i2].clearPhase);
	              } else {
	                drawTile(i5, i6 * 8 + i2 * 72, i7 * 8 + 12, 0, players[i2].clearPhase);
	              }
	            }
	            i7 += 2;
	            i5 = players[i2].getShadowCell(i6, i7) - 2048;
	            i7 -= 2;
	            
	            // getShadowCell values above 2048 mark a cell being cleared, and the remainder
	            // minus one picks its spriteSheetC sheet. A flashTimer below 8 draws the burst
	            // from spriteSheetB[0] plus the cell. From 8 on, only frame flashTimer - 8 of
	            // spriteSheetB[1] is drawn.
	            if (i5 > 0) {
	              if (players[i2].flashTimer < 8)
	              {
	                if (players[i2].flashTimer == 0) {
	                  drawImageClipped(spriteSheetB[0], (i6 * 8 + i2 * 72 - 4) * 2 + 1, (i7 * 8 + 12 - 4) * 2 + 12, 0, 1, 30, 8);
	                } else {
	                  drawImageClipped(spriteSheetB[0], (i6 * 8 + i2 * 72 - 4) * 2 + 1, (i7 * 8 + 12 - 4) * 2, 0, 16 * players[i2].flashTimer * 2 - 12, 30, 32);
	                }
	                
	                drawClippedImage(spriteSheetC[(i5 - 1)], i6 * 8 + i2 * 72, i7 * 8 + 12, 0, 24, 8, 8);
	              }
	              else
	              {
	                drawClippedImage(spriteSheetB[1], i6 * 8 + i2 * 72 - 4, i7 * 8 + 12 - 4, 0, (players[i2].flashTimer - 8) * 8 * 2, 16, 16);
	              }
	            }
	          }
	        }
	      }
	      // Count-in banner. For 1250 ms it rises from y 240 by one half-unit per 25 ms to 190,
	      // holds there until 2000 ms, then rises one unit per 5 ms, reaching -10 at 3000 ms.
	      if (elapsedMillis >= 3000L) {
	        break;
	      }
	      if (elapsedMillis < 1250L) {
	        drawClippedImage(spriteSheetB[11], 44, 240 - (int)(elapsedMillis / 25L), 0, 0, 32, 16);
	      } else if (elapsedMillis < 2000L) {
	        drawClippedImage(spriteSheetB[11], 44, 190, 0, 0, 32, 16);
	      } else {
	        drawClippedImage(spriteSheetB[11], 44, 190 - (int)((elapsedMillis - 2000L) / 5L), 0, 0, 32, 16);
	      }
	      break;
	    // Game over. Both step counters are cleared, so the step-based drawing below does nothing.
	    // The losing board is drawn with per-cell offsets, and cells in an even column and even
	    // row move the opposite way in x from the rest.
	    case 17: 
	      playerOneStep = 0;
	      playerTwoStep = 0;
	      for (int i1 = 0; i1 < 2; i1++) {
	        if (players[i1].gameOver)
	        {
	          for (int j = 0; j < 6; j++) {
	            for (int i2 = 2; i2 < 15; i2++)
	            {
	              int i5 = players[i1].getCell(j, i2);
	              if (i5 != 0) {
	                if ((j % 2 == 0) && (i2 % 2 == 0)) {
	                  drawTile(i5, (j << 3) + i1 * 72 + cellOffsets[(j + 6 * i2)][0], (i2 - 2 << 3) + cellOffsets[(j + 6 * i2)][1] + 12, 0, players[i1].clearPhase);
	                } else {
	                  drawTile(i5, (j << 3) + i1 * 72 - cellOffsets[(j + 6 * i2)][0], (i2 - 2 << 3) + cellOffsets[(j + 6 * i2)][1] + 12, 0, players[i1].clearPhase);
	                }
	              }
	            }
	          }
	          drawClippedImage(spriteSheetB[11], 8 + i1 * 72, 90, 0, 32, 32, 16);
	        }
	        else
	        {
	          drawClippedImage(spriteSheetB[11], 8 + i1 * 72, 90, 0, 16, 32, 16);
	        }
	      }
	      // Each tick every offset gains a random 0 or 2 in x plus table/6, and a random 0 or 4 in
	      // y plus table/2. At animIndex 0 the table gives 1/6 = 0 and -12/2 = -6, so the cells
	      // start rising. The index column + 6 × row stays below 90 for 6 columns and 15 rows.
	      for (int j = 0; j < 6; j++) {
	        for (int i2 = 0; i2 < 15; i2++) {
	          for (int i5 = 0; i5 < 2; i5++) {
	            if (i5 == 0) {
	              cellOffsets[(j + 6 * i2)][i5] += 2 * nextRandom(2) + animOffsetTable[i5][animIndex] / 6;
	            } else {
	              cellOffsets[(j + 6 * i2)][i5] += 4 * nextRandom(2) + animOffsetTable[i5][animIndex] / 2;
	            }
	          }
	        }
	      }
	      // After the 26th column the animation ends and the result menu (state 19) follows.
	      animIndex += 1;
	      if (animIndex > animOffsetTable[0].length - 1) {
	        gameState = 19;
	      }
	      break;
	    // Result box, drawn only in gameMode 0, with the cursor at y 70 or 110.
	    case 19: 
	      drawSoftKeys(null, null);
	      if (gameMode == 0)
	      {
	        bufferGraphics.setColor(255, 20, 147);
	        bufferGraphics.fillRect(30, 50, 180, 110);
	        bufferGraphics.setColor(16777215);
	        drawSprite(2, 84, 70, 72, 18, 0, 18);
	        drawSprite(2, 84, 110, 18, 18, 36, 0);
	        drawSprite(2, 138, 110, 18, 18, 54, 0);
	        bufferGraphics.drawImage(spriteSheetA[3], 54, 70 + menuSelection * 40, 20);
	      }
	      break;
	    }
	    // At step 2, placements with a slot value other than -1 and a row from 2 to 14 are drawn.
	    // At steps 4–8, the pair's two cells are drawn, only in state 16 and only in rows 2 and
	    // below.
	    switch (playerOneStep)
	    {
	    case 2: 
	      for (int i = 0; i < players[0].placements.length; i++) {
	        if ((players[0].slotValues[i] != -1) && (players[0].placements[i][1] >= 2) && (players[0].placements[i][1] <= 14)) {
	          drawTile(players[0].slotValues[i], players[0].placements[i][0] * 8, (players[0].placements[i][1] - 2) * 8 + 12, 0, 0);
	        }
	      }
	      break;
	    case 4: 
	  
	    case 5: 
	    
	    case 6: 
	    
	    case 7: 
	      

	    case 8: 
	      if (gameState == 16)
	      {
	        if (players[0].pieceY[0] >= 2) {
	          drawTile(players[0].savedCells[0], players[0].pieceX[0] * 8, (players[0].pieceY[0] - 2) * 8 + 12, players[0].restTicks, players[0].clearPhase);
	        }
	        if (players[0].pieceY[1] >= 2) {
	          drawTile(players[0].savedCells[1], players[0].pieceX[1] * 8, (players[0].pieceY[1] - 2) * 8 + 12, players[0].restTicks, players[0].clearPhase);
	        }
	      }
	      break;
	    default: 
	      
	    }
	    // Same drawing for player two, shifted 72 half-units onto its board.
	    switch (playerTwoStep)
	    {
	    case 2: 
	      for (int i = 0; i < players[1].placements.length; i++) {
	        if ((players[1].slotValues[i] != -1) && (players[1].placements[i][1] >= 2) && (players[1].placements[i][1] <= 14)) {
	          drawTile(players[1].slotValues[i], 72 + players[1].placements[i][0] * 8, (players[1].placements[i][1] - 2) * 8 + 12, 0, 0);
	        }
	      }
	      break;
	    case 4: 
	    
	    case 5:

	    case 6: 
	   

	    case 7: 
	    

	    case 8: 
	      if (gameState == 16)
	      {
	        if (players[1].pieceY[0] >= 2) {
	          drawTile(players[1].savedCells[0], 72 + players[1].pieceX[0] * 8, (players[1].pieceY[0] - 2) * 8 + 12, players[1].restTicks, players[1].clearPhase);
	        }
	        if (players[1].pieceY[1] >= 2) {
	          drawTile(players[1].savedCells[1], 72 + players[1].pieceX[1] * 8, (players[1].pieceY[1] - 2) * 8 + 12, players[1].restTicks, players[1].clearPhase);
	        }
	      }
	      break;
	    default: 
	    }
	  }
	  
	  /**
	   * Cuts a clipWidth by clipHeight piece at (offsetX, offsetY) out of numberedImages[imageId]
	   * and draws it at (x, y), in full pixels.
	   */
	  private static void drawSprite(int imageId, int x, int y, int clipWidth, int clipHeight, int offsetX, int offsetY)
	  {
	    bufferGraphics.setClip(x, y, clipWidth, clipHeight);
	    bufferGraphics.drawImage(numberedImages[imageId], x - offsetX, y - offsetY, 20);
	    
	    bufferGraphics.setClip(0, 0, 240, 240);
	  }
	  
	  /**
	   * Draws value so that its last digit ends at x, one 8 by 14 glyph per digit going left. The
	   * strip holds 1–9 then 0, so digit d uses glyph d - 1 and 0 uses glyph 9. For 14 at x 176,
	   * the 4 is glyph 3 clipped at 168 and the 1 is glyph 0 at 160.
	   */
	  private static void drawNumber(int imageId, int value, int x, int y)
	  {
	    int i = 0;
	    int k = 0;
	    while (value >= 10)
	    {
	      i++;
	      int j = value % 10;
	      if (j == 0) {
	        k = 9;
	      } else {
	        k = j - 1;
	      }
	      bufferGraphics.setClip(x - i * 8, y, 8, 14);
	      bufferGraphics.drawImage(numberedImages[imageId], x - k * 8 - i * 8, y, 20);
	      
	      bufferGraphics.setClip(0, 0, 240, 240);
	      value /= 10;
	    }
	    i++;
	    int j = value % 10;
	    if (j == 0) {
	      k = 9;
	    } else {
	      k = j - 1;
	    }
	    bufferGraphics.setClip(x - i * 8, y, 8, 14);
	    bufferGraphics.drawImage(numberedImages[imageId], x - k * 8 - i * 8, y, 20);
	    
	    bufferGraphics.setClip(0, 0, 240, 240);
	  }
	  
	  /**
	   * Replaces a player slot's three images with images 0–2 of character param % 7, read by
	   * readImageAt. The old images are released and collected before the new ones are read. Only
	   * the first image is checked; a null clears imagesReady, and nothing here sets it back.
	   * Finally the frame parts from spriteSheetA are drawn onto stageBuffer.
	   */
	  private static void loadCharacterImages(int slot, int param)
	  {
	    System.out.println("loadImageCharacter(" + slot + "," + param + ")");
	    
	    characterImages[(slot * 3)] = null;
	    characterImages[(slot * 3 + 1)] = null;
	    characterImages[(slot * 3 + 2)] = null;
	    System.gc();
	    
	    int i = param % 7;
	    characterImages[(slot * 3)] = readImageAt(i, 0);
	    characterImages[(slot * 3 + 1)] = readImageAt(i, 1);
	    characterImages[(slot * 3 + 2)] = readImageAt(i, 2);
	    if (characterImages[(slot * 3)] == null) {
	      imagesReady = false;
	    }
	    Graphics localGraphics = stageBuffer.getGraphics();
	    localGraphics.drawImage(spriteSheetA[0], 96, 0, 20);
	    localGraphics.drawImage(spriteSheetA[1], 0, 232, 20);
	    localGraphics.drawImage(spriteSheetA[1], 144, 232, 20);
	    localGraphics.drawImage(spriteSheetA[2], 0, 0, 20);
	    localGraphics.drawImage(spriteSheetA[2], 144, 0, 20);
	  }
	  
	  /**
	   * Spreads image loading across the loading ticks. Tick 5 creates the arrays and loads the
	   * progress and intro images, 20 loads numbered images 0–5, and 21 creates characterImages.
	   * Ticks 40, 60, 80 and 100 read sheets A, B and C and the five background tiles from streams
	   * 0 to 3. Every batch from tick 20 on raises loadStage, which steps the progress image.
	   */
	  private static void loadImagesStep()
	  {
	    int i = 0;
	    int j = 0;
	    if (loadStepCount == 5)
	    {
	      spriteSheetA = new Image[4];
	      spriteSheetB = new Image[12];
	      spriteSheetC = new Image[8];
	      backgroundTiles = new Image[5];
	      numberedImages = new Image[15];
	      loadIndexedImage(6);
	      loadIndexedImage(7);
	      loadIndexedImage(8);
	      loadIndexedImage(11);
	      loadIndexedImage(12);
	      loadIndexedImage(13);
	      loadIndexedImage(14);
	      System.out.println("loadImageByID(IMG_LOAD1)");
	    }
	    if (loadStepCount == 20)
	    {
	      for (i = 0; i < 6; i++) {
	        loadIndexedImage(i);
	      }
	      loadStage += 1;
	      System.out.println("loadImageByID(IMG_EX_MAX)");
	    }
	    if (loadStepCount == 21) {
	      characterImages = new Image[6];
	    }
	    if (loadStepCount == 40)
	    {
	      openNumberedStream(0);
	      for (i = 0; i < 4; i++) {
	        spriteSheetA[i] = readImage();
	      }
	      loadStage += 1;
	      System.out.println("loadImageByID(IMG_TIT_MAX)");
	    }
	    if (loadStepCount == 60)
	    {
	      openNumberedStream(1);
	      for (i = 0; i < 12; i++) {
	        spriteSheetB[i] = readImage();
	      }
	      loadStage += 1;
	      System.out.println("loadImageByID(IMG_EFF_MAX)");
	    }
	    if (loadStepCount == 80)
	    {
	      openNumberedStream(2);
	      for (i = 0; i < 8; i++) {
	        spriteSheetC[i] = readImage();
	      }
	      loadStage += 1;
	      System.out.println("loadImageByID(IMG_TAMA_MAX)");
	    }
	    if (loadStepCount == 100)
	    {
	      openNumberedStream(3);
	      for (i = 0; i < 5; i++) {
	        backgroundTiles[i] = readImage();
	      }
	      // Tile 1 read from the stream is replaced with cr.png. If that load fails, tile 1 stays
	      // null.
	      try
	      {
	        backgroundTiles[1] = null;
	        backgroundTiles[1] = Image.createImage("/cr.png");
	      }
	      catch (Exception localException)
	      {
	        System.out.println("error loading");
	      }
	      loadStage += 1;
	      System.out.println("loadImageByID(IMG_TMP_MAX)");
	    }
	  }
	  
	  /**
	   * Loads numberedImages[imageId] on first use, then draws it with its top-left corner at (x,
	   * y).
	   */
	  private static void drawCachedImage(int imageId, int x, int y)
	  {
	    if (numberedImages[imageId] == null) {
	      loadIndexedImage(imageId);
	    }
	    bufferGraphics.drawImage(numberedImages[imageId], x, y, 20);
	  }
	  
	  /**
	   * Creates both boards and 90 cell offsets, 6 columns by 15 rows, for the game-over
	   * animation.
	   */
	  private static void initPlayers() 
	  {
	    players = new GameBoard[2];
	    players[0] = new GameBoard();
	    players[1] = new GameBoard();
	    cellOffsets = new int[90][2];
	  }
}
