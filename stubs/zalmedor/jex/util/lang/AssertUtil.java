// Stand-in for the maker's helper library zalmedor.jex, which no registry serves: only the
// members this project calls.
package zalmedor.jex.util.lang;

public class AssertUtil {
  public static void assertTrue(boolean b) {
    if (!b) {
      throw new IllegalArgumentException("assertion failed");
    }
  }
}
