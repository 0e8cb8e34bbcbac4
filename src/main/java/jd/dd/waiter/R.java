package jd.dd.waiter;

public final class R {
	public static final class styleable {

		public static final int[] AutoStateButton = { 2130771990 };
		public static final int AutoStateButton_pressedAplha = 0;

		public static final int[] CircleImageView = { 2130771991,
				2130771992 };
		public static final int CircleImageView_border_width = 0;
		public static final int CircleImageView_border_color = 1;

		public static final int[] CirclePageIndicator = {
				android.R.attr.orientation, android.R.attr.background,
				2130771970, 2130771982, 2130771993,
				2130771994, 2130771995, 2130771996,
				2130771997 };
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_strokeWidth = 3;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_circleRadius = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;

		public static final int[] ColorFilter = { 2130771998,
				2130771999 };
		public static final int ColorFilter_colorFiterSwitch = 0;
		public static final int ColorFilter_colorFiterOnImage = 1;

		public static final int[] CustomTheme = { 2130772000 };
		public static final int CustomTheme_gifMoviewViewStyle = 0;

		public static final int[] DDCircleView = { 2130772001,
				2130772002,
				2130772003, 2130772004,
				2130772005,
				2130772006,
				2130772007 };
		public static final int DDCircleView_dd_circle_strokeWidth = 0;
		public static final int DDCircleView_dd_circle_strokeColor = 1;
		public static final int DDCircleView_dd_circle_animation_duration = 2;
		public static final int DDCircleView_dd_circle_label_size = 3;
		public static final int DDCircleView_dd_circle_label_default_size = 4;
		public static final int DDCircleView_dd_circle_label_multiply_size = 5;
		public static final int DDCircleView_dd_circle_label_multiply_offset = 6;

		public static final int[] DDFlowLayout = { 2130772008,
				2130772009 };
		public static final int DDFlowLayout_lineSpacing = 0;
		public static final int DDFlowLayout_maxLine = 1;

		public static final int[] DividerGridLayout = {
				android.R.attr.divider, 2130772010 };
		public static final int DividerGridLayout_android_divider = 0;
		public static final int DividerGridLayout_showBorder = 1;

		public static final int[] FButton = { 2130772011,
				2130772012, 2130772013, 2130772014,
				2130772015 };
		public static final int FButton_shadowEnabled = 0;
		public static final int FButton_buttonColor = 1;
		public static final int FButton_shadowColor = 2;
		public static final int FButton_shadowHeight = 3;
		public static final int FButton_cornerRadius = 4;

		public static final int[] GifMoviewView = { 2130772016, 2130772017 };
		public static final int GifMoviewView_gif = 0;
		public static final int GifMoviewView_paused = 1;

		public static final int[] GridLayout = { 2130772018,
				2130772019, 2130772020, 2130772021,
				2130772022, 2130772023,
				2130772024 };
		public static final int GridLayout_orientation = 0;
		public static final int GridLayout_rowCount = 1;
		public static final int GridLayout_columnCount = 2;
		public static final int GridLayout_useDefaultMargins = 3;
		public static final int GridLayout_alignmentMode = 4;
		public static final int GridLayout_rowOrderPreserved = 5;
		public static final int GridLayout_columnOrderPreserved = 6;

		public static final int[] GridLayout_Layout = {
				android.R.attr.layout_width, android.R.attr.layout_height,
				android.R.attr.layout_margin, android.R.attr.layout_marginLeft,
				android.R.attr.layout_marginTop,
				android.R.attr.layout_marginRight,
				android.R.attr.layout_marginBottom, 2130772025,
				2130772026, 2130772027,
				2130772028, 2130772029,
				2130772030, 2130772031 };
		public static final int GridLayout_Layout_android_layout_width = 0;
		public static final int GridLayout_Layout_android_layout_height = 1;
		public static final int GridLayout_Layout_android_layout_margin = 2;
		public static final int GridLayout_Layout_android_layout_marginLeft = 3;
		public static final int GridLayout_Layout_android_layout_marginTop = 4;
		public static final int GridLayout_Layout_android_layout_marginRight = 5;
		public static final int GridLayout_Layout_android_layout_marginBottom = 6;
		public static final int GridLayout_Layout_layout_row = 7;
		public static final int GridLayout_Layout_layout_rowSpan = 8;
		public static final int GridLayout_Layout_layout_rowWeight = 9;
		public static final int GridLayout_Layout_layout_column = 10;
		public static final int GridLayout_Layout_layout_columnSpan = 11;
		public static final int GridLayout_Layout_layout_columnWeight = 12;
		public static final int GridLayout_Layout_layout_gravity = 13;

		public static final int[] JDBBLog = { 2130772032, 2130772033,
				2130772034, 2130772035, 2130772036 };
		public static final int JDBBLog_jLogId = 0;
		public static final int JDBBLog_jLogPage = 1;
		public static final int JDBBLog_jLogTarget = 2;
		public static final int JDBBLog_jLogPostion = 3;
		public static final int JDBBLog_jLogPostionTag = 4;

		public static final int[] LinePageIndicator = {
				android.R.attr.background, 2130771970,
				2130771981, 2130771982,
				2130771986, 2130772037, 2130772038 };
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered = 1;
		public static final int LinePageIndicator_selectedColor = 2;
		public static final int LinePageIndicator_strokeWidth = 3;
		public static final int LinePageIndicator_unselectedColor = 4;
		public static final int LinePageIndicator_lineWidth = 5;
		public static final int LinePageIndicator_gapWidth = 6;

		public static final int[] LockPatternView = { 2130772039,
				2130772040, 2130772041, 2130772042,
				2130772043, 2130772044, 2130772045,
				2130772046, 2130772047 };
		public static final int LockPatternView_aspect = 0;
		public static final int LockPatternView_line = 1;
		public static final int LockPatternView_btnNormal = 2;
		public static final int LockPatternView_btnTouched = 3;
		public static final int LockPatternView_circleNormal = 4;
		public static final int LockPatternView_circleGreen = 5;
		public static final int LockPatternView_circleRed = 6;
		public static final int LockPatternView_arrowGreenUp = 7;
		public static final int LockPatternView_arrowRedUp = 8;

		public static final int[] MaterialCalendarView = {
				2130772048, 2130772049,
				2130772050, 2130772051,
				2130772052, 2130772053,
				2130772054, 2130772055,
				2130772056,
				2130772057, 2130772058,
				2130772059, 2130772060,
				2130772061, 2130772062,
				2130772063, 2130772064,
				2130772065 };
		public static final int MaterialCalendarView_mcv_dateTextAppearance = 0;
		public static final int MaterialCalendarView_mcv_weekDayTextAppearance = 1;
		public static final int MaterialCalendarView_mcv_headerTextAppearance = 2;
		public static final int MaterialCalendarView_mcv_arrowColor = 3;
		public static final int MaterialCalendarView_mcv_leftArrowMask = 4;
		public static final int MaterialCalendarView_mcv_rightArrowMask = 5;
		public static final int MaterialCalendarView_mcv_selectionColor = 6;
		public static final int MaterialCalendarView_mcv_showOtherDates = 7;
		public static final int MaterialCalendarView_mcv_allowClickDaysOutsideCurrentMonth = 8;
		public static final int MaterialCalendarView_mcv_weekDayLabels = 9;
		public static final int MaterialCalendarView_mcv_monthLabels = 10;
		public static final int MaterialCalendarView_mcv_tileSize = 11;
		public static final int MaterialCalendarView_mcv_tileHeight = 12;
		public static final int MaterialCalendarView_mcv_tileWidth = 13;
		public static final int MaterialCalendarView_mcv_firstDayOfWeek = 14;
		public static final int MaterialCalendarView_mcv_calendarMode = 15;
		public static final int MaterialCalendarView_mcv_titleAnimationOrientation = 16;
		public static final int MaterialCalendarView_mcv_rangeSelectStrict = 17;

		public static final int[] MultiStateView = { 2130772066,
				2130772067, 2130772068,
				2130772069, 2130772070,
				2130772071, 2130772072 };
		public static final int MultiStateView_msv_loadingView = 0;
		public static final int MultiStateView_msv_emptyView = 1;
		public static final int MultiStateView_msv_errorView = 2;
		public static final int MultiStateView_msv_viewState = 3;
		public static final int MultiStateView_msv_animateViewChanges = 4;
		public static final int MultiStateView_stateViewMarginBottom = 5;
		public static final int MultiStateView_stateViewColor = 6;

		public static final int[] NavigationBar = { android.R.attr.background,
				2130771973, 2130771980,
				2130771985 };
		public static final int NavigationBar_android_background = 0;
		public static final int NavigationBar_displayOptions = 1;
		public static final int NavigationBar_navigationTextStyle = 2;
		public static final int NavigationBar_titleTextStyle = 3;

		public static final int[] PagerTabIndicaterStrip = {
				2130772073, 2130772074,
				2130772075, 2130772076,
				2130772077, 2130772078,
				2130772079, 2130772080,
				2130772081, 2130772082,
				2130772083, 2130772084 };
		public static final int PagerTabIndicaterStrip_pstsIndicatorColor = 0;
		public static final int PagerTabIndicaterStrip_pstsUnderlineColor = 1;
		public static final int PagerTabIndicaterStrip_pstsDividerColor = 2;
		public static final int PagerTabIndicaterStrip_pstsIndicatorHeight = 3;
		public static final int PagerTabIndicaterStrip_pstsUnderlineHeight = 4;
		public static final int PagerTabIndicaterStrip_pstsDividerPadding = 5;
		public static final int PagerTabIndicaterStrip_pstsTabPaddingLeftRight = 6;
		public static final int PagerTabIndicaterStrip_pstsScrollOffset = 7;
		public static final int PagerTabIndicaterStrip_pstsTabBackground = 8;
		public static final int PagerTabIndicaterStrip_pstsShouldExpand = 9;
		public static final int PagerTabIndicaterStrip_pstsTextAllCaps = 10;
		public static final int PagerTabIndicaterStrip_pstsTextStyle = 11;

		public static final int[] PluginView = { 2130772085, 2130772086,
				2130772087 };
		public static final int PluginView_name = 0;
		public static final int PluginView_icon = 1;
		public static final int PluginView_isEditable = 2;

		public static final int[] RecyclerView = { android.R.attr.orientation,
				android.R.attr.descendantFocusability, 2130772088,
				2130772089, 2130772090, 2130772091 };
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_stackFromEnd = 5;

		public static final int[] RedDotTextView = { 2130772092,
				2130772093, 2130772094, 2130772095,
				2130772096, 2130772097,
				2130772098 };
		public static final int RedDotTextView_rd_gravityHorizontal = 0;
		public static final int RedDotTextView_rd_gravityVertical = 1;
		public static final int RedDotTextView_rd_enable = 2;
		public static final int RedDotTextView_rd_fillColor = 3;
		public static final int RedDotTextView_rd_fillRadius = 4;
		public static final int RedDotTextView_rd_offsetHorizontal = 5;
		public static final int RedDotTextView_rd_offsetVertical = 6;

		public static final int[] RoundFrameLayout = { 2130772099,
				2130772100, 2130772101,
				2130772102 };
		public static final int RoundFrameLayout_borderRadius = 0;
		public static final int RoundFrameLayout_roundImageViewType = 1;
		public static final int RoundFrameLayout_roundColorNormal = 2;
		public static final int RoundFrameLayout_roundColorHighlight = 3;

		public static final int[] RoundedImageView = { android.R.attr.scaleType,
				2130772103, 2130772104,
				2130772105,
				2130772106,
				2130772107, 2130772108,
				2130772109, 2130772110,
				2130772111, 2130772112,
				2130772113, 2130772114 };
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_riv_corner_radius = 1;
		public static final int RoundedImageView_riv_corner_radius_top_left = 2;
		public static final int RoundedImageView_riv_corner_radius_top_right = 3;
		public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
		public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
		public static final int RoundedImageView_riv_border_width = 6;
		public static final int RoundedImageView_riv_border_color = 7;
		public static final int RoundedImageView_riv_mutate_background = 8;
		public static final int RoundedImageView_riv_oval = 9;
		public static final int RoundedImageView_riv_tile_mode = 10;
		public static final int RoundedImageView_riv_tile_mode_x = 11;
		public static final int RoundedImageView_riv_tile_mode_y = 12;

		public static final int[] SwipyRefreshLayout = { 2130772115 };
		public static final int SwipyRefreshLayout_srl_direction = 0;

		public static final int[] TitlePageIndicator = { android.R.attr.textSize,
				android.R.attr.textColor, android.R.attr.background,
				2130771981, 2130772116,
				2130772117, 2130772118,
				2130772119, 2130772120,
				2130772121, 2130772122,
				2130772123, 2130772124, 2130772125,
				2130772126 };
		public static final int TitlePageIndicator_android_textSize = 0;
		public static final int TitlePageIndicator_android_textColor = 1;
		public static final int TitlePageIndicator_android_background = 2;
		public static final int TitlePageIndicator_selectedColor = 3;
		public static final int TitlePageIndicator_clipPadding = 4;
		public static final int TitlePageIndicator_footerColor = 5;
		public static final int TitlePageIndicator_footerLineHeight = 6;
		public static final int TitlePageIndicator_footerIndicatorStyle = 7;
		public static final int TitlePageIndicator_footerIndicatorHeight = 8;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
		public static final int TitlePageIndicator_footerPadding = 10;
		public static final int TitlePageIndicator_linePosition = 11;
		public static final int TitlePageIndicator_selectedBold = 12;
		public static final int TitlePageIndicator_titlePadding = 13;
		public static final int TitlePageIndicator_topPadding = 14;

		public static final int[] UnderlinePageIndicator = {
				android.R.attr.background, 2130771981, 2130772127,
				2130772128, 2130772129 };
		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_selectedColor = 1;
		public static final int UnderlinePageIndicator_fades = 2;
		public static final int UnderlinePageIndicator_fadeDelay = 3;
		public static final int UnderlinePageIndicator_fadeLength = 4;

		public static final int[] ViewFeature = { 2130772130,
				2130772131, 2130772132,
				2130772133, 2130772134,
				2130772135, 2130772136,
				2130772137 };
		public static final int ViewFeature_featureTextViewTypeface = 0;
		public static final int ViewFeature_featureTextViewHollow = 1;
		public static final int ViewFeature_featureJustifyAxis = 2;
		public static final int ViewFeature_featureJustifyRatio = 3;
		public static final int ViewFeature_themeMode = 4;
		public static final int ViewFeature_featureMarginBottom = 5;
		public static final int ViewFeature_featureMaxHeight = 6;
		public static final int ViewFeature_featureTint = 7;

		public static final int[] ViewPagerIndicator = {
				2130772138,
				2130772139,
				2130772140,
				2130772141,
				2130772142,
				2130772143 };
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

		public static final int[] YHPLPagerDotStrip = { android.R.attr.gravity,
				2130772144, 2130772145,
				2130772146, 2130772147,
				2130772148, 2130772149,
				2130772150 };
		public static final int YHPLPagerDotStrip_android_gravity = 0;
		public static final int YHPLPagerDotStrip_yhplColorNormal = 1;
		public static final int YHPLPagerDotStrip_yhplColorFocus = 2;
		public static final int YHPLPagerDotStrip_yhplStokeMode = 3;
		public static final int YHPLPagerDotStrip_yhplStokeSize = 4;
		public static final int YHPLPagerDotStrip_yhplMarginRatio = 5;
		public static final int YHPLPagerDotStrip_yhplRadius = 6;
		public static final int YHPLPagerDotStrip_yhplMinPageSize = 7;
	};

	public static final class xml {
		public static final int provider_paths = 0x7f060000;
	};
};
