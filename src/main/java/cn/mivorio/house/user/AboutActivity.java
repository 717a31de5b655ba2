/*
 * Shows the about screen: sets the title bar text, wires the back button to the animated close
 * from BaseActivity, and fills the version line from the installed package's versionName.
 */
package cn.mivorio.house.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.cell_title_name)).setText("关于我们");
        findViewById(R.id.cell_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // The lookup is for this app's own package. If it still throws, the version text keeps
        // whatever the layout holds.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
