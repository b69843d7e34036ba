/*
 * Static helpers for an Android app: converting between pixels and density-independent pixels,
 * cleaning and masking strings, extracting or validating values with regular expressions,
 * formatting times and decimals, and reading device identifiers, storage state and running tasks.
 * The methods share no state and each reads only its arguments or the Context it is given. A few
 * call one another: getNumerToPhone hands digit filtering to deleteNotDigitChar, and getPhoneNum
 * wraps getANDROIDID. LongToTimeStr splits the text built by formatLongToTimeStr on a full-width
 * colon, so the separators in those two methods must stay identical.
 */
package lannelix.en.jj3q.three.down.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Divides by the display density and adds 0.5 before truncating, which rounds to nearest for
     * positive values: at density 2.0, 75 px gives 37.5 + 0.5, truncated to 38.
     */
    public static int px2dp(Context context,float pxVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxVal / scale + 0.5f);
    }

    /**
     * android:根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context,float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of px2dp with the same half-up step: 10 dp at density 1.5 gives 15 + 0.5,
        // truncated to 15.
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * 使用户输入的电话号码通用 现在只把 开头是 +86的 给去掉，
     * 并删除所有非数字字符。
     *
     * @param phone
     * @return
     */
    public static String getNumerToPhone(String phone) {
        // A null phone goes straight to the return. Non-null input is trimmed, loses a leading +86
        // and is then reduced to digits, so "+86 12-34" ends as "1234".
        if (phone != null) {
            phone = phone.trim();

            //去除通用的前缀。
            if (phone.startsWith("+86")) {
                // replaceFirst takes a regex, so the plus sign is escaped. startsWith has already
                // shown the match sits at the front, so only that prefix is removed.
                phone = phone.replaceFirst("\\+86", "");
            }
            // 去除所有的汉字 和 特殊的字符。
            phone = deleteNotDigitChar(phone);
        }
        return phone;
    }

    /**
     * 将特殊的字符（汉字和符号）全部删掉，只保留数字。
     *
     * @param current_value
     * @return String
     */
    public static String deleteNotDigitChar(String current_value) {

        // Null and blank input come back unchanged, so a string of only spaces keeps its spaces
        // instead of becoming empty.
        if (null == current_value || current_value.trim().equals("")) {
            return current_value;
        }
        char[] source = current_value.toCharArray();
        char[] result = new char[source.length];
        int j = result.length - 1;
        if (source == null || source.length <= 0) {
            return null;
        }

        // Digits are copied from the end backwards into the end of result, so unused leading slots
        // keep the char value 0.
        for (int i = source.length - 1; i >= 0; i--) {
            if (Character.isDigit(source[i])) {
                result[j--] = source[i];
            }
            // result has the same length as source, so j can reach -1 only when every char of
            // source was a digit.
            if (j < 0) {
                break;
            }
        }
        // trim drops the leading zero chars because they are at or below the space character:
        // "a1b2" fills result as [0, 0, '1', '2'] and returns "12".
        return new String(result).trim();
    }

    /**
     * 去除空格
     *
     * @param keyword
     * @return
     */
    public static String getReplaceSpace(String keyword) {

        // Only the ASCII space is removed; tabs and other whitespace stay, and null is returned as
        // null.
        if (keyword != null && -1 != keyword.indexOf(" ")) {
            return keyword.replace(" ", "");
        } else {
            return keyword;
        }
    }

    /**
     * 判断字符串是否有值，如果不为null或者""，则返回true，否则返回false
     */
    public static boolean isNotEmpty(String str) {

        // isNotEmpty and isEmpty both treat whitespace-only strings as empty, so for every input
        // one returns the negation of the other.
        if (str != null && !"".equals(str.trim())) {
            return true;
        }

        return false;
    }

    /**
     * 判断字符串是否为null或长度为0
     *
     * @param s 待校验字符串
     * @return {@code true}: 空<br> {@code false}: 不为空
     */
    public static boolean isEmpty(String s) {
        return (s == null || "".equals(s.trim()));
    }

    /**
     * 格式化字符串
     *
     * @param format 格式化的样式
     * @param args   参数
     * @return 经过格式化后的字符串
     */
    public static String format(String format, Object... args) {
        // Each numbered placeholder is replaced everywhere, in argument order:
        // format("{0}-{1}-{0}", "a", 7) gives "a-7-a". Because the passes run in order, text
        // inserted for {0} that itself contains "{1}" is replaced on the next pass.
        for (int i = 0, len = args.length; i < len; i++) {
            //匹配对应的占位符
            format = format.replace("{" + i + "}", args[i].toString());
        }
        return format;
    }


    /**
     * Reads the gender digit of a resident ID: index 16 for 18-character numbers and index 14 for
     * 15-character ones. An odd digit returns 男 (male), an even one 女 (female), and any other
     * length returns an error message instead. A non-digit at that index makes Integer.parseInt
     * throw.
     */
    public static String execute(String id) {
        // 18 位身份证
        if (id.length() == 18) {
            char xingbie = (id.substring(16, 17)).charAt(0);
            if (Integer.parseInt(xingbie + "") % 2 != 0) {
                return "男";
            } else {
                return "女";
            }
        } else if (id.length() == 15){     //15 位身份证
            char xingbie = (id.substring(14, 15)).charAt(0);
            if (Integer.parseInt(xingbie + "") % 2 != 0) {
                return "男";
            } else {
                return "女";
            }
        }else {
            return "身份证号有误,请重新验证";
        }
    }

    public static String doubleToString(double d){
        // The "0.00" pattern always prints two decimals and at least one integer digit, using
        // DecimalFormat's default half-even rounding and the default locale's symbols: 0.5 gives
        // "0.50".
        DecimalFormat df = new DecimalFormat("0.00");
        String d_string = df.format(d);
        return d_string;
    }

    /**
     * Masks the last count characters: ("abcdef", 2) gives "abcd**". When count is negative or
     * longer than the string, or str is null, the exception is printed and the initial empty
     * string is returned.
     */
    public static String replaceSubString(String str,int count){
        String string = "";
        String setstr;
        try{
            //获取字符串
            string = str.substring(0, str.length()-count);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < count; i++) {
                buffer.append("*");
            }
            setstr = buffer.toString();
            string = string+setstr;
        }catch (Exception e){
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Replaces only the first character with an asterisk: "abc" gives "*bc". An empty or null
     * input throws inside the try and returns "".
     */
    public static String replaceSubStringFirst(String str){
        String string = "";
        String setstr;
        try{
            //获取字符串
            string = str.substring(1, str.length());
            StringBuffer buffer = new StringBuffer();
            setstr = buffer.append("*").toString();
            string = setstr+string;
        }catch (Exception e){
            e.printStackTrace();
        }
        return string;
    }

    public static String zeroize(int number) {
        // Pads single-digit values to two characters: 7 gives "07", while 12 stays "12".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    //判断输入的字符串是否含有中文
    public static boolean isChineseChar(String str) {
        boolean temp = false;
        // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs. find() succeeds on
        // the first match anywhere, so full-width punctuation alone does not count.
        // isContainChinese runs the same check.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }

    public static String beforeSix(String time) {
        // find() takes the first run of six consecutive digits anywhere, so "ab123456789" gives
        // "123456"; with no such run the input is returned unchanged.
        Pattern p2 = Pattern.compile("[0-9]{6}");//定义正则表达式规则
        Matcher m2 = p2.matcher(time);//用括行规则判断时间是否符合规则
        if (m2.find()) {
            time = m2.group();//把符合规则的字符串取出来
        }
        return time;
    }

    //取字符串的前lenth位
    public static String ChinesebeforeSix(String time, int lenth) {
        // Throws StringIndexOutOfBoundsException when lenth is negative or exceeds the string
        // length.
        return time.substring(0, lenth);
    }

    /**
     * Type "1" selects access_token, "2" selects user_id, and any other value, null included,
     * selects expires_in; calling equals on the literal keeps a null type from throwing. \w+ stops
     * at the first character that isn't a letter, digit or underscore, such as the next '&'.
     * Returns "" when the chosen pattern finds nothing.
     */
    public static String urlParm(String url, String type) {
        //截取出最前面的
        String s = "access_token=(\\w+)&expires_in="; //access_token开始位置
        String s1 = "&user_id=(\\w+)";            //user_id开始位置
        String s2 = "&expires_in=(\\w+)";         //expires_in开始位置
        Pattern p = Pattern.compile(s);          //编译正则表达式
        Pattern p1 = Pattern.compile(s1);
        Pattern p2 = Pattern.compile(s2);
        Matcher m = p.matcher(url);             //使用url匹配正则表达式
        Matcher m1 = p1.matcher(url);
        Matcher m2 = p2.matcher(url);
        if ("1".equals(type)) {
            if (m.find()) {
                return m.group(1);
            }
        } else if ("2".equals(type)) {
            if (m1.find()) {
                return m1.group(1);
            }
        } else {
            if (m2.find()) {
                return m2.group(1);
            }
        }
        return "";
    }

    public static boolean isContainCharacter(String str) {
        // The character class holds only the tilde, so this reports whether str contains at least
        // one '~'.
        Pattern p = Pattern.compile("[~]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 将;以\n的形式打印到界面
     * @param editcontent
     * @return
     */
    public static String stringNewline(String editcontent) {
        String aa = editcontent;
        // replaceAll reads ";" as a regex that matches each semicolon literally, so "a;b" becomes
        // "a", a newline, then "b".
        String str = aa.replaceAll(";", "\n");
        str = str.replace(";", "\n\n");
        return str;
    }

    /**
     * 将Long类型转化为时分秒
     * @param time 秒
     * @param hour_tv 时
     * @param minute_tv 分
     * @param second_tv 秒
     */
    public static void LongToTimeStr(Long time,TextView hour_tv,TextView minute_tv,TextView second_tv){
        // The split uses the full-width colon that formatLongToTimeStr writes. With any other
        // separator the whole string would stay one part and parseInt would throw.
        String formatLongToTimeStr = formatLongToTimeStr(time);
        String[] time_arr = formatLongToTimeStr.split("：");
        // Each part below 10 gets a leading zero: 3725 seconds arrives as "1：2：5" and shows 01, 02
        // and 05.
        for(int i = 0;i<time_arr.length;i++){
            if(i==0){
                if(Integer.parseInt(time_arr[0])<10) {
                    hour_tv.setText("0" + time_arr[0]);
                }else{
                    hour_tv.setText(time_arr[0]);
                }
            }
            if(i==1){
                if(Integer.parseInt(time_arr[1])<10) {
                    minute_tv.setText("0" + time_arr[1]);
                }else{
                    minute_tv.setText(time_arr[1]);
                }
            }
            if(i==2){
                if(Integer.parseInt(time_arr[2])<10) {
                    second_tv.setText("0" + time_arr[2]);
                }else{
                    second_tv.setText(time_arr[2]);
                }
            }
        }
    }

    /**
     * 秒转化为"时：分：秒"格式的字符串
     *
     * @param secondTime
     * @return
     */
    public static String formatLongToTimeStr(Long secondTime) {

        int second = 0;
        int minute = 0;
        int hour = 0;

        // intValue keeps only the low 32 bits of the long, and a null secondTime throws on
        // unboxing.
        second = secondTime.intValue();

        // Trace for 3725: minute = 62 and second = 5, then hour = 1 and minute = 2. Hours do not
        // wrap at 24, so 90000 seconds gives 25 hours.
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
            if (minute >= 60) {
                hour = minute / 60;
                minute = minute % 60;
            }
        }

        // Parts are joined with the full-width colon '：', not ':', because LongToTimeStr splits on
        // exactly that character.
        String result = "" + hour + "：" + minute + "：" + second;

        return result;
    }

    public static boolean isMobileNO(String mobiles)
    {
        // TextUtils.isEmpty covers both null and "". Otherwise the whole string must be "1"
        // followed by exactly ten digits, eleven characters in all.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches("[1]\\d{10}");
    }

    /**
     * 得到手机的imei号
     * @param activity
     * @return
     */
    public static String getIMEI(Context activity) {
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The system service is cast to TelephonyManager and its device id is returned as
        // reported, with no fallback.
        String imei = tm.getDeviceId();
        return imei;
    }

    //获取ANDROID_ID
    public static String getANDROIDID(Context activity) {
        // Reads the ANDROID_ID key through Settings.System with the context's content resolver and
        // returns it without a check; getPhoneNum adds the empty check.
        String ANDROID_ID = Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID);
        return ANDROID_ID;
    }

    //获取ANDROID_ID，为空时返回占位值
    public static String getPhoneNum(Context activity) {
        String ANDROID_ID = getANDROIDID(activity);
        // Null and "" are both replaced by a fixed literal, so callers always get a non-empty
        // string.
        if (TextUtils.isEmpty(ANDROID_ID)) {
            ANDROID_ID = "xxxxxxxxxxxxx";
        }
        return ANDROID_ID;
    }

    /**
     * 获取MAC地址
     *
     * @return macAddress
     */
    public static String getWifiMac() {

        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        String wifiMac = null;
        // Every interface with a hardware address is formatted, but only the one named wlan0 is
        // kept. If several carry that name the last wins, and null is returned when none does.
        while (interfaces.hasMoreElements()) {
            NetworkInterface iF = interfaces.nextElement();

            byte[] addr = new byte[0];
            try {
                addr = iF.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            // Interfaces that report no hardware address are skipped before any formatting.
            if (addr == null || addr.length == 0) {
                continue;
            }

            StringBuilder buf = new StringBuilder();
            for (byte b : addr) {
                // %02X prints each byte as two uppercase hex digits and shows negative bytes
                // unsigned, so {0x0A, (byte) 0xAB} builds "0A:AB:" before the trailing colon is
                // removed.
                buf.append(String.format("%02X:", b));
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            String mac = buf.toString();
            String name = iF.getName();

            if (name.equals("wlan0")) {
                wifiMac = mac;
            }
        }
        return wifiMac;
    }


    public static String beforeTwo(String time){
        // Same as beforeSix but for the first run of two digits: "12345" gives "12", and unmatched
        // input is returned unchanged.
        Pattern p2 = Pattern.compile("[0-9]{2}");//定义正则表达式规则
        Matcher m2 = p2.matcher(time);//用括行规则判断时间是否符合规则
        if (m2.find()) {
            time = m2.group();//把符合规则的字符串取出来
        }
        return  time;
    }

    /**
     * 验证手机号码
     *
     * @return true-手机号符合规则,false-手机号不符合规则
     */
    public static boolean isCellPhoneNo(String strPhoneNo) {
        boolean blnRet = false;
        // The length test runs first, so any string that isn't exactly eleven characters returns
        // false without reaching the pattern; a null strPhoneNo throws here.
        if (strPhoneNo.length() != 11) {
            return blnRet;
        }
        Pattern pattern = Pattern.compile("^1[35]\\d{9}||18[689]\\d{8}$");
        Matcher matcher = pattern.matcher(strPhoneNo);
        blnRet = matcher.matches();
        return blnRet;
    }

    /**
     * 判断是否有读写权限
     *
     * @return
     */
    public static boolean isuser() {
        boolean canWrite = false;
        // Writability is checked only when external storage reports MEDIA_MOUNTED. In that case
        // the result is File.canWrite on the storage root.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sd = new File(Environment.getExternalStorageDirectory().getPath());
            Log.e("qq", "sd = " + sd);
            canWrite = sd.canWrite();
            return canWrite;
        } else
            return false;
    }

    //判断应用是否在运行的任务中
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 running tasks and stops at the first whose top or base activity
        // belongs to the fixed package name compared below.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.os.refueling") || info.baseActivity.getPackageName().equals("com.os.refueling")) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * double类型 保留两位小数
     *
     * @param slurry
     * @return
     */
    public static String pointLasterTwo(Double slurry) {
        // String.format rounds half-up to two decimals with the default locale's symbols, so the
        // separator may not be '.'; a null slurry prints "null".
        return String.format("%.2f", slurry);
    }


    public static String Intercept(String slurry) {
        int length = slurry.length();

        // Drops the first nine characters: "123456789abc" gives "abc". Strings shorter than nine
        // characters throw.
        return slurry.substring(9, length);
    }

    /**
     * 获取 APP 缓存目录
     *
     * @return String
     */
    public static String getAppCache(Context context) {
        String path = null;

        // String concatenation uses the File's path, and the appended "/" lets callers add a file
        // name directly.
        path = context.getCacheDir() + "/";

        return path;
    }


    //根据身份证号，查询出其所属的地区
    public static String searchIdArea(int IdTwoNum) {
        String cityName = null;
        // Maps a two-digit region code to its province-level name. Codes with no case, such as 16
        // or 99, reach the default and yield null, so callers must check the result.
        switch (IdTwoNum) {
            case 11:
                cityName = "北京市";
                break;
            case 12:
                cityName = "天津市";
                break;
            case 13:
                cityName = "河北省";
                break;
            case 14:
                cityName = "山西省";
                break;
            case 15:
                cityName = "内蒙古自治区";
                break;
            case 21:
                cityName = "辽宁省";
                break;
            case 22:
                cityName = "吉林省";
                break;
            case 23:
                cityName = "黑龙江省";
                break;
            case 31:
                cityName = "上海市";
                break;
            case 32:
                cityName = "江苏省";
                break;
            case 33:
                cityName = "浙江省";
                break;
            case 34:
                cityName = "安徽省";
                break;
            case 35:
                cityName = "福建省";
                break;
            case 36:
                cityName = "江西省";
                break;
            case 37:
                cityName = "山东省";
                break;
            case 41:
                cityName = "河南省";
                break;
            case 42:
                cityName = "湖北省";
                break;
            case 43:
                cityName = "湖南省";
                break;
            case 44:
                cityName = "广东省";
                break;
            case 45:
                cityName = "广西壮族自治区";
                break;
            case 46:
                cityName = "海南省";
                break;
            case 50:
                cityName = "重庆市";
                break;
            case 51:
                cityName = "四川省";
                break;
            case 52:
                cityName = "贵州省";
                break;
            case 53:
                cityName = "云南省";
                break;
            case 54:
                cityName = "西藏自治区";
                break;
            case 61:
                cityName = "陕西省";
                break;
            case 62:
                cityName = "甘肃省";
                break;
            case 63:
                cityName = "青海省";
                break;
            case 64:
                cityName = "宁夏回族自治区";
                break;
            case 65:
                cityName = "新疆维吾尔自治区";
                break;
            case 71:
                cityName = "台湾省";
                break;
            case 81:
                cityName = "香港特别行政区";
                break;
            case 91:
                cityName = "澳门特别行政区";
                break;
            default:
                cityName = null;
        }
        return cityName;
    }
}
