/*
 * Lists the saved favourites and opens a player on one of them. loadFavorites copies the
 * FavoriteManager set into the adapter, and updateUI takes the count title and the choice between
 * list and empty view from the adapter's item count. The list is loaded when the view is created
 * and again on every resume. A tap replaces the host container with a player over a fresh copy of
 * the favourites, and a delete updates the store, the adapter and the title in that order.
 */
package solvevel.hlx.yu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Set;

/**
 * 收藏页面Fragment
 * 显示用户收藏的所有视频
 */
public class MeFragment extends Fragment {

    private RecyclerView favoriteRecyclerView;
    private View emptyView;
    private TextView favoriteCountText;

    private FavoriteAdapter favoriteAdapter;
    private FavoriteManager favoriteManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before initViews, because its listeners and the loadFavorites call below
        // both use it.
        favoriteManager = FavoriteManager.getInstance(requireContext());

        initViews(view);
        loadFavorites();
    }

    @Override
    public void onResume() {
        // Runs after onViewCreated, so the list is reloaded whenever the host raises this tab to
        // RESUMED or the player page is popped.
        super.onResume();
        // 每次显示时重新加载收藏列表
        loadFavorites();
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        favoriteRecyclerView = view.findViewById(R.id.favoriteRecyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        favoriteCountText = view.findViewById(R.id.favoriteCountText);
        
        // 动态设置状态栏占位符高度
        View statusBarPlaceholder = view.findViewById(R.id.statusBarPlaceholder);
        if (statusBarPlaceholder != null) {
            int statusBarHeight = getStatusBarHeight();
            statusBarPlaceholder.getLayoutParams().height = statusBarHeight;
            statusBarPlaceholder.requestLayout();
        }

        // 初始化适配器
        favoriteAdapter = new FavoriteAdapter();

        // 设置RecyclerView
        favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        favoriteRecyclerView.setAdapter(favoriteAdapter);

        // 设置点击事件 - 跳转到收藏页面播放
        favoriteAdapter.setOnItemClickListener(videoUrl -> {
            // 获取当前收藏列表
            ArrayList<String> favoriteList = new ArrayList<>(
                    favoriteManager.getFavorites());
            
            // 找到点击的视频位置
            int startPosition = favoriteList.indexOf(videoUrl);
            // The list is rebuilt in the set's iteration order so the index matches what the
            // player receives; a URL no longer stored gives -1 and the tap does nothing.
            if (startPosition >= 0) {
                // 跳转到收藏播放页面
                FavoritePlayerFragment playerFragment = FavoritePlayerFragment.newInstance(
                    favoriteList, startPosition);
                // replace with addToBackStack lets the host's back handling or its next tab switch
                // pop the player; getActivity is null once the fragment is detached.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragmentContainer, playerFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        // 设置删除按钮点击事件
        favoriteAdapter.setOnDeleteClickListener((videoUrl, position) -> {
            // No reload follows, so the adapter position must still match the clicked URL for list
            // and store to agree.
            favoriteManager.removeFavorite(videoUrl);
            favoriteAdapter.removeItem(position);
            updateUI();
            Toast.makeText(getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 加载收藏列表
     */
    private void loadFavorites() {
        Set<String> favorites = favoriteManager.getFavorites();
        ArrayList<String> favoriteList = new ArrayList<>(favorites);

        favoriteAdapter.setFavorites(favoriteList);
        updateUI();
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Counting the adapter rather than the store keeps the title right after removeItem
        // without a reload.
        int count = favoriteAdapter.getItemCount();

        // 更新标题
        favoriteCountText.setText("共" + count + "个收藏");

        // 切换空状态和列表状态
        if (count == 0) {
            favoriteRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            favoriteRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
