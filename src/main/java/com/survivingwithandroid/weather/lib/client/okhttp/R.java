package com.survivingwithandroid.weather.lib.client.okhttp;

public final class R {
	private R() {}

	public static final class string {
		private string() {}

		public static final int app_name = 2131492876;
		public static final int weather_text_000 = 2131493071;
		public static final int weather_text_001 = 2131493072;
		public static final int weather_text_002 = 2131493073;
		public static final int weather_text_003 = 2131493074;
		public static final int weather_text_004 = 2131493075;
		public static final int weather_text_005 = 2131493076;
		public static final int weather_text_006 = 2131493077;
		public static final int weather_text_007 = 2131493078;
		public static final int weather_text_008 = 2131493079;
		public static final int weather_text_009 = 2131493080;
		public static final int weather_text_010 = 2131493081;
		public static final int weather_text_011 = 2131493082;
		public static final int weather_text_012 = 2131493083;
		public static final int weather_text_013 = 2131493084;
		public static final int weather_text_014 = 2131493085;
		public static final int weather_text_015 = 2131493086;
		public static final int weather_text_016 = 2131493087;
		public static final int weather_text_017 = 2131493088;
		public static final int weather_text_018 = 2131493089;
		public static final int weather_text_019 = 2131493090;
		public static final int weather_text_020 = 2131493091;
		public static final int weather_text_021 = 2131493092;
		public static final int weather_text_022 = 2131493093;
		public static final int weather_text_023 = 2131493094;
		public static final int weather_text_024 = 2131493095;
		public static final int weather_text_025 = 2131493096;
		public static final int weather_text_026 = 2131493097;
		public static final int weather_text_027 = 2131493098;
		public static final int weather_text_028 = 2131493099;
		public static final int weather_text_029 = 2131493100;
		public static final int weather_text_030 = 2131493101;
		public static final int weather_text_031 = 2131493102;
		public static final int weather_text_032 = 2131493103;
		public static final int weather_text_033 = 2131493104;
		public static final int weather_text_034 = 2131493105;
		public static final int weather_text_035 = 2131493106;
		public static final int weather_text_036 = 2131493107;
		public static final int weather_text_037 = 2131493108;
		public static final int weather_text_038 = 2131493109;
		public static final int weather_text_039 = 2131493110;
		public static final int weather_text_040 = 2131493111;
		public static final int weather_text_041 = 2131493112;
		public static final int weather_text_042 = 2131493113;
		public static final int weather_text_044 = 2131493114;
		public static final int weather_text_045 = 2131493115;
		public static final int weather_text_046 = 2131493116;
		public static final int weather_text_047 = 2131493117;
		public static final int weather_text_1000 = 2131493118;
	}

}
