package jd.dd.waiter;

// Resource identifier holder class; the nested classes group colour, boolean, attribute, array
// and animation resource identifiers.
public final class R {
    public static final class anim {
        public static final int alpha_in=0x7f050000;

        public static final int alpha_out=0x7f050001;

        public static final int dropdown_top_in=0x7f050002;

        public static final int dropdown_top_out=0x7f050003;

        public static final int fade_bottom_in=0x7f050004;

        public static final int fade_bottom_out=0x7f050005;

        public static final int fade_left_in=0x7f050006;

        public static final int fade_left_out=0x7f050007;

        public static final int fade_right_in=0x7f050008;

        public static final int fade_right_out=0x7f050009;

        public static final int fade_top_in=0x7f05000a;

        public static final int fade_top_out=0x7f05000b;

        public static final int gallery_fade_in=0x7f05000c;

        public static final int gallery_fade_out=0x7f05000d;

        public static final int interpolator_cycle=0x7f05000e;

        public static final int number_bottom_out=0x7f05000f;

        public static final int number_top_out=0x7f050010;

        public static final int popup_enter=0x7f050011;

        public static final int popup_exit=0x7f050012;

        public static final int push_left_in=0x7f050013;

        public static final int push_left_out=0x7f050014;

        public static final int push_right_in=0x7f050015;

        public static final int push_right_out=0x7f050016;

        public static final int shake_x=0x7f050017;

        public static final int slide_down_in=0x7f050018;

        public static final int slide_down_out=0x7f050019;

        public static final int slide_left_in=0x7f05001a;

        public static final int slide_right_out=0x7f05001b;

        public static final int stay=0x7f05001c;

        public static final int translate_top_in=0x7f05001d;

        public static final int translate_top_out=0x7f05001e;
    }
    public static final class array {
        public static final int customer_filter=0x7f0b0000;
        public static final int ddtl_default_smiley_texts=0x7f0b0001;
        public static final int default_smiley_names=0x7f0b0002;
        public static final int default_smiley_numbers=0x7f0b0003;
        public static final int default_smiley_texts=0x7f0b0004;
        public static final int default_smiley_url=0x7f0b0005;
        public static final int list_dialog_head=0x7f0b0006;
        public static final int list_dialog_message=0x7f0b0007;
        public static final int list_dialog_picetur=0x7f0b0008;
        public static final int list_dialog_voice_message=0x7f0b0009;
        public static final int preference_notify=0x7f0b000a;
        public static final int remotes_list=0x7f0b000b;
        public static final int survey_overview=0x7f0b000c;
        public static final int tab_page_text=0x7f0b000d;
    }
    public static final class attr {
        public static final int YHPLPagerDotStripStyle=0x7f010000;
        public static final int alignmentMode=0x7f010036;
        public static final int arrowGreenUp=0x7f01004e;
        public static final int arrowRedUp=0x7f01004f;
        public static final int aspect=0x7f010047;
        public static final int autoStateButtonStyle=0x7f010001;
        public static final int borderRadius=0x7f010083;
        public static final int border_color=0x7f010018;
        public static final int border_width=0x7f010017;
        public static final int btnNormal=0x7f010049;
        public static final int btnTouched=0x7f01004a;
        public static final int buttonColor=0x7f01002c;
        public static final int centered=0x7f010002;
        public static final int circleGreen=0x7f01004c;
        public static final int circleNormal=0x7f01004b;
        public static final int circleRadius=0x7f01001b;
        public static final int circleRed=0x7f01004d;
        public static final int clipPadding=0x7f010094;
        public static final int colorAccent=0x7f010003;
        public static final int colorFiterOnImage=0x7f01001f;
        public static final int colorFiterSwitch=0x7f01001e;
        public static final int colorPrimary=0x7f010004;
        public static final int columnCount=0x7f010034;
        public static final int columnOrderPreserved=0x7f010038;
        public static final int cornerRadius=0x7f01002f;
        public static final int dd_circle_animation_duration=0x7f010023;
        public static final int dd_circle_label_default_size=0x7f010025;
        public static final int dd_circle_label_multiply_offset=0x7f010027;
        public static final int dd_circle_label_multiply_size=0x7f010026;
        public static final int dd_circle_label_size=0x7f010024;
        public static final int dd_circle_strokeColor=0x7f010022;
        public static final int dd_circle_strokeWidth=0x7f010021;
        public static final int displayOptions=0x7f010005;
        public static final int fadeDelay=0x7f0100a0;
        public static final int fadeLength=0x7f0100a1;
        public static final int fades=0x7f01009f;
        public static final int featureJustifyAxis=0x7f0100a4;
        public static final int featureJustifyRatio=0x7f0100a5;
        public static final int featureMarginBottom=0x7f0100a7;
        public static final int featureMaxHeight=0x7f0100a8;
        public static final int featureTextViewHollow=0x7f0100a3;
        public static final int featureTextViewTypeface=0x7f0100a2;
        public static final int featureTint=0x7f0100a9;
        public static final int fillColor=0x7f010019;
        public static final int footerColor=0x7f010095;
        public static final int footerIndicatorHeight=0x7f010098;
        public static final int footerIndicatorStyle=0x7f010097;
        public static final int footerIndicatorUnderlinePadding=0x7f010099;
        public static final int footerLineHeight=0x7f010096;
        public static final int footerPadding=0x7f01009a;
        public static final int gapWidth=0x7f010046;
        public static final int gif=0x7f010030;
        public static final int gifMoviewViewStyle=0x7f010020;
        public static final int icon=0x7f010076;
        public static final int isEditable=0x7f010077;
        public static final int isNavigationBarTheme=0x7f010006;
        public static final int jLogId=0x7f010040;
        public static final int jLogPage=0x7f010041;
        public static final int jLogPostion=0x7f010043;
        public static final int jLogPostionTag=0x7f010044;
        public static final int jLogTarget=0x7f010042;
        public static final int layoutManager=0x7f010078;
        public static final int layout_column=0x7f01003c;
        public static final int layout_columnSpan=0x7f01003d;
        public static final int layout_columnWeight=0x7f01003e;
        public static final int layout_gravity=0x7f01003f;
        public static final int layout_row=0x7f010039;
        public static final int layout_rowSpan=0x7f01003a;
        public static final int layout_rowWeight=0x7f01003b;
        public static final int line=0x7f010048;
        public static final int linePosition=0x7f01009b;
        public static final int lineSpacing=0x7f010028;
        public static final int lineWidth=0x7f010045;
        public static final int maxLine=0x7f010029;
        public static final int mcv_allowClickDaysOutsideCurrentMonth=0x7f010058;
        public static final int mcv_arrowColor=0x7f010053;
        public static final int mcv_calendarMode=0x7f01005f;
        public static final int mcv_dateTextAppearance=0x7f010050;
        public static final int mcv_firstDayOfWeek=0x7f01005e;
        public static final int mcv_headerTextAppearance=0x7f010052;
        public static final int mcv_leftArrowMask=0x7f010054;
        public static final int mcv_monthLabels=0x7f01005a;
        public static final int mcv_rangeSelectStrict=0x7f010061;
        public static final int mcv_rightArrowMask=0x7f010055;
        public static final int mcv_selectionColor=0x7f010056;
        public static final int mcv_showOtherDates=0x7f010057;
        public static final int mcv_tileHeight=0x7f01005c;
        public static final int mcv_tileSize=0x7f01005b;
        public static final int mcv_tileWidth=0x7f01005d;
        public static final int mcv_titleAnimationOrientation=0x7f010060;
        public static final int mcv_weekDayLabels=0x7f010059;
        public static final int mcv_weekDayTextAppearance=0x7f010051;
        public static final int msv_animateViewChanges=0x7f010066;
        public static final int msv_emptyView=0x7f010063;
        public static final int msv_errorView=0x7f010064;
        public static final int msv_loadingView=0x7f010062;
        public static final int msv_viewState=0x7f010065;
        public static final int name=0x7f010075;
        public static final int navigationBarItemBackground=0x7f010007;
        public static final int navigationBarOverlay=0x7f010008;
        public static final int navigationBarSize=0x7f010009;
        public static final int navigationBarStyle=0x7f01000a;
        public static final int navigationDropdownStyle=0x7f01000b;
        public static final int navigationTextStyle=0x7f01000c;
        public static final int orientation=0x7f010032;
        public static final int pageColor=0x7f01001a;
        public static final int paused=0x7f010031;
        public static final int pressedAplha=0x7f010016;
        public static final int pstsDividerColor=0x7f01006b;
        public static final int pstsDividerPadding=0x7f01006e;
        public static final int pstsIndicatorColor=0x7f010069;
        public static final int pstsIndicatorHeight=0x7f01006c;
        public static final int pstsScrollOffset=0x7f010070;
        public static final int pstsShouldExpand=0x7f010072;
        public static final int pstsTabBackground=0x7f010071;
        public static final int pstsTabPaddingLeftRight=0x7f01006f;
        public static final int pstsTextAllCaps=0x7f010073;
        public static final int pstsTextStyle=0x7f010074;
        public static final int pstsUnderlineColor=0x7f01006a;
        public static final int pstsUnderlineHeight=0x7f01006d;
        public static final int rd_enable=0x7f01007e;
        public static final int rd_fillColor=0x7f01007f;
        public static final int rd_fillRadius=0x7f010080;
        public static final int rd_gravityHorizontal=0x7f01007c;
        public static final int rd_gravityVertical=0x7f01007d;
        public static final int rd_offsetHorizontal=0x7f010081;
        public static final int rd_offsetVertical=0x7f010082;
        public static final int reverseLayout=0x7f01007a;
        public static final int riv_border_color=0x7f01008d;
        public static final int riv_border_width=0x7f01008c;
        public static final int riv_corner_radius=0x7f010087;
        public static final int riv_corner_radius_bottom_left=0x7f01008a;
        public static final int riv_corner_radius_bottom_right=0x7f01008b;
        public static final int riv_corner_radius_top_left=0x7f010088;
        public static final int riv_corner_radius_top_right=0x7f010089;
        public static final int riv_mutate_background=0x7f01008e;
        public static final int riv_oval=0x7f01008f;
        public static final int riv_tile_mode=0x7f010090;
        public static final int riv_tile_mode_x=0x7f010091;
        public static final int riv_tile_mode_y=0x7f010092;
        public static final int roundColorHighlight=0x7f010086;
        public static final int roundColorNormal=0x7f010085;
        public static final int roundImageViewType=0x7f010084;
        public static final int rowCount=0x7f010033;
        public static final int rowOrderPreserved=0x7f010037;
        public static final int selectedBold=0x7f01009c;
        public static final int selectedColor=0x7f01000d;
        public static final int shadowColor=0x7f01002d;
        public static final int shadowEnabled=0x7f01002b;
        public static final int shadowHeight=0x7f01002e;
        public static final int showBorder=0x7f01002a;
        public static final int snap=0x7f01001c;
        public static final int spanCount=0x7f010079;
        public static final int srl_direction=0x7f010093;
        public static final int stackFromEnd=0x7f01007b;
        public static final int stateViewColor=0x7f010068;
        public static final int stateViewMarginBottom=0x7f010067;
        public static final int strokeColor=0x7f01001d;
        public static final int strokeWidth=0x7f01000e;
        public static final int swipeToFinish=0x7f01000f;
        public static final int textColorPrimary=0x7f010010;
        public static final int themeMode=0x7f0100a6;
        public static final int titlePadding=0x7f01009d;
        public static final int titleTextStyle=0x7f010011;
        public static final int topPadding=0x7f01009e;
        public static final int unselectedColor=0x7f010012;
        public static final int upIndicator=0x7f010013;
        public static final int upIndicatorText=0x7f010014;
        public static final int useDefaultMargins=0x7f010035;
        public static final int vpiCirclePageIndicatorStyle=0x7f0100aa;
        public static final int vpiIconPageIndicatorStyle=0x7f0100ab;
        public static final int vpiLinePageIndicatorStyle=0x7f0100ac;
        public static final int vpiTabPageIndicatorStyle=0x7f0100ae;
        public static final int vpiTitlePageIndicatorStyle=0x7f0100ad;
        public static final int vpiUnderlinePageIndicatorStyle=0x7f0100af;
        public static final int windowNavigationBar=0x7f010015;
        public static final int yhplColorFocus=0x7f0100b1;
        public static final int yhplColorNormal=0x7f0100b0;
        public static final int yhplMarginRatio=0x7f0100b4;
        public static final int yhplMinPageSize=0x7f0100b6;
        public static final int yhplRadius=0x7f0100b5;
        public static final int yhplStokeMode=0x7f0100b2;
        public static final int yhplStokeSize=0x7f0100b3;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f0c0000;
        public static final int default_circle_indicator_snap=0x7f0c0001;
        public static final int default_line_indicator_centered=0x7f0c0002;
        public static final int default_title_indicator_selected_bold=0x7f0c0003;
        public static final int default_underline_indicator_fades=0x7f0c0004;
    }
    public static final class color {
        public static final int actionbar_background_gray=0x7f0d0000;
        public static final int activity_bg=0x7f0d0001;
        public static final int activity_detail_information_bottom=0x7f0d0002;
        public static final int activity_gallery_bottom_bar_outline=0x7f0d0003;
        public static final int back_login_blue_color=0x7f0d0004;
        public static final int background_activity=0x7f0d0005;
        public static final int background_tab_pressed=0x7f0d0006;
        public static final int base_line=0x7f0d0007;
        public static final int base_plate=0x7f0d0008;
        public static final int base_plate_highlight=0x7f0d0009;
        public static final int black=0x7f0d000a;
        public static final int bt_disable=0x7f0d000b;
        public static final int bt_disable_bfbfbf=0x7f0d000c;
        public static final int bt_highlight=0x7f0d000d;
        public static final int bt_normal=0x7f0d000e;
        public static final int bt_order_highlight=0x7f0d000f;
        public static final int bt_order_normal=0x7f0d0010;
        public static final int button_text_color=0x7f0d005d;
        public static final int chatting_item_sys_text=0x7f0d0011;
        public static final int chatting_wight_bg=0x7f0d0012;
        public static final int chatting_wight_bg_sel=0x7f0d0013;
        public static final int colorAccent=0x7f0d0014;
        public static final int colorPrimary=0x7f0d0015;
        public static final int colorPrimaryDark=0x7f0d0016;
        public static final int color_accent=0x7f0d0017;
        public static final int color_accent_reverse=0x7f0d0018;
        public static final int color_hei_8=0x7f0d0019;
        public static final int color_primary=0x7f0d001a;
        public static final int color_primary_reverse=0x7f0d001b;
        public static final int color_radiobutton_tab=0x7f0d005e;
        public static final int color_radiobutton_tab_order_detail=0x7f0d005f;
        public static final int color_txt_222222_666666=0x7f0d0060;
        public static final int color_txt_2ad2c9_1bb1a9=0x7f0d0061;
        public static final int color_txt_2ad2c9_1bb1a9_bfbfbf=0x7f0d0062;
        public static final int color_txt_2ad2c9_1bb1a9_focus=0x7f0d0063;
        public static final int color_txt_tab=0x7f0d0064;
        public static final int deep_blue_color=0x7f0d001c;
        public static final int deep_white_color=0x7f0d001d;
        public static final int default_circle_indicator_fill_color=0x7f0d001e;
        public static final int default_circle_indicator_page_color=0x7f0d001f;
        public static final int default_circle_indicator_stroke_color=0x7f0d0020;
        public static final int default_line_indicator_selected_color=0x7f0d0021;
        public static final int default_line_indicator_unselected_color=0x7f0d0022;
        public static final int default_title_indicator_footer_color=0x7f0d0023;
        public static final int default_title_indicator_selected_color=0x7f0d0024;
        public static final int default_title_indicator_text_color=0x7f0d0025;
        public static final int default_underline_indicator_selected_color=0x7f0d0026;
        public static final int detail=0x7f0d0027;
        public static final int divider_dialog=0x7f0d0028;
        public static final int divider_simley=0x7f0d0029;
        public static final int dongdong_navigation_bar_background=0x7f0d002a;
        public static final int dongdong_navigation_bar_color_primary=0x7f0d002b;
        public static final int dongdong_navigation_bar_title_color=0x7f0d002c;
        public static final int drakgray=0x7f0d002d;
        public static final int fbutton_default_color=0x7f0d002e;
        public static final int fbutton_default_shadow_color=0x7f0d002f;
        public static final int fcfcfc=0x7f0d0030;
        public static final int gray=0x7f0d0031;
        public static final int highlight_quick_reply=0x7f0d0032;
        public static final int hms_background=0x7f0d0033;
        public static final int hms_black=0x7f0d0034;
        public static final int label=0x7f0d0035;
        public static final int label_hint=0x7f0d0036;
        public static final int layout_gallery_listview_divider_color=0x7f0d0037;
        public static final int letter_plate=0x7f0d0038;
        public static final int lightgray=0x7f0d0039;
        public static final int line=0x7f0d003a;
        public static final int link=0x7f0d003b;
        public static final int list_view_popup_menu_item_text_color=0x7f0d0065;
        public static final int menu_bg=0x7f0d003c;
        public static final int midnightgary=0x7f0d003d;
        public static final int navigation_list_item_text_selector=0x7f0d0066;
        public static final int overflowgray=0x7f0d003e;
        public static final int overflowlinegary=0x7f0d003f;
        public static final int pattern_wrong=0x7f0d0040;
        public static final int pop_over_flow=0x7f0d0041;
        public static final int pop_over_flow_focus=0x7f0d0042;
        public static final int popdata_today=0x7f0d0043;
        public static final int popdata_yesterday=0x7f0d0044;
        public static final int quick_reply_child_pressed=0x7f0d0045;
        public static final int quick_reply_group_nomor=0x7f0d0046;
        public static final int quick_reply_group_pressed=0x7f0d0047;
        public static final int red=0x7f0d0048;
        public static final int segment_text_color=0x7f0d0067;
        public static final int selector_calendar_text_date_dark=0x7f0d0068;
        public static final int selector_calendar_text_date_light=0x7f0d0069;
        public static final int separator_line=0x7f0d0049;
        public static final int sys_msg_bg=0x7f0d004a;
        public static final int tab_focus=0x7f0d004b;
        public static final int text_color_primary=0x7f0d004c;
        public static final int text_color_primary_reverse=0x7f0d004d;
        public static final int theme=0x7f0d004e;
        public static final int title_left_btn_sel=0x7f0d004f;
        public static final int transparent=0x7f0d0050;
        public static final int txt_hint=0x7f0d0051;
        public static final int txt_input=0x7f0d0052;
        public static final int vpi__background_holo_dark=0x7f0d0053;
        public static final int vpi__background_holo_light=0x7f0d0054;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f0d0055;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f0d0056;
        public static final int vpi__bright_foreground_holo_dark=0x7f0d0057;
        public static final int vpi__bright_foreground_holo_light=0x7f0d0058;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f0d0059;
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f0d005a;
        public static final int white=0x7f0d005b;
        public static final int whitegray=0x7f0d005c;
    }
}
