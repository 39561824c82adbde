/*
 * Runs a J2ME game shell as an abstract MIDlet: it creates a full-screen canvas centred on a
 * 240x240 play area, starts one thread that plays an intro, and then repaints every 50 ms until
 * exitRequested is set. Each repaint folds raw key events into bit masks and then calls the
 * subclass hooks: getScreenState, then updateLogic when requested, then render. The intro runs a
 * splash, a sound prompt, optional logo steps and a scripted frame table; after that its images
 * and sound player are released. Static helpers read length-prefixed blocks and images from packed
 * resource files. Most state is static and is shared between the key callbacks, paint and the game
 * loop.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Concrete subclasses must supply getScreenState, updateLogic and render, which the canvas calls
 * from paint once per frame.
 */
abstract class GameMidlet extends MIDlet implements Runnable {

    /**
     * 构造函数：初始化游戏中心
     * 包括画布( {@link GameCanvas}实例 ),随机数发生器,和图片资源
     * 资源说明查看{@link GameMidlet#loadImages()}
     */
    GameMidlet() {
        // The order matters: canvas must exist before loadImages, because loadImages reads
        // canvas.offsetX and canvas.offsetY to derive the drawing offsets.
        midletInstance = this;
        appClass = getClass();
        canvas = new GameCanvas();
        random = new Random(System.currentTimeMillis());
        exitRequested = false;
        loadImages();
    }

    /**
     * 初始化群组图片资源数组
     */
    public void loadImages() {
        // initSound runs on every call, so each call builds a new soundPlayer and replaces the
        // reference to the previous one.
        initSound();
        logoStep = 0;
        try {
            // Each image is loaded only when its field is null, so a second call after
            // releaseResources reloads what was dropped and keeps what is still held.
            if (gameLogo == null) {
                gameLogo = Image.createImage("/gameLogo.png");
            }
            if (soundAskImage == null) {
                soundAskImage = Image.createImage("/soundAsk.png");
            }
            if (bgImage == null) {
                bgImage = Image.createImage("/bg.png");
            }
            if (logo51Image == null) {
                logo51Image = Image.createImage("/logo51.png");
            }
            if (logo52Image == null) {
                logo52Image = Image.createImage("/logo52.png");
            }

            // The array of six logos is built only once; the images load from the resources
            // logo0.png through logo5.png.
            if (logoImages == null) {
                logoImages = new Image[6];
                for (int i = 0; i < 6; i++) {
                    if (logoImages[i] == null) {
                        logoImages[i] = Image.createImage("/logo" + i + ".png");
                    }
                }
            }
            // This size setup sits in the same try as the image loads, so if any image fails to
            // load, the screen and device sizes keep their previous values, which are zero on the
            // first call.
            screenWidth = 240;
            screenHeight = 240;
            // Doubling the one-sided centring offset gives the total margin. For a 320x320 canvas,
            // offsetX is 40, so gameOffsetX is 80 and deviceWidth is 240 + 80 = 320.
            gameOffsetX = 2 * canvas.offsetX;
            gameOffsetY = 2 * canvas.offsetY;
            if (gameOffsetX < 0) {
                deviceWidth = screenWidth - gameOffsetX;
            } else {
                deviceWidth = screenWidth + gameOffsetX;
            }
            // deviceHeight is always the play height plus the vertical margin; for a 240x320
            // canvas, offsetY is 40, gameOffsetY is 80 and deviceHeight is 320.
            deviceHeight = screenHeight + gameOffsetY;

            System.out.println("offsetGX" + gameOffsetX + " " + "offsetGY " + gameOffsetY);
            System.out.println("device" + deviceWidth + " " + deviceHeight);

        } catch (Exception e) {
            System.out.println("there is a error when initG+");
        }

    }

    /**
     * Called from the finally block of runIntro, so the intro images and the intro sound player
     * are dropped however the intro ends; drawStar reloads starImage on demand because that image
     * is not cleared here.
     */
    public void releaseResources() {
        gameLogo = null;
        soundAskImage = null;
        logoImages = null;
        bgImage = null;
        logo51Image = null;
        logo52Image = null;
        // The player is deallocated and closed before its reference is cleared, so its media
        // resources are given back rather than left held.
        if (soundPlayer != null) {
            soundPlayer.deallocate();
            soundPlayer.close();
            soundPlayer = null;
        }
    }

    /**
     * Failures are only logged, which leaves soundPlayer null or unrealized; toggleMusic checks
     * for null before it starts the player.
     */
    public void initSound() {
        try {
            // The player is realized here but not started; the intro starts it through toggleMusic
            // when it shows its first scripted frame.
            soundPlayer = Manager.createPlayer(appClass.getResourceAsStream("/sound1.mid"), "audio/midi");
            soundPlayer.realize();
            // A player may not offer a volume control, so the level of 60 is applied only when
            // getControl returns one.
            VolumeControl volume = (VolumeControl) soundPlayer.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(60);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("init sound error");
        }
    }

    /**
     * Called once at the start of the scripted intro: when soundEnabled is true it starts the
     * intro MIDI, otherwise it closes the player and drops it.
     */
    public void toggleMusic() {
        try {
            if (soundEnabled) {
                if (soundPlayer != null) {
                    soundPlayer.start();
                }
            } else {
                soundPlayer.close();
                soundPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("play sound error");
        }
    }

    /**
     * Set in the constructor to the runtime subclass; the static stream helpers use it to look up
     * resources, so they need a constructed midlet first.
     */
    private static Class appClass;
    /**
     * The one shared resource stream. Each open call closes the previous stream, so only one
     * packed file is read at a time.
     */
    private static InputStream resourceStream;
    /**
     * Set by each open call and cleared on any read failure; readBlock returns null at once while
     * it is false.
     */
    private static boolean resourceOpen;
    /**
     * The Graphics most recently handed to paint; drawSoftKeys draws with it, even when called
     * outside paint.
     */
    private static Graphics currentGraphics;
    protected static MIDlet midletInstance;
    /**
     * Static and checked in startApp, so a resume after pauseApp does not start a second game
     * thread.
     */
    protected static Thread gameThread = null;
    public static int canvasWidth;
    public static int canvasHeight;

    /**
     * The canvas is built by the constructor of the midlet; static access works only after that.
     */
    public static GameCanvas canvas;
    /**
     * 片头动画的帧间隔(毫秒)，值越小，速度越快
     */
    public int frameDelay = 40;

    /**
     * 绘图偏移量
     */
    protected int gameOffsetX = 0;
    /**
     * Both margins are zero or positive, because they are twice the canvas offsets, which the
     * canvas constructor clamps at zero.
     */
    protected int gameOffsetY = 0;
    /**
     * Full canvas size in the units the intro uses for clipping and filling the splash and the
     * sound prompt.
     */
    protected int deviceWidth;
    protected int deviceHeight;
    /**
     * 屏幕宽
     */
    int screenWidth;
    /**
     * 屏幕高
     */
    int screenHeight;
    /**
     * 键盘过滤的缓存变量:可以再次赋值为按下的键或者在手机暂停、手机弹起时清空
     */
    protected static int keyPressedBits;
    /**
     * 持续按下的键值
     */
    protected static int keyDownBits;
    /**
     * 记录上次按下的键值
     */
    protected static int keyHeldBits;
    /**
     * 记录上次两次按下真实键值的存储量
     */
    protected static int keyHeldPrev;
    /**
     * 每一个手机循环获取有效的按键(释放键)
     */
    protected static int keyReleasedBits;
    /**
     * 按键按下后经过的帧数
     */
    protected static int holdFrames;
    /**
     * 有效按下键
     */
    protected static boolean keyHoldActive = false;
    /**
     * 记录被点击的软键,默认为无(0)
     */
    protected static int softKeyState;

    /**
     * Horizontal centres of the three columns that paintGame draws the scripted intro frames in.
     */
    int[] laneX = {67, 120, 172};
    /**
     * Added to every vertical position in paintGame, so the whole scripted scene sits 16 pixels
     * lower.
     */
    int topMargin = 16;
    /**
     * Read by toggleMusic to choose between starting and closing the intro sound; it defaults to
     * off.
     */
    public boolean soundEnabled = false;
    public boolean gameRunning = true;
    public boolean splashShowing = true;
    public boolean askSoundShowing = true;

    Image gameLogo;
    Image soundAskImage;

    static Image moreImage = null;
    Image farewellImage = null;
    Image starImage = null;

    Image logo51Image = null;
    Image logo52Image = null;

    Image bgImage = null;
    Image[] logoImages;
    protected boolean showIntro = true;
    int logoStep = 0;
    private boolean initialized = true;
    long lastFrameTime = 0L;

    /**
     * Row of sceneTable that paintGame draws and runIntro advances once per scripted frame.
     */
    public int sceneIndex = 0;
    /**
     * Vertical offsets that are added to a base of 116 for normal images; index 6, value 2, is the
     * resting position used by the first and last rows.
     */
    int[] noteOffsets = {16, 14, 5, 1, -3, -2, 2};
    /**
     * No row of sceneTable or any method in this class reads this array.
     */
    int[] noteHeights = {16, 12, 2, -8, -12};
    /**
     * Selectors for image code 5 in paintGame: 18 draws logo51Image, 15 draws logoImages[5], -2
     * draws logo52Image, and 0 draws nothing.
     */
    int[] noteRows = {18, 15, -2, 0};
    int unusedSize = 72;

    /**
     * Holds 34 scripted intro frames. Columns 0, 2 and 4 give the image code for each column,
     * where -1 means empty; columns 1, 3 and 5 give its offset or selector; column 6 gives the
     * delay in milliseconds. Instance fields initialize in textual order, so frameDelay is already
     * 40 when these rows are built.
     */
    int[][] sceneTable = {
            {2, noteOffsets[6], 0, noteOffsets[6], 1, noteOffsets[6], 500},
            {2, noteOffsets[2], 0, noteOffsets[2], 1, noteOffsets[2], frameDelay},
            {2, noteOffsets[1], 0, noteOffsets[1], 1, noteOffsets[1], frameDelay},
            {2, noteOffsets[0], 0, noteOffsets[0], 1, noteOffsets[0], frameDelay, 2},
            {-1, noteRows[0], -1, noteRows[0], -1, noteRows[0], frameDelay},
            {-1, noteRows[0], 5, noteRows[0], -1, noteRows[0], frameDelay},
            {-1, noteRows[0], 5, noteRows[1], -1, noteRows[0], frameDelay},
            {-1, noteRows[0], 5, noteRows[2], -1, noteRows[0], frameDelay},
            {-1, noteRows[0], 5, noteRows[3], -1, noteRows[0], frameDelay},
            {-1, noteRows[0], 5, noteRows[0], -1, noteRows[0], frameDelay},
            {-1, noteRows[0], 5, noteRows[1], 5, noteRows[0], frameDelay, 1},
            {-1, noteRows[0], 5, noteRows[2], 5, noteRows[1], frameDelay},
            {5, noteRows[0], 5, noteRows[3], 5, noteRows[2], frameDelay},
            {5, noteRows[1], 5, noteRows[0], 5, noteRows[3], frameDelay},
            {5, noteRows[2], 5, noteRows[1], 5, noteRows[0], frameDelay},
            {5, noteRows[3], 5, noteRows[2], 5, noteRows[1], frameDelay},
            {5, noteRows[0], 5, noteRows[3], 5, noteRows[2], frameDelay},
            {5, noteRows[1], 5, noteRows[0], 5, noteRows[3], frameDelay},
            {5, noteRows[2], 2, noteOffsets[0], 5, noteRows[0], frameDelay},
            {5, noteRows[3], 2, noteOffsets[1], 5, noteRows[1], frameDelay},
            {5, noteRows[0], 2, noteOffsets[2], 5, noteRows[2], frameDelay},
            {5, noteRows[1], 2, noteOffsets[3], 5, noteRows[3], frameDelay},
            {5, noteRows[2], 2, noteOffsets[4], 5, noteRows[0], frameDelay},
            {5, noteRows[3], 2, noteOffsets[5], 5, noteRows[1], frameDelay},
            {3, noteOffsets[0], 2, noteOffsets[6], 5, noteRows[2], frameDelay},
            {3, noteOffsets[1], 2, noteOffsets[6], 5, noteRows[3], frameDelay},
            {3, noteOffsets[2], 2, noteOffsets[6], 5, noteRows[0], frameDelay},
            {3, noteOffsets[3], 2, noteOffsets[6], 5, noteRows[1], frameDelay},
            {3, noteOffsets[4], 2, noteOffsets[6], 5, noteRows[2], frameDelay},
            {3, noteOffsets[5], 2, noteOffsets[6], 5, noteRows[3], frameDelay},
            {4, noteOffsets[0], 2, noteOffsets[6], 3, noteOffsets[6], frameDelay},
            {4, noteOffsets[1], 2, noteOffsets[6], 3, noteOffsets[6], frameDelay},
            {4, noteOffsets[2], 2, noteOffsets[6], 3, noteOffsets[6], frameDelay},
            {4, noteOffsets[6], 2, noteOffsets[6], 3, noteOffsets[6], 1000}
    };

    /**
     * The intro sound player; it is separate from musicPlayer, which the canvas uses for in-game
     * tracks.
     */
    Player soundPlayer;
    /**
     * 默认字体(小号)
     */
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * 系统默认字体的高度
     */
    public static final int fontHeight = Font.getDefaultFont().getHeight();
    /**
     * 随机数发生器
     */
    private static Random random;
    /**
     * 帧动画计数器
     */
    public static int frameTick;
    /**
     * 手机暂停后的标记
     */
    public static boolean pausedFlag;
    public static boolean pauseMenuFlag = false;

    /**
     * 手机强制返回时程序是否已经退出
     */
    public boolean exitRequested = false;

    /**
     * 游戏状态
     */
    public static int gameState = 1;
    public static int gameMode = 4;
    public Player musicPlayer;
    /**
     * Id of the track that playSoundTrack last started; a value of -1 makes stopMusic do nothing.
     */
    public static int currentSoundId = -1;
    /**
     * Set by playMusic and consumed by playSoundTrack, which copies it into currentSoundId and
     * then resets it to -1.
     */
    public static int pendingSoundId = -1;

    public static int levelIndex= 0;
    /**
     * 选择的索引
     */
    public static int selectedIndex = -1;
    /**
     * 用于记录游戏运行开始-vs-当前的时间
     */
    static public long startTimeMillis = 0L, lastTickMillis = 0L, currentTimeMillis = 0L;
    /**
     * 请求在下一帧调用updateLogic()
     */
    public static boolean updateRequested = false;
    /**
     * Handled in paint once per frame: it reloads numbered image 5 and stops the current track.
     */
    public static boolean levelResetRequested = false;

    public static long speedUpTime;

    public static long elapsedTime;

    public static Image[] spriteSheetA;
    public static Image[] spriteSheetB;
    public static Image[] spriteSheetC;
    public static Image[] backgroundTiles;
    public static Image tileImage;
    public static Image sharedImage;
    public static Image[] numberedImages;

    /**
     * Makes the first paint call create musicPlayer from s0.mid and register the canvas as its
     * listener; that happens once.
     */
    public boolean soundStartPending = true;

    /**
     * When this is false, playSoundTrack only drops the pending request and creates no player.
     */
    public static boolean soundAllowed = true;

    public static boolean musicStarted = false;

    /**
     * 开启游戏(程序进入入口1)
     */
    public final void startApp() {
        // The first call shows the canvas and starts the thread; later calls, for example after a
        // pause, change nothing.
        if (gameThread == null) {
            Display.getDisplay(this).setCurrent(canvas);
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public final static int nextRandom(int bound) {
        // Masking off the sign bit keeps the value at zero or above, so the result lies in 0 to
        // bound-1. For example, a raw value of -5 becomes 2147483643, which gives 3 for a bound of
        // 10. A bound of zero throws an ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    /**
     * 强制返回或者重新开启游戏时，对相关功能的保护,暂停未释放的按键，清空键记录
     */
    public final void pauseApp() {
        // Only state 16 turns a pause into the pause menu with the continue and exit soft-key
        // labels.
        if (GameMidlet.gameState == 16) {
            GameMidlet.pausedFlag = true;

            GameMidlet.musicStarted = false;
            GameMidlet.pauseMenuFlag = true;
            GameMidlet.drawSoftKeys("继续", "退出");
        }
        // All key state is cleared, so a key held when the app was paused is not read as still
        // held after it resumes.
        GameMidlet.keyPressedBits = 0;
        GameMidlet.keyReleasedBits = 0;
        GameMidlet.keyHeldPrev = 0;
        GameMidlet.keyHeldBits = 0;
        GameMidlet.keyHoldActive = false;
        GameMidlet.softKeyState = 0;
    }

    /**
     * 强制停止游戏，检测背景音乐时正在播放声音
     *
     * @param unconditional
     * @see GameCanvas#stopMusic()
     */
    public void destroyApp(boolean unconditional) {
        canvas.stopMusic();
    }

    /**
     * 主循环：每50毫秒重绘一帧，必要时退出程序
     */
    public final void run() {
        // The intro runs to completion on this thread before the timed loop starts.
        if (showIntro) {
            runIntro();
        }


        while (true) {
            //线程同步，更新数据，阻塞界面显示
            synchronized (this) {
                // Garbage collection is requested on every sixteenth frame, when the low four bits
                // of frameTick are all zero.
                if ((GameMidlet.frameTick & 0xf) == 0) {
                    System.gc();
                }
                try {
                    GameMidlet.currentTimeMillis = System.currentTimeMillis();
                    // Sleeps until 50 ms have passed since the last tick and checks the clock
                    // again after each sleep, which holds the loop to at most 20 frames per
                    // second.
                    while (GameMidlet.currentTimeMillis < GameMidlet.lastTickMillis + 50L) {
                        Thread.sleep((GameMidlet.lastTickMillis + 50L) - GameMidlet.currentTimeMillis);
                        GameMidlet.currentTimeMillis = System.currentTimeMillis();
                    }

                    // The tick time is taken after the wait, so time spent in repaint counts
                    // toward the next 50 ms slot.
                    GameMidlet.lastTickMillis = System.currentTimeMillis();
                } catch (InterruptedException ex) {

                }
                //必须刷新屏幕，才能更新数据
                canvas.repaint();
                GameMidlet.frameTick++;
                // The exit flag is checked only after a repaint has been queued; the music is
                // stopped before the midlet reports that it is destroyed.
                if (exitRequested) {
                    canvas.stopMusic();
                    notifyDestroyed();
                    return;
                }
            }

        }
    }

    /**
     * Opens the resource named /f_ followed by the index. If closing the old stream or opening the
     * new one throws, it yields and tries again until one attempt completes.
     */
    public final static void openUnderscoreStream(int index) {
        resourceOpen = true;
        do {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
                // If the resource does not exist, this leaves resourceStream null, and later reads
                // then fail inside their try blocks.
                resourceStream = appClass.getResourceAsStream("/f_" + index);
                return;
            } catch (Exception e) {
                Thread.yield();//系统将自动选中一个线程调用之
            }
        } while (true);
    }

    /**
     * 打开文件流
     *
     * @param index 用于块读写的文件后缀索引
     */
    public final static void openNumberedStream(int index) {
        // Works like openUnderscoreStream, but for resources named /f followed by the index.
        resourceOpen = true;
        do {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
                resourceStream = appClass.getResourceAsStream("/f" + index);
                return;
            } catch (Exception e) {
                Thread.yield();//系统将自动选中一个线程调用之
            }
        } while (true);
    }

    /**
     * 读取字节块data[i]
     */
    public final static byte[] readBlock() {
        // Returns null at once after a failed read, until another open call sets resourceOpen
        // again.
        if (!resourceOpen) {
            return null;
        }
        try {
            // The block length is a 16-bit little-endian prefix: bytes 0x10 and 0x02 give 16 +
            // 2*256 = 528. At end of stream both reads return -1, which gives -257; the array size
            // then throws and the catch clears resourceOpen.
            byte[] data = new byte[resourceStream.read() + (resourceStream.read() << 8)];
            // readFully blocks until the whole block is read and throws if the stream ends first.
            new DataInputStream(resourceStream).readFully(data);
            return data;
        } catch (Exception e) {
            resourceOpen = false;
        }
        return null;
    }

    /**
     * Skips whole blocks by reading each length prefix and skipping that many bytes. Zero or
     * negative counts return true without reading, and the first failure clears resourceOpen and
     * returns false.
     */
    public final static boolean skipBlocks(int numBlocks) {
        while (numBlocks > 0) {
            try {
                // This uses the same little-endian length prefix as readBlock.
                int skipAmount = resourceStream.read() + (resourceStream.read() << 8);
                new DataInputStream(resourceStream).skipBytes(skipAmount);
            } catch (Exception e) {
                resourceOpen = false;
                return false;
            }
            numBlocks--;
        }
        return true;
    }

    /**
     * 读取当前文件流的图片。
     */
    public final static Image readImage() {
        // A null block, after a failed read, throws on buf.length and is caught, so any failure
        // gives null and clears resourceOpen.
        try {
            byte[] buf = readBlock();
            return Image.createImage(buf, 0, buf.length);
        } catch (Exception e) {
            resourceOpen = false;
        }
        return null;
    }

    /**
     * @param fileIndex   文件名索引
     * @param blockOffset 块偏移量(为了找到对应图片的文件)
     */
    public static Image readImageAt(int fileIndex, int blockOffset) {
        // Opens packed file /f_ with fileIndex and returns the image stored at position
        // blockOffset, counted from zero; any failure gives null.
        Image image = null;
        try {
            openUnderscoreStream(fileIndex);
            // The result of the skip is not checked; if it fails, readBlock returns null and the
            // following buf.length throws into the catch.
            skipBlocks(blockOffset);
            byte[] buf = readBlock();
            image = Image.createImage(buf, 0, buf.length);
        } catch (Exception e) {
            resourceOpen = false;
            image = null;
        }
        return image;
    }

    /**
     * 游戏屏幕画布
     *
     * @see javax.microedition.lcdui.Canvas
     * @see javax.microedition.media.PlayerListener
     */
    class GameCanvas
            extends Canvas implements PlayerListener {

        /**
         * 将240x240画面居中的偏移量
         */
        public int offsetX;
        /**
         * Clamped to zero or more, so on screens smaller than 240 the play area is drawn from the
         * top-left corner.
         */
        public int offsetY;

        protected final void showNotify() {
        }

        /**
         * 暂停场景声音，释放按键，清空键按下的记录，显示软键提示
         */
        protected final void hideNotify() {
            if (gameState == 16) {
                pausedFlag = true;
                this.stopMusic();

                musicStarted = false;
                pauseMenuFlag = true;
                drawSoftKeys("继续", "退出");
            }

            keyPressedBits = 0;
            keyReleasedBits = 0;
            keyHeldPrev = 0;
            keyHeldBits = 0;
            keyHoldActive = false;
            softKeyState = 0;
        }

        /**
         * 全屏并计算居中偏移量
         */
        public GameCanvas() {
            this.offsetX = 0;
            this.offsetY = 0;
            // Full-screen mode is set before getWidth and getHeight are read, so the offsets and
            // canvas sizes reflect the full display.
            setFullScreenMode(true);
            // A 240x320 screen gives offsetX 0 and offsetY 80, which is halved to 40; a 176x208
            // screen gives negative values, which are clamped to 0.
            this.offsetX = this.getWidth() - 240;
            this.offsetY = this.getHeight() - 240;
            if (this.offsetX > 0) {
                this.offsetX /= 2;
            } else {
                this.offsetX = 0;
            }
            if (this.offsetY > 0) {
                this.offsetY /= 2;
            } else {
                this.offsetY = 0;
            }
            // The static canvasWidth and canvasHeight hold the full canvas size, which the sound
            // prompt and the border fills use.
            canvasWidth = this.getWidth();
            canvasHeight = this.getHeight();
        }

        /**
         * 画笔
         *
         * @param graphics
         */
        protected void paint(Graphics graphics) {
            try {
                setGraphics(graphics);
                System.gc();
                // The first paint, rather than the constructor, creates the in-game player. It is
                // deallocated right away, so it holds no media resources until a track is played.
                if (soundStartPending) {
                    soundStartPending = false;
                    try {
                        InputStream stream1 = getClass().getResourceAsStream("s" + 0 + ".mid");
                        musicPlayer = Manager.createPlayer(stream1, "audio/midi");
                        musicPlayer.deallocate();
                        musicPlayer.addPlayerListener(this);
                        currentSoundId = 0;
                    } catch (Exception exc) {
                        System.out.println("SOUND ERROR " + exc.toString());
                    }
                }

                // New presses are merged into keyHeldBits. The same frame increments holdFrames to
                // 1, so getScreenState always sees a fresh press once.
                if (keyPressedBits != 0) {
                    keyHeldBits |= keyPressedBits;
                    keyPressedBits = 0;
                    keyHoldActive = true;
                    holdFrames = 0;
                }
                if (keyHoldActive) {
                    holdFrames++;
                }
                // The subclass reads keyHeldBits here, between the press step above and the
                // release and hold filtering below.
                GameMidlet.this.getScreenState();


                // A release clears the released bits and ends the hold. Because it runs after
                // getScreenState, a press and release in the same frame are still seen once.
                if (keyReleasedBits != 0) {
                    keyHeldBits &= ~keyReleasedBits;
                    keyReleasedBits = 0;
                    keyHoldActive = false;
                    holdFrames = 0;
                    keyHeldPrev = 0;
                } else if (keyHoldActive) {
                    // Trace for a key held down: in frame 1 getScreenState sees the key, then it
                    // is moved into keyHeldPrev. In frames 2 to 5 keyHeldBits is 0. At the end of
                    // frame 5, holdFrames reaches 5 and the key is restored, so from frame 6 on it
                    // is seen every frame until it is released.
                    if (holdFrames < 5 && keyHeldBits != 0) {
                        keyHeldPrev = keyHeldBits;
                        keyHeldBits = 0;
                    } else if (holdFrames >= 5) {
                        // Restoring the key and ending the hold here means holdFrames stops
                        // counting, so keyHeldBits stays set on every later frame until
                        // keyReleased clears it.
                        keyHeldBits = keyHeldPrev;
                        keyHoldActive = false;
                        holdFrames = 0;
                        keyHeldPrev = 0;
                    }
                }
                // The flag is cleared before updateLogic runs, so updateLogic can set it again to
                // ask for another update on the next frame.
                if (GameMidlet.updateRequested) {
                    GameMidlet.updateRequested = false;
                    GameMidlet.this.updateLogic();
                }
                // The image is reloaded into numberedImages at index 5 and any running track is
                // stopped, so the caller must have allocated numberedImages first.
                if (GameMidlet.levelResetRequested) {
                    GameMidlet.loadIndexedImage(5);
                    GameMidlet.levelResetRequested = false;
                    this.stopMusic();

                    musicStarted = false;
                }
                //填充240x240画面以外的边框
                if (gameState <= 6) {
                    // For states 0 to 6, the margins outside the 240x240 area are painted black in
                    // states 0, 1, 5 and 6 and white in the others. The bottom band is 10 pixels
                    // taller than offsetY.
                    if (gameState == 1 || gameState == 5 || gameState == 6 || gameState == 0) {
                        graphics.setColor(0, 0, 0);
                    } else {
                        graphics.setColor(255, 255, 255);
                    }
                    graphics.fillRect(0, 0, offsetX, canvasHeight);
                    graphics.fillRect(240 + offsetX, 0, offsetX, canvasHeight);
                    graphics.fillRect(0, 0, this.getWidth(), offsetY);
                    graphics.fillRect(0, 240 + offsetY, this.getWidth(), offsetY + 10);
                }
                //填充240x240画面以外的边框
                if (gameState > 22 & gameState < 25) {
                    // In states 23 and 24, the four margins are always painted black.
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, offsetX, canvasHeight);
                    graphics.fillRect(240 + offsetX, 0, offsetX, canvasHeight);
                    graphics.fillRect(0, 0, this.getWidth(), offsetY);
                    graphics.fillRect(0, 240 + offsetY, this.getWidth(), offsetY + 10);
                }
                //偏移到左上角作图，一般都应该是左上角独立作图
                graphics.translate(offsetX, offsetY);
                // These tiles draw in translated coordinates, outside the play area: in a 40-pixel
                // band above it and a 40-pixel band below it. In each band, backgroundTiles[4] is
                // drawn every 64 pixels across.
                if (gameState == 12 || gameState == 14) {
                    for (int i = 0; i < 4; i++) {
                        graphics.setClip(0, 0 - 40, 240, 40);
                        graphics.drawImage(backgroundTiles[4], i * 64, 0 - 67, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 240, 240, 40);
                        graphics.drawImage(backgroundTiles[4], i * 64, 201, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(backgroundTiles[4], i * 64, 268, Graphics.TOP | Graphics.LEFT);

                    }
                }
                // In state 16, tileImage is drawn in three staggered rows above and below the play
                // area, every 52 pixels, with each row shifted 20 pixels. Nothing is drawn while
                // tileImage is null.
                if (gameState == 16) {
                    for (int i = 0; i < 6; i++) {
                        if (tileImage != null) {
                            graphics.setClip(0, 0 - 40, 240, 40);
                            graphics.drawImage(tileImage, i * 52, 0 - 39, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(tileImage, i * 52 - 20, 0 - 26, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(tileImage, i * 52 - 40, 0 - 13, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 240, 240, 40);
                            graphics.drawImage(tileImage, i * 52 - 40, 240, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(tileImage, i * 52 - 20, 253, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(tileImage, i * 52, 266, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                }
                //恢复Clipping的大小-到标准尺寸
                graphics.setClip(0, 0, 240, 240);
                // Any exception from render or the steps above is swallowed, so a failing frame is
                // skipped and the loop keeps running.
                GameMidlet.this.render(graphics);
            } catch (Exception e) {

            }
        }

        /**
         * 记录按下的键
         */
        protected void keyPressed(int keyCode) {
            // keyDownBits is cleared on every press, so it holds only the most recent key, while
            // keyPressedBits builds up until paint consumes it.
            keyDownBits = 0;
            // Soft keys -6 and -7 set softKeyState to 131072 and 262144, which are bits 17 and 18.
            // They do not touch the direction bits.
            if (keyCode == -6) {
                softKeyState = 131072;
            } else if (keyCode == -7) {
                softKeyState = 262144;
            } else {
                // Direction bits are up 1, down 2, left 4, right 8 and fire 16. Keypad digits and
                // game actions map to the same bits, so a key matching both sets a bit only once.
                if (keyCode == '2') {
                    keyPressedBits |= 1;
                    keyDownBits |= 1;
                }
                if (keyCode == '4') {
                    keyPressedBits |= 4;
                    keyDownBits |= 4;
                }
                if (keyCode == '5') {
                    keyPressedBits |= 16;
                    keyDownBits |= 16;
                }
                if (keyCode == '6') {
                    keyPressedBits |= 8;
                    keyDownBits |= 8;
                }
                if (keyCode == '8') {
                    keyPressedBits |= 2;
                    keyDownBits |= 2;
                }
                // getGameAction is called for each check; on devices that map a digit key to a
                // game action, the bit is simply ORed again.
                if (getGameAction(keyCode) == Canvas.UP) {
                    keyPressedBits |= 1;
                    keyDownBits |= 1;
                }
                if (getGameAction(keyCode) == Canvas.LEFT) {
                    keyPressedBits |= 4;
                    keyDownBits |= 4;

                }
                if (getGameAction(keyCode) == Canvas.DOWN) {
                    keyPressedBits |= 2;
                    keyDownBits |= 2;
                }
                if (getGameAction(keyCode) == Canvas.RIGHT) {
                    keyPressedBits |= 8;
                    keyDownBits |= 8;
                }
                if (getGameAction(keyCode) == Canvas.FIRE) {
                    keyPressedBits |= 16;
                    keyDownBits |= 16;
                }
            }
        }

        /**
         * 游戏程序按键保存
         */
        protected void keyReleased(int keyCode) {
            // Releases use the same bit layout as keyPressed. Soft-key releases set no bit, so
            // softKeyState is cleared only by pauseApp, hideNotify and runIntro in this class.
            if (keyCode == '2') {
                keyReleasedBits |= 1;

            }
            if (keyCode == '4') {
                keyReleasedBits |= 4;
            }
            if (keyCode == '5') {
                keyReleasedBits |= 16;
            }
            if (keyCode == '6') {
                keyReleasedBits |= 8;
            }
            if (keyCode == '8') {
                keyReleasedBits |= 2;
            }
            if (getGameAction(keyCode) == Canvas.UP) {
                keyReleasedBits |= 1;
            }
            if (getGameAction(keyCode) == Canvas.LEFT) {
                keyReleasedBits |= 4;
            }
            if (getGameAction(keyCode) == Canvas.DOWN) {
                keyReleasedBits |= 2;
            }
            if (getGameAction(keyCode) == Canvas.RIGHT) {
                keyReleasedBits |= 8;
            }
            if (getGameAction(keyCode) == Canvas.FIRE) {
                keyReleasedBits |= 16;
            }

        }

        public void playerUpdate(Player player, String event, Object eventData) {
        }

        /**
         * Only records the requested id; playSoundTrack needs it later to set currentSoundId.
         */
        public void playMusic(int soundID) {
            GameMidlet.pendingSoundId = soundID;
        }

        /**
         * 若当前有音乐则停止播放
         */
        public void stopMusic() {
            // Does nothing until a track has been recorded as current, for example before the
            // first paint has created musicPlayer.
            if (GameMidlet.currentSoundId >= 0) {
                this.stopCurrentSound();
            }
        }

        public void stopCurrentSound() {
            try {
                // Stops and deallocates only a player that is playing; exceptions, including a
                // null player, are swallowed.
                if (GameMidlet.this.musicPlayer.getState() == Player.STARTED) {
                    System.out.println("stop nowsound = " + currentSoundId);
                    GameMidlet.this.musicPlayer.stop();
                    GameMidlet.this.musicPlayer.deallocate();
                }
            } catch (Exception ex) {

            }
        }

        public void playSoundTrack(int soundID) {
            try {
                // Each call closes the current player and builds a new one from s followed by the
                // id and .mid, so only one in-game track exists at a time.
                if (GameMidlet.soundAllowed) {
                    GameMidlet.this.musicPlayer.close();
                    InputStream stream1 = this.getClass().getResourceAsStream("s" + soundID + ".mid");
                    GameMidlet.this.musicPlayer = Manager.createPlayer(stream1, "audio/midi");
                    GameMidlet.this.musicPlayer.deallocate();
                    // Tracks 1, 4 and 5 loop forever. Tracks 0, 2 and 3 play once and have the
                    // canvas registered as their listener, whose playerUpdate does nothing.
                    if (soundID == 4 || soundID == 5 || soundID == 1) {
                        System.out.println("playsound(" + soundID + ")");
                        GameMidlet.this.musicPlayer.setLoopCount(-1);
                    } else if (soundID == 0 || soundID == 2 || soundID == 3) {
                        System.out.println("playsound(" + soundID + ")");

                        GameMidlet.this.musicPlayer.addPlayerListener(this);
                    }
                    // prefetch is called before start, so the start does not have to acquire
                    // resources.
                    GameMidlet.this.musicPlayer.prefetch();
                    GameMidlet.this.musicPlayer.start();
                    // currentSoundId is set from pendingSoundId, not from soundID, so
                    // playMusic must be called before this.
                    GameMidlet.currentSoundId = GameMidlet.pendingSoundId;
                    GameMidlet.pendingSoundId = -1;
                } else {
                    GameMidlet.pendingSoundId = -1;
                }
            } catch (Exception exc) {
                System.out.println("PLAY SOUND E " + exc.toString());
            }
        }
    }

    /**
     * Draws the labels in green at y 256, below the 240-pixel play area, with the left label at x
     * 2 and the right at x 200. A null label is skipped, and nothing is drawn before the first
     * paint has captured a Graphics.
     */
    protected static final void drawSoftKeys(String leftKey, String rightKey) {
        if (currentGraphics != null) {
            if (leftKey != null) {
                currentGraphics.setColor(0, 255, 0);
                // The clip is widened to 240x320 so that the labels below the play area are not
                // clipped away.
                currentGraphics.setClip(0, 0, 240, 320);
                currentGraphics.drawString(leftKey, 2, 256, 0);
            }
            if (rightKey != null) {
                currentGraphics.setColor(0, 255, 0);
                currentGraphics.setClip(0, 0, 240, 320);
                currentGraphics.drawString(rightKey, 200, 256, 0);
            }
        }
    }

    /**
     * 加载序号序列号图片
     *
     * @param IMAGE_ID 图片的序列号
     */
    public static void loadIndexedImage(int IMAGE_ID) {
        try {
            // Indexes below 10 get a leading zero: 5 loads /05.png and 12 loads /12.png. Failures,
            // including an unallocated numberedImages, are only logged.
            String indexText = (IMAGE_ID < 10) ? ("0" + IMAGE_ID) : ("" + IMAGE_ID);
            String imagePath = "/" + indexText + ".png";
            numberedImages[IMAGE_ID] = Image.createImage(imagePath);
        } catch (Exception e) {
            System.out.println("error loading");
        }

    }

    /**
     * Called at the start of every paint, so drawSoftKeys always uses the newest Graphics.
     */
    static Graphics setGraphics(Graphics newGraphics) {
        currentGraphics = newGraphics;
        return currentGraphics;
    }

    /**
     * Runs the intro phases in order: the splash, then the sound prompt, then the optional logo
     * steps, then the scripted table. The finally block releases the intro resources after every
     * exit path, including the return at logo step 6 and any exception.
     */
    public void runIntro() {
        try {
            // The splash loop runs once: it repaints, waits one second and clears the flag. It
            // also drops any soft key pressed during the splash.
            while (splashShowing) {
                canvas.repaint();
                Thread.sleep(1000);
                splashShowing = false;
                softKeyState = 0;
            }
            // Repaints every 200 ms until askSoundShowing becomes false.
            while (askSoundShowing) {
                canvas.repaint();
                Thread.sleep(200);

            }

            // The logo steps run only when gameRunning is false. Steps 0 and 1 show for one second
            // each, steps 2 to 4 for 50 ms each, and step 5 for 1550 ms; step 6 ends the intro.
            while (!gameRunning) {
                canvas.repaint();
                if (logoStep < 2) {
                    Thread.sleep(1000);
                } else if (logoStep >= 2) {
                    Thread.sleep(50);
                    // Only at step 5 is the extra 1500 ms added, and reaching step 6 returns
                    // before another frame is counted.
                    if (logoStep == 5) Thread.sleep(1500);
                    if (logoStep == 6) return;
                }
                logoStep++;
            }

            // Row 0 starts the intro sound, and each following row is shown for the delay in its
            // column 6: 500 ms for the first row, 1000 ms for the last and 40 ms for the others.
            while (gameRunning) {
                if (sceneIndex == 0) {
                    toggleMusic();
                }
                canvas.repaint();
                // The delay is taken from the row that was just repainted, before sceneIndex moves
                // to the next row.
                Thread.sleep(sceneTable[sceneIndex][6]);
                sceneIndex++;
                // The first pass only records the time. Later passes make sure at least frameDelay
                // has passed since the previous frame; since the row delay already covers that,
                // this wait is normally zero.
                if (lastFrameTime == 0) {
                    lastFrameTime = System.currentTimeMillis();
                } else {
                    long elapsed = System.currentTimeMillis() - lastFrameTime;
                    if (elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                    lastFrameTime = System.currentTimeMillis();
                }
                // After the 34th row, both flags are cleared and the method returns, so the game
                // loop in run starts.
                if (sceneIndex >= sceneTable.length) {
                    gameRunning = false;
                    showIntro = false;
                    return;
                }
            }

        } catch (Exception exc) {
        } finally {
            releaseResources();
        }
    }

    /**
     * Picks what to draw from the intro flags, in priority order: the splash, then the sound
     * prompt, then the scripted scene while gameRunning is true, then the logo steps while
     * showIntro is still true.
     */
    public void paintFrame(Graphics graphics) {

        if (splashShowing) {
            graphics.setColor(0x000000);
            // The clip starts at minus gameOffsetX and is deviceWidth wide; with gameOffsetX 80 it
            // covers x from -80 to 240.
            graphics.setClip(gameOffsetX < 0 ? 0 : -gameOffsetX, 0, deviceWidth, deviceHeight);
            graphics.fillRect(0, 0, deviceWidth, deviceHeight);
            // The logo's bottom edge and the star's top edge meet at the vertical midpoint; with
            // gameOffsetX 80 both are centred on x 80.
            graphics.drawImage(gameLogo, (screenWidth - gameOffsetX) / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
            drawStar(graphics);
            return;
        }
        if (askSoundShowing) {
            graphics.setColor(0x000000);
            graphics.setClip(gameOffsetX < 0 ? 0 : -gameOffsetX, 0, deviceWidth, deviceHeight);
            graphics.fillRect(0, 0, deviceWidth, deviceHeight);
            graphics.drawImage(gameLogo, (screenWidth - gameOffsetX) / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
            drawStar(graphics);

            // The canvas offset is undone for a moment so the prompt image sits at the bottom
            // centre of the full canvas. The offset is then reapplied, so later drawing keeps the
            // translated origin.
            graphics.translate(-canvas.offsetX, -canvas.offsetY);
            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            graphics.drawImage(soundAskImage, canvasWidth >> 1, canvasHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.translate(canvas.offsetX, canvas.offsetY);
            return;
        }
        // While gameRunning is true, the scripted scene takes priority over the logo steps.
        if (gameRunning) {
            paintGame(graphics);
        } else if (showIntro) {

            graphics.setColor(0x0000);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            // logoStep comes from runIntro. Step 0 shows logoImages[2] on black, and step 1 shows
            // logoImages[4] on white.
            switch (logoStep) {
                case 0:
                    graphics.drawImage(logoImages[2], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 1:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
                    graphics.drawImage(logoImages[4], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 2:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
                    graphics.drawImage(logoImages[3], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    // Steps 2 to 4 each draw logoImages[3] and then replace it with the next
                    // frame. Steps 2, 3, 4 and 5 therefore show logo3, logo31, logo32 and logo33.
                    logoImages[3] = null;
                    try {
                        logoImages[3] = Image.createImage("/logo31.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("there is a error when initG+");
                    }
                    break;
                case 3:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
                    graphics.drawImage(logoImages[3], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    logoImages[3] = null;
                    try {
                        logoImages[3] = Image.createImage("/logo32.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("there is a error when initG+");
                    }

                    break;
                case 4:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
                    graphics.drawImage(logoImages[3], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    logoImages[3] = null;
                    try {
                        logoImages[3] = Image.createImage("/logo33.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("there is a error when initG+");
                    }

                    break;
                case 5:
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
                    graphics.drawImage(logoImages[3], screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                // Step 6 only clears showIntro, which makes the logo branch draw nothing from then
                // on.
                case 6:
                    showIntro = false;
                    break;
                default:
                    System.out.println("no such index");
            }
        }

    }

    /**
     * Called once per paint, after new key presses are merged and before release and hold
     * filtering; the int it returns is not used by paint.
     */
    public abstract int getScreenState();

    /**
     * 更新一些游戏的处理逻辑
     */
    public abstract void updateLogic();

    /**
     * 画方法
     *
     * @param graphics
     */
    public abstract void render(Graphics graphics);

    /**
     * Draws one row of sceneTable: a black background, the background image centred near the top,
     * and up to three images, one in each column.
     */
    public void paintGame(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(bgImage, (screenWidth - gameOffsetX) / 2, topMargin, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 3; i++) {
            // A code of -1 leaves that column empty for this frame.
            if (sceneTable[sceneIndex][i * 2] != -1) {

                int targetX = laneX[i];
                // Codes 3 and 4 override the column position, drawing at the left centre of 67 and
                // the right centre of 120 + 52 = 172 respectively, whatever column they appear in.
                if (sceneTable[sceneIndex][i * 2] == 3) {
                    targetX = laneX[0];
                } else if (sceneTable[sceneIndex][i * 2] == 4) {
                    targetX = laneX[2];
                }
                // Code 5 picks its image from the selector in the next column, not from logoImages
                // by code, and these positions are shifted left by half of gameOffsetX.
                if (sceneTable[sceneIndex][i * 2] == 5) {
                    // In columns 1 and 2, the logo51 and logo52 images are moved one pixel left;
                    // column 0 is not moved.
                    int[] lineOffsetX = {0, -1, -1};
                    // For example, selector 18 draws logo51Image with its top at 73 + 16 = 89.
                    if (sceneTable[sceneIndex][i * 2 + 1] == noteRows[0]) {
                        graphics.drawImage(logo51Image, targetX + lineOffsetX[i] - gameOffsetX / 2, 73 + topMargin, Graphics.TOP | Graphics.HCENTER);
                    } else if (sceneTable[sceneIndex][i * 2 + 1] == noteRows[1]) {
                        graphics.drawImage(logoImages[sceneTable[sceneIndex][i * 2]], targetX - gameOffsetX / 2, 100 + topMargin, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (sceneTable[sceneIndex][i * 2 + 1] == noteRows[2]) {
                        graphics.drawImage(logo52Image, targetX + lineOffsetX[i] - gameOffsetX / 2, 72 + topMargin, Graphics.TOP | Graphics.HCENTER);
                    }

                } else {
                    // Other codes draw logoImages[code] centred at 116 plus the offset; the first
                    // row's code 2 with offset 2 is centred at y 118.
                    graphics.drawImage(logoImages[sceneTable[sceneIndex][i * 2]], targetX, 100 + topMargin + sceneTable[sceneIndex][i * 2 + 1], Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Loads star.png the first time it is needed, since releaseResources does not clear starImage.
     * If loading fails, the error is logged and drawImage is still called with a null image.
     */
    public void drawStar(Graphics graphics) {
        try {
            if (starImage == null) {
                starImage = Image.createImage("/star.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("there is a error when init star.png");
        }
        // The star hangs from the vertical midpoint, under the logo, which paintFrame
        // bottom-aligns at the same point.
        graphics.drawImage(starImage, (screenWidth - gameOffsetX) / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
