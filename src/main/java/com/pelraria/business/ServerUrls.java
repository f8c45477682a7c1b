package com.pelraria.business;

import com.pelraria.business.app.config.UrlConfig;

/**
 * Every field is fixed once, when this class is first loaded, from the UrlConfig values at that
 * moment; later changes to UrlConfig do not reach them. Endpoint paths begin with "/", so the
 * UrlConfig bases must not end with one. Each group uses its own base, so login, friend, message,
 * alarm and pay calls can point at different hosts.
 */
public class ServerUrls {

    // ============H5页面==============
    public final static String htmlRootUrl = UrlConfig.h5Host + "/" + UrlConfig.paySecondParams + "/";

    /**
     * Page URLs put "/" between h5Host and the path segment themselves, so neither value may carry
     * its own slash at that join. htmlRootUrl above uses paySecondParams and ends in "/", so a
     * page file name can be appended to it directly.
     */
    public final static String aboutUsUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/AboutUs.html";

    /**
     * File and path names must match the server's exactly, character for character, or the page
     * will not load.
     */
    public final static String accountDestroyUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/AccountDestory.html";
    public final static String agreementUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/Agreement.html";
    public final static String contactUsUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/ContactUs.html";
    public final static String disclaimerUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/Disclaimer.html";
    public final static String paymentAgreementUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/PaymentAgreement.html";
    public final static String privacyUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/Privacy.html";
    public final static String questionsUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/Questions.html";
    public final static String setPhoneUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/SetingPhone.html";
    public final static String useLearnUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/UseLearn.html";
    public final static String setLocationUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/SetLocation.html";
    public final static String privacyPopUrl = UrlConfig.h5Host + "/" + UrlConfig.exchangeSecondParams + "/PrivacyPop.html";

    // ============Login模块 接口==============

    /**
     * 发送验证码信息
     */
    public final static String sendSmsUrl = UrlConfig.loginUrl + "/login/send_sms/sendmessage";
    /**
     * 发送更换绑定手机的验证码
     */
    public final static String sendChangeBindSmsUrl = UrlConfig.loginUrl + "/login/send_sms/send_change_bind_message";
    /**
     * 校验更换绑定手机的验证码
     */
    public final static String checkChangeBindSmsCodeUrl = UrlConfig.loginUrl + "/login/account_api/check_change_bind_sms_code";
    /**
     * 通过手机号和短信验证码登录
     */
    public final static String loginWithMessageUrl = UrlConfig.loginUrl + "/login/main_login/loginwithmessage";
    /**
     * 通过SI码登陆
     */
    public final static String loginWithSiUrl = UrlConfig.loginUrl + "/login/main_login/loginwithsi";
    /**
     * 判断登录名及用户类型是否存在
     */
    public final static String loginNameExistUrl = UrlConfig.loginUrl + "/login/visitor_login/loginname_usertype_is_exist";
    /**
     * 使用Token自动登录
     */
    public final static String loginWithTokenUrl = UrlConfig.loginUrl + "/login/main_login/loginwithtoken";
    /**
     * 使用其他账号登录
     */
    public final static String loginWithOtherAccountUrl = UrlConfig.loginUrl + "/login/main_login/loginwithotheraccount";
    /**
     * 绑定第三方账号
     */
    public final static String bindOtherUrl = UrlConfig.loginUrl + "/login/account_api/bind_other";
    /**
     * 解绑第三方账号
     */
    public final static String unbindOtherUrl = UrlConfig.loginUrl + "/login/account_api/unbind_other";
    /**
     * 绑定或更换手机号
     */
    public final static String bindMobileUrl = UrlConfig.loginUrl + "/login/account_api/bind_mobile";

    /**
     * Only endpoint here built on hostUrl.
     */
    public final static String randomHostUrl = UrlConfig.hostUrl + "/invite/randomhost2/jsonrandomhost_s";

    /**
     * 系统升级
     */
    public final static String androidUpdateUrl = UrlConfig.upVersionUrl + "/androidupdate/android";

    /**
     * 获取轮询配置信息
     */
    public final static String pollingConfigUrl = UrlConfig.pollingUrl + "/app-control/polling.config";


    /**
     * 上传ClientId
     */
    public final static String clientIdReportUrl = UrlConfig.pushTokenUrl + "/clientid_report/index";


    /**
     * 请求用户活动范围
     */
    public final static String userSphereUrl = UrlConfig.historyPositionUrl + "/zt_userinfo/query/getUserSphereOfActivity";


    /**
     * 城市Code
     */
    public final static String areaCodeUrl = UrlConfig.advPositionUrl + "/app-fix/adv/areaCode.data";

    /**
     * 校验订单，校验购买的商品
     */
    public final static String checkOrderUrl = UrlConfig.payHost + "/shop/order/check";

    // ============好友模块 接口==============
    /**
     * 判断用户是否已注册
     */
    public final static String isUserRegUrl = UrlConfig.friendUrl + "/friend/init/is_user_reg";
    /**
     * 发起好友申请
     */
    public final static String friendAddUrl = UrlConfig.friendUrl + "/friend/init/friend_add";

    /**
     * 获取用户位置
     */
    public final static String getUserPositionUrl = UrlConfig.friendUrl + "/friend/position/get_user_position";


    /**
     * 获取好友列表
     */
    public final static String friendListUrl = UrlConfig.friendUrl + "/friend/init/friend_list";

    /**
     * 获取通知列表
     */
    public final static String noticeListUrl = UrlConfig.messageUrl + "/message/notice/notice_list";

    /**
     * 删除通知信息
     */
    public final static String deleteNoticeUrl = UrlConfig.messageUrl + "/message/notice/delete_notice";

    /**
     * 通知小红点
     */
    public final static String noticeRedUrl = UrlConfig.messageUrl + "/message/notice/notice_red";

    /**
     * 同意添加好友
     */
    public final static String agreeAddUrl = UrlConfig.friendUrl + "/friend/init/agree_add";


    /**
     * 获取紧急联系人
     */
    public final static String getEmergencyContactUrl = UrlConfig.alarmHost + "/alarm/get_emergency_contact";
    /**
     * 删除紧急联系人
     */
    public final static String delEmergencyContactUrl = UrlConfig.alarmHost + "/alarm/del_emergency_contact";
    /**
     * 添加紧急联系人
     */
    public final static String addEmergencyContactUrl = UrlConfig.alarmHost + "/alarm/add_emergency_contact";

    /**
     * 紧急联系人短信
     */
    public final static String sendAlarmSmsUrl = UrlConfig.alarmHost + "/alarm/send_smg";
    /**
     * 添加位置
     */
    public final static String addPositionUrl = UrlConfig.friendUrl + "/friend/position/add_position";

    /**
     * 编辑位置
     */
    public final static String editPositionUrl = UrlConfig.friendUrl + "/friend/position/edit_position";


    /**
     * 修改备注 好友昵称
     */
    public final static String editNicknameUrl = UrlConfig.friendUrl + "/friend/init/edit_nickname";

    /**
     * 编辑状态
     */
    public final static String editStatusUrl = UrlConfig.friendUrl + "/friend/position/edit_status";

    /**
     * 删除位置
     */
    public final static String delPositionUrl = UrlConfig.friendUrl + "/friend/position/del_position";


    /**
     * 删除好友
     */
    public final static String friendDelUrl = UrlConfig.friendUrl + "/friend/init/friend_del";

    /**
     * 刷新好友信息
     */
    public final static String refreshFriendInfoUrl = UrlConfig.friendUrl + "/friend/init/refresh_friend_info";

    /**
     * 位置上报
     */
    public final static String uploadPositionUrl = UrlConfig.friendUrl + "/friend/position/upload_position";

    /**
     * 批量位置上报
     */
    public final static String batchUploadPositionUrl = UrlConfig.friendUrl + "/friend/position/batch_upload_position";

    /**
     * 更新用户昵称
     */
    public final static String updateNicknameUrl = UrlConfig.loginUrl + "/login/ucenter/update_nickname";

    /**
     * Shares payHost with checkOrderUrl, so both move together if that host changes.
     */
    public final static String getAccountInfoUrl = UrlConfig.payHost + "/shop/account/get_account_info";
}
