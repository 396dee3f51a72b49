/*
 * Hosts two tab fragments in one container, with a bottom text bar that switches between them and
 * a top bar shown only while the first tab is on screen. onCreate darkens the system bars,
 * inflates the layout, wires the bar, then finds or creates both tabs. switchFragment adds each
 * tab once and after that swaps tabs by hide and show, capping the hidden tab at STARTED.
 * currentFragment records the tab on screen; the click handlers, back handling and the restore
 * branch of onCreate read or set it. Child pages pushed on the back stack are popped on every tab
 * switch.
 */
package solvevel.hlx.yu;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

/**
 * 主Activity，采用Fragment方案管理多页面
 * 带底部导航栏，分为首页和个人主页
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both labels are restyled together by updateNavUI so that one looks selected; they are used
     * without null checks, so the layout must contain them.
     */
    private TextView navHomeText;
    private TextView navMeText;
    /**
     * These two may be absent from the layout, and every visibility helper checks them for null
     * first.
     */
    private View bottomNavBar;
    private View topBar;
    
    private HomeFragment homeFragment;    // 首页Fragment
    private MeFragment meFragment;        // 我的Fragment
    
    /**
     * Null until the first switch; switchFragment and onBackPressed compare it by identity.
     */
    private Fragment currentFragment;     // 当前显示的Fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置状态栏为黑色
        setupStatusBar();
        
        setContentView(R.layout.shouye);

        // 初始化视图
        initViews();
        
        // 初始化Fragment
        initFragments();
        
        // 默认显示首页. After a configuration change the restored tabs stay as they were shown.
        if (savedInstanceState == null) {
            // On a fresh start currentFragment is null, so switchFragment adds the first tab
            // without hiding anything.
            switchFragment(homeFragment);
        } else if (homeFragment.isHidden()) {
            // On restore the tabs come back with their hidden state, so the tab on screen is
            // inferred from the first one being hidden; currentFragment must be set here or the
            // next switch would not hide the showing tab.
            currentFragment = meFragment;
            updateNavUI(false);
            hideTopBar();
        } else {
            currentFragment = homeFragment;
        }
    }
    
    /**
     * 设置状态栏
     */
    private void setupStatusBar() {
        // Gives a black status bar and a dark navigation bar with light icons: the
        // light-appearance bits are cleared on API 23 and up, and on API 30 and up the insets
        // controller is told the same.
        Window window = getWindow();
        
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        
        // 设置状态栏颜色为黑色
        window.setStatusBarColor(Color.BLACK);
        
        // 设置导航栏颜色
        window.setNavigationBarColor(Color.parseColor("#1A1A1A"));
        
        // 确保图标是浅色的（白色）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // 清除深色状态栏标志，使状态栏图标显示为浅色
            int flags = decorView.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // 同时确保导航栏图标也是浅色的
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
        
        // Android 11+ (API 30) 的额外处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat controller = 
                WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
            }
        }
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        navHomeText = findViewById(R.id.navHomeText);
        navMeText = findViewById(R.id.navMeText);
        bottomNavBar = findViewById(R.id.bottomNavBar);
        topBar = findViewById(R.id.topBar);

        // 动态设置状态栏占位符高度
        View statusBarPlaceholder = findViewById(R.id.statusBarPlaceholder);
        if (statusBarPlaceholder != null) {
            // The placeholder gets the platform status bar height in pixels, or 0 if that
            // dimension is not found, so the content below it starts under the status bar.
            int statusBarHeight = getStatusBarHeight();
            statusBarPlaceholder.getLayoutParams().height = statusBarHeight;
            statusBarPlaceholder.requestLayout();
        }

        // 底部导航：首页文本点击
        navHomeText.setOnClickListener(v -> {
            // The switch runs before the restyle; clicking the tab already shown returns early in
            // switchFragment but still reapplies the labels and the top bar.
            switchFragment(homeFragment);
            updateNavUI(true);  // true = 首页置顶
            showTopBar();       // 确保TopBar可见
        });

        // 底部导航：个人主页文本点击
        navMeText.setOnClickListener(v -> {
            switchFragment(meFragment);
            updateNavUI(false);  // false = 个人主页置顶
            hideTopBar();        // 隐藏TopBar
        });
    }

    /**
     * 隐藏底部导航栏（供子页面调用）
     */
    public void hideBottomNav() {
        if (bottomNavBar != null) {
            bottomNavBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示底部导航栏（供子页面调用）
     */
    public void showBottomNav() {
        if (bottomNavBar != null) {
            bottomNavBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏TopBar（个人主页时）
     */
    private void hideTopBar() {
        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示TopBar（首页时）
     */
    private void showTopBar() {
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        // The framework dimension is looked up by name; getIdentifier returns 0 when it is not
        // found, which leaves the result at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 初始化Fragment实例
     */
    private void initFragments() {
        // The fragment manager restores the tabs after a configuration change, so they are looked
        // up by the tag they were added with before new ones are made.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tags equal the class name that switchFragment passes to add, so a restored tab is
        // reused instead of a second copy being added over it.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(HomeFragment.class.getName());
        meFragment = (MeFragment) fragmentManager.findFragmentByTag(MeFragment.class.getName());
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (meFragment == null) {
            meFragment = new MeFragment();
        }
    }

    /**
     * 切换Fragment（带生命周期管理）
     * @param targetFragment 目标Fragment
     */
    private void switchFragment(Fragment targetFragment) {
        // Returning here avoids re-adding the shown tab and leaves any child page on the back
        // stack in place.
        if (currentFragment == targetFragment) {
            return; // 已经是当前Fragment，不需要切换
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // 清空返回栈中的子页面（如 FavoritePlayerFragment）
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 隐藏当前Fragment（生命周期降级到STARTED）
        if (currentFragment != null) {
            transaction.hide(currentFragment);
            // Capping at STARTED pauses the hidden tab, and raising the target to RESUMED runs its
            // onResume, which is where the second tab reloads its list.
            transaction.setMaxLifecycle(currentFragment, Lifecycle.State.STARTED);
        }

        // 显示或添加目标Fragment
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
            transaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED);
        } else {
            transaction.add(R.id.fragmentContainer, targetFragment, targetFragment.getClass().getName());
            transaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED);
        }

        transaction.commit();
        // commit only queues the transaction, so currentFragment is updated right away for the
        // next call rather than when the fragments actually change.
        currentFragment = targetFragment;
    }

    /**
     * 处理返回按钮
     * 如果当前显示子页面，则返回上一级页面
     * 否则退出应用
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        // 检查返回栈中是否有Fragment（如FavoritePlayerFragment）
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Popping does not change currentFragment, so the top bar is restored for whichever
            // tab it names, and the bottom bar is shown again in case a child page hid it.
            fragmentManager.popBackStack();
            // 恢复底部导航栏显示
            showBottomNav();
            // 根据当前页面显示对应的TopBar
            if (currentFragment == meFragment) {
                hideTopBar();
            } else if (currentFragment == homeFragment) {
                showTopBar();
            }
        } else {
            // 返回栈为空，直接退出
            super.onBackPressed();
        }
    }

    /**
     * 更新底部导航UI状态
     * @param isHomeSelected true=首页置顶状态, false=个人主页置顶状态
     */
    private void updateNavUI(boolean isHomeSelected) {
        // Selected label: opaque white, 18sp, bold; the other label: grey, 14sp, normal. Both
        // labels are set on every call, so repeated calls give the same result.
        if (isHomeSelected) {
            // 首页置顶状态：首页大字体，个人主页小字体
            navHomeText.setTextColor(0xFFFFFFFF);
            navHomeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            navHomeText.setTypeface(null, android.graphics.Typeface.BOLD);
            
            navMeText.setTextColor(0xFFAAAAAA);
            navMeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            navMeText.setTypeface(null, android.graphics.Typeface.NORMAL);
        } else {
            // 个人主页置顶状态：个人主页大字体，首页小字体
            navHomeText.setTextColor(0xFFAAAAAA);
            navHomeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            navHomeText.setTypeface(null, android.graphics.Typeface.NORMAL);
            
            navMeText.setTextColor(0xFFFFFFFF);
            navMeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            navMeText.setTypeface(null, android.graphics.Typeface.BOLD);
        }
    }
}
