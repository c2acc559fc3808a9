// Stand-in for the maker's helper library zalmedor.jex, which no registry serves: only the
// members this project calls.
package zalmedor.jex.util.lang;

import java.lang.reflect.UndeclaredThrowableException;

import zalmedor.jex.extra.function.SupplierThrow;

public class ExceptionUtil {
  /**
   * Returns the supplier's value. A checked exception is wrapped in an
   * UndeclaredThrowableException, so its cause can be unwrapped again.
   */
  public static <T, E extends Throwable> T uncheck(SupplierThrow<T, E> supplier) {
    try {
      return supplier.get();
    } catch (RuntimeException | Error e) {
      throw e;
    } catch (Throwable e) {
      throw new UndeclaredThrowableException(e);
    }
  }
}
