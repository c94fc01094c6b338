// Stand-in for the SMS billing service (not rebuilt): a purchase answers unpaid (false) unless a test sets succeed.
package unnamed;

public class ServerClient {
    /** 只由测试设置；为 true 时发送成功 */
    static boolean succeed;

    /** 发送计费短信：number 目标号码，extra 附加参数，text 短信内容 */
    static boolean sendMessage(String number, String extra, String text) {
        return succeed;
    }
}
