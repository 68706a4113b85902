/*
 * Robolectric tests that start the ImagePuzzle activity from its intent extras and drive it
 * through mode buttons, tile drags, the menu button, back presses and panel buttons, then check
 * the board, the saved tile order and which views are shown. Saved games are seeded and read back
 * as ints under DownloadStatusChecker.getKeyPrefix(pack, image, mode) + "tile" + index, so a test
 * can put an order in before start and compare it afterwards. After each action the main looper is
 * idled, so posted layout and UI work has run before anything is asserted. assertBoard is the
 * shared check that the order is a permutation and that every tile is laid out in its slot.
 */
package com.torvalio.activity;

import static android.view.MotionEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ads.ImageUnlockStore;
import data.DownloadStatusChecker;

@RunWith(RobolectricTestRunner.class)
public class ImagePuzzleTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file opened with a null name is the one these tests seed tile orders into
     * and read tile orders and the FullScreenState flag from.
     */
    private final SharedPreferences prefs = app.getSharedPreferences((String) null, Context.MODE_PRIVATE);

    private static void idle() {
        // Runs every task queued on the main looper, so work the activity posts (layout, clicks,
        // UI updates) has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A modeButton of 0 leaves the activity on its mode overlay; any other id is clicked, so the
     * board for that mode is built.
     */
    private static ImagePuzzle start(String pack, int image, int count, int modeButton) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImagePuzzle.class)
                .putExtra("imageNum", image).putExtra("packageName", pack).putExtra("imagesCount", count);
        ImagePuzzle p = Robolectric.buildActivity(ImagePuzzle.class, i).setup().get();
        idle();
        if (modeButton != 0) {
            p.findViewById(modeButton).performClick();
            idle();
        }
        return p;
    }

    /**
     * The key for tile t combines the prefix for pack, image and mode with "tile" and the index,
     * so each mode of an image keeps its own order.
     */
    private String key(String pack, int image, int mode, int t) {
        return DownloadStatusChecker.getKeyPrefix(pack, image, mode) + "tile" + t;
    }

    /**
     * order[t] is the slot of tile t. commit writes at once, so an activity started right after
     * sees the order.
     */
    private void putOrder(String pack, int image, int mode, int... order) {
        SharedPreferences.Editor e = prefs.edit();
        for (int t = 0; t < order.length; t++) e.putInt(key(pack, image, mode, t), order[t]);
        e.commit();
    }

    private int[] savedOrder(String pack, int image, int mode, int n) {
        int[] order = new int[n];
        // -1 marks a tile with no saved entry, which no real slot uses.
        for (int t = 0; t < n; t++) order[t] = prefs.getInt(key(pack, image, mode, t), -1);
        return order;
    }

    private static View tile(ImagePuzzle p, int tag) {
        // Tiles are found by a tag that is the string of their index.
        return p.board.findViewWithTag(String.valueOf(tag));
    }

    private static MotionEvent ev(int action, float x, float y) {
        // Down time and event time are 0 and meta state is 0; only the action and the point matter
        // here.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Drags a tile as a finger would, dropping its centre at (x, y) of the window. */
    private static void drag(ImagePuzzle p, int tag, float x, float y) {
        // The down goes to the tile's listener first so the activity knows which tile is held; the
        // activity's own onTouchEvent then gets down, move and up at the same window point.
        p.tileTouchListener.onTouch(tile(p, tag), ev(ACTION_DOWN, x, y));
        p.onTouchEvent(ev(ACTION_DOWN, x, y));
        p.onTouchEvent(ev(ACTION_MOVE, x, y));
        idle(); // lays the dragged tile out at its new margins
        // The up is sent only after the move has been laid out, so the drop is judged from the
        // tile's new place.
        p.onTouchEvent(ev(ACTION_UP, x, y));
        idle();
    }

    private static void dragOnto(ImagePuzzle p, int tag, int targetTag) {
        View t = tile(p, targetTag);
        // The target's centre in window terms is the board's offset plus the tile's offset inside
        // the board plus half its size; e.g. board at (0, 100) and a 180-pixel tile at (180, 0)
        // give (270, 190).
        drag(p, tag, p.board.getLeft() + t.getLeft() + t.getWidth() / 2f, p.board.getTop() + t.getTop() + t.getHeight() / 2f);
    }

    /** tileOrder is a permutation and each tile sits in the slot it names. */
    private static void assertBoard(ImagePuzzle p, int side) {
        // A clone is sorted so the activity's own array is left unchanged.
        int[] sorted = p.tileOrder.clone();
        Arrays.sort(sorted);
        for (int t = 0; t < side * side; t++) {
            // After sorting, entry t equal to t for every t proves each slot 0 to side*side-1
            // occurs exactly once.
            assertEquals(t, sorted[t]);
            View v = tile(p, t);
            // Slot s sits at column s % side and row s / side; with side 3, slot 5 is column 2,
            // row 1, so left is twice the width and top one height.
            assertEquals((p.tileOrder[t] % side) * v.getWidth(), v.getLeft());
            assertEquals((p.tileOrder[t] / side) * v.getHeight(), v.getTop());
        }
    }

    private static void touchMenu(ImagePuzzle p, int moves) {
        // Points are in the button's own coordinates. With 0 moves this is a tap; with moves each
        // one is a pixel further right, which the test below expects to drag the button.
        p.menuButton.dispatchTouchEvent(ev(ACTION_DOWN, 60, 10));
        for (int i = 0; i < moves; i++) p.menuButton.dispatchTouchEvent(ev(ACTION_MOVE, 60 + i, 10));
        p.menuButton.dispatchTouchEvent(ev(ACTION_UP, 60, 10));
        idle();
    }

    private static int progress(ImagePuzzle p, int id) {
        return ((ProgressBar) p.findViewById(id)).getProgress();
    }

    @Test
    public void opensOnTheModeOverlayWithEachModesShareOfTilesHome() {
        // In mode 3 tiles 0 to 3 are in their own slots, and integer 4 * 100 / 9 gives the 44
        // asserted for the 3x3 bar.
        putOrder("Demo", 1, 3, 0, 1, 2, 3, 5, 4, 7, 8, 6); // 4 of 9 home
        // Only tile 0 is home, so 1 * 100 / 9 gives 11 on the 3x4 bar, which this mode number
        // feeds.
        putOrder("Demo", 1, 2, 0, 2, 1, 4, 3, 6, 5, 8, 7); // 1 of 9 home
        // A game stored through saveState with this flag for mode 4 shows as 100 on the 4x4 bar;
        // the drawable bar has nothing saved and stays at 0.
        DownloadStatusChecker.saveState(app, true, "Demo", 1, 4, 4, new int[16]);
        ImagePuzzle p = start("Demo", 1, 3, 0);

        assertEquals(VISIBLE, p.findViewById(R.id.modeLayout).getVisibility());
        assertNotNull(((ImageView) p.findViewById(R.id.previewImage)).getDrawable());
        assertEquals(44, progress(p, R.id.itemProgress_3x3));
        assertEquals(11, progress(p, R.id.itemProgress_3x4));
        assertEquals(100, progress(p, R.id.itemProgress_4x4));
        assertEquals(0, progress(p, R.id.drawableItemProgress));
    }

    @Test
    public void modeButtonShufflesAFreshBoardOrRestoresTheSavedOne() {
        ImagePuzzle fresh = start("Demo", 1, 3, R.id.btn_mode4x4);
        assertEquals(16, fresh.board.getChildCount());
        assertBoard(fresh, 4);
        assertEquals(GONE, fresh.findViewById(R.id.modeLayout).getVisibility());
        boolean lastMoved = false; // the last tile is shuffled too
        // Each try starts a new activity for image 3, which has no saved 2x2 order, so the board
        // is shuffled anew; up to 20 tries are allowed for the last tile to leave slot 3.
        for (int i = 0; i < 20 && !lastMoved; i++) lastMoved = start("Demo", 3, 3, R.id.btn_mode2x2).tileOrder[3] != 3;
        assertTrue(lastMoved);

        // A reversed order differs from any identity, so getting it back proves the saved game,
        // not a new shuffle, was used.
        int[] saved = {8, 7, 6, 5, 4, 3, 2, 1, 0};
        putOrder("Demo", 2, 3, saved);
        ImagePuzzle restored = start("Demo", 2, 3, R.id.btn_mode3x3);
        assertArrayEquals(saved, restored.tileOrder);
        assertBoard(restored, 3);
    }

    @Test
    public void draggingSwapsAndSavesAndSolvesOnlyWhenEveryTileIsHome() {
        // Tile 0 is in slot 1, tile 1 in slot 2, tile 2 in slot 0 and tile 3 at home.
        putOrder("Demo", 1, 1, 1, 2, 0, 3);
        ImagePuzzle p = start("Demo", 1, 3, R.id.btn_mode2x2);
        drag(p, 0, -5000, -5000); // on no tile: back to its slot
        assertArrayEquals(new int[]{1, 2, 0, 3}, p.tileOrder);
        assertBoard(p, 2);

        // Tile 0 is dropped on tile 2 in slot 0, so the two swap: tile 0 goes to slot 0 and tile 2
        // to slot 1, and the order is saved at once.
        dragOnto(p, 0, 2);
        assertArrayEquals(new int[]{0, 2, 1, 3}, savedOrder("Demo", 1, 1, 4));
        assertBoard(p, 2);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(DownloadStatusChecker.isSolved(app, "Demo", 1, 1));

        // Tile 1 in slot 2 swaps with tile 2 in slot 1, which leaves every tile home, so the
        // solved toast, the solved flag and the panel follow.
        dragOnto(p, 1, 2);
        assertArrayEquals(new int[]{0, 1, 2, 3}, savedOrder("Demo", 1, 1, 4));
        assertEquals(app.getString(R.string.items_solved_message), ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadStatusChecker.isSolved(app, "Demo", 1, 1));
        assertEquals(VISIBLE, p.panelContainer.getVisibility());
        assertNotEquals("", ((TextView) p.findViewById(R.id.totalScore)).getText().toString());
        assertEquals(VISIBLE, p.findViewById(R.id.shareButton).getVisibility());
        assertEquals(5, p.board.getChildCount()); // the thumbnail
        // Once solved, a drag no longer moves tiles.
        dragOnto(p, 0, 3);
        assertArrayEquals(new int[]{0, 1, 2, 3}, p.tileOrder);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void menuTapTogglesPanelAndBannerAndADragMovesTheButton() {
        // The qualifiers give the window a real size, so the menu button's position and the window
        // bounds can be checked.
        ImagePuzzle p = start("Demo", 1, 3, R.id.btn_mode3x3);
        View banner = p.findViewById(R.id.ad_view);
        assertSame(p.slidingPanel, banner.getParent());
        // The panel container is placed below the banner inside the sliding panel, which is why
        // hiding the banner matters when the panel opens.
        assertEquals(R.id.ad_view, ((RelativeLayout.LayoutParams) p.panelContainer.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertEquals(INVISIBLE, p.panelContainer.getVisibility());
        assertEquals(VISIBLE, banner.getVisibility());
        int[] at = new int[2];
        p.menuButton.getLocationInWindow(at);
        assertTrue(at[1] >= 0 && at[1] + p.menuButton.getHeight() <= p.getWindow().getDecorView().getHeight());

        Touch.tap(p, p.menuButton);
        assertEquals(VISIBLE, p.panelContainer.getVisibility());
        assertEquals(GONE, banner.getVisibility());
        touchMenu(p, 0);
        assertEquals(INVISIBLE, p.panelContainer.getVisibility());
        assertEquals(VISIBLE, banner.getVisibility());

        float x = p.menuButton.getX();
        // Eight moves make a drag: the button ends at another x and the panel is not opened.
        touchMenu(p, 8);
        assertNotEquals(x, p.menuButton.getX(), 0.5f);
        assertEquals(INVISIBLE, p.panelContainer.getVisibility());
    }

    @Test
    public void previewOpensAndBackHidesItThenTogglesThePanelOrLeavesTheModeOverlay() {
        ImagePuzzle p = start("Demo", 1, 3, R.id.btn_mode3x3);
        View fullPreview = p.findViewById(R.id.fullPreviewImage);
        // Back closes in this order: the full preview first, then it opens the panel, then it
        // closes it again, and none of these finish the activity.
        p.findViewById(R.id.previewImage).performClick();
        assertEquals(VISIBLE, fullPreview.getVisibility());
        p.onBackPressed();
        idle();
        assertEquals(GONE, fullPreview.getVisibility());
        assertEquals(INVISIBLE, p.panelContainer.getVisibility());
        p.onBackPressed();
        idle();
        assertEquals(VISIBLE, p.panelContainer.getVisibility());
        p.onBackPressed();
        idle();
        assertEquals(INVISIBLE, p.panelContainer.getVisibility());
        assertFalse(p.isFinishing());
        p.findViewById(R.id.previewImage).performClick();
        fullPreview.performClick(); // a tap hides it too
        assertEquals(GONE, fullPreview.getVisibility());

        ImagePuzzle choosing = start("Demo", 1, 3, 0);
        // With no mode chosen yet, back leaves the activity.
        choosing.onBackPressed();
        assertTrue(choosing.isFinishing());
    }

    @Test
    public void fullScreenSavesFlipsAndRebuildsTheSameOrder() {
        ImagePuzzle p = start("Demo", 1, 3, R.id.btn_mode3x3);
        int[] before = p.tileOrder.clone();
        // The button starts with the shrink icon; one click stores FullScreenState as false, saves
        // the current order and rebuilds the board from it.
        assertEquals(R.drawable.shrink_button, shadowOf(p.fullScreenButton.getDrawable()).getCreatedFromResId());
        p.fullScreenButton.performClick();
        idle();
        assertFalse(prefs.getBoolean("FullScreenState", true));
        assertArrayEquals(before, savedOrder("Demo", 1, 3, 9));
        assertArrayEquals(before, p.tileOrder);
        assertEquals(9, p.board.getChildCount());
        assertBoard(p, 3);
        assertEquals(R.drawable.expand_button, shadowOf(p.fullScreenButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nextSkipsOneLockedImageAndResumesItsSavedGame() {
        // Image 2 is unlocked and image 3 is not, while image 4 holds a reversed 4x4 game under
        // mode 4.
        ImageUnlockStore.unlock(app, "Animals", 2);
        int[] saved = new int[16];
        for (int t = 0; t < 16; t++) saved[t] = 15 - t;
        putOrder("Animals", 4, 4, saved);
        ImagePuzzle p = start("Animals", 1, 4, R.id.btn_mode4x4);

        p.nextButton.performClick(); // image 2, fresh
        idle();
        assertEquals(VISIBLE, p.nextButton.getVisibility());
        assertEquals(16, p.board.getChildCount());
        assertBoard(p, 4);
        // Next passes over image 3 because it is locked, and the button hides on image 4 since it
        // is the last of the four.
        p.nextButton.performClick(); // image 3 is locked: image 4, the last
        idle();
        assertEquals(INVISIBLE, p.nextButton.getVisibility());
        assertArrayEquals(saved, p.tileOrder);
        assertBoard(p, 4);
    }

    @Test
    public void resetReshufflesInstallOpensTheStoreHomeLeaves() {
        // Only tiles 0 and 1 are out of place, so one swap of the two solves the board.
        putOrder("Demo", 1, 1, 1, 0, 2, 3);
        ImagePuzzle p = start("Demo", 1, 3, R.id.btn_mode2x2);
        dragOnto(p, 0, 1); // solved
        dragOnto(p, 2, 3); // a touch on the solved board holds no tile past the rebuild
        ArrayList<View> reset = new ArrayList<>();
        // The reset control is found by its text inside the panel.
        p.panelContainer.findViewsWithText(reset, "Reset", FIND_VIEWS_WITH_TEXT);
        reset.get(0).performClick();
        idle();
        // After reset there are four children again, so the thumbnail added on solve is gone.
        assertEquals(4, p.board.getChildCount());
        assertBoard(p, 2);
        int[] before = p.tileOrder.clone();
        dragOnto(p, 0, 3); // moves are taken again
        // Dragging tile 0 onto tile 3 swaps their slots, so each now holds the slot the other had.
        assertEquals(before[3], p.tileOrder[0]);
        assertEquals(before[0], p.tileOrder[3]);
        assertBoard(p, 2);

        p.installButton.performClick();
        Intent store = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The install button opens a view intent with the market scheme.
        assertEquals("market", store.getData().getScheme());
        p.homeButton.performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void eachModesGridSizeAndASavedGameReturnsWithItsProgress() {
        int[] ids = {R.id.btn_mode2x2, R.id.btn_mode3x3, R.id.btn_mode3x4, R.id.btn_mode4x4, R.id.btn_mode5x5, R.id.btn_mode6x6};
        // The 3x4 mode builds a board of side 3, as its entry here shows.
        int[] sides = {2, 3, 3, 4, 5, 6};
        for (int m = 0; m < ids.length; m++) {
            ImagePuzzle p = start("Demo", 3, 3, ids[m]);
            assertEquals(sides[m] * sides[m], p.board.getChildCount());
            assertBoard(p, sides[m]);
        }

        ImagePuzzle first = start("Nature", 1, 3, R.id.btn_mode3x4);
        dragOnto(first, 0, 8);
        int[] played = first.tileOrder.clone();
        int home = 0;
        // Counts tiles in their own slot; e.g. 2 home tiles give 2 * 100 / 9 = 22 on the 3x4 bar
        // of the reopened overlay.
        for (int t = 0; t < 9; t++) if (played[t] == t) home++;
        ImagePuzzle again = start("Nature", 1, 3, 0);
        assertEquals(home * 100 / 9, progress(again, R.id.itemProgress_3x4));
        again.findViewById(R.id.btn_mode3x4).performClick();
        idle();
        assertArrayEquals(played, again.tileOrder);
        assertBoard(again, 3);
    }
}
