/*
 * Fills the packages screen's BaseAdapter grid from a list of PackageInfo. getView reuses or
 * inflates an item_package_grid cell, fixes its width to PackageManagementActivity.columnWidth and
 * hands it to updateItem. updateItem can also be called alone to redraw one visible cell after its
 * PackageInfo changes, for example while a download reports progress.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.activity.PackageManagementActivity;
import com.torvalio.activity.R;

import java.util.List;

import data.PackageInfo;
import util.AssetFileReader;

/**
 * The packages screen's grid: each cell shows a package's cover, title and size (its progress
 * while downloading) and the buttons its state allows. Each button is tagged with the package's
 * position, and the cell is each button's grandparent.
 */
public class PackageGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference: updateItem reads the flags live, so the caller changes a PackageInfo and
     * then redraws its cell.
     */
    private final List<PackageInfo> packages;

    public PackageGridAdapter(Context context, List<PackageInfo> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_package_grid, parent, false);
        // Sized on the params it has, so a reused cell keeps what the grid stored on them.
        ViewGroup.LayoutParams params = cell.getLayoutParams();
        params.width = PackageManagementActivity.columnWidth;
        // Height follows the content, because the number of visible buttons differs between
        // states.
        params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        updateItem(position, cell);
        return cell;
    }

    /**
     * Draws the package at index into its cell.
     */
    public void updateItem(int index, View cell) {
        // The size text follows the state: a package downloading at 42 shows the percent string
        // with 42, and any other package shows the megabytes string with sizeMb.
        PackageInfo item = packages.get(index);
        ((ImageView) cell.findViewById(R.id.packageCover)).setImageBitmap(AssetFileReader.getInstance().loadCover(context, item.name));
        ((TextView) cell.findViewById(R.id.packageTitle)).setText(item.title);
        ((TextView) cell.findViewById(R.id.packageSize)).setText(item.downloading
                ? context.getString(R.string.percent, item.progress)
                : context.getString(R.string.megabytes, item.sizeMb));
        // The buttons follow the state. A package not downloaded and not downloading gets download
        // and info. A downloaded one gets open, remove and info. One that is downloading gets info
        // only.
        showButton(cell, R.id.downloadButton, index, !item.downloaded && !item.downloading);
        showButton(cell, R.id.openButton, index, item.downloaded);
        showButton(cell, R.id.removeButton, index, item.downloaded);
        showButton(cell, R.id.infoButton, index, true);
    }

    private static void showButton(View cell, int id, int index, boolean visible) {
        View button = cell.findViewById(id);
        // The tag is rewritten on every draw, so a recycled cell's buttons carry the index of the
        // package they now show, not of the one before.
        button.setTag(index);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
