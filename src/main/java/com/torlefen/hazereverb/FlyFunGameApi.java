/*
 * Static entry points for the game side, forwarding most calls to the GameSDK singleton or
 * returning its account state. Login and binding flows that open UI are given
 * LibActivity.currentActivity. Several methods only record a Unity object and method name in
 * static fields, so a later result can be sent back through UnityUtils.callUnity; the image-share
 * path does this at once when decoding fails. Each registration overwrites the previous target,
 * since the fields are shared by all calls.
 */
package com.torlefen.hazereverb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lormevel.sdk.GameSDK;
import com.lormevel.sdk.utils.SDKConstant;

/**
 * All members are static, so no instance is created and the stored callback targets are global to
 * the process.
 */
public class FlyFunGameApi {
    // Unity回调 static obj fun
    // 游戏初始化回调
    static String initObj;
    static String initFun;
    // 绑定账号回调
    private static String hasBindObj;
    private static String hasBindFun;
    // 打开GM中心回调
    private static String gmObj;
    private static String gmFun;
    // Facebook链接分享回调
    private static String fbShareObj;
    private static String fbShareFun;
    // Facebook图片分享回调 String 类型回调
    private static String fbShareBObj;
    private static String fbShareBFun;
    /**
     * Only records the target for the init callback; nothing here starts GameSDK or calls back.
     */
    public static void Init(String obj, String fun) {
        initObj = obj;
        initFun = fun;
    }
    public static void updateApp() {

    }
    // Google登录
    public static void GoogleLogin() {
        // LibActivity.currentActivity must already point at a live activity when a UI login or
        // binding is opened; guest, account and migration logins need no Activity.
        GameSDK.getInstance().googleLogin(LibActivity.currentActivity);
    }
    // Apple登录
    public static void AppleLogin() {
        GameSDK.getInstance().appleLogin(LibActivity.currentActivity);
    }
    // Migration 登录
    public static void MigrationLogin(String migrationId, String migrationPass) {
        GameSDK.getInstance().migrationLogin(migrationId, migrationPass);
    }
    // 游客登录
    public static void GuestLogin(){
        GameSDK.getInstance().guestLogin();
    }
    // 平台帐户登录
    public static void AccountLogin(){
        GameSDK.getInstance().accountLogin();
    }
    // 退出登陆账户
    public static void Logout(){
        GameSDK.getInstance().accountLogout();
    }
    // 角色注册 RoleCreate
    public static void RoleCreate(String productId,
                                  String custom1,
                                  String custom2,
                                  String custom3,
                                  String custom4,
                                  String custom5,
                                  String custom6) {

    }
    // 角色升级 RoleUpgrade
    public static void RoleUpgrade(String productId,
                                  String custom1,
                                  String custom2,
                                  String custom3,
                                  String custom4,
                                  String custom5,
                                  String custom6) {

    }
    // 角色登录 RoleLauncher
    public static void RoleLauncher(String productId,
                                  String custom1,
                                  String custom2,
                                  String custom3,
                                  String custom4,
                                  String custom5,
                                  String custom6) {

    }
    // 内购 Charge
    public static void Charge(String params1, String params2,
                              String params3, String params4,
                              String params5, String params6,
                              String params7, String params8,
                              String params9, String oId,
                              String productId, String productName,
                              String productDesc) {
        // Arguments are reordered for purchaseItem: oId and productId first, then params6,
        // params7, params8, params1, params4, params1 again, params9 and productDesc, in exactly
        // that order.
        GameSDK.getInstance().purchaseItem(oId, productId, params6, params7, params8, params1, params4, params1,  params9, productDesc);
    }
    // 是否绑定账号 HasBindAccount
    public static boolean HasBindAccount() {
        // Any account type other than SDK_GUEST_ACCOUNT, whatever its value, counts as bound.
        return GameSDK.getInstance().getSdkUserAccountType() != SDKConstant.SDK_GUEST_ACCOUNT;
    }
    // GetSdkUserAccountType
    public static int GetSdkUserAccountType() {
        return GameSDK.getInstance().getSdkUserAccountType();
    }
    // 打开Google绑定
    public static void OpenBindGoogle() {
        GameSDK.getInstance().googleBinding(LibActivity.currentActivity);
    }
    // 打开Apple绑定
    public static void OpenBindApple() {
        GameSDK.getInstance().appleBinding(LibActivity.currentActivity);
    }
    // 打开GM中心 OpenGmCenter
    public static void OpenGmCenter() {
    }
    // 是否开启GM中心
    public static void IsGmCenterEnable(String obj, String fun) {
        gmObj = obj;
        gmFun = fun;
    }
    // Facebook分享(链接)FaceBookSharingUrl
    public static void FaceBookSharingUrl(String obj, String fun, String url,
                                          String title,
                                          String quote) {
        fbShareObj = obj;
        fbShareFun = fun;
    }
    // Facebook分享(String图片)
    public static void FaceBookSharingBit(String obj, String fun, String bitPath, String caption, String shareHashtagString) {
        fbShareBObj = obj;
        fbShareBFun = fun;
        // bitPath is handled as Base64 image data, not a file path: it is decoded to bytes and
        // then to a Bitmap.
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(bitPath, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and invalid Base64
            // throws IllegalArgumentException, which leaves bitmap null; both cases reach the
            // failure callback below.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(bitmap == null) {
            // The failure message goes to the target just stored in fbShareBObj and fbShareBFun.
            UnityUtils.getInstanceInActivity().callUnity(
                    fbShareBObj,
                    fbShareBFun,
                    "facebook图片分享失败:" + "bit为null");
        }
    }
    // Line分享(链接)
    public static void LineSharingUrl(String obj, String fun, String url){

    }
    // Line分享(String图片)
    public static void LineSharingBit(String bitPath, String text){
        try {
            byte[] bytes = Base64.decode(bitPath, Base64.DEFAULT);
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Adjust 事件上报
    public static void adjustTrackEvent(String token) {
        GameSDK.getInstance().adjustTrackEvent(token);
    }
    // 退出游戏
    public static void showExitView() {
        // The dialog is built on LibActivity.currentActivity, so that activity must be set and
        // still showing; Cancel only dismisses it.
        new AlertDialog.Builder(LibActivity.currentActivity).setTitle("Exit the game?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK finishes the activity and then ends the whole process with
                        // System.exit(0), so later lifecycle callbacks, and the SDK's onDestroy
                        // with them, may not run.
                        LibActivity.currentActivity.finish();
                        System.exit(0);
                    }
                })
                .show();
    }
    // 删除账户
    public static void DelAccount() {
        GameSDK.getInstance().accountDeletion();
    }
    // 设置MigrationId和MigrationPassword
    public static void SetMigrationPassword(String id, String pass) {
        GameSDK.getInstance().setMigrationPassword(id, pass);
    }
    // 获取平台GetSdkUserId
    public static String GetSdkUserId() {
        return GameSDK.getInstance().getSdkUserId();
    }
    // GetSdkUserMigrationId
    public static String GetSdkUserMigrationId() {
        return GameSDK.getInstance().getSdkUserMigrationId();
    }
    // IsSetMigrationPassword
    public static boolean IsSetMigrationPassword() {
        return GameSDK.getInstance().getSdkUserIsSetMigrationPassword();
    }
    // GetSdkAccessToken
    public static String GetSdkAccessToken() {
        return GameSDK.getInstance().getSdkAccessToken();
    }
    // 更新角色信息
    public static void UpdateRole(String occupation, String power, String level, String serverOrder) {
        // The argument order changes on the way through: level and serverOrder are passed first,
        // then occupation and power.
        GameSDK.getInstance().createOrUpdateRoleSuccess(level, serverOrder, occupation, power);
    }
}
