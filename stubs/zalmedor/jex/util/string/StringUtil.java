// Stand-in for the maker's helper library zalmedor.jex, which no registry serves: only the
// members this project calls.
package zalmedor.jex.util.string;

public class StringUtil {
  /**
   * For example "setExecutorWrapper" gives "SET_EXECUTOR_WRAPPER" and "query2" gives "QUERY_2".
   */
  public static String camelToUnderline(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (i > 0 && (Character.isUpperCase(c) || Character.isDigit(c) && !Character.isDigit(s.charAt(i - 1)))) {
        sb.append('_');
      }
      sb.append(Character.toUpperCase(c));
    }
    return sb.toString();
  }
}
