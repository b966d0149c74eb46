package com.mimebex.licensetest;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;

@SuppressWarnings("deprecation")
public class SetupTabActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TabHost tabHost = getTabHost();  // The activity TabHost

        // Initialize a TabSpec for each tab
        TabHost.TabSpec specSetup = tabHost.newTabSpec("tagSetup"); 
        // Tab tags and indicators are separate. Only the indicator text is shown to the user.
        specSetup.setIndicator("SETUP"); //tab 제목
        Intent setupIntent = new Intent(this, TabSetupActivity.class); //tab에 올릴 화면
        specSetup.setContent(setupIntent);
        
        TabHost.TabSpec specPs = tabHost.newTabSpec("tagPs"); 
        specPs.setIndicator("PS"); //tab 제목
        Intent psIntent = new Intent(this, TabPsActivity.class); //tab에 올릴 화면
        specPs.setContent(psIntent);
        
        TabHost.TabSpec specCar = tabHost.newTabSpec("tagCar"); 
        specCar.setIndicator("CAR"); //tab 제목
        Intent carIntent = new Intent(this, TabCarActivity.class); //tab에 올릴 화면
        specCar.setContent(carIntent);
        
        TabHost.TabSpec specMs = tabHost.newTabSpec("tagMs"); 
        specMs.setIndicator("MS"); //tab 제목
        Intent msIntent = new Intent(this, TabMsActivity.class); //tab에 올릴 화면
        specMs.setContent(msIntent);

        // Tabs are added in the order SETUP, CAR, PS, MS
        tabHost.addTab(specSetup);
        tabHost.addTab(specCar);
        tabHost.addTab(specPs);
        tabHost.addTab(specMs);
  
    } 
}
