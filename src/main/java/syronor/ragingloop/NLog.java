/*
 * Offers logging calls shaped like the platform's log methods, but every body is empty, so nothing
 * is printed or recorded.
 */
package syronor.ragingloop;

/**
 * 独自デバッグログ
 *
 */
public class NLog {

	private static final String TAG = "NovelGameLog";


    public static void d(String TAG, String s) {
    }
    public static void i(String TAG, String s) {
    }
    public static void v(String TAG, String s) {
    }
    public static void e(String TAG, String s) {
    }

    public static void printStackTrace(Exception e) {
    }
}
