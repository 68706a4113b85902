package com.torvalio.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.instantapps.InstantApps;

import java.util.ArrayList;

import ads.AdController;
import ads.AdManager;
import ads.ImageUnlockStore;
import data.DownloadStatusChecker;
import imaging.BitmapScaler;
import util.AssetFileReader;
import util.DeviceUtils;
import util.GridSizes;
import util.PuzzleModes;

/**
 * Sliding-tile puzzle over one image. Each tile's tag is its home index (row * gridSize + column).
 * tileOrder maps that index to the tileParams slot the tile now sits in, so the puzzle is solved
 * exactly when tileOrder[i] == i for every i.
 */
public class ImagePuzzle extends Activity {

	FrameLayout boardFrame; // frame in puzzle that contains the tile board
	RelativeLayout slidingPanel; // relative layout on top of puzzle board that
									// contains the sliding items
	ImageView menuButton; // button to open the sliding panels
	RelativeLayout panelContainer; // container for Sliding panels
	ImageView preview; // image view on top of sliding panel to display
						// preview
	ImageButton nextButton; // button to move to next puzzle
	TextView countLabel; // text label to display locked/unlocked status
	ImageView fullPreview; // full preview image
	ImageView borderLeft;
	ImageView borderRight;
	ImageView borderTop;
	ImageView borderBottom;
	ImageButton fullScreenButton;
	ImageView backgroundView;
	ProgressBar[] itemProgress;

	FrameLayout board; // frame that contains the tiles
	private FrameLayout modeOverlay; // frame on top of board. used to cover board and
								// display mode menu
	Button installButton;
	Button homeButton;
	AdView adView;
	int gridSize = 3;
	ImageView tileView;
	/**
	 * One layout per grid slot, filled by buildBoard in row-major order. Swaps move a tile by
	 * giving it another slot's params instead of computing new margins.
	 */
	private FrameLayout.LayoutParams tileParams[];
	/**
	 * Sized gridSize * gridSize in setMode. buildBoard resets it to the identity order, so any
	 * saved order must be reapplied after a rebuild.
	 */
	public int tileOrder[];
	View selectedTile = null; // used to detect which tile is selected
								// currently
	Rect selectedBounds; // used to get bounds of the tile currently selected
	int mode = 0; // current puzzle mode

	private boolean solved = false; // marks when all tiles are in correct place
	private boolean canSelect = true; // used to enable/disable picking items
	private long startTime;
	private int moveCount = 0;
	int menuMoveCount = 0;
	private boolean fullScreen;
	private Boolean panelOpen = false;
	public boolean hasSavedState = true; // set when the board was restored from saved state

	boolean animationIdle = true; // used to prevent back button from spamming
									// the listener during animations
	private boolean previewVisible = false;
	private int screenWidth = -1;
	private int screenHeight = -1;

	private int imageIndex;
	private String packageName;
	private int imageCount;
	Bitmap currentBitmap;

	private int[] progressValues = new int[6];
	/**
	 * listens on touch events on items in the puzzle
	 */
	View.OnTouchListener tileTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A second finger, or a drop still being resolved, is swallowed so no tile is picked
			// up mid-swap.
			if (event.getPointerCount() > 1 || dragging) {
				System.out.println("Multitouch detected!");
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN && canSelect) {
				// Keeps the first tile until a drop clears both fields, so only one tile is held
				// at a time.
				if (selectedTile == null && selectedBounds == null) {
					selectedTile = view;
				}
			}

			// Returning false leaves the event unconsumed so it can continue on to the activity's
			// onTouchEvent.
			return false;
		}

	};

	/**
	 * interface used to open the scoring panel, e.g. when a puzzle is completed
	 */

	public interface PanelListener {

		public void open();

	}

	/**
	 * True only while a drop is being resolved; every exit path of that branch clears it.
	 */
	private boolean dragging = false;

	PanelListener panelListener = new PanelController(); // used for handling what
															// happens when scoring
															// panel is opened

	class PanelController implements PanelListener {

		@Override
		public void open() {
				panelOpen = true;
				AdController.getInstance(ImagePuzzle.this, false).hide();
				panelContainer.setVisibility(View.VISIBLE);
				// Starts with the panel pushed up so only the menu button's height shows, then
				// slides to 0. For example, an 800 px panel with a 100 px button animates from
				// -700 to 0.
				int from = -slidingPanel.getHeight() + menuButton.getHeight();
				int to = 0;
				ObjectAnimator grow = ObjectAnimator.ofFloat(slidingPanel,
						"translationY", from, to);

				grow.setDuration(500);

				grow.start();
				// Blocks onBackPressed until onAnimationEnd sets it back.
				animationIdle = false;

				grow.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animationIdle = true;
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});

				slidingPanel.setBackgroundColor(Color.argb(200, 0, 0, 0));
		}

		/**
		 * Reverse of open. The container stays visible while sliding and is hidden only when the
		 * animation ends.
		 */
		public void close() {
			panelOpen = false;
			AdController.getInstance(ImagePuzzle.this, false).show();
			// show ads
			int from = 0;
			int to = -slidingPanel.getHeight() + menuButton.getHeight();
			ObjectAnimator shrink = ObjectAnimator.ofFloat(slidingPanel,
					"translationY", from, to);

			shrink.setDuration(500);

			shrink.start();
			animationIdle = false;
			shrink.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					panelContainer.setVisibility(View.INVISIBLE); // hide that panel
														// container
					menuButton.setImageResource(R.drawable.down_arrow_button);

					animationIdle = true;

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

			slidingPanel.setBackgroundColor(Color.TRANSPARENT);
			AdManager.getInstance(ImagePuzzle.this).loadBanner(ImagePuzzle.this, adView);
		}

	}

	public InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback()
	{
		// Called when an ad is successfully received.
		@Override
		public void onAdLoaded(final InterstitialAd ad) {
			// keep the loaded ad
			// Kept in AdManager's static field; the content callback below clears it once the ad
			// is shown.
			AdManager.interstitialAd = ad;
			AdManager.interstitialAd.setFullScreenContentCallback(adCallback);
			Log.i("Puzzle", "onAdLoaded");
		}

		// Called when an ad request fails.
		@Override
		public void onAdFailedToLoad(LoadAdError error) {
			Log.i("Puzzle", error.getMessage());
			// Cleared so a failed load leaves no earlier ad behind.
			AdManager.interstitialAd = null;
		}
	};


	public FullScreenContentCallback adCallback = new FullScreenContentCallback() {
		@Override
		public void onAdDismissedFullScreenContent() {
			// Called when ad is dismissed.
			Log.d("Puzzle", "The ad was dismissed.");
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			// Called when ad fails to show.
			Log.d("Puzzle", "The ad failed to show.");
		}

		@Override
		public void onAdShowedFullScreenContent() {
			// Called when ad is shown.
			// Cleared after showing so the same interstitial is not shown twice.
			AdManager.interstitialAd = null;
			Log.d("Puzzle", "The ad was shown.");
		}
	};

	/**
	 * toggles whether images are shown in full screen.
	 * 
	 * @param view
	 */
	public void fullScreenOnClick(View view) {
		// save current state then toggle fullScreen
		DownloadStatusChecker.saveState(this, solved,
				packageName,imageIndex,gridSize,mode, tileOrder);

		// State is saved first because buildBoard below resets tileOrder to identity; restoreTiles
		// then reapplies the saved order.
		fullScreen = !fullScreen;

		// add value for full screen
		SharedPreferences.Editor edit = this.getApplicationContext()
				.getSharedPreferences((String) null, MODE_PRIVATE).edit();
		edit.putBoolean("FullScreenState", fullScreen);
		// commit writes synchronously, so the flag is stored before the board is rebuilt.
		edit.commit();
		
		// decides which version of an image to use
		// get the bitmap from assets
		if (packageName.equals("Demo")) {
			// Reloaded from assets so scaling starts from the unscaled image, not a bitmap already
			// fitted for the other mode.
			currentBitmap = AssetFileReader.getInstance().loadDemoImage(this, imageIndex, "images", this.getResources().getBoolean(R.color.isTestMode)
					,packageName);
		} else {
			currentBitmap = AssetFileReader.getInstance().loadImage(this, imageIndex, "images",
					this.getResources().getBoolean(R.color.isTestMode), packageName);
		}

		// if full screen scale image to fit device screen
		if (fullScreen) {
			currentBitmap = BitmapScaler.scaleToFit(currentBitmap, screenWidth,screenHeight);

		}

		// recreate board
		board.removeAllViews();
		buildBoard();
		preview.setImageBitmap(currentBitmap);
		fullPreview.setImageBitmap(currentBitmap);

		// A solved board keeps the in-order layout from buildBoard.
		if (!solved) {
			DownloadStatusChecker.restoreTiles(this, packageName
					,imageIndex ,gridSize ,mode);
		}
		((ImageButton) view)
				.setImageResource(fullScreen ? R.drawable.shrink_button
						: R.drawable.expand_button);
		// close and update panel
		((PanelController) panelListener).close();
		updateMenuIcon();
	}

	/**
	 * constructs the board, creates tiles, and places them in the board
	 */
	public void buildBoard() {
		// mode is non-zero only after setMode, which also sizes tileOrder and tileParams for
		// gridSize. Building earlier would index unsized arrays.
		if (mode == 0) {
			return; // do not build board if no mode has been selected
		}

		if (currentBitmap == null) {
			return;
		}

		if (boardFrame == null || board == null) {
			return;
		}

		// set size for board.

		int maxWidth = Math.max(
				currentBitmap.getWidth(),
				(int) (boardFrame.getWidth() * 0.0)
						- Math.min(
								currentBitmap.getWidth(),
								(int) (boardFrame.getWidth() * 0.0)));
		// As with maxWidth, the frame terms are multiplied by 0.0, so both values equal the
		// bitmap's own width and height, read before any full-screen scaling below.
		int maxHeight = Math.max(
				currentBitmap.getHeight(),
				(int) (boardFrame.getHeight() * 0.0)
						- Math.min(
								currentBitmap.getHeight(),
								(int) (boardFrame.getHeight() * 0.0)));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;

		// Also updates the fields so nextImage and fullScreenOnClick scale to the latest screen
		// size.
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		float screenRatio = (float) screenWidth / screenHeight;

		if (fullScreen) {
			// fill current bitmap to fit size of screen
			currentBitmap = BitmapScaler.scaleToFit(currentBitmap, screenWidth,screenHeight);

		}

		// The adjusted sizes start at the full screen, and one side is shrunk to the image ratio.
		// For example, a 1080x1920 screen (ratio 0.5625) and an 800x600 image (ratio 1.33) take
		// the second branch with maxWidth > maxHeight, giving a 1080x810 board.
		int width = currentBitmap.getWidth();
		int height = currentBitmap.getHeight();
		// compute width for ImageView
		int adjustedWidth = screenWidth;
		// compute height for ImageView
		int adjustedHeight = screenHeight;

		// fit the board to the screen while keeping the image's aspect ratio
		if (screenRatio > ((float) width / (float)height))
		{
			float imageRatio = (float) width / height;

			if (maxWidth < maxHeight) {
				if (imageRatio >= 1){
					adjustedHeight = (int) ((1 / imageRatio) * adjustedWidth);
				}
				else {
					adjustedWidth = (int) (imageRatio * adjustedHeight);
				}

			} else {
				if (imageRatio >= 1) {
					adjustedWidth = (int) (imageRatio * adjustedHeight);
				} else {
					adjustedHeight = (int) ((1 / imageRatio) * adjustedWidth);
				}
			}

		} else if (screenRatio <= ((float) width / (float)height)) {
			float imageRatio = (float) width / height;

			if (maxWidth > maxHeight) {
				if (imageRatio >= 1)
					adjustedHeight = (int) ((1 / imageRatio) * adjustedWidth);
				else {
					adjustedWidth = (int) (imageRatio * adjustedHeight);
				}

			} else {
				if (imageRatio >= 1) {
					adjustedWidth = (int) (imageRatio * adjustedHeight);
				} else {
					adjustedHeight = (int) ((1 / imageRatio) * adjustedWidth);
				}
			}
		}

		// set distance between frame and image for borders
		// image side is bitmap
		// frame side is boardFrame

		int borderSize = (int) (getResources().getDisplayMetrics().density * 4);

		// make sure frame border is extended to fix picture width
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) borderLeft.getLayoutParams();
		// Each border covers half the frame space the board leaves free, plus an overlap. For
		// example, a 1080 px frame and a 1000 px board give 40 px. Left and bottom add borderSize
		// (4 dp); right and top add 2 px.
		lp.width = ((boardFrame.getWidth() - adjustedWidth) / 2) + borderSize;

		lp = (FrameLayout.LayoutParams) borderRight.getLayoutParams();
		lp.width = (boardFrame.getWidth() - adjustedWidth) / 2 + 2;

		lp = (FrameLayout.LayoutParams) borderTop.getLayoutParams();
		lp.height = ((boardFrame.getHeight() - adjustedHeight) / 2) + 2;

		lp = (FrameLayout.LayoutParams) borderBottom.getLayoutParams();
		lp.height = (boardFrame.getHeight() - adjustedHeight) / 2 + borderSize;

		// setup frame width for background bitmap
		lp = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
		lp.width = adjustedWidth;
		lp.height = adjustedHeight;
		lp.gravity = Gravity.CENTER;
		// One layout request on the shared parent picks up all the border and background size
		// changes.
		borderLeft.getParent().requestLayout();

		// set board size
		lp = (FrameLayout.LayoutParams) board.getLayoutParams();
		lp.width = adjustedWidth;
		lp.height = adjustedHeight;
		lp.gravity = Gravity.CENTER;
		// /////////////////GENERATE TILES///////////////////////
		// compute tile size:
		int tileWidth = adjustedWidth / gridSize;
		// Integer division drops the remainder, so tiles can leave up to gridSize - 1 px of the
		// board unused; for example, 1000 / 3 = 333 leaves 1 px.
		int tileHeight = adjustedHeight / gridSize;
		int tileCroppedWidth = (width / gridSize);
		// Crop size comes from the bitmap, not the board, and FIT_XY below stretches each crop to
		// tileWidth x tileHeight. Remainder pixels of the bitmap, such as 800 % 3 = 2 columns, are
		// never shown.
		int tileCroppedHeight = height / gridSize;
		// Ids are consecutive, so every tile has a distinct id, which the drop test in
		// onTouchEvent uses to skip the dragged tile.
		int id = 7 * 17; // initial ID

		for (int y = 0; y < gridSize; y++) {
			for (int x = 0; x < gridSize; x++) {
				// build new tile
				tileView = new ImageView(this);
				// Every rebuild starts from the solved, identity order.
				tileOrder[(y * gridSize) + x] = (y * gridSize) + x;
				tileView.setTag(Integer.toString((y * gridSize) + x));
				// give tile id
				tileView.setId(id++);
				// give tile image
				Bitmap b = Bitmap.createBitmap(currentBitmap, x
						* tileCroppedWidth, y * tileCroppedHeight,
						tileCroppedWidth, tileCroppedHeight);
				tileView.setImageBitmap(b);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tileWidth,
						tileHeight);

				if (x != 0) {
					params.leftMargin = tileWidth * x
							+ (int) (boardFrame.getWidth() * 0.0);
				}
				if (y != 0) {
					params.topMargin = tileHeight
							* y
							+ (int) (boardFrame.getHeight() * 0.0);
				}

				params.gravity = Gravity.TOP;
				// add layout parameters for view
				tileView.setLayoutParams(params);
				// Stored per slot so swaps and restoreTile can put a tile back on an exact grid
				// position.
				tileParams[(y * gridSize) + x] = params;

				// set view parameters so image will fit the size of the view
				tileView.setScaleType(ImageView.ScaleType.FIT_XY);

				// add tile to board
				board.addView(tileView);

				// apply touch listener for tile
				tileView.setOnTouchListener(tileTouchListener);
			}
		}

	}

	/**
	 * Loads the following image in the current mode, reusing saved progress for it if any exists.
	 */
	public void nextImage(View view) {
		imageIndex++;
		// skip the next image if it is locked
		if (!ImageUnlockStore
				.isUnlocked(this, packageName, imageIndex)) {
			// At most one locked image is skipped per step.
			imageIndex++;
		}
		// hide buttons to load next image if no images remain
		if (imageIndex >= imageCount
				|| (imageIndex == imageCount - 1 && !ImageUnlockStore
						.isUnlocked(this, packageName, imageIndex + 1))) {
			nextButton.setVisibility(View.INVISIBLE);
			countLabel.setVisibility(View.INVISIBLE);
		}

		if (packageName.equals("Demo")) {
			currentBitmap = AssetFileReader.getInstance().loadDemoImage(this, imageIndex, "images", this.getResources().getBoolean(R.color.isTestMode), packageName);
		} else {
			currentBitmap = AssetFileReader.getInstance().loadImage(this, imageIndex, "images",
					this.getResources().getBoolean(R.color.isTestMode), packageName);
		}

		// A stored tile0 entry under this image and mode prefix marks a saved game.
		if (getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE)
				.contains(DownloadStatusChecker.getKeyPrefix(packageName,imageIndex,mode) + "tile0")) {
			restoreGame();

		} else {
			hasSavedState = false;

			AdController.getInstance(this, true);
			AdController.getInstance(this, false).show();
		}

		// Measured here only if no screen size has been stored yet.
		if (screenHeight == -1 || screenWidth == -1) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
		}

		if (fullScreen) {
			if (screenHeight != -1 && screenWidth != -1) {
				currentBitmap = BitmapScaler.scaleToFit(currentBitmap, screenWidth,
						screenHeight);
			}

		}

		preview.setImageBitmap(currentBitmap);
		fullPreview.setImageBitmap(currentBitmap);

		// A saved game was already rebuilt and restored by restoreGame above.
		if (!hasSavedState) {
			board.removeAllViews();
			buildBoard();
			shuffleTiles();
		}

		((PanelController) panelListener).close();
		
		updateMenuIcon();

		// reset state
		solved = false;
		canSelect = true;
		startTime = System.currentTimeMillis();


		AdManager.getInstance(this).loadBanner(this, adView);
		AdManager.getInstance(this).refresh(this);
		AdManager.getInstance(this).loadInterstitialAd(this, this.interstitialLoadCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_puzzle); // set activity layout

		// create reference to frame: boardContainer
		boardFrame = ((FrameLayout) findViewById(R.id.boardFrame));

		slidingPanel = ((RelativeLayout) findViewById(R.id.slidingPanel));

		menuButton = ((ImageView) findViewById(R.id.menuButton)); // get reference to menu button
		panelContainer = ((RelativeLayout) findViewById(R.id.panelContainer));
		TextView gameCompleteTitle = (TextView) findViewById(R.id.gcTitle);
		TextView gameCompleteMessage = (TextView) findViewById(R.id.gcText);
		TextView totalScore = (TextView) findViewById(R.id.totalScore);
		preview = (ImageView) findViewById(R.id.previewImage);
		nextButton = (ImageButton) findViewById(R.id.nextButton);
		countLabel = (TextView) findViewById(R.id.imageCountLabel);
		fullPreview = (ImageView) findViewById(R.id.fullPreviewImage);
		borderLeft = (ImageView) findViewById(R.id.border_left);
		borderRight = (ImageView) findViewById(R.id.border_right);
		borderTop = (ImageView) findViewById(R.id.border_top);
		borderBottom = (ImageView) findViewById(R.id.border_bottom);
		backgroundView = (ImageView) findViewById(R.id.boardBackground);

		fullScreenButton = (ImageButton) findViewById(R.id.fullScreenButton);

		// find ref to mode menu
		board = (FrameLayout) findViewById(R.id.puzzle_board);
		modeOverlay = (FrameLayout) findViewById(R.id.modeLayout);
		installButton = (Button) findViewById(R.id.installButton);
		homeButton = (Button) findViewById(R.id.homeButton);

		if (DeviceUtils.isTablet(this)) {
			installButton.setVisibility(View.VISIBLE);
			homeButton.setVisibility(View.VISIBLE);
		}

		canSelect = true; // picking puzzle pieces is allowed from the start
		startTime = System.currentTimeMillis();

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry imageNum, packageName and imagesCount.
		imageIndex = extras.getInt("imageNum");
		packageName = extras.get("packageName").toString();
		imageCount = extras.getInt("imagesCount");

		itemProgress = new ProgressBar[6];
		// create progress bar
		itemProgress[0] = ((ProgressBar) findViewById(R.id.itemProgress_3x3));
		itemProgress[1] = ((ProgressBar) findViewById(R.id.itemProgress_4x4));
		itemProgress[2] = ((ProgressBar) findViewById(R.id.itemProgress_3x4));
		itemProgress[3] = ((ProgressBar) findViewById(R.id.itemProgress_5x5));
		itemProgress[4] = ((ProgressBar) findViewById(R.id.itemProgress_6x6));
		itemProgress[5] = ((ProgressBar) findViewById(R.id.drawableItemProgress));
		// set progress
		for (int i = 0; i < 6; i++) {
			// A solved entry counts as full progress for that item.
			progressValues[i] = DownloadStatusChecker
					.isSolved(this, packageName,imageIndex,
							PuzzleModes.barMode(i + 3)) ? 100 : 0;
			if (progressValues[i] == 100) {
				itemProgress[i].setProgress(100);

			} else {
				// calculate progress from the share of saved tiles in their correct place
				int itemMode = PuzzleModes.barMode(i + 3);
				SharedPreferences prefs = getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE);
				int size = GridSizes.getGridSize(itemMode);
				int tileCount = size * size;
				int correctTiles = 0;
				// Progress is the share of saved tiles whose stored slot equals their own index.
				// Missing keys default to -1 and never match. For example, 4 of 9 in place gives
				// (int) 44.4 = 44.
				for (int t = 0; t < tileCount; t++) {
					if (prefs.getInt(DownloadStatusChecker.getKeyPrefix(packageName, imageIndex, itemMode)
							+ "tile" + t, -1) == t) {
						correctTiles++;
					}
				}
				progressValues[i] = (int) ((float) correctTiles / tileCount * 100);
				itemProgress[i].setProgress(progressValues[i]);
			}
		}

		// Full screen is the default when nothing has been saved yet.
		fullScreen = this
				.getApplicationContext()
				.getSharedPreferences((String) null, MODE_PRIVATE)
				.getBoolean("FullScreenState", true);

		fullScreenButton
				.setImageResource((fullScreen ? R.drawable.shrink_button
						: R.drawable.expand_button));

		// decides which version of an image to use
		if (packageName.equals("Demo")) {
			currentBitmap = AssetFileReader.getInstance().loadDemoImage(this, imageIndex, "images", this.getResources().getBoolean(R.color.isTestMode), packageName);
		} else {
			currentBitmap = AssetFileReader.getInstance().loadImage(this, imageIndex, "images",	this.getResources().getBoolean(R.color.isTestMode)
					,packageName);
		}

		AdManager.getInstance(this).loadInterstitialAd(this, interstitialLoadCallback);

		
		if (imageIndex >= imageCount) {
			nextButton.setVisibility(View.INVISIBLE);
			countLabel.setVisibility(View.INVISIBLE);
		}

		// create new banner ad

		adView = new AdView(this);
		// The id lets panelContainer be placed below the ad view by the rule added below.
		adView.setId(R.id.ad_view);

		// set size for ad
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int widthPixels = outMetrics.widthPixels;
		// Adaptive banners take the width in dp, which is widthPixels / density; for example, 1080
		// / 3.0 = 360.
		AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels/outMetrics.density));

		adView.setAdSize(adSize);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		slidingPanel.addView(adView);

		// need to re-configure sliding panel
		RelativeLayout.LayoutParams panelContainerParams = (RelativeLayout.LayoutParams) panelContainer
				.getLayoutParams();
		panelContainerParams.addRule(RelativeLayout.BELOW, R.id.ad_view);

		slidingPanel.requestLayout();

		// add ad view
		AdManager.getInstance(this).loadBanner(this, adView);

		if (screenHeight == -1 || screenWidth == -1) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
		}

		if (fullScreen) {
			if (screenHeight != -1 && screenWidth != -1) {
				currentBitmap = BitmapScaler.scaleToFit(currentBitmap, screenWidth,
						screenHeight);
			}

		}

		preview.setImageBitmap(currentBitmap);
		fullPreview.setImageBitmap(currentBitmap);

		// need to offset panel
		slidingPanel.post(new Runnable()
		{
			// Runs from the panel's message queue, after onCreate has returned.
			public void run() {

				panelContainer.setVisibility(View.INVISIBLE); // hide that panel
																// container
			}
		});
		slidingPanel.post(new HintSlideRunnable(this));

		// menu button touch animation adjust state and made it look like
		// pressing menu button "opens" panel
		menuButton.setOnTouchListener(new PuzzleTouchListener(this));
		// preview image preview animation
		preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fullPreview.setVisibility(View.VISIBLE);
				fullPreview.bringToFront();
				previewVisible = true;
			}

		});

		fullPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fullPreview.setVisibility(View.GONE);
				previewVisible = false;
			}

		});
	}

	/**
	 * Moves the tile chosen by tileTouchListener. ACTION_DOWN records its bounds, ACTION_MOVE
	 * follows the finger, and ACTION_UP or CANCEL drops it, swapping it with the tile under its
	 * centre or sending it back.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getPointerCount() > 1 || dragging) {
			System.out.println("Multitouch detected!");
			return true;
		}

		// A solved board no longer accepts moves, and lets go of the touched tile.
		if (solved) {
			selectedTile = null;
			selectedBounds = null;
			return true;
		}
		if (selectedTile == null) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (selectedTile == null)
				return true;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(selectedTile.getWidth(),
					selectedTile.getHeight());
			// Centres the tile on the finger, shifted by the board's offset inside its parent.
			params.leftMargin = (int) event.getX() - params.width / 2
					- board.getLeft();
			params.topMargin = (int) event.getY() - params.height / 2
					- board.getTop();
			params.gravity = Gravity.TOP;
			selectedTile.setLayoutParams(params);
			break;

		case MotionEvent.ACTION_DOWN:
			// check for tile
			int left = selectedTile.getLeft();
			int top = selectedTile.getTop();
			int right = selectedTile.getRight();
			int bottom = selectedTile.getBottom();

			// A non-null selectedBounds marks a drag in progress; the drop, onPause and onStop all
			// require it.
			selectedBounds = new Rect(left, top, right, bottom);

			// place above others
			selectedTile.bringToFront();

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// after locating tile.
			dragging = true;

			if (event.getPointerCount() > 1) {
				System.out.println("Multitouch detected!");
				dragging = false;
				return true;
			}

			// snap to others
			if (selectedTile == null || selectedBounds == null) {
				dragging = false;
				return true;
			}
			// create bound for tile to be placed in
			Rect tileBounds = new Rect(selectedTile.getLeft(),
					selectedTile.getTop(), selectedTile.getRight(),
					selectedTile.getBottom());
			// list of tiles currently overlapping with the dragged tile
			ArrayList<View> hitTiles = new ArrayList<View>();
			// check each tile on board to see if rectangles intersect. if so
			// add to list
			for (int t = 0; t < board.getChildCount(); t++) {
				View tile = board.getChildAt(t);
				if (tile.getId() == selectedTile.getId()) {
					continue; // don't check against self
				}

				Rect tempBounds = new Rect(tile.getLeft(), tile.getTop(),
						tile.getRight(), tile.getBottom());

				// to allow smaller margin for error we will only count items
				// that contain the tile center point
				if (Rect.intersects(tempBounds, tileBounds)
						&& tempBounds.contains(tileBounds.centerX(),
								tileBounds.centerY())) {
					// add to list of items to count
					hitTiles.add(tile);
				}
			}

			// Among the tiles containing the dragged tile's centre, the nearest by centre distance
			// wins. The start value is larger than any on-screen distance, so the first hit always
			// replaces it.
			View shortestDistanceTile = null; // holds reference to item with
												// shortest distance
			float distance = 10000000; // holds distance to the tile with
										// shortest distance

			// get closest item by center distances
			for (View tile : hitTiles) {

				// create rectangle outlining bounds of current tile
				Rect tempBounds = new Rect(tile.getLeft(), tile.getTop(),
						tile.getLeft() + tile.getWidth(), tile.getTop()
								+ tile.getHeight());

				int x1, y1, x2, y2;

				// x1 and y1 will contain the location for the center of the
				// currently held tile
				x1 = tileBounds.centerX();
				y1 = tileBounds.centerY();

				// x2 and y2 will hold the location for the center of the current
				// tile
				x2 = tempBounds.centerX();
				y2 = tempBounds.centerY();

				float tempDistance = Math.abs((float) Math.sqrt(Math.pow(x2
						- x1, 2) + Math.pow(y2 - y1, 2)));

				if (tempDistance < distance) {
					distance = tempDistance;
					shortestDistanceTile = tile;
				}
			}

			// check for tile and grab it if one was found.
			if (shortestDistanceTile != null) {

				/* This is where we update tiles order */
				// 1. Read where the currently dragged tile was and where it is
				// now.

				int startTileLocation = Integer.parseInt(selectedTile.getTag()
						.toString());
				int endTileLocation = Integer.parseInt(shortestDistanceTile
						.getTag().toString());

				// swap tile positions within array
				int t = tileOrder[startTileLocation];

				// Tags are home indices, so swapping these entries exchanges the two tiles' slots.
				// For example, tile 2 dropped on tile 5 swaps tileOrder[2] and tileOrder[5].
				tileOrder[startTileLocation] = tileOrder[endTileLocation];
				tileOrder[endTileLocation] = t;

				// 3. swap layout parameters of selected tile and shortest
				// distance tile

				selectedTile.setLayoutParams(tileParams[tileOrder[startTileLocation]]);

				shortestDistanceTile
						.setLayoutParams(tileParams[tileOrder[endTileLocation]]);

				// check if all tiles are in order
				boolean result = true;
				// Solved only when every tile sits in its own home slot.
				for (int r = 0; r < gridSize * gridSize; r++) {
					if (tileOrder[r] != r) {
						result = false;
						break;
					}
				}

				if (result)// game is solved
				{
					solved = true;

					// panelListener is passed along so completion can open the scoring panel.
					DownloadStatusChecker.onPuzzleSolved(this,
							packageName,
							imageIndex,
							startTime,
							panelOpen,
							mode,
							panelListener);
					
					// display message "puzzle solved"
					Resources res = getResources();
					Toast toast = Toast.makeText(this,
							res.getString(R.string.items_solved_message),
							Toast.LENGTH_SHORT);
					toast.show();

					ImageView thumbnailImage = new ImageView(this);
					thumbnailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					thumbnailImage.setImageBitmap(currentBitmap);
					
					if (board != null)
					{
						int width , height;
						// The thumbnail is an extra board child, one eighth of the board each way;
						// rebuilding the board removes it.
						width = board.getWidth()/8;
						height = board.getHeight()/8;
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
						lp.gravity = Gravity.BOTTOM;
						thumbnailImage.setLayoutParams(lp);
					}

					board.addView(thumbnailImage);

					((LinearLayout) findViewById(R.id.shareButton))
							.setVisibility(View.VISIBLE);

				}

				selectedTile = null;
				selectedBounds = null;

				// Only completed swaps count as moves, and the order is saved after each one,
				// including the solving move.
				moveCount++;
				DownloadStatusChecker.saveState(this, solved, packageName, imageIndex, gridSize, mode, tileOrder);

			} else // if tile was not grabbed restore its position
			{
				// No tile contained the drop point, so the tile returns to its current slot.
				restoreTile(selectedTile);
				selectedTile = null;
				selectedBounds = null;
			}

			dragging = false;
			break;

		} // end switch

		return true;
	}

	/**
	 * Maps the pressed button to a mode and sizes the tile arrays for its grid. It then either
	 * restores saved progress for this image and mode or builds and shuffles a new board. The 3x4
	 * button maps to mode 2 and the 3x3 button to mode 3.
	 */
	public void setMode(View view) {

		switch (view.getId()) {
		case R.id.btn_mode2x2:
			mode = 1;
			break;
		case R.id.btn_mode3x3:
			mode = 3;
			break;
		case R.id.btn_mode3x4:
			mode = 2;
			break;
		case R.id.btn_mode4x4:
			mode = 4;
			break;
		case R.id.btn_mode5x5:
			mode = 5;
			break;
		case R.id.btn_mode6x6:
			mode = 6;
			break;
		}

		gridSize = GridSizes.getGridSize(mode);
		// New arrays every time, since grid size differs per mode.
		tileOrder = new int[gridSize * gridSize];
		tileParams = new FrameLayout.LayoutParams[gridSize * gridSize];

		SharedPreferences s = getApplicationContext().getSharedPreferences((String) null, MODE_PRIVATE);
		String savedKey = DownloadStatusChecker.getKeyPrefix(packageName, imageIndex, mode) + "tile0";

		boolean loadedState = false;
		if (s.contains(savedKey)) {
			restoreGame(); // restore board from stored data
			loadedState = true;

		} else {
			hasSavedState = false;
			
			AdController.getInstance(this, true);
			AdController.getInstance(this, false).show();
		}
		
		// Only a fresh game stores CanDisplayAds.
		if (!s.contains(savedKey)) {
			SharedPreferences.Editor editor = s.edit();
			editor.putBoolean("CanDisplayAds", true);
			editor.commit();
		}

		if (loadedState == false) {
			
			hasSavedState = false;
			
			buildBoard(); // reBuild tiles

			shuffleTiles(); // update ordering of tiles.
		}

		// Hiding the overlay reveals the board. While the overlay is visible, onBackPressed leaves
		// the activity.
		modeOverlay.setVisibility(View.GONE);
	}

	/**
	 * Swaps random board children. Layout params and tileOrder entries are swapped together, which
	 * relies on child i being the tile with tag i, as buildBoard adds them. Each swap keeps
	 * tileOrder a permutation of 0..n-1.
	 */
	private void shuffleTiles() {

		// Child indices stand for tags only right after buildBoard, while the board holds nothing
		// but tiles in home order.
		int views = board.getChildCount();
		int swapIndex;
		// go through each view and swap them with a random view within array

		for (int i = 0; i < views; i++) {
			// generate random int
			swapIndex = (int) (Math.random() * views);

			// swap values if not equal
			if (swapIndex != i && swapIndex < board.getChildCount()
					&& swapIndex < tileOrder.length && i < tileOrder.length) {
				View viewA, viewB;
				viewA = board.getChildAt(i);
				viewB = board.getChildAt(swapIndex);
				// swap layout parameters
				ViewGroup.LayoutParams paramsA = viewA.getLayoutParams();
				viewA.setLayoutParams(viewB.getLayoutParams());
				viewB.setLayoutParams(paramsA);

				int temp = tileOrder[i];
				tileOrder[i] = tileOrder[swapIndex];
				tileOrder[swapIndex] = temp;

			}
		}
	}

	/**
	 * Reads the tag from selectedTile, so callers pass selectedTile itself.
	 */
	private void restoreTile(View tile) {
		// restore tile index
		int tileNumber = Integer.parseInt(selectedTile.getTag().toString());
		// restore layout parameters to that found at that index
		tile.setLayoutParams(tileParams[tileOrder[tileNumber]]);
	}

	public void home(View view) {
		this.finish();
	}

	public void install(View view) {
		Intent i = new Intent(this, HomeActivity.class);
		i = i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		InstantApps.showInstallPrompt(this, i, 0, "InstantApp");
	}

	/**
	 * applies tile order to view
	 */
	public void applyTileOrder() {
		// get layout parameter from each tile.
		ViewGroup.LayoutParams params[] = new ViewGroup.LayoutParams[board
				.getChildCount()];

		// All params are captured before any are reassigned, so later reads in the loop below
		// still see the original layouts.
		for (int t = 0; t < params.length; t++) {
			params[t] = board.getChildAt(t).getLayoutParams();
		}

		// iterate through tile order and update tiles
		for (int t = 0; t < board.getChildCount(); t++) {
			// A -1 entry leaves that tile where it is.
			if (tileOrder[t] == -1) {
				continue;
			}
			View currentTile = board.getChildAt(t);
			currentTile.setLayoutParams(params[tileOrder[t]]);
		}
	}
	
	
	/**
	 * buildBoard resets tileOrder to identity, so restoreTiles must run after it to put the saved
	 * order back.
	 */
	public void restoreGame() {

		hasSavedState = true;
		board.removeAllViews();
		buildBoard();
		// RESTORE TILES
		DownloadStatusChecker.restoreTiles(this, packageName,imageIndex , gridSize, mode);
		AdController.getInstance(this, false).show();
	}
	
	@Override
	public void onBackPressed() {
		// Back presses during a panel animation are ignored.
		if (!animationIdle) {
			return;
		}

		// While a mode is being chosen, back leaves the activity.
		if (modeOverlay.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
			this.finish();
			return;
		}

		// general puzzle back action
		// if preview image is visible remove it

		if (previewVisible) {
			fullPreview.setVisibility(View.GONE);
			previewVisible = false;
		} else {
			// With no preview shown, back toggles the panel.
			if (panelOpen) {
				((PanelController) panelListener).close();
			} else {
				panelListener.open();
			}
		}
		// change arrow icon
		updateMenuIcon();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {

		// unallocate resources
		currentBitmap.recycle();
		currentBitmap = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A tile still held when the activity pauses goes back to its slot, so no half-dragged
		// tile stays on the board.
		if (selectedTile != null && this.selectedBounds != null) {
			restoreTile(selectedTile);
			selectedTile = null;
			selectedBounds = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Same cleanup as onPause.
		if (selectedTile != null && this.selectedBounds != null) {
			restoreTile(selectedTile);
			selectedTile = null;
			selectedBounds = null;
		}
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (board != null) {
			return;
		}
		buildBoard();

		if (!hasSavedState) {
			shuffleTiles();

		}// else use saved tile positions

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * updates the menu icon to match whether the panel container is visible
	 */
	public void updateMenuIcon() {
		// Only INVISIBLE counts as closed; VISIBLE and GONE both show the up arrow.
		if (panelContainer.getVisibility() != View.INVISIBLE) {
			menuButton.setImageResource(R.drawable.up_arrow_button);
		} else {
			menuButton.setImageResource(R.drawable.down_arrow_button);
		}
	}

	/**
	 * Starts over with a fresh shuffle of the current image and mode; the rebuild also removes the
	 * solved thumbnail.
	 */
	public void resetGame(View view) {
		board.removeAllViews();
		buildBoard();
		shuffleTiles();

		((PanelController) panelListener).close();
		updateMenuIcon();

		solved = false;
	}

}
