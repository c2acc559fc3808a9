/*
 * Collects interception rules for MyBatis and turns them into an Interceptor. listen and with
 * record which PluginEnum methods to catch, keyed by the interface they belong to. AddWrapper
 * attaches before/after actions or a replacing function to those entries, and action adds
 * callbacks that run for every caught call. The interceptor's plugin step wraps a target in a JDK
 * proxy only if it implements a registered interface. The proxy matches each call by
 * Method.toString against the registered signatures, and for a match runs global actions, before
 * actions, the function or the real call, then after actions in reverse. Rules are read at call
 * time, so registrations made after build still apply.
 */
package zalmedor.mybatis.extension.plugin;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;

import zalmedor.jex.extra.function.SupplierThrow;
import zalmedor.jex.util.collection.MapUtil;
import zalmedor.jex.util.lang.ExceptionUtil;

public class PluginBuilder {

  public static PluginBuilder create() {
    return new PluginBuilder();
  }

  private PluginBuilder() {
  }

  /**
   * These run for every matched call, ahead of any per-plugin action.
   */
  List<Consumer<Invocation>> globalAction = new ArrayList<>();
  /**
   * Keyed by the interface from getPluginClass. wrap uses the keys to choose which interfaces to
   * proxy.
   */
  Multimap<Class<?>, PluginEnum> plugins = HashMultimap.create();
  /**
   * A list of suppliers per plugin, so an action can be one shared instance or a new instance per
   * call.
   */
  HashMap<PluginEnum, List<Supplier<BeforeAfterAction>>> actions = new HashMap<>();
  /**
   * At most one function per plugin; a later with(...).function(...) replaces the earlier one.
   */
  HashMap<PluginEnum, Function<Invocation, Object>> functions = new HashMap<>();

  public PluginBuilder listen(PluginEnum pe) {
    if (!plugins.containsValue(pe)) {
      plugins.put(pe.getPluginClass(), pe);
    }
    return this;
  }

  public PluginBuilder action(Consumer<Invocation> c) {
    globalAction.add(c);
    return this;
  }

  public AddWrapper with(PluginEnum... pes) {
    return new AddWrapper(pes);
  }

  public PluginBuilder compose(UnaryOperator<PluginBuilder> transform) {
    return transform.apply(this);
  }

  public Interceptor build() {
    return new InnerInterceptor();
  }

  public class AddWrapper {
    PluginEnum[] pes;

    private AddWrapper(PluginEnum... pes) {
      // Naming plugins in with(...) also registers them for listening, so a separate listen call
      // is not needed.
      Stream.of(pes).forEach(PluginBuilder.this::listen);
      this.pes = pes;
    }

    public PluginBuilder before(Consumer<Invocation> before) {
      BeforeAfterAction action = BeforeAfterAction.before(before);
      // The supplier hands back the same action object on every call, so this one instance is
      // shared across all invocations and all plugins in pes.
      Stream.of(pes).forEach(pe -> MapUtil.getOrPutDefault(actions, pe, ArrayList::new).add(() -> action));
      return PluginBuilder.this;
    }

    public PluginBuilder after(Consumer<Invocation> after) {
      BeforeAfterAction action = BeforeAfterAction.after(after);
      Stream.of(pes).forEach(pe -> MapUtil.getOrPutDefault(actions, pe, ArrayList::new).add(() -> action));
      return PluginBuilder.this;
    }

    public PluginBuilder action(Consumer<Invocation> before, Consumer<Invocation> after) {
      BeforeAfterAction action = BeforeAfterAction.create(before, after);
      Stream.of(pes).forEach(pe -> MapUtil.getOrPutDefault(actions, pe, ArrayList::new).add(() -> action));
      return PluginBuilder.this;
    }

    public PluginBuilder action(Supplier<BeforeAfterAction> factory) {
      // The factory is called once per matched invocation, so it can return a fresh action holding
      // per-call state between before and after.
      Stream.of(pes).forEach(pe -> MapUtil.getOrPutDefault(actions, pe, ArrayList::new).add(factory));
      return PluginBuilder.this;
    }

    public PluginBuilder function(Function<Invocation, Object> func) {
      Stream.of(pes).forEach(pe -> functions.put(pe, func));
      return PluginBuilder.this;
    }
  }

  private Object wrap(Object target) {
    Class<?> type = target.getClass();
    Class<?>[] interfaces = getAllInterfaces(type, plugins.keySet());
    if (interfaces.length > 0) {
      // The proxy exposes only the registered interfaces found on the target, so callers see it
      // only through those types.
      return Proxy.newProxyInstance(type.getClassLoader(), interfaces, new MyPlugin(target));
    }
    return target;
  }

  /**
   * Walks the class and its superclasses, checking only the interfaces each one lists directly. An
   * interface reached only through another interface's extends clause is not collected.
   */
  private Class<?>[] getAllInterfaces(Class<?> type, Collection<Class<?>> classes) {
    Set<Class<?>> interfaces = new HashSet<>();
    while (type != null) {
      for (Class<?> c : type.getInterfaces()) {
        if (classes.contains(c)) {
          interfaces.add(c);
        }
      }
      type = type.getSuperclass();
    }
    return interfaces.toArray(new Class[interfaces.size()]);
  }

  public interface BeforeAfterAction {

    public void before(Invocation i);

    public void after(Invocation i);

    public static BeforeAfterAction create(Consumer<Invocation> before, Consumer<Invocation> after) {
      return new BeforeAfterAction() {

        @Override
        public void before(Invocation i) {
          before.accept(i);
        }

        @Override
        public void after(Invocation i) {
          after.accept(i);
        }
      };
    }

    public static BeforeAfterAction before(Consumer<Invocation> before) {
      return create(before, e -> {
      });
    }

    public static BeforeAfterAction after(Consumer<Invocation> after) {
      return create(e -> {
      }, after);
    }
  }

  private class MyPlugin implements InvocationHandler {
    private Object target;

    private MyPlugin(Object target) {
      this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      try {
        // get plugin
        String methodString = method.toString();
        Invocation invocation = new Invocation(target, method, args);
        // Looks through every registered interface assignable from the method's declaring class,
        // and takes the first PluginEnum whose stored signature string equals this method's
        // toString exactly.
        Optional<PluginEnum> op = Stream.of(method.getDeclaringClass())
            .flatMap(c -> plugins.keySet().stream()
                .filter(dc -> dc.isAssignableFrom(c)))
            .map(plugins::get)
            .flatMap(Collection::stream)
            .filter(pe -> pe.getPluginMethod().equals(methodString))
            .findFirst();
        if (!op.isPresent()) {
          // direct call
          return invocation.proceed();
        }
        PluginEnum plugin = op.get();
        // Global actions run only for calls that matched a registered plugin; unmatched calls skip
        // them.
        globalAction.forEach(a -> a.accept(invocation));
        // action
        List<Supplier<BeforeAfterAction>> actionFactoryList = actions.getOrDefault(plugin, Collections.emptyList());
        // The suppliers are resolved once up front, so the same action objects receive both before
        // and after for this call.
        List<BeforeAfterAction> actionList = actionFactoryList.stream()
            .map(Supplier::get)
            .collect(Collectors.toList());
        actionList.forEach(a -> a.before(invocation));
        // With a function set, it takes the place of the real call. The target method runs only if
        // the function itself calls invocation.proceed().
        Object result = ExceptionUtil.uncheck(Optional.ofNullable(functions.get(plugin))
            .map(f -> (SupplierThrow) () -> f.apply(invocation))
            .orElse(() -> invocation.proceed()));
        // Reversing makes the actions nest: the first registered runs its before first and its
        // after last. If the call throws, no after action runs.
        Lists.reverse(actionList)
            .forEach(a -> a.after(invocation));
        return result;
      } catch (Exception e) {
        // Reflection wraps exceptions from the target, and MyBatis's unwrapThrowable strips those
        // wrappers so callers get the underlying throwable.
        throw org.apache.ibatis.reflection.ExceptionUtil.unwrapThrowable(e);
      }
    }

  }

  private final class InnerInterceptor implements Interceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
      // Proxies from wrap send calls straight to MyPlugin.invoke and never reach this method, so
      // calling it throws.
      throw new UnsupportedOperationException();
    }

    @Override
    public void setProperties(Properties properties) {
    }

    @Override
    public Object plugin(Object target) {
      return PluginBuilder.this.wrap(target);
    }
  }
}
