/*
 * Feeds video URLs to holders that each own a video view, a loading spinner, a progress bar and a
 * tap layer. Binding only records a holder's URL; playback starts when a caller invokes playVideo,
 * which first pauses the previously playing holder, and pauseCurrentVideo and resumeCurrentVideo
 * forward to that same holder. Each holder splits taps into single and double by timing, starts
 * looping playback from the prepared callback, and polls the position every 100 ms on the main
 * looper to fill its progress bar. Recycling a holder stops it and clears its source.
 */
package solvevel.hlx.yu;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Only ever appended to here; addVideo notifies just the new last position.
     */
    private List<String> videoUrls;
    private int currentPlayingPosition = -1;
    /**
     * Holder last given to playVideo, which the pause and resume methods act on; null until the
     * first play.
     */
    private VideoViewHolder currentPlayingHolder;
    private VideoViewHolder.OnDoubleTapListener doubleTapListener;

    public VideoAdapter() {
        videoUrls = new ArrayList<>();
    }
    
    public void setOnDoubleTapListener(VideoViewHolder.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    public void addVideo(String videoUrl) {
        videoUrls.add(videoUrl);
        notifyItemInserted(videoUrls.size() - 1);
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        String videoUrl = videoUrls.get(position);
        // The listener is reassigned on every bind, so one set after holders exist reaches them as
        // they are bound again.
        holder.setOnDoubleTapListener(doubleTapListener);
        holder.bind(videoUrl);
    }

    @Override
    public void onViewRecycled(@NonNull VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Releases the player and its source before the view is reused for another URL.
        holder.stopVideo();
    }

    @Override
    public int getItemCount() {
        return videoUrls.size();
    }

    public String getVideoUrl(int position) {
        if (position >= 0 && position < videoUrls.size()) {
            return videoUrls.get(position);
        }
        return "";
    }

    /**
     * The old holder is paused before the new one starts; passing the holder already playing skips
     * the pause and sets its source again.
     */
    public void playVideo(int position, VideoViewHolder holder) {
        // 暂停之前的视频
        if (currentPlayingHolder != null && currentPlayingHolder != holder) {
            currentPlayingHolder.pauseVideo();
        }

        currentPlayingPosition = position;
        currentPlayingHolder = holder;
        holder.playVideo();
    }

    public void pauseCurrentVideo() {
        if (currentPlayingHolder != null) {
            currentPlayingHolder.pauseVideo();
        }
    }

    public void resumeCurrentVideo() {
        if (currentPlayingHolder != null) {
            currentPlayingHolder.resumeVideo();
        }
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private FullScreenVideoView videoView;
        private ProgressBar progressBar;
        private ProgressBar videoProgressBar;
        private ImageView pauseIcon;
        private View playPauseMask;  // 播放/暂停蒙板
        private LikeAnimationView likeAnimationView;  // 双击点赞动画
        /**
         * Set true by the prepared callback and resumeVideo, false by pause, stop and a URL
         * change; togglePlayPause and the progress poll read it.
         */
        private boolean isPlaying = false;
        private Handler progressHandler;
        private Runnable progressRunnable;
        private String videoUrl;
        
        // 双击检测
        private long lastClickTime = 0;
        /**
         * Taps closer together than this count as a double tap, and a single tap's action waits
         * this long.
         */
        private static final long DOUBLE_CLICK_TIME_DELTA = 300; // 双击时间间隔
        private OnDoubleTapListener doubleTapListener;
        
        public interface OnDoubleTapListener {
            void onDoubleTap(String videoUrl);
        }
        
        public void setOnDoubleTapListener(OnDoubleTapListener listener) {
            this.doubleTapListener = listener;
        }

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.videoView);
            progressBar = itemView.findViewById(R.id.progressBar);
            videoProgressBar = itemView.findViewById(R.id.videoProgressBar);
            pauseIcon = itemView.findViewById(R.id.pauseIcon);
            playPauseMask = itemView.findViewById(R.id.playPauseMask);
            likeAnimationView = itemView.findViewById(R.id.likeAnimationView);
            progressHandler = new Handler(Looper.getMainLooper());
            
            // 设置整个视频区域的点击监听，检测单击暂停和双击点赞
            playPauseMask.setOnClickListener(v -> {
                // Example: a tap at t=0 posts a check for t=300; a second tap at t=200 is 200 ms
                // after the first, so it likes, then sets lastClickTime to 200, so the check at
                // t=300 sees 100 ms and skips the toggle. With no second tap the check sees 300 ms
                // and toggles. lastClickTime starts at 0, so the first tap is always single.
                long clickTime = System.currentTimeMillis();
                
                if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
                    // 双击点赞
                    onDoubleTap();
                } else {
                    // 单击播放/暂停
                    // 延迟执行，如果在延迟期间没有第二次点击，则执行单击操作
                    playPauseMask.postDelayed(() -> {
                        if (System.currentTimeMillis() - lastClickTime >= DOUBLE_CLICK_TIME_DELTA) {
                            togglePlayPause();
                        }
                    }, DOUBLE_CLICK_TIME_DELTA);
                }
                lastClickTime = clickTime;
            });
        }
        
        /**
         * 双击触发点赞
         */
        private void onDoubleTap() {
            // 在屏幕中央显示点赞动画
            if (likeAnimationView != null) {
                // Centre animation first and the floating heart 200 ms later; the listener gets
                // the bound URL at once.
                likeAnimationView.showCenterLikeAnimation();
                // 延迟一点再显示飘心
                likeAnimationView.postDelayed(() -> {
                    likeAnimationView.showLikeAnimation();
                }, 200);
            }
            
            // 通知监听器
            if (doubleTapListener != null) {
                doubleTapListener.onDoubleTap(videoUrl);
            }
        }
        
        /**
         * 切换播放/暂停状态
         */
        private void togglePlayPause() {
            // Pausing shows the icon, which hides itself after one second; resuming hides it at
            // once.
            if (isPlaying) {
                pauseVideo();
                showPauseIcon();
            } else {
                resumeVideo();
                hidePauseIcon();
            }
        }
        
        /**
         * 显示暂停图标
         */
        private void showPauseIcon() {
            pauseIcon.setVisibility(View.VISIBLE);
            // 1秒后自动隐藏
            pauseIcon.postDelayed(() -> {
                pauseIcon.setVisibility(View.GONE);
            }, 1000);
        }
        
        /**
         * 隐藏暂停图标
         */
        private void hidePauseIcon() {
            pauseIcon.setVisibility(View.GONE);
        }

        /**
         * A new URL stops a playing view and clears isPlaying, the same URL leaves playback alone,
         * and nothing starts here; url is dereferenced, so it must not be null.
         */
        public void bind(String url) {
            // URL变化时先停止当前播放
            if (!url.equals(videoUrl)) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                isPlaying = false;
            }
            videoUrl = url;
        }

        public void playVideo() {
            // Without a URL nothing is loaded and the spinner is left as it was.
            if (videoUrl == null || videoUrl.isEmpty()) {
                return;
            }

            try {
                // 显示进度条
                progressBar.setVisibility(View.VISIBLE);

                // Preparation is asynchronous; the spinner stays until the prepared or error
                // listener below runs.
                videoView.setVideoURI(Uri.parse(videoUrl));

                // 设置视频准备监听器，自动播放并设置尺寸
                videoView.setOnPreparedListener(mp -> {
                    progressBar.setVisibility(View.GONE);

                    // 获取视频原始尺寸
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();

                    // 如果视频尺寸有效，则设置给FullScreenVideoView
                    if (videoWidth > 0 && videoHeight > 0) {
                        videoView.setVideoSize(videoWidth, videoHeight);
                    }

                    // 启用循环播放
                    mp.setLooping(true);

                    // 设置音量
                    mp.setVolume(1.0f, 1.0f);

                    // Looping keeps playback from completing, so the progress poll keeps going
                    // until pause or stop.
                    videoView.start();
                    isPlaying = true;
                    startProgressUpdate();
                });

                videoView.setOnErrorListener((mp, what, extra) -> {
                    progressBar.setVisibility(View.GONE);
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog; only the spinner is hidden.
                    return true;
                });

            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        }

        private void startProgressUpdate() {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isPlaying && videoView.isPlaying()) {
                        int duration = videoView.getDuration();
                        int currentPosition = videoView.getCurrentPosition();

                        if (duration > 0) {
                            // Percentage in 0..100: 5000 ms into a 20000 ms video gives 5000 * 100
                            // / 20000 = 25; a duration of 0 or less is skipped so there is no
                            // division by zero.
                            int progress = (currentPosition * 100) / duration;
                            videoProgressBar.setProgress(progress);
                        }

                        // The task reposts itself only while playing, so the loop ends once
                        // playback stops; stopProgressUpdate also removes a pending run.
                        progressHandler.postDelayed(this, 100); // 每100ms更新一次
                    }
                }
            };
            progressHandler.post(progressRunnable);
        }

        private void stopProgressUpdate() {
            if (progressRunnable != null) {
                progressHandler.removeCallbacks(progressRunnable);
            }
        }

        public void pauseVideo() {
            try {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                isPlaying = false;
                stopProgressUpdate();
            } catch (Exception e) {
                // 忽略异常
            }
        }

        /**
         * Used by single taps and resumeCurrentVideo; unlike playVideo it does not set the source
         * again.
         */
        public void resumeVideo() {
            // This does nothing while already playing.
            if (!videoView.isPlaying()) {
                videoView.start();
                isPlaying = true;
                startProgressUpdate();
            }
        }

        public void stopVideo() {
            try {
                stopProgressUpdate();
                // Stopped even while still preparing, and the address is dropped so that the view
                // does not open the old video again when its surface comes back in a reused holder.
                videoView.stopPlayback();
                videoView.setVideoURI(null);
                isPlaying = false;
                // The holder is left looking as if loading, with an empty bar, until its next
                // playVideo prepares.
                videoProgressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // 忽略异常
            }
        }
    }
}
