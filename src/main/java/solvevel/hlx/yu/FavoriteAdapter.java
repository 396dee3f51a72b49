/*
 * A RecyclerView adapter that shows saved video URLs as rows, each with a numbered title, the URL
 * text and a thumbnail that Glide loads from the URL itself. setFavorites replaces the whole list
 * and redraws it, while removeItem drops one row with a removal animation. Row taps and delete
 * taps go to listeners set on the adapter, which onBindViewHolder passes to each holder's bind; a
 * null listener makes that tap do nothing.
 */
package solvevel.hlx.yu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(String videoUrl);
    }

    /**
     * position is the row's index in the adapter when its delete button is clicked.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(String videoUrl, int position);
    }

    /**
     * The adapter keeps its own list; setFavorites copies into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<String> favoriteUrls = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnDeleteClickListener onDeleteClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the titles are numbered again from 1.
     */
    public void setFavorites(List<String> favorites) {
        favoriteUrls.clear();
        favoriteUrls.addAll(favorites);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored, including the -1 a holder reports when it is not bound,
     * so the list and the notified position stay in step.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < favoriteUrls.size()) {
            favoriteUrls.remove(position);
            notifyItemRemoved(position);
        }
    }

    @NonNull
    @Override
    public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favorite, parent, false);
        return new FavoriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
        String url = favoriteUrls.get(position);
        holder.bind(url, position, onItemClickListener, onDeleteClickListener);
    }

    @Override
    public int getItemCount() {
        return favoriteUrls.size();
    }

    static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        private ImageView videoThumbnail;
        private TextView videoTitle;
        private TextView videoUrl;
        private ImageView deleteButton;

        public FavoriteViewHolder(@NonNull View itemView) {
            super(itemView);
            videoThumbnail = itemView.findViewById(R.id.videoThumbnail);
            videoTitle = itemView.findViewById(R.id.videoTitle);
            videoUrl = itemView.findViewById(R.id.videoUrl);
            deleteButton = itemView.findViewById(R.id.deleteButton);
        }

        /**
         * position is used only for the title, so position 0 shows #1. The delete click reads
         * getBindingAdapterPosition when it happens, so it matches the row's current place after
         * earlier removals.
         */
        public void bind(String url, int position, OnItemClickListener itemListener, OnDeleteClickListener deleteListener) {
            videoTitle.setText("收藏的视频 #" + (position + 1));

            videoUrl.setText(url);

            // findViewById returns null when the layout has no such id, hence the checks. Glide
            // caches images on disk and shows black while loading or after a failed load.
            if (videoThumbnail != null) {
                Glide.with(itemView.getContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.black)
                        .error(R.color.black)
                        .centerCrop()
                        .into(videoThumbnail);
            }

            // The listeners are set again on every bind, replacing those from the row this holder
            // showed before.
            itemView.setOnClickListener(v -> {
                if (itemListener != null) {
                    itemListener.onItemClick(url);
                }
            });

            if (deleteButton != null) {
                deleteButton.setOnClickListener(v -> {
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick(url, getBindingAdapterPosition());
                    }
                });
            }
        }
    }
}
