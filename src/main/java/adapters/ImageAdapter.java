/*
 * Adapts a list of ImageItem to a RecyclerView. Each holder inflates item_image, and
 * onBindViewHolder sizes the cell to a square HomeFragment.columnWidth wide. It then draws the
 * cell through ImageGridAdapter.bindImage, with selectedPackage as the unlock lookup name. Taps go
 * to the one listener with the holder's adapter position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalio.activity.HomeFragment;
import com.torvalio.activity.R;

import java.util.List;

import adapter.ImageGridAdapter;
import data.ImageItem;

/**
 * The home screen's grid of thumbnails of the selected package, locked ones marked.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<ImageItem> images;
    /**
     * Only binds that happen after setSelectedPackage use the new name; cells already drawn keep
     * their lock icons until rebound.
     */
    private String selectedPackage;
    /**
     * Null until set, and while it is null, taps do nothing.
     */
    private OnItemClickListener listener;

    public ImageAdapter(Context context, List<ImageItem> images, String selectedPackage) {
        this.context = context;
        this.images = images;
        this.selectedPackage = selectedPackage;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPackage(String selectedPackage) {
        this.selectedPackage = selectedPackage;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Set on every bind, because holders are reused and would otherwise keep the width given
        // at an earlier bind.
        params.width = HomeFragment.columnWidth;
        params.height = HomeFragment.columnWidth;
        ImageGridAdapter.bindImage(holder.itemView, images.get(position), selectedPackage);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View view) {
            super(view);
            // The listener and the position are read at tap time, not bind time. A listener set
            // after the holders exist still gets the taps, and the position is where the item is
            // now.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
