/*
 * Lists video files by path, each row showing a thumbnail, its duration, its file size and a
 * checkbox. checkedStates runs parallel to videoPaths and starts all true, both in the constructor
 * and in setVideos. Every checkbox change is written back to it and reported to the listener.
 * Duration and size are read from the file synchronously each time a row is bound.
 */
package tai.mengzhu.circle.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dashi.yhjm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private List<String> videoPaths;
    /**
     * Kept at the same length as videoPaths. An index into one is an index into the other.
     */
    private List<Boolean> checkedStates;
    private OnVideoCheckListener listener;
    private Context context;

    public interface OnVideoCheckListener {
        void onItemChecked(int position, boolean isChecked);
    }

    public VideoAdapter(Context context, List<String> videoPaths, OnVideoCheckListener listener) {
        this.context = context;
        // A null list becomes empty, so getItemCount and the checked-state loop never see null.
        this.videoPaths = videoPaths != null ? videoPaths : new ArrayList<>();
        this.checkedStates = new ArrayList<>();
        for (int i = 0; i < this.videoPaths.size(); i++) {
            checkedStates.add(true); // 默认选中
        }
        this.listener = listener;
    }

    /**
     * Example: 3,725,000 ms is 1 h 2 min 5 s, so it shows "01:02:05". 65,000 ms shows "01:05".
     * Hours wrap at 24, so 90,000,000 ms (25 h) shows "01:00:00".
     */
    private String formatDuration(long durationInMillis) {
        long seconds = (durationInMillis / 1000) % 60;
        long minutes = (durationInMillis / (1000 * 60)) % 60;
        long hours = (durationInMillis / (1000 * 60 * 60)) % 24;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    private String formatSize(long size) {
        if (size <= 0) {
            return "0 B";
        }

        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // This is the floor of log base 1024 of the size, which picks the unit. For 1,572,864
        // bytes it is 2, so the result is 1.5 with "MB", giving "1.5 MB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        return String.format("%.1f %s", 
            size / Math.pow(1024, digitGroups), 
            units[digitGroups]);
    }

    /**
     * The retriever is released in finally even if setDataSource throws. Missing metadata, bad
     * numbers or any error give "00:00".
     */
    private String getVideoDuration(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String durationStr;
            try {
                retriever.setDataSource(path);
                durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                retriever.release();
            }

            if (durationStr != null) {
                long durationInMillis = Long.parseLong(durationStr);
                return formatDuration(durationInMillis);
            }
        } catch (Exception e) {
            Log.e("VideoAdapter", "Error getting video duration", e);
        }
        return "00:00";
    }

    /**
     * A missing file or an error shows "0 B", the same as an empty file.
     */
    private String getVideoSize(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return formatSize(file.length());
            }
        } catch (Exception e) {
            Log.e("VideoAdapter", "Error getting video size", e);
        }
        return "0 B";
    }

    /**
     * A gray color stands in while loading and on failure. DiskCacheStrategy.ALL lets later binds
     * reuse the cached image instead of reading the file again.
     */
    private void loadThumbnail(ImageView imageView, String path) {
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.gray_200)
                    .error(R.color.gray_200)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(context)
                    .load(new File(path))
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            Log.e("VideoAdapter", "Error loading video thumbnail", e);
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        String videoPath = videoPaths.get(position);
        boolean isChecked = checkedStates.get(position);

        loadThumbnail(holder.thumbnailView, videoPath);
        holder.durationText.setText(getVideoDuration(videoPath));
        holder.sizeText.setText(getVideoSize(videoPath));

        // 先移除之前的监听器
        holder.checkBox.setOnCheckedChangeListener(null);
        // 设置选中状态
        holder.checkBox.setChecked(isChecked);
        // 设置新的监听器
        holder.checkBox.setOnCheckedChangeListener((buttonView, checked) -> {
            checkedStates.set(position, checked);
            if (listener != null) {
                listener.onItemChecked(position, checked);
            }
        });

        // 添加点击事件到整个item
        holder.itemView.setOnClickListener(v -> {
            boolean newCheckState = !checkedStates.get(position);
            holder.checkBox.setChecked(newCheckState);
        });
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    // 更新数据并默认全部选中
    public void setVideos(List<String> videos) {
        this.videoPaths = videos != null ? videos : new ArrayList<>();
        this.checkedStates.clear();
        for (int i = 0; i < this.videoPaths.size(); i++) {
            checkedStates.add(true); // 默认选中
        }
        notifyDataSetChanged();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView durationText;
        TextView sizeText;
        CheckBox checkBox;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_video_thumbnail);
            durationText = itemView.findViewById(R.id.tv_video_duration);
            sizeText = itemView.findViewById(R.id.tv_video_size);
            checkBox = itemView.findViewById(R.id.cb_select);
        }
    }
}
