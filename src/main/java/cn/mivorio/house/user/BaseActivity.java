/*
 * Base screen that keeps a self reference in mContext for inner classes and pairs every start and
 * finish with a slide animation.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面基类：打开界面从右侧推入，finishActivity 关闭时向左退出。
 */
public class BaseActivity extends Activity {

    protected Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void startIntent(Class<?> intentClass) {
        startIntent(new Intent(), intentClass);
    }

    /**
     * The given intent keeps its extras, because setClass only fixes the target. The transition
     * must follow startActivity directly to apply to this launch.
     */
    public void startIntent(Intent intent, Class<?> intentClass) {
        intent.setClass(this, intentClass);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void finishActivity() {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
