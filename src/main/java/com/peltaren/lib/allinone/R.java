package com.peltaren.lib.allinone;

public final class R {
    public static final class anim {
        public static final int anim_item_app_download_in = 2130771982;
        public static final int anim_item_app_download_out = 2130771983;

        private anim() {
        }
    }
    public static final class dimen {
        public static final int aio_app_download_height = 2131165264;
        public static final int aio_app_download_icon_height = 2131165265;
        public static final int aio_app_download_icon_width = 2131165266;
        public static final int aio_app_download_width = 2131165267;

        private dimen() {
        }
    }
    public static final class drawable {
        public static final int bg_app_download = 2131230827;

        private drawable() {
        }
    }
    public static final class id {
        public static final int iv_app_download_icon = 2131297437;
        public static final int ll_app_download = 2131297853;
        public static final int mask = 2131298159;
        public static final int rl_app = 2131299080;
        public static final int tv_app_desc = 2131299695;
        public static final int tv_app_download_size = 2131299696;
        public static final int tv_app_title = 2131299697;

        private id() {
        }
    }
    public static final class layout {
        public static final int layout_item_aio = 2131492951;

        private layout() {
        }
    }
    public static final class mipmap {
        public static final int aio_drag_button_bg = 2131623936;
        public static final int aio_item_default_pic = 2131623937;
        public static final int aio_item_default_pic_b = 2131623938;
        public static final int aio_item_icon_download = 2131623939;
        public static final int aio_item_more_one = 2131623940;
        public static final int aio_item_more_two = 2131623941;
        public static final int top_shadow_black_bg = 2131623952;
        public static final int top_shadow_black_logo = 2131623953;
        public static final int top_shadow_white_bg = 2131623954;
        public static final int top_shadow_white_logo = 2131623955;

        private mipmap() {
        }
    }
    public static final class string {
        public static final int app_name = 2131756114;

        private string() {
        }
    }
    private R() {
        // no instance
    }
}
