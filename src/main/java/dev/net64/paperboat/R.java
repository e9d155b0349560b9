package dev.net64.paperboat;

public final class R {

    private R() {}

    public static final class anim {
        public static int menu_back_enter = 0x7f010000;
        public static int menu_back_exit = 0x7f010001;
        public static int menu_enter = 0x7f010002;
        public static int menu_exit = 0x7f010003;

        private anim() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f030004;

        private color() {}
    }

    public static final class drawable {
        public static int cheats_artwork = 0x7f050000;
        public static int cheats_blank_panel = 0x7f050001;
        public static int controls_panel = 0x7f050002;
        public static int files_panel = 0x7f050003;
        public static int graphics_button = 0x7f050004;
        public static int ingame_menu_button = 0x7f05000b;
        public static int menu_artwork = 0x7f05000c;
        public static int menu_eyes_clean = 0x7f05000d;
        public static int menu_hand = 0x7f05000e;
        public static int menu_hill_clean = 0x7f05000f;
        public static int menu_rays_clean = 0x7f050010;
        public static int options_cursor_clean = 0x7f05001e;
        public static int options_home = 0x7f05001f;
        public static int options_home_clean = 0x7f050020;
        public static int options_panel = 0x7f050021;
        public static int paperboat_icon = 0x7f050022;
        public static int pause_graphics_edge = 0x7f050023;
        public static int pause_panel = 0x7f050024;
        public static int pause_rays_clean = 0x7f050025;
        public static int settings_blank = 0x7f050026;
        public static int settings_scene = 0x7f050027;
        public static int settings_tabs_background = 0x7f050028;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_foreground = 0x7f090001;
        public static int ic_launcher_round = 0x7f090002;

        private mipmap() {}
    }

    public static final class raw {
        public static int choice_right = 0x7f0a0000;
        public static int choice_wrong = 0x7f0a0001;
        public static int coin_collect = 0x7f0a0002;
        public static int item_storage = 0x7f0a0003;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f0b0001;
        public static int launcher_choose_rom = 0x7f0b0009;
        public static int launcher_extracting = 0x7f0b000a;
        public static int launcher_preparing = 0x7f0b000b;
        public static int launcher_verifying = 0x7f0b000c;
        public static int mods_button = 0x7f0b000d;
        public static int saves_title = 0x7f0b000e;

        private string() {}
    }

    public static final class style {
        public static int PaperLaunchTheme = 0x7f0c0000;
        public static int PaperPauseTheme = 0x7f0c0001;

        private style() {}
    }
}
