package solvevel.hlx.yu;

/**
 * 资源ID常量
 */
public final class R {
    
    private R() {}
    
    /**
     * Layout资源ID
     */
    public static final class layout {
        private layout() {}
        
        public static int activity_main = 2131427356;
        public static int fragment_favorite_player = 2131427373;
        public static int fragment_home = 2131427374;
        public static int fragment_me = 2131427375;
        public static int item_favorite = 2131427378;
        public static int item_video = 2131427379;
        public static int shouye = 2131427440;
    }
    
    /**
     * Drawable资源ID
     */
    public static final class drawable {
        private drawable() {}
        
        public static int ic_launcher_background = 2131165329;
        public static int ic_launcher_foreground = 2131165330;
        public static int icon = 2131165339;
        public static int icon1 = 2131165340;
        public static int sc = 2131165414;
        public static int sc1 = 2131165415;
        public static int shoucang1 = 2131165416;
    }
    
    /**
     * View资源ID
     */
    public static final class id {
        private id() {}
        
        public static int authorName = 2131230804;
        public static int backButton = 2131230810;
        public static int bottomInfoBar = 2131230819;
        public static int bottomNavBar = 2131230820;
        public static int collectButton = 2131230848;
        public static int collectCount = 2131230849;
        public static int collectLayout = 2131230850;
        public static int deleteButton = 2131230872;
        public static int emptyView = 2131230906;
        public static int favoriteCountText = 2131230916;
        public static int favoriteRecyclerView = 2131230917;
        public static int fragmentContainer = 2131230931;
        public static int likeAnimationView = 2131230973;
        public static int main = 2131230980;
        public static int menuIcon = 2131231006;
        public static int navHomeText = 2131231041;
        public static int navMeText = 2131231042;
        public static int pauseIcon = 2131231090;
        public static int playPauseMask = 2131231094;
        public static int progressBar = 2131231098;
        public static int rightActionBar = 2131231107;
        public static int searchIcon = 2131231123;
        public static int statusBarPlaceholder = 2131231170;
        public static int tabJingxuan = 2131231176;
        public static int topBar = 2131231213;
        public static int videoDescription = 2131231234;
        public static int videoProgressBar = 2131231235;
        public static int videoThumbnail = 2131231236;
        public static int videoTitle = 2131231237;
        public static int videoUrl = 2131231238;
        public static int videoView = 2131231239;
        public static int viewPager = 2131231240;
    }
    
    /**
     * String资源ID
     */
    public static final class string {
        private string() {}
        
        public static int app_name = 2131689500;
    }
    
    /**
     * Color资源ID
     */
    public static final class color {
        private color() {}
        
        public static int black = 2131034145;
        public static int white = 2131034886;
    }
    
    /**
     * Style资源ID
     */
    public static final class style {
        private style() {}
        
        public static int Base_Theme_白月光 = 2131755128;
        public static int Theme_白月光 = 2131755637;
    }
    
    /**
     * XML资源ID
     */
    public static final class xml {
        private xml() {}
        
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int network_security_config = 2131886082;
    }
    
    /**
     * Mipmap资源ID
     */
    public static final class mipmap {
        private mipmap() {}
        
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }
}
