/*
 * Process-wide static settings; url is the base that CustomerList prefixes to its
 * read_customer.php requests.
 */
package www.amisys.teabook;

public class CMS_Global {
    public static String CompanyName="";
    public static String CmpCode="";
    public static String CmpName="";
    public static Integer ctr=0;
    public static String LastSync="";
    public static String url="https://projects.shop.example/android/tea_001/";
}
