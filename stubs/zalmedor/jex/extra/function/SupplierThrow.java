// Stand-in for the maker's helper library zalmedor.jex, which no registry serves: only the
// members this project calls.
package zalmedor.jex.extra.function;

@FunctionalInterface
public interface SupplierThrow<T, E extends Throwable> {
  T get() throws E;
}
