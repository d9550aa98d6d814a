/*
 * Shows the installed app's version name on the about screen and reports page start and stop
 * through the tracking methods of the base activity. onCreate inflates the layout and finds the
 * version text view before calling showVersionName, which writes into that view.
 */
package com.ralvavio.ulala.activity.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.activity.BaseActivity;

/*
    关于我们
 */
public class AboutUs extends BaseActivity {
    private TextView versionView;

    /** 显示版本号 */
    private void showVersionName() {

        // Starts empty, so a failed package lookup sets the text view to an empty string.
        String verName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is tracked only when the exception carries a message; the text is set
            // either way.
            if (e.getMessage() != null) {
                trackEvent("查看版本", "exception:" + e.getMessage());
            }
        }

        versionView.setText(verName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        versionView = (TextView) findViewById(R.id.version_tv);

        // 显示版本号
        showVersionName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackPageStart(this, "关于我们页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "关于我们页面");
    }
}
