package com.tencent.qcload.playersdk;

public final class R {
    public static final class attr {
        public static final int allowControl=0x7f010073;
    }
    public static final class string {
        public static final int app_name=0x7f0e0001;
    }
    public static final class styleable {
        public static final int[] SizeController={0x7f010073};
        public static final int SizeController_allowControl=0;
    }
    public static final class id {
        public static final int btnPause=0x7f0c016c;
        public static final int root=0x7f0c0138;
        public static final int time=0x7f0c00ef;
        public static final int loadingImageView=0x7f0c00d6;
        public static final int time_current=0x7f0c015e;
        public static final int mediacontroller_progress=0x7f0c015f;
        public static final int pause=0x7f0c015d;
        public static final int video_src=0x7f0c0160;
        public static final int fullscreen=0x7f0c0161;
        public static final int more=0x7f0c0162;
        public static final int title_icon_1=0x7f0c0163;
        public static final int title_icon_2=0x7f0c0164;
        public static final int title_icon_3=0x7f0c0165;
        public static final int title_icon_4=0x7f0c0166;
        public static final int qcloud_player_stream_name=0x7f0c0167;
        public static final int video_frame=0x7f0c0168;
        public static final int surface_view=0x7f0c0169;
        public static final int loadProgress=0x7f0c016a;
        public static final int vedio_img_bg=0x7f0c016b;
        public static final int title_bar=0x7f0c016d;
        public static final int qcloud_player_settings_container=0x7f0c016e;
        public static final int qcloud_player_volume_controller=0x7f0c016f;
        public static final int qcloud_player_brightness_controller_container=0x7f0c0170;
        public static final int qcloud_player_brightness_controller=0x7f0c0171;
        public static final int qcloud_player_select_stream_container=0x7f0c0172;
        public static final int qcloud_player_select_streams_list=0x7f0c0173;
        public static final int adjust_display_panel=0x7f0c0174;
        public static final int current_num=0x7f0c0175;
        public static final int total_num=0x7f0c0176;
    }
    public static final class drawable {
        public static final int qcloud_player_media_pause=0x7f020126;
        public static final int qcloud_player_media_fullscreen_stretch=0x7f020125;
        public static final int qcloud_player_icon_audio_vol=0x7f020120;
        public static final int qcloud_player_icon_brightness=0x7f020122;
        public static final int qcloud_player_media_fullscreen_shrink=0x7f020124;
        public static final int qcloud_player_media_play=0x7f020127;
        public static final int qcloud_player_media_thumb=0x7f020128;
        public static final int qcloud_player_icon_moreoverflow=0x7f020123;
        public static final int qcloud_player_icon_audio_vol_mute=0x7f020121;
        public static final int vedio_helper=0x7f020180;
        public static final int vedio_play=0x7f020182;
        public static final int ic_launcher=0x7f0200b4;
        public static final int seekbar_style=0x7f020139;
        public static final int trainhelper_cache_video=0x7f020167;
        public static final int vedio_loading=0x7f020181;
        public static final int vedio_title_bg_1=0x7f020184;
        public static final int vedio_title_bg=0x7f020183;
    }
    public static final class layout {
        public static final int qcloud_player_media_controller_title=0x7f030065;
        public static final int qcloud_player_select_streams_list_item=0x7f030066;
        public static final int qcloud_player_video_root=0x7f030067;
        public static final int qcloud_player_media_controller=0x7f030064;
    }
    public static final class anim {
        public static final int vedio_progress_round=0x7f04000f;
    }
}
