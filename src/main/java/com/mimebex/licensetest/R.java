package com.mimebex.licensetest;

public final class R {

    public static final class anim {
        public static final int alpha = 2130968576;
        public static final int scale = 2130968577;
    }

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int check = 2130837504;
        public static final int custom_btn_acapulco = 2130837505;
        public static final int custom_btn_livid_brown = 2130837506;
        public static final int custom_content_off = 2130837507;
        public static final int custom_content_on = 2130837508;
        public static final int custom_list_bg = 2130837509;
        public static final int custom_list_read_bg = 2130837510;
        public static final int custom_sensor_off = 2130837511;
        public static final int custom_sensor_on = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int mainbluetooth = 2130837514;
        public static final int maincar = 2130837515;
        public static final int mainsetup = 2130837516;
        public static final int mainstart = 2130837517;
        public static final int mainstate = 2130837518;
        public static final int maintitle = 2130837519;
        public static final int mainver = 2130837520;
        public static final int msensorgear4 = 2130837521;
        public static final int nocheck = 2130837522;
        public static final int schoolname = 2130837523;
        public static final int sensor_button_style = 2130837524;
        public static final int splashcar = 2130837525;
        public static final int splashok = 2130837526;
        public static final int splashps = 2130837527;
        public static final int splashread = 2130837528;
        public static final int splashsetup = 2130837529;
        public static final int splashsound = 2130837530;
        public static final int splashver = 2130837531;
        public static final int testchn = 2130837532;
        public static final int testcon = 2130837533;
        public static final int testdis = 2130837534;
        public static final int testeng = 2130837535;
        public static final int testgam = 2130837536;
        public static final int testkor = 2130837537;
        public static final int testnext = 2130837538;
        public static final int testnow = 2130837539;
        public static final int testsen = 2130837540;
        public static final int testtitle = 2130837541;
    }

    public static final class id {
        public static final int ButtonBluetooth = 2131427333;
        public static final int ButtonCarNo = 2131427332;
        public static final int ButtonNextContent = 2131427357;
        public static final int ButtonNowContent = 2131427356;
        public static final int ButtonTest = 2131427335;
        public static final int ButtonTestBluetooth = 2131427358;
        public static final int ButtonTestSound = 2131427360;
        public static final int ButtonVer = 2131427334;
        public static final int ChronometerContentTime = 2131427351;
        public static final int ChronometerContentTime1 = 2131427354;
        public static final int ChronometerTotalTime = 2131427349;
        public static final int EditAdmin = 2131427369;
        public static final int Jumsu = 2131427347;
        public static final int SensorBelt = 2131427413;
        public static final int SensorForward = 2131427408;
        public static final int SensorGearBack = 2131427411;
        public static final int SensorGearBottom = 2131427410;
        public static final int SensorGearTop = 2131427409;
        public static final int SensorHandBreak = 2131427412;
        public static final int SensorKey = 2131427414;
        public static final int SensorLamp = 2131427417;
        public static final int SensorLeftLight = 2131427406;
        public static final int SensorRecv = 2131427419;
        public static final int SensorRightLight = 2131427407;
        public static final int SensorRpm = 2131427405;
        public static final int SensorSend = 2131427420;
        public static final int SensorSpeed = 2131427404;
        public static final int SensorTailLamp = 2131427416;
        public static final int SensorWait = 2131427415;
        public static final int SensorWiper = 2131427418;
        public static final int StudentNo = 2131427345;
        public static final int TextDetail = 2131427330;
        public static final int TextSocket = 2131427331;
        public static final int TextViewSchoolName = 2131427328;
        public static final int action_settings = 2131427432;
        public static final int btnPsNext = 2131427394;
        public static final int btnPsPrev = 2131427393;
        public static final int buttonEncoder = 2131427388;
        public static final int buttonEncoderStart = 2131427387;
        public static final int buttonRPM = 2131427392;
        public static final int buttonSetupSave = 2131427421;
        public static final int button_scan = 2131427365;
        public static final int editRPM = 2131427390;
        public static final int etBackTramsmission = 2131427383;
        public static final int etBmBt = 2131427372;
        public static final int etCarType = 2131427370;
        public static final int etDefaultRpm = 2131427379;
        public static final int etFmBb = 2131427371;
        public static final int etFmBt = 2131427375;
        public static final int etFmFb = 2131427373;
        public static final int etFmFt = 2131427374;
        public static final int etHeadLight = 2131427381;
        public static final int etIgnoreMagLen = 2131427429;
        public static final int etPulse = 2131427376;
        public static final int etRfNo = 2131427431;
        public static final int etRpm = 2131427377;
        public static final int etSchoolCode = 2131427422;
        public static final int etSearchMagLen = 2131427430;
        public static final int etServerIP = 2131427425;
        public static final int etServerPort = 2131427426;
        public static final int etSoundKind = 2131427424;
        public static final int etSpeedSet = 2131427380;
        public static final int etStartKey = 2131427378;
        public static final int etTotalSec = 2131427423;
        public static final int etWifi = 2131427427;
        public static final int etWifiPW = 2131427428;
        public static final int etWiper = 2131427382;
        public static final int gamjeomList = 2131427384;
        public static final int mainTitle = 2131427329;
        public static final int new_devices = 2131427364;
        public static final int paired_devices = 2131427362;
        public static final int scrollView = 2131427395;
        public static final int spinnerSchoolcode = 2131427338;
        public static final int splashClose = 2131427343;
        public static final int splashReadSetup = 2131427339;
        public static final int splashReadSound = 2131427341;
        public static final int splashSetup = 2131427340;
        public static final int splashVer = 2131427342;
        public static final int tabHost = 2131427359;
        public static final int tabcontent = 2131427337;
        public static final int tabs = 2131427336;
        public static final int textEncoderBojeong = 2131427386;
        public static final int textEncoderSensor = 2131427385;
        public static final int textRPMBojeong = 2131427391;
        public static final int textRPMSensor = 2131427389;
        public static final int textSignal = 2131427403;
        public static final int textViewContent = 2131427367;
        public static final int textViewJumsu = 2131427368;
        public static final int textViewSec = 2131427366;
        public static final int title_new_devices = 2131427363;
        public static final int title_paired_devices = 2131427361;
        public static final int txtBigo = 2131427355;
        public static final int txtChronometerContentTime = 2131427350;
        public static final int txtChronometerTotalTime = 2131427348;
        public static final int txtContent = 2131427353;
        public static final int txtCsNo = 2131427397;
        public static final int txtDerailNo = 2131427398;
        public static final int txtDirectly = 2131427399;
        public static final int txtInMgNo = 2131427400;
        public static final int txtJumsu = 2131427346;
        public static final int txtManyCsNo = 2131427396;
        public static final int txtOutMgNo = 2131427401;
        public static final int txtStudentNo = 2131427344;
        public static final int txtTitle = 2131427352;
        public static final int txtUp = 2131427402;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int activity_setup_tab = 2130903041;
        public static final int activity_splash = 2130903042;
        public static final int activity_test = 2130903043;
        public static final int device_list = 2130903044;
        public static final int device_name = 2130903045;
        public static final int listview_gamjeom = 2130903046;
        public static final int one_edittext_box = 2130903047;
        public static final int tab_activity_car = 2130903048;
        public static final int tab_activity_gamjeom = 2130903049;
        public static final int tab_activity_ms = 2130903050;
        public static final int tab_activity_ps = 2130903051;
        public static final int tab_activity_sensor = 2130903052;
        public static final int tab_activity_setup = 2130903053;
    }

    public static final class menu {
        public static final int main = 2131361792;
    }

    public static final class raw {
        public static final int blue_con = 2131099648;
        public static final int blue_dis = 2131099649;
        public static final int hint = 2131099650;
        public static final int win = 2131099651;
    }

    public static final class string {
        public static final int action_settings = 2131230721;
        public static final int app_name = 2131230720;
        public static final int hello_world = 2131230722;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int FullscreenTheme = 2131296258;
        public static final int btnStyleAcapulco = 2131296260;
        public static final int btnStylelivid_brown = 2131296259;
        public static final int contentStyle = 2131296262;
        public static final int contentStyleOff = 2131296267;
        public static final int contentStyleOn = 2131296266;
        public static final int sensorStyle = 2131296263;
        public static final int sensorStyleOff = 2131296265;
        public static final int sensorStyleOn = 2131296264;
        public static final int txtOption = 2131296261;
    }

    public static final class xml {
        public static final int device_filter = 2131034112;
    }
}
