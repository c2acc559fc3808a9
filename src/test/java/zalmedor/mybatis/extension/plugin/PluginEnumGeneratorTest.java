/*
 * Checks the enum source text PluginEnumGenerator produces for each plugin interface against the
 * enum it maps to, and that a non-interface type is rejected.
 */
package zalmedor.mybatis.extension.plugin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PluginEnumGeneratorTest {
  @Test
  public void generatedEnumsHoldEveryConstant() {
    PluginEnumGenerator.PLUGIN_CLASSES.forEach((type, enumType) -> {
      String generated = PluginEnumGenerator.getEnum(type);
      for (Enum<?> constant : enumType.getEnumConstants()) {
        // Each constant must appear as its name followed by its plugin method string in quotes and
        // parentheses.
        String expected = constant.name() + "(\"" + ((PluginEnum) constant).getPluginMethod() + "\")";
        assertTrue(expected, generated.contains(expected));
      }
    });
  }

  @Test(expected = IllegalArgumentException.class)
  public void onlyInterfacesAreAccepted() {
    PluginEnumGenerator.getEnum(Object.class);
  }
}
