package com.elrino.quickcapture;

public final class R {
    private R() {}

    public static final class color {
        public static int bg = 2131034145;
        public static int bgCard = 2131034146;
        public static int bgInput = 2131034147;
        public static int black = 2131034148;
        public static int chipCasualBg = 2131034163;
        public static int chipIdeaBg = 2131034164;
        public static int chipSelectedBg = 2131034165;
        public static int chipTodoBg = 2131034166;
        public static int chipWorkBg = 2131034167;
        public static int error = 2131034210;
        public static int fab = 2131034213;
        public static int onPrimary = 2131035060;
        public static int onPrimaryContainer = 2131035061;
        public static int onSurface = 2131035062;
        public static int onSurfaceVariant = 2131035063;
        public static int outline = 2131035064;
        public static int pinBg = 2131035065;
        public static int pinColor = 2131035066;
        public static int primary = 2131035067;
        public static int primaryContainer = 2131035068;
        public static int primaryDark = 2131035069;
        public static int primaryLight = 2131035070;
        public static int surface = 2131035085;
        public static int surfaceDim = 2131035086;
        public static int tag_casual = 2131035093;
        public static int tag_idea = 2131035094;
        public static int tag_todo = 2131035095;
        public static int tag_work = 2131035096;
        public static int white = 2131035101;

        private color() {}
    }

    public static final class drawable {
        public static int bg_app_icon = 2131165306;
        public static int bg_btn_save = 2131165307;
        public static int bg_btn_small = 2131165308;
        public static int bg_btn_small_outline = 2131165309;
        public static int bg_circle_btn = 2131165310;
        public static int bg_icon_circle = 2131165311;
        public static int bg_input_field = 2131165312;
        public static int bg_search = 2131165313;
        public static int bg_search_pill = 2131165314;
        public static int bg_tag_chip = 2131165315;
        public static int ic_add = 2131165329;
        public static int ic_announcement = 2131165330;
        public static int ic_back = 2131165331;
        public static int ic_check = 2131165338;
        public static int ic_eye_off = 2131165343;
        public static int ic_eye_on = 2131165344;
        public static int ic_format = 2131165345;
        public static int ic_info = 2131165346;
        public static int ic_language = 2131165350;
        public static int ic_launcher_foreground = 2131165347;
        public static int ic_lock = 2131165348;
        public static int ic_lock_open = 2131165349;
        public static int ic_note = 2131165358;
        public static int ic_notify = 2131165359;
        public static int ic_refresh = 2131165361;
        public static int ic_search = 2131165360;
        public static int ic_settings = 2131165362;
        public static int ic_stats = 2131165363;
        public static int ic_trash = 2131165364;
        public static int ic_user = 2131165365;

        private drawable() {}
    }

    public static final class id {
        public static int accountBar = 2131230769;
        public static int btnAddTag = 2131230834;
        public static int btnBack = 2131230835;
        public static int btnBatchDelete = 2131230836;
        public static int btnBold = 2131230837;
        public static int btnCancelSelection = 2131230838;
        public static int btnCheckUpdate = 2131230839;
        public static int btnClearFmt = 2131230840;
        public static int btnClearNotes = 2131230841;
        public static int btnDownload = 2131230842;
        public static int btnEmptyTrash = 2131230843;
        public static int btnExport = 2131230844;
        public static int btnFmt = 2131230845;
        public static int btnImport = 2131230846;
        public static int btnItalic = 2131230847;
        public static int btnLock = 2131230848;
        public static int btnLogin = 2131230849;
        public static int btnLoginTop = 2131230850;
        public static int btnLogout = 2131230851;
        public static int btnMono = 2131230852;
        public static int btnRegister = 2131230853;
        public static int btnRestoreAll = 2131230854;
        public static int btnSave = 2131230855;
        public static int btnSelectAll = 2131230856;
        public static int btnSettings = 2131230857;
        public static int btnSkip = 2131230858;
        public static int btnStats = 2131230859;
        public static int btnStrike = 2131230860;
        public static int btnSync = 2131230861;
        public static int btnTagManage = 2131230862;
        public static int btnTrash = 2131230863;
        public static int btnUnderline = 2131230864;
        public static int btnUpdateLog = 2131230865;
        public static int card = 2131230870;
        public static int chipGroup = 2131230882;
        public static int composeBottomBar = 2131230891;
        public static int emptyTrash = 2131230951;
        public static int etContent = 2131230958;
        public static int etPassword = 2131230959;
        public static int etSearch = 2131230960;
        public static int etUsername = 2131230961;
        public static int fabAdd = 2131230965;
        public static int fmtToolbar = 2131230979;
        public static int llChart = 2131231034;
        public static int llTagStats = 2131231035;
        public static int llTags = 2131231036;
        public static int rvNotes = 2131231181;
        public static int rvTrash = 2131231182;
        public static int selectionBar = 2131231205;
        public static int selectionIndicator = 2131231206;
        public static int swBoot = 2131231247;
        public static int swDarkMode = 2131231248;
        public static int swNotification = 2131231249;
        public static int tagBar = 2131231252;
        public static int tagContainer = 2131231253;
        public static int tvAccountInfo = 2131231306;
        public static int tvContent = 2131231307;
        public static int tvEmpty = 2131231308;
        public static int tvLock = 2131231309;
        public static int tvPin = 2131231310;
        public static int tvSelectionCount = 2131231311;
        public static int tvStatus = 2131231312;
        public static int tvSubtitle = 2131231313;
        public static int tvTag = 2131231314;
        public static int tvTime = 2131231315;
        public static int tvTitle = 2131231316;
        public static int tvTotalCount = 2131231317;
        public static int tvVersion = 2131231318;

        private id() {}
    }

    public static final class layout {
        public static int activity_edit = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_settings = 2131427359;
        public static int activity_stats = 2131427360;
        public static int activity_tag_manage = 2131427361;
        public static int activity_trash = 2131427362;
        public static int item_note = 2131427381;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689502;
        public static int btn_save = 2131689515;
        public static int delete_confirm = 2131689531;
        public static int edit_note = 2131689533;
        public static int empty_list = 2131689534;
        public static int hint_quick_capture = 2131689541;
        public static int new_note = 2131689667;
        public static int notification_channel = 2131689669;
        public static int notification_text = 2131689670;
        public static int notification_title = 2131689671;
        public static int search_hint = 2131689679;
        public static int tag_all = 2131689694;
        public static int tag_casual = 2131689695;
        public static int tag_idea = 2131689696;
        public static int tag_todo = 2131689697;
        public static int tag_work = 2131689698;
        public static int tile_label = 2131689700;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_QuickCapture = 2131755135;
        public static int Theme_QuickCapture = 2131755859;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;

        private xml() {}
    }
}
