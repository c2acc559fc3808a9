/*
 * Sets up MyBatis over an in-memory H2 database and shows the library at work on it. open() builds
 * a configuration with the given interceptor and PersonMapper, then creates and fills the person
 * table, so every later mapper call depends on it having run. nextAgeQuery() assembles the SQL for
 * PersonMapper.nextAges from the shared Table and Column constants and a SubQuery. main() wires a
 * PluginBuilder interceptor that prints each executor UPDATE and QUERY_2 call, then prints the
 * query's rows.
 */
package zalmedor.mybatis.extension;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.JdbcType;

import zalmedor.mybatis.extension.model.Column;
import zalmedor.mybatis.extension.model.SubQuery;
import zalmedor.mybatis.extension.model.Table;
import zalmedor.mybatis.extension.plugin.PluginBuilder;
import zalmedor.mybatis.extension.plugin.PluginEnum.ExecutorPlugin;

/**
 * The library's example: MyBatis on an in-memory H2 database, an interceptor from PluginBuilder
 * that prints each intercepted call, and a query built from Table, Column, SubQuery and
 * MyBatisSQL.
 */
public class Example {
  static final Table PERSON = Table.create("person");
  /**
   * Building a column with table(PERSON) adds it to PERSON's column list, and without an explicit
   * alias it gets one like "person$id", as ColumnTest checks.
   */
  static final Column ID = Column.ColumnBuilder.create().table(PERSON).column("id").id().jdbcType(JdbcType.INTEGER).build();
  static final Column NAME = Column.ColumnBuilder.create().table(PERSON).column("name").jdbcType(JdbcType.VARCHAR).build();
  // derived from each person's age
  static final Column NEXT_AGE = Column.ColumnBuilder.create().fullName("person.age + 1").alias("next_age").build();

  public interface PersonMapper {
    @Update("CREATE TABLE person (id INT PRIMARY KEY, name VARCHAR(20), age INT)")
    void createTable();

    @Insert("INSERT INTO person (id, name, age) VALUES (#{id}, #{name}, #{age})")
    void insert(@Param("id") int id, @Param("name") String name, @Param("age") int age);

    @Select("SELECT name FROM person ORDER BY id")
    List<String> names();

    /**
     * MyBatis calls the static nextAgeQuery each time nextAges runs and uses the returned string
     * as the SQL text.
     */
    @SelectProvider(type = Example.class, method = "nextAgeQuery")
    List<Map<String, Object>> nextAges();
  }

  public static String nextAgeQuery() {
    SubQuery nextAge = SubQuery.Builder.transform().idColumn(ID).newColumn(NEXT_AGE).build();
    // The builder joins the two FROM entries with a comma, so person is combined with the
    // parenthesized, aliased subquery and the subquery's WHERE condition restricts the pairs;
    // ORDER_BY on person.id keeps Ann before Bob.
    return MyBatisSQL.create()//
        .SELECT(NAME)//
        .SELECT(SubQuery.Builder.Transform.getColumn(NEXT_AGE.alias, JdbcType.INTEGER))//
        .FROM(PERSON.name)//
        .FROM("(" + nextAge.getQuery() + ") " + nextAge.getAlias())//
        .WHERE(nextAge.getWhere())//
        .ORDER_BY(ID.fullName)//
        .toString();
  }

  /**
   * Counts opened databases so each open() gets a new name (example1, example2, ...);
   * DB_CLOSE_DELAY=-1 keeps an in-memory H2 database alive after its connections close, so reusing
   * a name would make CREATE TABLE fail.
   */
  private static int databases;

  /**
   * A new in-memory database with the interceptor registered and the table filled.
   */
  public static SqlSessionFactory open(Interceptor interceptor) {
    Configuration configuration = new Configuration(new Environment("h2", new JdbcTransactionFactory(),
        new UnpooledDataSource("org.h2.Driver", "jdbc:h2:mem:example" + ++databases + ";DB_CLOSE_DELAY=-1", "sa", "")));
    configuration.addInterceptor(interceptor);
    configuration.addMapper(PersonMapper.class);
    SqlSessionFactory factory = new SqlSessionFactoryBuilder().build(configuration);
    // An auto-commit session, so the DDL and inserts persist once it closes; these are executor
    // update calls and pass through the interceptor as well.
    try (SqlSession session = factory.openSession(true)) {
      PersonMapper mapper = session.getMapper(PersonMapper.class);
      mapper.createTable();
      mapper.insert(1, "Ann", 30);
      mapper.insert(2, "Bob", 41);
    }
    return factory;
  }

  public static void main(String[] args) {
    // Executor update and query methods take the MappedStatement as their first argument, which is
    // why the action can cast args[0] to it.
    Interceptor interceptor = PluginBuilder.create()//
        .listen(ExecutorPlugin.UPDATE)//
        .listen(ExecutorPlugin.QUERY_2)//
        .action(i -> System.out.println("intercepted " + i.getMethod().getName() + " "
            + ((MappedStatement) i.getArgs()[0]).getId()))//
        .build();
    try (SqlSession session = open(interceptor).openSession()) {
      session.getMapper(PersonMapper.class).nextAges().forEach(System.out::println);
    }
  }
}
