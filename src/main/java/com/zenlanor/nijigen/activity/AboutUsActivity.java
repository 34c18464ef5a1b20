/*
 * Shows the about screen. The back button closes it, the running app's version is shown with a "v"
 * prefix, and tapping the user protocol text opens the protocol screen.
 */
package com.zenlanor.nijigen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.common.AppUtils;

public class AboutUsActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView userProtocolText;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        backButton = (ImageButton)findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userProtocolText = (TextView)findViewById(R.id.tv_user_protocol);
        versionText = (TextView)findViewById(R.id.tv_version);
        // The version name is read from AppUtils each time the screen is created, so the text
        // follows the installed build.
        versionText.setText("v"+AppUtils.getVersionName(this));

        userProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity as the launching context and the literal title string to
                // ProtocolActivity.start.
                ProtocolActivity.start(AboutUsActivity.this,"用户协议");
            }
        });
    }
}
