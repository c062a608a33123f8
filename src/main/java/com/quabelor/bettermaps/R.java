package com.quabelor.bettermaps;

public final class R {
    public static final class drawable {
        public static int balloon_overlay_bg_selector=0x7f020062;
        public static int balloon_overlay_close=0x7f020063;
        public static int balloon_overlay_focused=0x7f020064;
        public static int balloon_overlay_unfocused=0x7f020065;
        public static int buttonbg=0x7f0200e1;
        public static int fadingsoi=0x7f0200fd;
        public static int icon=0x7f020116;
        public static int locateme=0x7f020131;
        public static int mylocation=0x7f020139;
        public static int sphereofinfluence=0x7f020189;
    }
    public static final class layout {
        public static int balloon_overlay=0x7f03001b;
        public static int locatemebutton=0x7f03002a;
        public static int main=0x7f03002c;
    }
    public static final class string {
        public static int app_name=0x7f0d002e;
        public static int hello=0x7f0d002f;
        public static int no_location_provider=0x7f0d0030;
    }
    public static final class id {
        public static int balloon_inner_layout=0x7f080084;
        public static int balloon_item_snippet=0x7f080086;
        public static int balloon_item_title=0x7f080085;
        public static int balloon_main_layout=0x7f080083;
        public static int close_img_button=0x7f080087;
        public static int locateMeButton=0x7f08009d;
    }
}
