package com.lanrivex.a3d;

public final class R {
    public static final class anim {
        public static final int pulse = 0x7f040000;
    }
    public static final class animator {
        public static final int pulse = 0x7f050000;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int borderColor=0x7f01000a;
        public static final int borderType=0x7f010009;
        public static final int buyButtonAppearance=0x7f010021;
        public static final int buyButtonHeight=0x7f01001e;
        public static final int buyButtonText=0x7f010020;
        public static final int buyButtonWidth=0x7f01001f;
        public static final int cameraBearing=0x7f01000c;
        public static final int cameraTargetLat=0x7f01000d;
        public static final int cameraTargetLng=0x7f01000e;
        public static final int cameraTilt=0x7f01000f;
        public static final int cameraZoom=0x7f010010;
        public static final int downStyle=0x7f010006;
        public static final int environment=0x7f01001b;
        public static final int font=0x7f010008;
        public static final int fragmentMode=0x7f01001d;
        public static final int fragmentStyle=0x7f01001c;
        public static final int mapType=0x7f01000b;
        public static final int maskedWalletDetailsBackground=0x7f010024;
        public static final int maskedWalletDetailsButtonBackground=0x7f010026;
        public static final int maskedWalletDetailsButtonTextAppearance=0x7f010025;
        public static final int maskedWalletDetailsHeaderTextAppearance=0x7f010023;
        public static final int maskedWalletDetailsLogoImageType=0x7f010028;
        public static final int maskedWalletDetailsLogoTextColor=0x7f010027;
        public static final int maskedWalletDetailsTextAppearance=0x7f010022;
        public static final int pulseStyle=0x7f010019;
        public static final int scrollingEnabled=0x7f010007;
        public static final int theme=0x7f01001a;
        public static final int title=0x7f010003;
        public static final int titleColor=0x7f010004;
        public static final int titleSize=0x7f010005;
        public static final int uiCompass=0x7f010011;
        public static final int uiRotateGestures=0x7f010012;
        public static final int uiScrollGestures=0x7f010013;
        public static final int uiTiltGestures=0x7f010014;
        public static final int uiZoomControls=0x7f010015;
        public static final int uiZoomGestures=0x7f010016;
        public static final int useViewLifecycle=0x7f010017;
        public static final int zOrderOnTop=0x7f010018;
    }
    public static final class color {
        public static final int buttonBackground=0x7f070000;
        public static final int common_action_bar_splitter=0x7f070001;
        public static final int common_signin_btn_dark_text_default=0x7f070002;
        public static final int common_signin_btn_dark_text_disabled=0x7f070003;
        public static final int common_signin_btn_dark_text_focused=0x7f070004;
        public static final int common_signin_btn_dark_text_pressed=0x7f070005;
        public static final int common_signin_btn_default_background=0x7f070006;
        public static final int common_signin_btn_light_text_default=0x7f070007;
        public static final int common_signin_btn_light_text_disabled=0x7f070008;
        public static final int common_signin_btn_light_text_focused=0x7f070009;
        public static final int common_signin_btn_light_text_pressed=0x7f07000a;
        public static final int common_signin_btn_text_dark=0x7f07001c;
        public static final int common_signin_btn_text_light=0x7f07001d;
        public static final int grayBackground=0x7f07000b;
        public static final int grayText=0x7f07000c;
        public static final int green=0x7f07000d;
        public static final int transparent=0x7f07000e;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f07000f;
        public static final int wallet_bright_foreground_holo_dark=0x7f070010;
        public static final int wallet_bright_foreground_holo_light=0x7f070011;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f070012;
        public static final int wallet_dim_foreground_holo_dark=0x7f070013;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f070014;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f070015;
        public static final int wallet_highlighted_text_holo_dark=0x7f070016;
        public static final int wallet_highlighted_text_holo_light=0x7f070017;
        public static final int wallet_hint_foreground_holo_dark=0x7f070018;
        public static final int wallet_hint_foreground_holo_light=0x7f070019;
        public static final int wallet_holo_blue_light=0x7f07001a;
        public static final int wallet_link_text_light=0x7f07001b;
        public static final int wallet_primary_text_holo_light=0x7f07001e;
        public static final int wallet_secondary_text_holo_dark=0x7f07001f;
    }
    public static final class dimen {
        public static final int badgeSize=0x7f090000;
        public static final int borderButtonWidth=0x7f090001;
        public static final int bubbleHeight=0x7f090002;
        public static final int bubbleWidth=0x7f090003;
        public static final int buttonMargin=0x7f090004;
        public static final int buttonSize=0x7f090005;
        public static final int cardHeight=0x7f090006;
        public static final int cardSpacer=0x7f090007;
        public static final int cardWidth=0x7f090008;
        public static final int font10_16=0x7f090009;
        public static final int font12_16=0x7f09000a;
        public static final int font12_22=0x7f09000b;
        public static final int font12_24=0x7f09000c;
        public static final int font14_18=0x7f09000d;
        public static final int font14_22=0x7f09000e;
        public static final int font16_20=0x7f09000f;
        public static final int font16_22=0x7f090010;
        public static final int font16_24=0x7f090011;
        public static final int font16_26=0x7f090012;
        public static final int font18_21=0x7f090013;
        public static final int font18_22=0x7f090014;
        public static final int font18_24=0x7f090015;
        public static final int font20_26=0x7f090016;
        public static final int font20_30=0x7f090017;
        public static final int font20_40=0x7f090018;
        public static final int font22_30=0x7f090019;
        public static final int font40_76=0x7f09001a;
        public static final int gameIconSize=0x7f09001b;
        public static final int gameLogoViewHeight=0x7f09001c;
        public static final int gameLogoViewWidth=0x7f09001d;
        public static final int gameStartButtonHeight=0x7f09001e;
        public static final int gameStartButtonWidth=0x7f09001f;
        public static final int gridSize=0x7f090020;
        public static final int langButtonHeight=0x7f090021;
        public static final int mapButtonSize=0x7f090022;
        public static final int mapPoiSize=0x7f090023;
        public static final int margin10_15=0x7f090024;
        public static final int margin10_20=0x7f090025;
        public static final int mediaButtonMargin=0x7f090026;
        public static final int mediaButtonThickness=0x7f090027;
        public static final int offset25_50=0x7f090028;
        public static final int poiBubbleHeight=0x7f090029;
        public static final int poiBubbleWidth=0x7f09002a;
        public static final int poiPreviewHeight=0x7f09002b;
        public static final int poiPreviewWidth=0x7f09002c;
        public static final int rulerHeight=0x7f09002d;
        public static final int sightInsideRadius=0x7f09002e;
        public static final int sightLineWidth=0x7f09002f;
        public static final int sightSize=0x7f090030;
        public static final int starMenuButtonMargin=0x7f090031;
        public static final int starMenuButtonSize=0x7f090032;
        public static final int startButtonHeight=0x7f090033;
        public static final int startButtonWidth=0x7f090034;
        public static final int thumbViewSize=0x7f090035;
        public static final int timeTravelViewCenterSize=0x7f090036;
        public static final int timeTravelViewInnerMargin=0x7f090037;
        public static final int timeTravelViewInsideSize=0x7f090038;
        public static final int timeTravelViewOutsideSize=0x7f090039;
        public static final int timeTravelViewThickness=0x7f09003a;
        public static final int topBarHeight=0x7f09003b;
    }
    public static final class drawable {
        public static final int arrow_bottom=0x7f020000;
        public static final int arrow_top=0x7f020001;
        public static final int bg_coverflow=0x7f020002;
        public static final int bg_game=0x7f020003;
        public static final int bg_grey=0x7f020004;
        public static final int bg_notif=0x7f020005;
        public static final int btn_calage=0x7f020006;
        public static final int btn_close=0x7f020007;
        public static final int btn_close_mini=0x7f020008;
        public static final int btn_etoile=0x7f020009;
        public static final int btn_gyro=0x7f02000a;
        public static final int btn_media=0x7f02000b;
        public static final int btn_nav_back=0x7f02000c;
        public static final int btn_nav_home=0x7f02000d;
        public static final int btn_nav_poi=0x7f02000e;
        public static final int btn_pause_mini=0x7f02000f;
        public static final int btn_play_mini=0x7f020010;
        public static final int card_button_bg=0x7f020011;
        public static final int card_button_bg_green=0x7f020012;
        public static final int common_signin_btn_icon_dark=0x7f020013;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020014;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020015;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020016;
        public static final int common_signin_btn_icon_disabled_light=0x7f020017;
        public static final int common_signin_btn_icon_focus_dark=0x7f020018;
        public static final int common_signin_btn_icon_focus_light=0x7f020019;
        public static final int common_signin_btn_icon_light=0x7f02001a;
        public static final int common_signin_btn_icon_normal_dark=0x7f02001b;
        public static final int common_signin_btn_icon_normal_light=0x7f02001c;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02001d;
        public static final int common_signin_btn_icon_pressed_light=0x7f02001e;
        public static final int common_signin_btn_text_dark=0x7f02001f;
        public static final int common_signin_btn_text_disabled_dark=0x7f020020;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020021;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020022;
        public static final int common_signin_btn_text_disabled_light=0x7f020023;
        public static final int common_signin_btn_text_focus_dark=0x7f020024;
        public static final int common_signin_btn_text_focus_light=0x7f020025;
        public static final int common_signin_btn_text_light=0x7f020026;
        public static final int common_signin_btn_text_normal_dark=0x7f020027;
        public static final int common_signin_btn_text_normal_light=0x7f020028;
        public static final int common_signin_btn_text_pressed_dark=0x7f020029;
        public static final int common_signin_btn_text_pressed_light=0x7f02002a;
        public static final int diap_arrow_left=0x7f02002b;
        public static final int diap_arrow_right=0x7f02002c;
        public static final int game_card_heart=0x7f02002d;
        public static final int game_card_ico_white=0x7f02002e;
        public static final int game_card_illu=0x7f02002f;
        public static final int game_card_star=0x7f020030;
        public static final int game_reflexion_ico_white=0x7f020031;
        public static final int game_timetravel_btn=0x7f020032;
        public static final int game_timetravel_ico_white=0x7f020033;
        public static final int game_timetravel_illu=0x7f020034;
        public static final int game_timetravel_star=0x7f020035;
        public static final int home_illu_map=0x7f020036;
        public static final int home_logo_topbar=0x7f020037;
        public static final int ic_plusone_medium_off_client=0x7f020038;
        public static final int ic_plusone_small_off_client=0x7f020039;
        public static final int ic_plusone_standard_off_client=0x7f02003a;
        public static final int ic_plusone_tall_off_client=0x7f02003b;
        public static final int ico_bg_media_audio=0x7f02003c;
        public static final int ico_bg_media_video=0x7f02003d;
        public static final int ico_game_card=0x7f02003e;
        public static final int ico_game_reflexion=0x7f02003f;
        public static final int ico_game_timetravel=0x7f020040;
        public static final int ico_greenstar=0x7f020041;
        public static final int ico_info=0x7f020042;
        public static final int ico_loupe=0x7f020043;
        public static final int ico_media=0x7f020044;
        public static final int ico_media_audio=0x7f020045;
        public static final int ico_media_audio_on=0x7f020046;
        public static final int ico_media_music=0x7f020047;
        public static final int ico_media_music_on=0x7f020048;
        public static final int ico_media_video=0x7f020049;
        public static final int ico_media_video_on=0x7f02004a;
        public static final int ico_next=0x7f02004b;
        public static final int ico_next_white=0x7f02004c;
        public static final int ico_poi=0x7f02004d;
        public static final int ico_swipe=0x7f02004e;
        public static final int ico_tuto_pinch=0x7f02004f;
        public static final int ico_tuto_slide=0x7f020050;
        public static final int ico_tuto_touch=0x7f020051;
        public static final int ico_video=0x7f020052;
        public static final int ico_video_filled=0x7f020053;
        public static final int icon=0x7f020054;
        public static final int illu=0x7f020055;
        public static final int illustration=0x7f020056;
        public static final int loader_ipad=0x7f020057;
        public static final int locator=0x7f020058;
        public static final int logo_ga=0x7f020059;
        public static final int logo_seul=0x7f02005a;
        public static final int powered_by_google_dark=0x7f02005b;
        public static final int powered_by_google_light=0x7f02005c;
        public static final int reflexion_handle=0x7f02005d;
        public static final int rounded_white_border_bg=0x7f02005e;
        public static final int seekbar=0x7f02005f;
        public static final int seekbarhandle=0x7f020060;
        public static final int thumb_borders=0x7f020061;
        public static final int titre_deco_ipad=0x7f020062;
        public static final int titre_deco_iphone=0x7f020063;
        public static final int topbar_bg=0x7f020064;
    }
    public static final class id {
        public static final int BACKGROUND=0x7f080001;
        public static final int DARKPULSE=0x7f080012;
        public static final int GREEN=0x7f08000a;
        public static final int LEFT=0x7f080008;
        public static final int LIGHTPULSE=0x7f080011;
        public static final int MUSEO100=0x7f080002;
        public static final int MUSEO300=0x7f080003;
        public static final int MUSEO500=0x7f080004;
        public static final int NONE=0x7f080000;
        public static final int PCONDLIGHT=0x7f080006;
        public static final int PCONDREGULAR=0x7f080005;
        public static final int PREGULAR=0x7f080007;
        public static final int RIGHT=0x7f080009;
        public static final int WHITE=0x7f08000b;
        public static final int aboutButton=0x7f080068;
        public static final int aboutLabel=0x7f080067;
        public static final int arrowIndicator=0x7f08006a;
        public static final int backButton=0x7f08004c;
        public static final int backLabel=0x7f080066;
        public static final int badgeLabel=0x7f080079;
        public static final int badgeLayout=0x7f080078;
        public static final int bgView=0x7f080044;
        public static final int book_now=0x7f08001e;
        public static final int borderView=0x7f08007b;
        public static final int bottomLayout=0x7f080027;
        public static final int buyButton=0x7f080018;
        public static final int buy_now=0x7f08001d;
        public static final int buy_with_google=0x7f08001c;
        public static final int cancelButton=0x7f080040;
        public static final int cardsLayout=0x7f080065;
        public static final int classic=0x7f08001f;
        public static final int closeButton=0x7f080030;
        public static final int congratsLabel=0x7f080037;
        public static final int contentLayout=0x7f080062;
        public static final int controllerLayout=0x7f08002d;
        public static final int controlsLayout=0x7f08007d;
        public static final int downloadLabel=0x7f080043;
        public static final int downloadView=0x7f08003f;
        public static final int exitButton=0x7f080034;
        public static final int fullLayout=0x7f080022;
        public static final int gameIcon=0x7f080038;
        public static final int gamePlayButton=0x7f080059;
        public static final int gameResultLabel=0x7f080058;
        public static final int gameTitleLabel=0x7f080071;
        public static final int grayscale=0x7f080020;
        public static final int hScrollView=0x7f080048;
        public static final int holo_dark=0x7f080013;
        public static final int holo_light=0x7f080014;
        public static final int hybrid=0x7f080010;
        public static final int icoView=0x7f08006f;
        public static final int iconBgView=0x7f080060;
        public static final int iconView=0x7f080061;
        public static final int imageView=0x7f080033;
        public static final int indicatorView=0x7f08003e;
        public static final int langsView=0x7f08003d;
        public static final int leftStar=0x7f080035;
        public static final int leftStarView=0x7f08005c;
        public static final int legendLabel=0x7f080029;
        public static final int lifesLabel=0x7f080064;
        public static final int lifesLayout=0x7f080063;
        public static final int locatorView=0x7f08004b;
        public static final int logoView=0x7f080039;
        public static final int mainLayout=0x7f080046;
        public static final int mapView=0x7f08004a;
        public static final int mapsLayout=0x7f08004d;
        public static final int maskView=0x7f080054;
        public static final int match_parent=0x7f08001a;
        public static final int measureLayout=0x7f080072;
        public static final int mediasView=0x7f080077;
        public static final int minimizeButton=0x7f080026;
        public static final int monochrome=0x7f080021;
        public static final int msgLabel=0x7f080045;
        public static final int nextButton=0x7f080025;
        public static final int none=0x7f08000c;
        public static final int normal=0x7f08000d;
        public static final int part1Label=0x7f08006c;
        public static final int part2Label=0x7f08006d;
        public static final int playButton=0x7f080031;
        public static final int playSecondButton=0x7f08002c;
        public static final int poisBgView=0x7f08004e;
        public static final int poisBlackView=0x7f08004f;
        public static final int poisButton=0x7f080053;
        public static final int poisLayout=0x7f080049;
        public static final int poisMainView=0x7f080069;
        public static final int poisScrollBgView=0x7f080050;
        public static final int poisScrollView=0x7f080051;
        public static final int poisView=0x7f080052;
        public static final int posLabel=0x7f08002a;
        public static final int previewLayout=0x7f08006e;
        public static final int previewView=0x7f08005f;
        public static final int previousButton=0x7f080024;
        public static final int production=0x7f080015;
        public static final int progressBgView=0x7f080041;
        public static final int progressSlider=0x7f08002b;
        public static final int progressView=0x7f080042;
        public static final int rightStar=0x7f080036;
        public static final int rightStarView=0x7f08005d;
        public static final int ruleLabel=0x7f08003b;
        public static final int ruleTitleLabel=0x7f08003a;
        public static final int rulerView=0x7f080075;
        public static final int sandbox=0x7f080016;
        public static final int satellite=0x7f08000e;
        public static final int scrollView=0x7f080047;
        public static final int selectionDetails=0x7f080019;
        public static final int sightView=0x7f080056;
        public static final int sizeLabel=0x7f080073;
        public static final int sliderButton=0x7f080076;
        public static final int slidesView=0x7f080023;
        public static final int slideshowButton=0x7f08002e;
        public static final int slideshowIcon=0x7f08002f;
        public static final int starMenuButton=0x7f080057;
        public static final int startButton=0x7f08003c;
        public static final int strict_sandbox=0x7f080017;
        public static final int subicoView=0x7f080070;
        public static final int subtitleLabel=0x7f08005e;
        public static final int terrain=0x7f08000f;
        public static final int thumbView=0x7f08007a;
        public static final int thumbsView=0x7f080028;
        public static final int titleLabel=0x7f080032;
        public static final int titleLayout=0x7f08006b;
        public static final int topBarView=0x7f080055;
        public static final int tutoIconView=0x7f08005b;
        public static final int tutoLabel=0x7f08005a;
        public static final int unitLabel=0x7f080074;
        public static final int videoView=0x7f08007c;
        public static final int webview=0x7f08007e;
        public static final int wrap_content=0x7f08001b;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static final int audio_slide_view=0x7f030000;
        public static final int bubble_view=0x7f030001;
        public static final int card_button=0x7f030002;
        public static final int game_end_view=0x7f030003;
        public static final int game_start_view=0x7f030004;
        public static final int home_activity=0x7f030005;
        public static final int loading_view=0x7f030006;
        public static final int map_activity=0x7f030007;
        public static final int map_button=0x7f030008;
        public static final int media_activity=0x7f030009;
        public static final int media_bonus_view=0x7f03000a;
        public static final int media_cell=0x7f03000b;
        public static final int pair_activity=0x7f03000c;
        public static final int pano_activity=0x7f03000d;
        public static final int path_activity=0x7f03000e;
        public static final int poi_bubble_view=0x7f03000f;
        public static final int poi_preview_view=0x7f030010;
        public static final int size_guess_activity=0x7f030011;
        public static final int star_menu_activity=0x7f030012;
        public static final int star_menu_button=0x7f030013;
        public static final int thumb_view=0x7f030014;
        public static final int video_activity=0x7f030015;
        public static final int webview_activity=0x7f030016;
        public static final int welcome_activity=0x7f030017;
    }
    public static final class string {
        public static final int app_name=0x7f0b0000;
        public static final int attentionTuAs=0x7f0b0001;
        public static final int auth_client_needs_enabling_title=0x7f0b0040;
        public static final int auth_client_needs_installation_title=0x7f0b0041;
        public static final int auth_client_needs_update_title=0x7f0b0042;
        public static final int auth_client_play_services_err_notification_msg=0x7f0b0043;
        public static final int auth_client_requested_by_msg=0x7f0b0044;
        public static final int auth_client_using_bad_version_title=0x7f0b0045;
        public static final int bravoAim=0x7f0b0002;
        public static final int chargement=0x7f0b0003;
        public static final int commencer=0x7f0b0004;
        public static final int common_google_play_services_enable_button=0x7f0b0005;
        public static final int common_google_play_services_enable_text=0x7f0b0006;
        public static final int common_google_play_services_enable_title=0x7f0b0007;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f0b0008;
        public static final int common_google_play_services_install_button=0x7f0b0009;
        public static final int common_google_play_services_install_text_phone=0x7f0b000a;
        public static final int common_google_play_services_install_text_tablet=0x7f0b000b;
        public static final int common_google_play_services_install_title=0x7f0b000c;
        public static final int common_google_play_services_invalid_account_text=0x7f0b000d;
        public static final int common_google_play_services_invalid_account_title=0x7f0b000e;
        public static final int common_google_play_services_needs_enabling_title=0x7f0b000f;
        public static final int common_google_play_services_network_error_text=0x7f0b0010;
        public static final int common_google_play_services_network_error_title=0x7f0b0011;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f0b0012;
        public static final int common_google_play_services_notification_needs_update_title=0x7f0b0013;
        public static final int common_google_play_services_notification_ticker=0x7f0b0014;
        public static final int common_google_play_services_unknown_issue=0x7f0b0015;
        public static final int common_google_play_services_unsupported_date_text=0x7f0b0016;
        public static final int common_google_play_services_unsupported_text=0x7f0b0017;
        public static final int common_google_play_services_unsupported_title=0x7f0b0018;
        public static final int common_google_play_services_update_button=0x7f0b0019;
        public static final int common_google_play_services_update_text=0x7f0b001a;
        public static final int common_google_play_services_update_title=0x7f0b001b;
        public static final int common_signin_button_text=0x7f0b001c;
        public static final int common_signin_button_text_long=0x7f0b001d;
        public static final int confirmQuitter=0x7f0b001e;
        public static final int demarrerVisite=0x7f0b001f;
        public static final int diaporama=0x7f0b0020;
        public static final int ecartezZoomer=0x7f0b0021;
        public static final int essai=0x7f0b0022;
        public static final int essais=0x7f0b0023;
        public static final int glissezPivoter=0x7f0b0024;
        public static final int infosAide=0x7f0b0025;
        public static final int installation=0x7f0b0026;
        public static final int isIpad=0x7f0b0027;
        public static final int langues=0x7f0b0028;
        public static final int metre=0x7f0b0029;
        public static final int metres=0x7f0b002a;
        public static final int momentsForts=0x7f0b002b;
        public static final int orientezVous=0x7f0b002c;
        public static final int parfaitBonneReponse=0x7f0b002d;
        public static final int pasMalCompas=0x7f0b002e;
        public static final int perdu=0x7f0b002f;
        public static final int quitter=0x7f0b0030;
        public static final int rateAim=0x7f0b0031;
        public static final int rateEssayeEncore=0x7f0b0032;
        public static final int recompenseDebloquee=0x7f0b0033;
        public static final int regleJeu=0x7f0b0034;
        public static final int reponseEst=0x7f0b0035;
        public static final int retourneCartes=0x7f0b0036;
        public static final int telechargement=0x7f0b0037;
        public static final int telecharger=0x7f0b0038;
        public static final int touchezDisparaitre=0x7f0b0039;
        public static final int tuAsRepondu=0x7f0b003a;
        public static final int tuEsUnAs=0x7f0b003b;
        public static final int uneRecompenseAttend=0x7f0b003c;
        public static final int valider=0x7f0b003d;
        public static final int voir=0x7f0b003e;
        public static final int wallet_buy_button_place_holder=0x7f0b003f;
        public static final int glisserAjuster=0x7f0b0046;
        public static final int passer=0x7f0b0047;
        public static final int positionneViseur=0x7f0b0048;
    }
    public static final class style {
        public static final int WalletFragmentDefaultButtonTextAppearance=0x7f0c0000;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f0c0001;
        public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f0c0002;
        public static final int WalletFragmentDefaultStyle=0x7f0c0003;
        public static final int seekbar=0x7f0c0004;
    }
    public static final class xml {
        public static final int g_tracker=0x7f060000;
    }
    public static final class styleable {
        /**  Attributes that can be used with an AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.lanrivex.a3d:adSize}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes com.lanrivex.a3d:adSizes}</code></td><td></td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.lanrivex.a3d:adUnitId}</code></td><td></td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.lanrivex.a3d:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.lanrivex.a3d:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @attr name com.lanrivex.a3d:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AppButton = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#title}
          attribute's value can be found in the {@link #AppButton} array.
          @attr name com.lanrivex.a3d:title
        */
        public static final int AppButton_title = 0;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#titleColor}
          attribute's value can be found in the {@link #AppButton} array.
          @attr name com.lanrivex.a3d:titleColor
        */
        public static final int AppButton_titleColor = 1;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#titleSize}
          attribute's value can be found in the {@link #AppButton} array.
          @attr name com.lanrivex.a3d:titleSize
        */
        public static final int AppButton_titleSize = 2;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#downStyle}
          attribute's value can be found in the {@link #AppButton} array.
          @attr name com.lanrivex.a3d:downStyle
        */
        public static final int AppButton_downStyle = 3;
        /**  Attributes for AppScrollView
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AppScrollView_scrollingEnabled com.lanrivex.a3d:scrollingEnabled}</code></td><td></td></tr>
           </table>
           @see #AppScrollView_scrollingEnabled
         */
        public static final int[] AppScrollView = {
            0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#scrollingEnabled}
          attribute's value can be found in the {@link #AppScrollView} array.
          @attr name com.lanrivex.a3d:scrollingEnabled
        */
        public static final int AppScrollView_scrollingEnabled = 0;
        /**  Attributes in AppTextView
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AppTextView_font com.lanrivex.a3d:font}</code></td><td></td></tr>
           </table>
           @see #AppTextView_font
         */
        public static final int[] AppTextView = {
            0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#font}
          attribute's value can be found in the {@link #AppTextView} array.
          @attr name com.lanrivex.a3d:font
        */
        public static final int AppTextView_font = 0;
        /**  attributes for border button
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BorderButton_borderType com.lanrivex.a3d:borderType}</code></td><td></td></tr>
           <tr><td><code>{@link #BorderButton_borderColor com.lanrivex.a3d:borderColor}</code></td><td></td></tr>
           </table>
           @see #BorderButton_borderType
           @see #BorderButton_borderColor
         */
        public static final int[] BorderButton = {
            0x7f010009, 0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#borderType}
          attribute's value can be found in the {@link #BorderButton} array.
          @attr name com.lanrivex.a3d:borderType
        */
        public static final int BorderButton_borderType = 0;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#borderColor}
          attribute's value can be found in the {@link #BorderButton} array.
          @attr name com.lanrivex.a3d:borderColor
        */
        public static final int BorderButton_borderColor = 1;
        public static final int[] MapAttrs = {
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:cameraBearing
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:cameraTargetLat
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:cameraTargetLng
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:cameraTilt
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:cameraZoom
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:mapType
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:uiCompass
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:uiRotateGestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:uiScrollGestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:uiTiltGestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:uiZoomControls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:uiZoomGestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:useViewLifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr name com.lanrivex.a3d:zOrderOnTop
        */
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] PulseButton = {
            0x7f010019
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#pulseStyle}
          attribute's value can be found in the {@link #PulseButton} array.
          @attr name com.lanrivex.a3d:pulseStyle
        */
        public static final int PulseButton_pulseStyle = 0;
        public static final int[] WalletFragmentOptions = {
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#theme}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          @attr name com.lanrivex.a3d:theme
        */
        public static final int WalletFragmentOptions_theme = 0;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#environment}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          @attr name com.lanrivex.a3d:environment
        */
        public static final int WalletFragmentOptions_environment = 1;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#fragmentStyle}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          @attr name com.lanrivex.a3d:fragmentStyle
        */
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#fragmentMode}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          @attr name com.lanrivex.a3d:fragmentMode
        */
        public static final int WalletFragmentOptions_fragmentMode = 3;
        public static final int[] WalletFragmentStyle = {
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
            0x7f010026, 0x7f010027, 0x7f010028
        };
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#buyButtonHeight}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:buyButtonHeight
        */
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#buyButtonWidth}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:buyButtonWidth
        */
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#buyButtonText}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:buyButtonText
        */
        public static final int WalletFragmentStyle_buyButtonText = 2;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#buyButtonAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:buyButtonAppearance
        */
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#maskedWalletDetailsTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:maskedWalletDetailsTextAppearance
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#maskedWalletDetailsHeaderTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:maskedWalletDetailsHeaderTextAppearance
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#maskedWalletDetailsBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:maskedWalletDetailsBackground
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#maskedWalletDetailsButtonTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:maskedWalletDetailsButtonTextAppearance
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#maskedWalletDetailsButtonBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:maskedWalletDetailsButtonBackground
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#maskedWalletDetailsLogoTextColor}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:maskedWalletDetailsLogoTextColor
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        /**
          <p>This symbol is the offset where the {@link com.lanrivex.a3d.R.attr#maskedWalletDetailsLogoImageType}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          @attr name com.lanrivex.a3d:maskedWalletDetailsLogoImageType
        */
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
    };
}
