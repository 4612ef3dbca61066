/*
 * Constants shared by MyCardSDK's launch, PSDKActivity's extras and page address, and the result
 * that comes back.
 */
package tw.com.beltetia.paymentsdk.baseLib;

public class Config {
    /** The extra that holds the page's raw result. */
    public static final String PaySDK_Result = "PaySdkResult";
    /** The request code of MyCardSDK's payment activity. */
    public static final int PaySDK_RequestCode = 9999;

    /**
     * Extra keys that both MyCardSDK and PSDKActivity must use.
     */
    public static final String SandboxMode = "sandboxMode";
    public static final String AuthCode = "authCode";

    /** MyCard's payment pages; the authCode is appended. */
    public static final String SandboxPayUrl = "https://test.mycard520.com.tw/MyCardPay/?AuthCode=";
    public static final String ProductionPayUrl = "https://www.mycard520.com.tw/MyCardPay/?AuthCode=";
}
