/*
 * Checks what interceptors built by PluginBuilder do around MyBatis calls on Example's database:
 * the order of before and after actions, what a failing call skips, and that a function's result
 * replaces the call. The mapper helper keeps the session in a field so close() can release it
 * after each test.
 */
package zalmedor.mybatis.extension.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.SqlSession;
import org.junit.After;
import org.junit.Test;

import zalmedor.mybatis.extension.Example;
import zalmedor.mybatis.extension.Example.PersonMapper;
import zalmedor.mybatis.extension.plugin.PluginBuilder.BeforeAfterAction;
import zalmedor.mybatis.extension.plugin.PluginEnum.ExecutorPlugin;
import zalmedor.mybatis.extension.plugin.PluginEnum.StatementHandlerPlugin;

public class PluginBuilderTest {
  private final List<String> calls = new ArrayList<>();
  private SqlSession session;

  /**
   * open() already runs the create and insert calls through the interceptor, so listened actions
   * may record entries before the test body starts.
   */
  private PersonMapper mapper(PluginBuilder builder) {
    session = Example.open(builder.build()).openSession(true);
    return session.getMapper(PersonMapper.class);
  }

  @After
  public void close() {
    session.close();
  }

  @Test
  public void actionsRunAroundListenedCallsOnly() {
    PersonMapper mapper = mapper(PluginBuilder.create()//
        .action(i -> calls.add("global"))//
        .with(ExecutorPlugin.QUERY_2).before(i -> calls.add("before"))//
        .with(ExecutorPlugin.QUERY_2).after(i -> calls.add("after"))//
        .with(ExecutorPlugin.QUERY_2).action(i -> calls.add("before 2"), i -> calls.add("after 2"))//
        .with(ExecutorPlugin.QUERY_2)
        .action(() -> BeforeAfterAction.create(i -> calls.add("before 3"), i -> calls.add("after 3")))//
        // the statement runs inside the executor's query
        .compose(b -> b.with(StatementHandlerPlugin.QUERY).before(i -> calls.add("statement"))));
    // the table was created and filled by calls that are not listened to
    assertEquals(Collections.emptyList(), calls);
    assertEquals(Arrays.asList("Ann", "Bob"), mapper.names());
    // Before actions run in registration order and after actions in reverse, so the first
    // registration wraps the rest; the global action has no after part and fires once per listened
    // call, the executor query and the statement query inside it.
    assertEquals(Arrays.asList("global", "before", "before 2", "before 3", "global", "statement", "after 3", "after 2",
        "after"), calls);
  }

  @Test
  public void failedCallReachesCallerWithoutAfterActions() {
    PersonMapper mapper = mapper(PluginBuilder.create()//
        .with(ExecutorPlugin.UPDATE).action(i -> calls.add("before"), i -> calls.add("after")));
    // The setup inserts are listened UPDATE calls and have already added before and after entries.
    calls.clear();
    try {
      // Id 1 was inserted by open(), so this violates the primary key.
      mapper.insert(1, "Ann", 30);
      fail();
    } catch (PersistenceException e) {
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SQLIntegrityConstraintViolationException);
    }
    assertEquals(Collections.singletonList("before"), calls);
  }

  @Test
  public void functionReplacesTheCall() {
    List<String> replaced = Collections.singletonList("replaced");
    PersonMapper mapper = mapper(PluginBuilder.create().with(ExecutorPlugin.QUERY_2).function(i -> replaced));
    assertSame(replaced, mapper.names());
  }

  @Test
  public void functionReturningNullStillReplacesTheCall() {
    // clearCache reaches the executor's clearLocalCache, which the function replaces with a null
    // result, so nothing is cleared.
    PersonMapper mapper = mapper(PluginBuilder.create().with(ExecutorPlugin.CLEAR_LOCAL_CACHE).function(i -> null));
    List<String> names = mapper.names();
    session.clearCache();
    // the cache was not cleared, so the same list comes back
    assertSame(names, mapper.names());
  }
}
