/*
 * Lists, per MyBatis plugin interface, the methods a PluginBuilder can intercept. Each constant
 * pairs an interface with the exact Method.toString text of one of its methods. The proxy in
 * PluginBuilder compares a called method's toString to these strings, so only an exact match,
 * including modifiers, fully qualified parameter types and the throws clause, is intercepted. Any
 * other method passes straight to the target. The four nested enums each return one fixed
 * interface from getPluginClass. PluginBuilder uses that interface to decide which objects get
 * proxied. PluginEnumGenerator prints enums in this same shape from the interfaces on the
 * classpath.
 */
package zalmedor.mybatis.extension.plugin;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.executor.statement.StatementHandler;

/**
 * Any enum or class can implement this. PluginBuilder only needs the pair of interface and
 * signature string, and keys its actions and functions by the constant itself.
 */
public interface PluginEnum {
  /**
   * Get the type which this plugin is supported to interceptor.
   */
  Class<?> getPluginClass();

  /**
   * Invoke by {@link java.lang.reflect.Method}.toString(). When the Method is
   * one of this supported plugin type, it will be intercepted.
   */
  String getPluginMethod();

  /**
   * Constants for Executor. If a string here differs in any character from the signature of the
   * Executor interface on the classpath, that method is silently never intercepted.
   */
  enum ExecutorPlugin implements PluginEnum {
    UPDATE(
        "public abstract int org.apache.ibatis.executor.Executor.update(org.apache.ibatis.mapping.MappedStatement,java.lang.Object) throws java.sql.SQLException"),
    CLOSE(
        "public abstract void org.apache.ibatis.executor.Executor.close(boolean)"),
    QUERY(
        "public abstract java.util.List org.apache.ibatis.executor.Executor.query(org.apache.ibatis.mapping.MappedStatement,java.lang.Object,org.apache.ibatis.session.RowBounds,org.apache.ibatis.session.ResultHandler,org.apache.ibatis.cache.CacheKey,org.apache.ibatis.mapping.BoundSql) throws java.sql.SQLException"),
    /**
     * QUERY_2 is the four-argument query overload. The six-argument form holds the plain name
     * because the generator gives it to the overload with the most parameters and numbers the
     * rest.
     */
    QUERY_2(
        "public abstract java.util.List org.apache.ibatis.executor.Executor.query(org.apache.ibatis.mapping.MappedStatement,java.lang.Object,org.apache.ibatis.session.RowBounds,org.apache.ibatis.session.ResultHandler) throws java.sql.SQLException"),
    SET_EXECUTOR_WRAPPER(
        "public abstract void org.apache.ibatis.executor.Executor.setExecutorWrapper(org.apache.ibatis.executor.Executor)"),
    QUERY_CURSOR(
        "public abstract org.apache.ibatis.cursor.Cursor org.apache.ibatis.executor.Executor.queryCursor(org.apache.ibatis.mapping.MappedStatement,java.lang.Object,org.apache.ibatis.session.RowBounds) throws java.sql.SQLException"),
    FLUSH_STATEMENTS(
        "public abstract java.util.List org.apache.ibatis.executor.Executor.flushStatements() throws java.sql.SQLException"),
    ROLLBACK(
        "public abstract void org.apache.ibatis.executor.Executor.rollback(boolean) throws java.sql.SQLException"),
    CREATE_CACHE_KEY(
        "public abstract org.apache.ibatis.cache.CacheKey org.apache.ibatis.executor.Executor.createCacheKey(org.apache.ibatis.mapping.MappedStatement,java.lang.Object,org.apache.ibatis.session.RowBounds,org.apache.ibatis.mapping.BoundSql)"),
    IS_CACHED(
        "public abstract boolean org.apache.ibatis.executor.Executor.isCached(org.apache.ibatis.mapping.MappedStatement,org.apache.ibatis.cache.CacheKey)"),
    DEFER_LOAD(
        "public abstract void org.apache.ibatis.executor.Executor.deferLoad(org.apache.ibatis.mapping.MappedStatement,org.apache.ibatis.reflection.MetaObject,java.lang.String,org.apache.ibatis.cache.CacheKey,java.lang.Class)"),
    GET_TRANSACTION(
        "public abstract org.apache.ibatis.transaction.Transaction org.apache.ibatis.executor.Executor.getTransaction()"),
    IS_CLOSED(
        "public abstract boolean org.apache.ibatis.executor.Executor.isClosed()"),
    COMMIT(
        "public abstract void org.apache.ibatis.executor.Executor.commit(boolean) throws java.sql.SQLException"),
    CLEAR_LOCAL_CACHE(
        "public abstract void org.apache.ibatis.executor.Executor.clearLocalCache()"),

    /**
     * The constant list ends with a trailing comma and a lone semicolon, so constants can be added
     * or removed without touching the separators.
     */
    ;

    /**
     * The signature is compared with String.equals to Method.toString of each proxied call.
     */
    private final String pluginMethod;

    private ExecutorPlugin(String pluginMethod) {
      this.pluginMethod = pluginMethod;
    }

    @Override
    public Class<?> getPluginClass() {
      // Every constant returns the same interface, so any number of constants listened to in a
      // builder share one key in its plugin multimap.
      return Executor.class;
    }

    @Override
    public String getPluginMethod() {
      return pluginMethod;
    }
  }

  /**
   * Constants for ParameterHandler, built the same way as ExecutorPlugin.
   */
  enum ParameterHandlerPlugin implements PluginEnum {
    GET_PARAMETER_OBJECT(
        "public abstract java.lang.Object org.apache.ibatis.executor.parameter.ParameterHandler.getParameterObject()"),
    SET_PARAMETERS(
        "public abstract void org.apache.ibatis.executor.parameter.ParameterHandler.setParameters(java.sql.PreparedStatement) throws java.sql.SQLException"),

    ;

    private final String pluginMethod;

    private ParameterHandlerPlugin(String pluginMethod) {
      this.pluginMethod = pluginMethod;
    }

    @Override
    public Class<?> getPluginClass() {
      return ParameterHandler.class;
    }

    @Override
    public String getPluginMethod() {
      return pluginMethod;
    }
  }

  /**
   * Constants for ResultSetHandler. Each signature names its java.sql parameter type exactly as
   * Method.toString prints it.
   */
  enum ResultSetHandlerPlugin implements PluginEnum {
    HANDLE_CURSOR_RESULT_SETS(
        "public abstract org.apache.ibatis.cursor.Cursor org.apache.ibatis.executor.resultset.ResultSetHandler.handleCursorResultSets(java.sql.Statement) throws java.sql.SQLException"),
    HANDLE_OUTPUT_PARAMETERS(
        "public abstract void org.apache.ibatis.executor.resultset.ResultSetHandler.handleOutputParameters(java.sql.CallableStatement) throws java.sql.SQLException"),
    HANDLE_RESULT_SETS(
        "public abstract java.util.List org.apache.ibatis.executor.resultset.ResultSetHandler.handleResultSets(java.sql.Statement) throws java.sql.SQLException"),

    ;

    private final String pluginMethod;

    private ResultSetHandlerPlugin(String pluginMethod) {
      this.pluginMethod = pluginMethod;
    }

    @Override
    public Class<?> getPluginClass() {
      return ResultSetHandler.class;
    }

    @Override
    public String getPluginMethod() {
      return pluginMethod;
    }
  }

  /**
   * UPDATE, QUERY and QUERY_CURSOR repeat names from ExecutorPlugin but belong to a separate enum
   * type. PluginBuilder keys on the constants, so they never collide.
   */
  enum StatementHandlerPlugin implements PluginEnum {
    UPDATE(
        "public abstract int org.apache.ibatis.executor.statement.StatementHandler.update(java.sql.Statement) throws java.sql.SQLException"),
    /**
     * The second parameter is written as java.lang.Integer, the boxed type, because
     * Method.toString prints the declared type.
     */
    PREPARE(
        "public abstract java.sql.Statement org.apache.ibatis.executor.statement.StatementHandler.prepare(java.sql.Connection,java.lang.Integer) throws java.sql.SQLException"),
    QUERY(
        "public abstract java.util.List org.apache.ibatis.executor.statement.StatementHandler.query(java.sql.Statement,org.apache.ibatis.session.ResultHandler) throws java.sql.SQLException"),
    QUERY_CURSOR(
        "public abstract org.apache.ibatis.cursor.Cursor org.apache.ibatis.executor.statement.StatementHandler.queryCursor(java.sql.Statement) throws java.sql.SQLException"),
    PARAMETERIZE(
        "public abstract void org.apache.ibatis.executor.statement.StatementHandler.parameterize(java.sql.Statement) throws java.sql.SQLException"),
    BATCH(
        "public abstract void org.apache.ibatis.executor.statement.StatementHandler.batch(java.sql.Statement) throws java.sql.SQLException"),
    GET_BOUND_SQL(
        "public abstract org.apache.ibatis.mapping.BoundSql org.apache.ibatis.executor.statement.StatementHandler.getBoundSql()"),
    GET_PARAMETER_HANDLER(
        "public abstract org.apache.ibatis.executor.parameter.ParameterHandler org.apache.ibatis.executor.statement.StatementHandler.getParameterHandler()"),

    ;

    private final String pluginMethod;

    private StatementHandlerPlugin(String pluginMethod) {
      this.pluginMethod = pluginMethod;
    }

    @Override
    public Class<?> getPluginClass() {
      return StatementHandler.class;
    }

    @Override
    public String getPluginMethod() {
      return pluginMethod;
    }
  }
}
