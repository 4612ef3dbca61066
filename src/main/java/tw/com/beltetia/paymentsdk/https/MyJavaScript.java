package tw.com.beltetia.paymentsdk.https;

/**
 * The object that the page sees as jsInterface.
 */
public class MyJavaScript {
}
