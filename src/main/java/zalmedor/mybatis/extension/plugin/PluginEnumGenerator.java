/*
 * Prints Java source for one PluginEnum-style enum per MyBatis plugin interface, from the
 * interface's reflected methods. getEnum names each constant after the method, with overloads
 * numbered. It stores Method.toString as the constant's signature, so the output matches what
 * PluginBuilder compares at call time. main prints the enums for all four interfaces to standard
 * output.
 */
package zalmedor.mybatis.extension.plugin;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.executor.statement.StatementHandler;

import zalmedor.jex.util.lang.AssertUtil;
import zalmedor.jex.util.string.StringUtil;

public class PluginEnumGenerator {
  /**
   * ImmutableMap keeps insertion order, so main prints Executor, ParameterHandler,
   * ResultSetHandler, StatementHandler in that order. main reads only the keys; the enum classes
   * in the values are not used here.
   */
  public static final Map<Class<?>, Class<? extends Enum<?>>> PLUGIN_CLASSES = ImmutableMap.<Class<?>, Class<? extends Enum<?>>> builder()
      .put(Executor.class, PluginEnum.ExecutorPlugin.class)
      .put(ParameterHandler.class, PluginEnum.ParameterHandlerPlugin.class)
      .put(ResultSetHandler.class, PluginEnum.ResultSetHandlerPlugin.class)
      .put(StatementHandler.class, PluginEnum.StatementHandlerPlugin.class)
      .build();

  /**
   * The placeholders are, in order: the enum name, the joined constants, the enum name again for
   * the constructor, and the interface's fully qualified name for getPluginClass.
   */
  private static final String ENUM_CLASS_TEMPLATE = "" +
      "  enum %s implements PluginEnum {\n" +
      "    %s;\n" +
      "\n" +
      "    private final String pluginMethod;\n" +
      "\n" +
      "    private %s(String pluginMethod) {\n" +
      "      this.pluginMethod = pluginMethod;\n" +
      "    }\n" +
      "\n" +
      "    @Override\n" +
      "    public Class<?> getPluginClass() {\n" +
      "      return %s.class;\n" +
      "    }\n" +
      "\n" +
      "    @Override\n" +
      "    public String getPluginMethod() {\n" +
      "      return pluginMethod;\n" +
      "    }\n" +
      "  }";
  /**
   * Yields one constant such as NAME("public abstract ..."), with the signature text placed
   * between quotes unchanged.
   */
  private static final String ENUM_TEMPLATE = "%s(\"%s\")";

  public static void main(String[] args) throws ClassNotFoundException {
    PLUGIN_CLASSES.keySet()
        .forEach(c -> System.out.println(getEnum(c)));
  }

  static String getEnum(Class<?> c) {
    // Only interfaces are accepted, since the output enums describe interface methods for
    // proxying.
    AssertUtil.assertTrue(c.isInterface());
    String className = c.getSimpleName() + "Plugin";
    List<String> names = new ArrayList<>();
    List<String> enums = new ArrayList<>();
    // getMethods() has no guaranteed order, so overloads are sorted: the one with the most
    // parameters keeps the plain name, as in PluginEnum.
    Stream.of(c.getMethods())
        .sorted(Comparator.comparingInt(m -> -m.getParameterCount()))
        .forEach(m -> {
          String enumName = m.getName();
          // overloaded methods get a numeric suffix, starting at 2
          for (int index = 1; names.contains(enumName); enumName = m.getName() + ++index)
            ;
          names.add(enumName);
          // The stored signature is m.toString(), exactly what PluginBuilder's proxy compares
          // against at call time.
          enums.add(String.format(ENUM_TEMPLATE, StringUtil.camelToUnderline(enumName), m.toString()));
        });
    return String.format(ENUM_CLASS_TEMPLATE, className,
        String.join(",\n    ", enums),
        className, c.getName());
  }
}
