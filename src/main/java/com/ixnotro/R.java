package com.ixnotro;

/* Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int wobble=0x7f040000;
    }
    public static final class drawable {
        public static final int adc_arrow=0x7f020000;
        public static final int adc_download=0x7f020001;
        public static final int adc_featured_box_gradient=0x7f020002;
        public static final int adc_featured_gradient=0x7f020003;
        public static final int adc_stub=0x7f020004;
        public static final int adc_title_bg_blue=0x7f020005;
        public static final int amazon=0x7f020006;
        public static final int button_large_blue=0x7f020007;
        public static final int button_large_blue_bg=0x7f020008;
        public static final int button_large_blue_pressed=0x7f020009;
        public static final int dialog_background=0x7f020039;
        public static final int mt_ad_bg=0x7f020040;
        public static final int mt_frame_hot=0x7f020041;
        public static final int mt_hot1=0x7f020042;
        public static final int mt_hot2=0x7f020043;
        public static final int mt_item_bg=0x7f020044;
        public static final int mt_item_bg_normal=0x7f020045;
        public static final int mt_item_bg_pressed=0x7f020046;
        public static final int play=0x7f020047;
    }
    public static final class id {
        public static final int adc_btn_quit=0x7f08003a;
        public static final int adc_btn_yes=0x7f080039;
        public static final int adc_quit_text=0x7f080038;
        public static final int cancel=0x7f08003e;
        public static final int download=0x7f080034;
        public static final int emptyLabel=0x7f080036;
        public static final int emptyProgress=0x7f080035;
        public static final int featuredAppLayout=0x7f08002d;
        public static final int featuredIconAppLayout=0x7f08002b;
        public static final int featuredIconImage=0x7f08002c;
        public static final int featuredImage=0x7f08002f;
        public static final int featuredSlogan=0x7f080031;
        public static final int featuredTitle=0x7f080030;
        public static final int hotImg=0x7f08003f;
        public static final int message=0x7f08003b;
        public static final int rate=0x7f08003c;
        public static final int rateLater=0x7f08003d;
        public static final int slogan=0x7f080033;
        public static final int thumbnail=0x7f080032;
        public static final int title=0x7f08002e;
        public static final int webview=0x7f080037;
    }
    public static final class layout {
        public static final int adc_featured_icon_view=0x7f030000;
        public static final int adc_featured_view=0x7f030001;
        public static final int adc_list_row=0x7f030002;
        public static final int adc_more_apps_listview=0x7f030003;
        public static final int adc_more_apps_webview=0x7f030004;
        public static final int adc_quit_dialog=0x7f030005;
        public static final int appirater=0x7f030006;
        public static final int mt_list_row=0x7f030007;
        public static final int mt_more_apps_listview=0x7f030008;
    }
    public static final class string {
        public static final int app=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int rate=0x7f060004;
        public static final int rate_cancel=0x7f060006;
        public static final int rate_later=0x7f060005;
        public static final int rate_message=0x7f060003;
        public static final int rate_title=0x7f060002;
    }
}
