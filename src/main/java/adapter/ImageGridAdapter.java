/*
 * Feeds a BaseAdapter grid from a list of ImageItem. getView reuses or inflates an item_image
 * cell, makes it a square ImageSelectorActivity.columnWidth wide, then hands it to bindImage.
 * bindImage is static and is also used by the home screen's RecyclerView adapter, so both grids
 * draw thumbnails and locks the same way.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvalio.activity.ImageSelectorActivity;
import com.torvalio.activity.R;

import java.util.List;

import ads.ImageUnlockStore;
import data.ImageItem;
import util.AssetFileReader;

/**
 * The image selector's grid of thumbnails, locked ones marked.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied: getCount and getView read the caller's list on every call.
     */
    private final List<ImageItem> images;
    /**
     * The package name that unlocks are looked up under for every cell, whatever each item's own
     * packageName is.
     */
    private final String packageName;

    public ImageGridAdapter(Context context, List<ImageItem> images, String packageName) {
        this.context = context;
        this.images = images;
        this.packageName = packageName;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        // Sized on the params it has, so a reused cell keeps what the grid stored on them.
        ViewGroup.LayoutParams params = cell.getLayoutParams();
        // Read on every bind, so a cell always takes the width current at that moment.
        params.width = ImageSelectorActivity.columnWidth;
        params.height = ImageSelectorActivity.columnWidth;
        bindImage(cell, images.get(position), packageName);
        return cell;
    }

    /**
     * Shows the item's thumbnail in an item_image cell, with the lock while the image is locked.
     */
    public static void bindImage(View cell, ImageItem item, String packageName) {
        Context context = cell.getContext();
        ((ImageView) cell.findViewById(R.id.thumbnail)).setImageBitmap(AssetFileReader.getInstance().loadImage(context,
                item.imageNumber, item.folder, context.getResources().getBoolean(R.color.isTestMode), item.packageName));
        // The bitmap is found through item.packageName and item.folder, but the unlock is checked
        // under the packageName argument.
        boolean unlocked = ImageUnlockStore.isUnlocked(context, packageName, item.imageNumber);
        // Visibility is set on both branches, so a recycled cell never keeps the lock state of the
        // image it showed before.
        cell.findViewById(R.id.lockIcon).setVisibility(unlocked ? View.GONE : View.VISIBLE);
    }
}
