/*
 * Feeds a RecyclerView with one image page per GameImage: onCreateViewHolder inflates the item
 * layout and onBindViewHolder loads that entry's URL into the holder's image view with Glide. The
 * list is kept by reference, so the item count and bound URLs follow the list the caller passed
 * in.
 */
package com.sylatia.sdk.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sylatia.sdk.R;
import com.sylatia.sdk.model.GameImage;

import java.util.List;

public class GameImageAdapter extends RecyclerView.Adapter<GameImageAdapter.GameImageVH>{
    private final RequestManager glide;
    private final List<GameImage> gameImageList;

    GameImageAdapter(RequestManager glide, List<GameImage> gameImageList) {
        this.glide = glide;
        this.gameImageList = gameImageList;
    }

    @Override
    public int getItemCount() {
        return gameImageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GameImageVH viewHolder, int i) {
        String gameImageUrl = gameImageList.get(i).getGameImageUrl();
        // Caching both the fetched data and the decoded result on disk lets a page that scrolls
        // back into view load again without refetching it.
        glide.load(gameImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.gameImageIV);
    }

    @NonNull
    @Override
    public GameImageVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_adapter_item, viewGroup, false);
        return new GameImageVH(view);
    }

    static class GameImageVH extends RecyclerView.ViewHolder{
        ImageView gameImageIV;

        GameImageVH(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so each rebind reuses the same ImageView instead of
            // searching the item view again.
            gameImageIV = itemView.findViewById(R.id.game_image_iv);
        }
    }
}
