/*
 * Defines the app's numeric error codes as enum constants and maps a raw code back to its
 * constant. Each constant stores one int. Once all constants exist, the static block indexes every
 * one of them by that int in CODE_MAP; fromCode reads that map and code() exposes the number. The
 * numbers fall into bands, judging by the constants' own comments: 200–500 mirror HTTP statuses,
 * the 10000s cover users and general request checks, and the 11000s cover login, verification,
 * WeChat and SMS. The 12000s cover push, the 13000s message recall, the 20000s groups, the 30000s
 * notifiers, license and AppId checks, 31000–32000 cluster, migration and download URLs, and the
 * 40000s app state.
 */
package top.maxim.im.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Declaration order only affects values() and the order the map is filled; lookups go by the int,
 * so a new constant can be inserted anywhere as long as its number is unused. Numbering is not
 * contiguous: nothing uses 20019, which falls between USER_IN_GROUP_BLOCKED_LIST and
 * GROUP_ANNOUNCEMENT_NOT_FOUND, so that number resolves to null.
 */
public enum AppErrorCode {
    /**
     * 成功
     */
    OK(200),
    /**
     * token校验失败或token已过期
     */
    BAD_REQUEST(401),
    /**
     * 操作被服务器拒绝执行
     */
    OPERATION_REJECTED(402),
    /**
     * 请求错误
     */
    REQUEST_ERROR(404),
    /**
     * 请求大小超过服务限制
     */
    CONTENT_TOO_LARGE(413),
    /**
     * 超过限频
     */
    TOO_MANY_REQUESTS(429),
    /**
     * 服务器内部错误
     */
    SERVICE_ERROR(500),
    /**
     * 用户不存在
     */
    USER_NOT_EXIST(10000),
    /**
     * 验证码无效
     */
    INVALID_VERIFICATION_CODE(10001),
    /**
     * 不合法的请求参数
     */
    INVALID_REQUEST_PARAMETER(10002),
    /**
     * 缺失 token
     */
    MISSING_TOKEN(10003),
    /**
     * 用户已存在
     */
    USER_EXIST(10004),
    /**
     * 已经是该用户的联系人
     */
    IN_ROSTER(10005),
    /**
     * 已经在该用户的拉黑列表中
     */
    IN_BLOCKED_LIST(10006),
    /**
     * 回答安全问题失败
     */
    ANSWER_FAILED(10007),
    /**
     * token非法
     */
    INVALID_TOKEN(10008),
    /**
     * OSS存储错误
     */
    OSS_ERROR(10009),
    /**
     * 没有权限
     */
    NO_PERMISSION(10010),
    /**
     * 非法的昵称参数
     */
    INVALID_USERNAME_PARAMETER(10011),
    /**
     * 不是未处理的好友请求
     */
    REJECT_ROSTER(10012),
    /**
     * 用户状态非正常状态
     */
    USER_STATUS_NOT_NORMAL(10013),
    /**
     * 非法签名
     */
    INVALID_FILE_SIGN(10014),
    /**
     * 非法文件
     */
    INVALID_FILE_OBJECT_TYPE(10015),
    /**
     * 旧密码不正确
     */
    OLD_PASSWORD_NOT_MATCH(10016),
    /**
     * 非法的toType
     */
    INVALID_TO_TYPE(10017),
    /**
     * 推送别名已被其他用户绑定
     */
    ALIAS_BIND_BY_OTHER_USERS(10018),
    /**
     * 推送别名与推送Token不匹配
     */
    ALIAS_PUSH_TOKEN_NOT_MATCH(10019),
    /**
     * 高级接口未开放
     */
    ADVANCED_API_NOT_OPENED(10020),
    /**
     * 用户已删除
     */
    USER_IS_DELETED(10021),
    /**
     * 用户不允许更改昵称
     */
    USER_IS_NOT_ALLOW_CHANGE_NICKNAME(10022),
    /**
     * 发送人不存在
     */
    FROM_USER_NOT_EXIST(10023),
    /**
     * 接收人不存在
     */
    TO_USER_NOT_EXIST(10024),
    /**
     * 只支持单聊接收者
     */
    ONLY_SUPPORT_ONE_TARGET(10025),
    /**
     * 消息类型暂不支持
     */
    CONTENT_TYPE_VALUE_NOT_SUPPORT(10026),
    /**
     * AI服务异常
     */
    AI_SERVICE_ERROR(10027),
    /**
     * 校验验证码失败次数过多，请重新获取
     */
    VERIFICATION_CODE_FAIL_TOO_MANY_TIMES(10028),
    /**
     * 账号或密码错误
     */
    USER_NAME_PWD_NOT_MATCH(11001),

    /**
     * 验证码获取次数达到上限
     */
    SMS_CAPTCHA_TIME_REACH_CEILING(11002),
    /**
     * 验证码不正确或者不是同类型
     */
    WECHAT_CODE_INVALID(11003),
    /**
     * preAuthCode已被使用
     */
    WECHAT_CODE_BEEN_USED(11004),
    /**
     * 与微信交互失败
     */
    CODE_TO_SESSION_ERROR(11005),
    /**
     * 微信返回openId为空
     */
    EMPTY_OPENID_FROM_WECHAT(11006),
    /**
     * 用户未授权微信登录
     */
    USER_NOT_AUTHORIZED_WECHAT(11007),
    /**
     * 解密微信小程序授权信息失败
     */
    DECODE_FAILED_WECHAT_MINI_ENCRYPTED_DATA(11008),
    /**
     * 微信小程序授权信息无效
     */
    INVALID_WECHAT_MINI_ENCRYPTED_DATA(11009),
    /**
     * 已经绑定
     */
    BINDED(11010),
    /**
     * 已经有相同用户名的用户
     */
    USERNAME_DUPLICATE(11011),
    /**
     * 手机号已经存在
     */
    MOBILE_DUPLICATE(11012),
    /**
     * 无效的验证码ID
     */
    INVALID_IMAGE_CAPTCHA_ID(11013),
    /**
     * 无效的验证码
     */
    INVALID_IMAGE_CAPTCHA(11014),
    /**
     * 无效的签名
     */
    INVALID_SIGN(11015),
    /**
     * 过期的签名
     */
    EXPIRED_SIGN(11016),
    /**
     * APP接口禁止访问
     */
    APP_API_FORBIDDEN(11017),
    /**
     * 两次输入的密码不一致
     */
    TWO_PASSWORD_NOT_MATCH(11018),
    /**
     * 手机号不存在
     */
    MOBILE_NOT_MATCH(11019),
    /**
     * 密保信息code不存在或已过期
     */
    SECRET_INFO_CODE_NOT_EXIST_OR_EXPIRED(11020),
    /**
     * 生成uri失败
     */
    URL_LINK_GENERATE_FAILED(11021),
    /**
     * 公众号二维码未扫码
     */
    WECHAT_OFFICIAL_ACCOUNT_QRCODE_NOT_SCANNED(11022),
    /**
     * 公众号二维码创建失败
     */
    WECHAT_OFFICIAL_ACCOUNT_CREATE_QRCODE_FAILED(11023),
    /**
     * 该微信未关注公众号
     */
    USER_NOT_AUTHORIZED_WECHAT_OFFICIAL_ACCOUNT(11024),
    /**
     * 微信回调获取UnionId失败
     */
    WECHAT_OFFICIAL_ACCOUNT_GET_UNION_ID_FAILED(11025),
    /**
     * 微信AccessToken获取失败
     */
    WECHAT_OFFICIAL_ACCOUNT_ACCESS_TOKEN_FAILED(11026),
    /**
     * 微信服务未开启
     */
    SERVICE_NOT_OPEN(11027),
    /**
     * 公众号登录未开启或者未设置
     */
    WECHAT_OFFICIAL_ACCOUNT_LOGIN_NOT_OPEN(11028),
    /**
     * 获取验证码失败，详情查看错误信息
     */
    SMS_SEND_FAILED(11029),
    /**
     * 短信剩余条数不足
     */
    SMS_MESSAGE_COUNT_INSUFFICIENT(11030),
    /**
     * 免密验证次数超过限制
     */
    MOBILE_VERIFICATION_COUNT_EXCEED_LIMIT(11031),
    /**
     * 该手机号未免密验证，请验证后继续操作
     */
    MOBILE_VERIFICATION_NEEDED(11032),
    /**
     * 二元素检测失败
     */
    ID_CARD_VERIFICATION_FAILED(11033),
    /**
     * 二元素验证不匹配
     */
    ID_CARD_VERIFICATION_MISMATCH(11034),
    /**
     * 二元素验证次数不足
     */
    ID_CARD_VERIFICATION_NO_VERIFY_TIMES(11035),
    /**
     * 上传图片至小米推送服务失败
     */
    FAILED_TO_UPLOAD_IMAGE_TO_XIAOMI(12001),
    /**
     * 图片文件过大，建议压缩
     */
    IMAGE_FILE_TOO_LARGE(12002),
    /**
     * 上传图片至OPPO推送服务失败
     */
    FAILED_TO_UPLOAD_IMAGE_TO_OPPO(12003),
    /**
     * 获取消息推送附件链接时，下载失败
     */
    FAILED_TO_DOWNLOAD_ATTACHMENT_URL(12004),
    /**
     * 推送配置的别名或标签超过OPPO推送的限制
     */
    AUDIENCE_ITEM_LENGTH_EXCEED_LIMIT(12005),
    /**
     * 消息推送服务未开启，请检查配置
     */
    PUSH_SERVICE_NOT_OPEN(12006),
    /**
     * 撤回对方消息错误
     */
    MESSAGE_BAD_RECALL_TO(13001),
    /**
     * 撤回我发出去的消息错误
     */
    MESSAGE_BAD_RECALL_FROM(13002),
    /**
     * 消息撤回超过时间限制
     */
    MESSAGE_RECALL_TIME_LIMIT(13003),
    /**
     * 与服务器交互异常
     */
    GROUP_SERVER_DB_ERROR(20000),
    /**
     * 加入的群不存在
     */
    GROUP_NOT_FOUNT(20001),
    /**
     * 群成员不存在
     */
    GROUP_MEMBER_NOT_FOUND(20002),
    /**
     * 群消息推送机制的值未知
     */
    GROUP_MSG_PUSH_MODE_UNKNOWN(20003),
    /**
     * 群成员身份不允许离开群
     */
    GROUP_OWNER_CANNOT_LEAVE(20004),
    /**
     * 无法移交群主身份给该群成员
     */
    GROUP_TRANSFER_NOT_ALLOWED(20005),
    /**
     * 恢复群消息推送模式失败，请调用退出群聊接口、加入群聊接口或解散群聊接口，
     * 来恢复群聊空间
     */
    GROUP_RECOVER_MODE(20006),
    /**
     * 群成员超过限制
     */
    GROUP_EXCEED_LIMIT_GLOBE(20007),
    /**
     * 创建群超过限制
     */
    GROUP_EXCEED_LIMIT_USER_CREATE(20008),
    /**
     * 加入群超过限制
     */
    GROUP_EXCEED_LIMIT_USER_JOIN(20009),
    /**
     * 超出群容量限制。被操作的群存在群容量限制，在当前群联系人数量超出该限制时无法完成操作。
     */
    GROUP_CAPACITY_EXCEED_LIMIT(20010),
    /**
     * 没有操作群消息的权限，需要群成员身份或以上
     */
    GROUP_MEMBER_PERMISSION(20011),
    /**
     * 没有操作群消息的权限，需要群管理员身份或以上
     */
    GROUP_ADMIN_PERMISSION(20012),
    /**
     * 没有操作群消息的权限，需要群主身份
     */
    GROUP_OWNER_PERMISSION(20013),
    /**
     * 入群申请已过期或被处理
     */
    GROUP_APPLICATION_EXPIRED_OR_HANDLED(20014),
    /**
     * 入群邀请已过期或被处理
     */
    GROUP_INVITATION_EXPIRED_OR_HANDLED(20015),
    /**
     * 被踢群人数超过限制
     */
    GROUP_KICK_TOO_MANY_TIMES(20016),
    /**
     * 已经是群成员
     */
    GROUP_MEMBER_ALREADY(20017),
    /**
     * 用户在群聊拉黑列表中
     */
    USER_IN_GROUP_BLOCKED_LIST(20018),
    /**
     * 群公告消息不存在
     */
    GROUP_ANNOUNCEMENT_NOT_FOUND(20020),
    /**
     * 群公告消息禁发
     */
    GROUP_ANNOUNCEMENT_FORBIDDEN(20021),
    /**
     * 共享文件不存在
     */
    GROUP_SHARED_FILE_NOT_FOUND(20022),
    /**
     * 群共享文件操作不合法
     */
    GROUP_SHARED_FILE_OPERATE_NOT_ALLOWED(20023),
    /**
     * 二维码非法
     */
    QR_CODE_ILLEGAL(20024),
    /**
     * 二维码过期
     */
    QR_CODE_EXPIRED(20025),
    /**
     * 通知类型不合法
     */
    INVALID_NOTIFIER(30000),
    /**
     * 公钥不合法
     */
    LICENSE_PUB_KEY_INVALID(30020),
    /**
     * licence不符合规则
     */
    LICENSE_INVALID(30021),
    /**
     * licence已过期
     */
    LICENSE_EXPIRED(30022),
    /**
     * 超出license容量限制
     */
    LICENSE_LIMIT_EXCEED(30023),
    /**
     * 缺失AppId
     */
    MISSING_APP_ID(30024),
    /**
     * AppId非法
     */
    APP_ID_INVALID(30025),
    /**
     * App签名非法
     */
    APP_SIGN_INVALID(30026),
    /**
     * 通知不存在
     */
    NOTIFIER_NOT_EXIST(30027),
    /**
     * 无法获取节点的集群信息
     */
    NO_CLUSTER_INFO(31000),
    /**
     * 无需迁移
     */
    NO_MIGRATION_INFO(32000),
    /**
     * 非法的下载地址
     */
    INVALID_FILE_DOWNLOAD_URL(32001),
    /**
     * App不存在
     */
    APP_NOT_FOUND(40000),
    /**
     * App不允许开放注册
     */
    NOT_ALLOW_OPEN_REGISTER(40001),
    /**
     * App用户数量达到上限
     */
    USER_AMOUNT_REACH_CEILING(40002),
    /**
     * App状态不正常
     */
    APP_STATUS_NOT_NORMAL(40003);

    /**
     * The number for this constant and the only state a constant carries; it is final, so the key
     * a constant was indexed under in CODE_MAP can never drift from what code() returns.
     */
    private final int code;

    /**
     * Filled once in the static block during class initialization and only read afterwards, so a
     * plain HashMap is enough and lookups from any thread see the complete map.
     */
    private final static Map<Integer, AppErrorCode> CODE_MAP = new HashMap<>();

    static {
        // The map is filled here rather than in the constructor because an enum constructor may
        // not touch non-constant static fields such as CODE_MAP, which is still unset while the
        // constants are being built; by this point values() returns every constant.
        AppErrorCode[] values = AppErrorCode.values();
        for (AppErrorCode c : values) {
            // If two constants ever shared a number, the later one in declaration order would
            // overwrite the earlier, and fromCode would only ever return the later one.
            CODE_MAP.put(c.code, c);
        }
    }

    /**
     * Runs once per constant, in declaration order, before the static block above fills the map.
     */
    AppErrorCode(int code) {
        this.code = code;
    }

    /**
     * Returns null for any number without a constant, including gaps such as 20019, so callers
     * must null-check. Example: fromCode(429) gives TOO_MANY_REQUESTS and fromCode(999) gives
     * null.
     */
    public static AppErrorCode fromCode(int code) {
        // The int is boxed to an Integer key, and HashMap matches keys by value, so any equal
        // number finds its constant.
        return CODE_MAP.get(code);
    }

    /**
     * Inverse of fromCode: fromCode(c.code()) returns c for each constant as long as no two
     * constants share a number; for example TOO_MANY_REQUESTS.code() is 429.
     */
    public int code() {
        return code;
    }

}
