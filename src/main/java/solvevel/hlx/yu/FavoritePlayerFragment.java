/*
 * A full-screen vertical pager plays a given list of favorite video URLs, starting at a chosen
 * index, while the activity's bottom navigation is hidden. newInstance packs the list and the
 * index into arguments, and onViewCreated reads them back and builds the pager. The pager's scroll
 * callback pauses playback on a drag and, once the pager settles, plays the selected page after a
 * short delay. onPause and onResume pause and restart the current page. The back button and
 * onDestroyView both show the bottom navigation again.
 */
package solvevel.hlx.yu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class FavoritePlayerFragment extends Fragment {
    private ViewPager2 viewPager;
    private VideoAdapter videoAdapter;
    private List<String> favoriteVideos;
    private LinearLayout collectLayout;
    private ImageView collectButton;
    private View backButton;
    /**
     * This is the index to open at; it comes from the arguments and defaults to 0.
     */
    private int initialPosition = 0;
    /**
     * The delayed play posted to the pager when scrolling settles is kept here, so that a new drag
     * or a new settle can cancel it before it runs.
     */
    private Runnable pendingPlayRunnable = null;

    /**
     * The argument keys here must match the ones read in onViewCreated.
     */
    public static FavoritePlayerFragment newInstance(ArrayList<String> videoUrls, int position) {
        FavoritePlayerFragment fragment = new FavoritePlayerFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("favorite_videos", videoUrls);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideBottomNav();
        }
        if (getArguments() != null) {
            favoriteVideos = getArguments().getStringArrayList("favorite_videos");
            initialPosition = getArguments().getInt("position", 0);
        }

        // With no arguments the pager starts empty; without this, the loop in loadVideos would
        // have no list to iterate.
        if (favoriteVideos == null) {
            favoriteVideos = new ArrayList<>();
        }

        initViews(view);
    }

    private void initViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        collectLayout = view.findViewById(R.id.collectLayout);
        collectButton = view.findViewById(R.id.collectButton);
        backButton = view.findViewById(R.id.backButton);

        videoAdapter = new VideoAdapter();
        viewPager.setAdapter(videoAdapter);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        videoAdapter.setOnDoubleTapListener(videoUrl -> {
        });

        // This shows the bottom navigation and then pops this fragment off the back stack. Nothing
        // happens if the fragment has no activity.
        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showBottomNav();
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // The posted play reads this when it runs, not when it is posted, so a selection made
            // in between is the one that plays.
            private int targetPosition = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // Cancelling the pending play here stops a page the user is dragging away from
                    // from starting to play.
                    if (pendingPlayRunnable != null) {
                        viewPager.removeCallbacks(pendingPlayRunnable);
                        pendingPlayRunnable = null;
                    }
                    videoAdapter.pauseCurrentVideo();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // An older pending play is cancelled, so two settles in a row do not both
                    // start playback.
                    if (pendingPlayRunnable != null) {
                        viewPager.removeCallbacks(pendingPlayRunnable);
                    }
                    videoAdapter.pauseCurrentVideo();

                    // The holder may not be attached yet when the pager settles. Playing is tried
                    // after 150 ms and, if no holder is found, once more 100 ms later. After that
                    // the attempt is dropped. The retry is kept as the pending play too, so that a
                    // drag cancels it.
                    pendingPlayRunnable = () -> {
                        // A ViewPager2's first child is its internal RecyclerView, which is where
                        // the holder for a position is found.
                        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
                        if (recyclerView != null) {
                            VideoAdapter.VideoViewHolder holder =
                                (VideoAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(targetPosition);
                            if (holder != null) {
                                videoAdapter.playVideo(targetPosition, holder);
                                // The pending play is cleared once it has played, so a later drag
                                // has nothing left to cancel.
                                pendingPlayRunnable = null;
                            } else {
                                viewPager.postDelayed(pendingPlayRunnable = () -> {
                                    RecyclerView rv = (RecyclerView) viewPager.getChildAt(0);
                                    if (rv != null) {
                                        VideoAdapter.VideoViewHolder h =
                                            (VideoAdapter.VideoViewHolder) rv.findViewHolderForAdapterPosition(targetPosition);
                                        if (h != null) {
                                            videoAdapter.playVideo(targetPosition, h);
                                        }
                                    }
                                    pendingPlayRunnable = null;
                                }, 100);
                            }
                        }
                    };
                    viewPager.postDelayed(pendingPlayRunnable, 150);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                targetPosition = position;
            }
        });

        loadVideos();
    }

    private void loadVideos() {
        for (String url : favoriteVideos) {
            videoAdapter.addVideo(url);
        }

        if (favoriteVideos.size() > 0) {
            // Posting lets the pager lay out the new items first, and setCurrentItem with false
            // jumps to the page without a scroll animation. The play then waits another 200 ms for
            // that page's holder to be bound. If no holder is found by then, nothing plays when
            // the screen opens.
            viewPager.post(() -> {
                viewPager.setCurrentItem(initialPosition, false);
                viewPager.postDelayed(() -> {
                    RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
                    if (recyclerView != null) {
                        VideoAdapter.VideoViewHolder holder =
                            (VideoAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(initialPosition);
                        if (holder != null) {
                            videoAdapter.playVideo(initialPosition, holder);
                        }
                    }
                }, 200);
            });
        }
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
        if (viewPager != null && videoAdapter != null) {
            int currentPosition = viewPager.getCurrentItem();
            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
            if (recyclerView != null) {
                VideoAdapter.VideoViewHolder holder =
                    (VideoAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    videoAdapter.playVideo(currentPosition, holder);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBottomNav();
        }
    }
}
