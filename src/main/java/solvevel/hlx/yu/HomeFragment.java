/*
 * The main feed is a vertical pager of video URLs fetched one at a time from VideoApiHelper. A
 * collect button and a double tap save the shown video through FavoriteManager. currentVideoUrl
 * follows the selected page and sets the collect icon. Two URLs are fetched at start, and two more
 * each time the user reaches one of the last two pages, with isLoading blocking repeat requests
 * for one second. The first URL to arrive plays automatically, and later pages play after the
 * pager settles.
 */
package solvevel.hlx.yu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class HomeFragment extends Fragment {
    private ViewPager2 viewPager;
    private VideoAdapter videoAdapter;
    private LinearLayout collectLayout;
    private ImageView collectButton;

    private FavoriteManager favoriteManager;
    /**
     * isLoading stays true for one second after a load-more request starts, whether or not the
     * fetches have finished.
     */
    private boolean isLoading = false;
    /**
     * This holds the URL of the shown page. It stays empty until the first video arrives, and
     * while it is empty the collect actions do nothing.
     */
    private String currentVideoUrl = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // favoriteManager is set before loadInitialVideos, whose callbacks call
        // updateFavoriteButton.
        favoriteManager = FavoriteManager.getInstance(requireContext());
        initViews(view);
        loadInitialVideos();
    }

    private void initViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        collectLayout = view.findViewById(R.id.collectLayout);
        collectButton = view.findViewById(R.id.collectButton);

        videoAdapter = new VideoAdapter();
        viewPager.setAdapter(videoAdapter);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        // A double tap only adds a favorite, and does nothing for a video that is already saved;
        // the collect button instead toggles.
        videoAdapter.setOnDoubleTapListener(videoUrl -> {
            currentVideoUrl = videoUrl;
            if (!favoriteManager.isFavorite(videoUrl)) {
                favoriteManager.addFavorite(videoUrl);
                updateFavoriteButton();
                Toast.makeText(getContext(), "已收藏", Toast.LENGTH_SHORT).show();
            }
        });

        collectLayout.setOnClickListener(v -> {
            playClickAnimation(collectButton);
            toggleFavorite();
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    videoAdapter.pauseCurrentVideo();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // The position is read when the pager settles and played 100 ms later, which
                    // gives the RecyclerView time to attach that page's holder. If no holder is
                    // found, nothing plays.
                    int position = viewPager.getCurrentItem();
                    viewPager.postDelayed(() -> {
                        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
                        if (recyclerView != null) {
                            VideoAdapter.VideoViewHolder holder =
                                (VideoAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                            if (holder != null) {
                                videoAdapter.playVideo(position, holder);
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentVideoUrl = videoAdapter.getVideoUrl(position);
                updateFavoriteButton();

                // More videos are fetched near the end of the list. For example, with 4 items,
                // selecting position 2 loads two more because 2 >= 4 - 2.
                if (position >= videoAdapter.getItemCount() - 2 && !isLoading) {
                    loadMoreVideos();
                }
            }
        });
    }

    /**
     * This does nothing until a video URL is known. Otherwise it flips the saved state and
     * refreshes the icon.
     */
    private void toggleFavorite() {
        if (currentVideoUrl == null || currentVideoUrl.isEmpty()) return;

        if (favoriteManager.isFavorite(currentVideoUrl)) {
            favoriteManager.removeFavorite(currentVideoUrl);
            Toast.makeText(getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            favoriteManager.addFavorite(currentVideoUrl);
            Toast.makeText(getContext(), "已收藏", Toast.LENGTH_SHORT).show();
        }
        updateFavoriteButton();
    }

    private void updateFavoriteButton() {
        if (currentVideoUrl == null || currentVideoUrl.isEmpty()) {
            collectButton.setImageResource(R.drawable.sc);
            return;
        }

        if (favoriteManager.isFavorite(currentVideoUrl)) {
            collectButton.setImageResource(R.drawable.sc1);
        } else {
            collectButton.setImageResource(R.drawable.sc);
        }
    }

    private void playClickAnimation(View view) {
        // Both axes scale from 1 down to 0.8, up to 1.2 and back to 1 over 300 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f, 1.2f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();
    }

    /**
     * Two fetches start, and each one adds a page when its URL arrives.
     */
    private void loadInitialVideos() {
        loadVideo();
        loadVideo();
    }

    private void loadMoreVideos() {
        if (isLoading) return;
        isLoading = true;
        loadVideo();
        loadVideo();
        // A one-second timer clears isLoading; the fetch callbacks do not.
        viewPager.postDelayed(() -> isLoading = false, 1000);
    }

    private void loadVideo() {
        VideoApiHelper.fetchVideoUrl(new VideoApiHelper.VideoCallback() {
            @Override
            public void onSuccess(String videoUrl) {
                // A result that arrives after the fragment is detached is dropped, so no view is
                // touched without an activity.
                if (isAdded() && getActivity() != null) {
                    videoAdapter.addVideo(videoUrl);
                    // Only the very first URL plays on its own and sets the collect icon. Of the
                    // two first fetches, whichever returns first becomes page 0. The 200 ms delay
                    // lets the pager bind that page's holder.
                    if (videoAdapter.getItemCount() == 1) {
                        currentVideoUrl = videoUrl;
                        updateFavoriteButton();
                        viewPager.postDelayed(() -> {
                            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
                            if (recyclerView != null) {
                                VideoAdapter.VideoViewHolder holder =
                                    (VideoAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                                if (holder != null) {
                                    videoAdapter.playVideo(0, holder);
                                }
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoAdapter != null) {
            videoAdapter.pauseCurrentVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoAdapter != null) {
            // This resumes the video the adapter last played. The icon is then refreshed in case
            // the favorites changed while the fragment was hidden.
            videoAdapter.resumeCurrentVideo();
        }
        updateFavoriteButton();
    }
}
