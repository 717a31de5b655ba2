/*
 * Holds the server endpoint addresses the app calls. Each one except the two document pages is
 * built by appending a path to the base address in key when the class is first initialised. The
 * base comes from the system property mivorio.server, with a built-in default when the property is
 * unset.
 */
package cn.mivorio.house.user.utils;

public class MyUrl {

	/**
	 * Read once, at class initialisation, and each key-based field below copies the joined string
	 * at that moment, so reassigning key later leaves them on the old base. Paths are appended
	 * with no separator, so the base must end in a slash, e.g. base "X/" plus
	 * "userManage/getUserInfo" gives "X/userManage/getUserInfo".
	 */
	public static String key = System.getProperty("mivorio.server", "https://app.rental.example/app/");
	public static String key_name = "";

	/***** 验证 ******/
	public static String sms_send_url = key + "n/yuzuke/sms/send"; // 发送验证码
	public static String sms_validate_url = key + "n/sms/validate"; // 验证验证码是否正确

	public static String net_test_url = key + "deviceManage/getCurrentTime";// 测试是否可以连接到服务器

	public static String get_version_url = key + "n/yuzuke/mineController/selectVersionForAndroid"; // 获取软件最新版本信息
	/**
	 * Fixed absolute address not derived from key, so setting the mivorio.server property does not
	 * move this page or the service terms below.
	 */
	public static String readme_url = "http://content.rental.example/readmefortenant.html";     //租客使用说明
    public static String tos_url = "http://content.rental.example/tos.html"; //服务协议

	public static String notification_url = key + "notification/index"; // 获取消息通知

	/**
	 * The login, register and forgotten-password paths share the n/yuzuke/renderLogin prefix under
	 * the base.
	 */
	public static String login_url = key + "n/yuzuke/renderLogin/mobileLogin"; //登录
	public static String regist_url = key + "n/yuzuke/renderLogin/register"; //注册
	public static String forget_password_url = key + "n/yuzuke/renderLogin/updatePassword"; //忘记密码

	public static String change_owner_url = key + "yuzuke/ownerController/changeOwnerById";	//切换房东
	public static String owner_list_url = key + "yuzuke/ownerController/selectOwnerList"; //房东列表

	/**
	 * The user and password paths sit directly under the base with no n/ or yuzuke/ prefix.
	 */
	public static String user_info_url = key + "userManage/getUserInfo"; // 获取用户信息
	public static String user_update_url = key + "userManage/updateUserInfo"; // 更改用户信息

	public static String update_password_url = key + "userManage/updatePassword"; // 更改用户密码

	public static String card_task_complain_url = key + "yuzuke/cardTaskController/complainCardTask"; // 卡片投诉
	public static String card_render_url = key + "yuzuke/renderCardTaskController/getRenderByCardOutCode"; // 查询核对卡片信息
	public static String card_charge_code_url = key + "yuzuke/renderCardTaskController/addRechargeCardTaskByOutCode"; // 按卡片外码充值

	public static String card_list_url = key + "yuzuke/renderCardController/selectCardList"; // 我的卡片列表
	public static String card_charge_url = key + "yuzuke/renderCardTaskController/addRechargeCardTask"; // 我的卡片充值
	public static String card_task_cancel_url = key + "yuzuke/renderCardTaskController/cancelCardTask"; // 取消卡片业务
	public static String card_task_apply_url = key + "yuzuke/renderCardTaskController/applyCardTask"; // 卡片业务申请
	public static String card_task_written_url = key + "yuzuke/renderCardTaskController/writtenCardTask"; // 已完成写卡
	public static String card_task_finished_url = key + "yuzuke/renderCardTaskController/finishedCardTask"; // 卡片业务完成
	public static String card_task_canceled_url = key + "yuzuke/renderCardTaskController/canceledCardTask"; // 已取消的卡片业务
	public static String card_task_detail_url = key + "yuzuke/renderCardTaskController/renderCardTaskById"; // 卡片业务详情

	public static String plant_fee_url = key + "yuzuke/paymentController/selectPlantformFee"; // 平台费率

	/************* 解绑银行卡相关 ***************/
	public static String bank_edit_url = key + "yuzuke/bankController/updateBankById";	// 修改解绑银行卡状态
	public static String bank_delete_url = key + "yuzuke/bankController/deleteBankById";	// 删除解绑的银行卡
	public static String bank_list_url = key + "yuzuke/bankController/selectBankInfoList";	// 获取用户银行卡信息

}
