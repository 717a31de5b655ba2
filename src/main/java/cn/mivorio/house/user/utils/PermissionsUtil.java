/*
 * Runtime permission helpers for an Activity: they check permissions through ActivityCompat, ask
 * the system for missing ones under request code 1, and record in the private preferences file
 * valdetor_user_data whether a prompt has already been made. requestMid and requestMyPermission
 * share one pattern: if the permission is held they go ahead and return true; if not, the first
 * call raises the system request and clears a stored flag, and later calls show a MyPromptDialog
 * that opens system settings. The device id is cached both in that file and in
 * MyStaticData.device_id. The user's answer to a system request reaches the Activity's
 * onRequestPermissionsResult, not this class.
 */
package cn.mivorio.house.user.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import cn.mivorio.house.user.R;
import cn.mivorio.house.user.views.MyPromptDialog;

import java.util.ArrayList;

/***
 * 动态权限申请的工具类
 * 
 */
public class PermissionsUtil {
	/**
	 * Passed as the requestCode of every system request made here, so the Activity's result
	 * handler sees this value.
	 */
	private static final int REQUEST_STATUS_CODE = 1; // 动态权限申请返回的requestCode标识
	private static final int REQUEST_PERMISSION_SETTING = 2;

	/**
	 * Only the entries currently denied are requested, in this order.
	 */
	@SuppressLint("InlinedApi")
	private static String[] PERMISSIONS_GROUP = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CONTACTS, Manifest.permission.SEND_SMS,
			Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE ,  Manifest.permission.RECORD_AUDIO };

	/**
	 * 检查目标权限并进行申请的方法
	 *
	 * @param activity
	 */
	public static void checkAndRequestPermissions(Activity activity) {
		// Gathers every denied permission so the system dialog is raised once for the whole set
		// rather than once per permission.
		ArrayList<String> denidArray = new ArrayList<String>();
		for (String permission : PERMISSIONS_GROUP) {
			if (ActivityCompat.checkSelfPermission(activity, permission)
					== PackageManager.PERMISSION_DENIED) {
				denidArray.add(permission);
			}
		}
		String[] denidPermissions = denidArray.toArray(new String[denidArray.size()]);
		if (denidPermissions.length > 0) {
			// 只看第一个被拒绝的权限，不需要说明时记录首次运行标记
			String permission = denidArray.get(0);
			if (!showRationaleUI(activity, permission)) {
				isAppFirstRun(activity);
			}
			// Runs whether or not a rationale applies; the rationale check only decides whether
			// the first-run flag is touched.
			requestPermissions(activity, denidPermissions);
		}
	}

	/**
	 * 判断是否应该显示权限申请说明页面
	 *
	 * @param activity
	 * @param permission
	 * @return 根据应用是否申请过改权限、用户是否选择不再提醒来决定是否需要显示权限说明页面
	 */
	public static boolean showRationaleUI(Activity activity, String permission) {
		// True only after the user has refused this permission once without choosing not to be
		// asked again; false before the first request and after that choice.
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	/**
	 * 检查并申请权限组
	 *
	 * @param activity
	 * @param permissionsGroup
	 */
	public static void requestPermissions(Activity activity, String[] permissionsGroup) {
		ActivityCompat.requestPermissions(activity, permissionsGroup, REQUEST_STATUS_CODE);
	}

	/**
	 * 判断应用是否为首次运行
	 *
	 * @param activity
	 * @return
	 */
	public static boolean isAppFirstRun(Activity activity) {
		// Returns true on the first call for these preferences and false on every later one,
		// because both branches store first_run as false; commit writes synchronously.
		boolean isFirstRun = true;
		SharedPreferences sp = activity.getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (sp.getBoolean("first_run", true)) {
			editor.putBoolean("first_run", false);
			editor.commit();
		} else {
			editor.putBoolean("first_run", false);
			editor.commit();
			isFirstRun = false;
		}
		return isFirstRun;
	}

	/**
	 * 检查是否已获得权限
	 *
	 * @param activity
	 * @param permission
	 */
	public static boolean checkIsPermission(Activity activity, String permission){
		boolean isAccess = true;
		// Below Android 6.0 (API 23) permissions are granted at install, so the method returns
		// true without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			int result = ActivityCompat.checkSelfPermission(activity,permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				isAccess = false;
			}
		}
		return isAccess;
	}

	/**
	 * 检查权限
	 * 
	 */

	public static boolean requestPermission(Activity activity,String permission){
		boolean isAccess = false;
		// A false result only means the system dialog was requested; the user's answer arrives
		// later in the Activity.
		if (!checkIsPermission(activity, permission)) {
			requestPermissions(activity, new String[] { permission });
		}else{
			isAccess = true;
		}
		return isAccess;
	}

	/**
	 * 获取本机的IMEI号
	 * 
	 * @param activity
	 */
	public static boolean requestMid(Activity activity){
		boolean isAccess = false;
		SharedPreferences sp = activity.getSharedPreferences(
				"valdetor_user_data", Context.MODE_PRIVATE);
		// An empty cached id means none has been read yet; a non-empty one is reused without
		// reading the permission or TelephonyManager again.
		String mid = sp.getString("valdetor_mid", "");
		// Defaults to true, so the first time the permission is found missing the system dialog is
		// used rather than the settings prompt.
		boolean isMidFrist = sp.getBoolean("valdetor_mid_frist", true);
		if(mid == null || "".equals(mid)){
			isAccess = getMid(activity,sp,isMidFrist);
		}else{
			MyStaticData.device_id = mid;
			isAccess = true;
		}
		return isAccess;
	}

	/**
	 * 获取本机的IMEI号
	 *
	 * @param activity
	 * @param sp
	 * @param isMidFrist
	 */
	public static boolean getMid( final Activity activity,SharedPreferences sp,boolean isMidFrist) {
		// Returns true only when the device id was read and cached. If the permission is missing,
		// the system dialog is shown once, then valdetor_mid_frist is cleared, so later calls show
		// the settings prompt instead.
		boolean isAccess = false;
			Editor editor = sp.edit();
			if (checkIsPermission(activity,Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager mTm = (TelephonyManager) activity
								.getSystemService(Context.TELEPHONY_SERVICE);
				// Stored under valdetor_mid, the key requestMid checks first, so later launches
				// take the cached branch.
				MyStaticData.device_id = mTm.getDeviceId();
				editor.putString("valdetor_mid", MyStaticData.device_id);
				editor.commit();
				isAccess = true;
			} else {
				if (isMidFrist) {
					requestPermissions(
							activity,
							new String[] { Manifest.permission.READ_PHONE_STATE });
					editor.putBoolean("valdetor_mid_frist", false);
					editor.commit();
				} else {
					showDailog(activity, "手机电话和信息");
				}
			}
		return isAccess;

	}

	// 弹出窗口
	private static void showDailog(final Activity context,String message) {
		// message is placed twice, naming the permission group in the sentence and again at the
		// end of the settings path.
		MyPromptDialog dialog = new MyPromptDialog(context, "温馨提示",
				"项目运行需要开通"+message+"权限，请在打开\n    设置 -- 权限管理 -- 应用权限管理 -- 寓修工 -- "+message) {
			@Override
			public void onClickSure() {
				// This action opens the top-level system settings screen, not this app's own
				// details page.
				Intent intent = new Intent("android.settings.SETTINGS");
				context.startActivity(intent);

			}
		};
		dialog.setContentColor(context.getResources().getColor(R.color.main_color));
		dialog.show();
	}

	/**
	 * 检查权限
	 *
	 */

	public static boolean requestMyPermission(Activity activity,String keyStr,String permission,String message){
		boolean isAccess = false;
		SharedPreferences sp = activity.getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE);
		// keyStr names a separate flag in valdetor_user_data, so each permission tracks its first
		// request on its own; e.g. after one key is cleared, every later call with that key shows
		// the dialog while other keys still get the system request.
		boolean isFrist = sp.getBoolean(keyStr, true);
		Editor editor = sp.edit();
		if (!checkIsPermission(activity, permission)) {
			if(isFrist){
				requestPermissions(activity, new String[] { permission });
				editor.putBoolean(keyStr, false);
				editor.commit();
			}else{

				showDailog(activity, message);
			}
		}else{
			isAccess = true;
		}
		return isAccess;
	}

}
