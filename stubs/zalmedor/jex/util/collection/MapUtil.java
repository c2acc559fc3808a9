// Stand-in for the maker's helper library zalmedor.jex, which no registry serves: only the
// members this project calls.
package zalmedor.jex.util.collection;

import java.util.Map;
import java.util.function.Supplier;

public class MapUtil {
  /**
   * The key's value, putting the supplied default first when the key is absent.
   */
  public static <K, V> V getOrPutDefault(Map<K, V> map, K key, Supplier<V> defaultValue) {
    return map.computeIfAbsent(key, k -> defaultValue.get());
  }
}
