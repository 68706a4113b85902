/*
 * Adapts a list of PackageInfo to a RecyclerView of item_package rows. Each row shows the cover
 * and title, and is marked selected and highlighted when its PackageInfo.selected is true. Taps go
 * to one listener with the adapter position. The adapter never changes selected itself: the caller
 * updates the flags and rebinds.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalio.activity.R;

import java.util.List;

import data.PackageInfo;
import util.AssetFileReader;

/**
 * The home screen's list of packages: cover and title, the selected one highlighted.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    /**
     * Held by reference; the selected flags are read from these objects on every bind.
     */
    private final List<PackageInfo> packages;
    private OnItemClickListener listener;

    public PackageAdapter(Context context, List<PackageInfo> packages) {
        this.context = context;
        this.packages = packages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PackageInfo item = packages.get(position);
        holder.title.setText(item.title);
        holder.cover.setImageBitmap(AssetFileReader.getInstance().loadCover(context, item.name));
        // Both the selected state and the background are set on every bind. Without that, a reused
        // row would keep the highlight of the package it showed before.
        holder.itemView.setSelected(item.selected);
        holder.itemView.setBackgroundColor(item.selected ? context.getColor(R.color.selected) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.packageCover);
            title = view.findViewById(R.id.packageTitle);
            // The listener is read at tap time, so it works even when set after the holders were
            // created. The position is taken at that moment as well.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
