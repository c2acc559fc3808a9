/*
 * Runs Example's nextAges query against the two seeded rows, through an interceptor that listens
 * to nothing.
 */
package zalmedor.mybatis.extension.model;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;

import zalmedor.mybatis.extension.Example;
import zalmedor.mybatis.extension.Example.PersonMapper;
import zalmedor.mybatis.extension.plugin.PluginBuilder;

public class SubQueryTest {
  @Test
  public void outerQueryReturnsTheDerivedValues() {
    try (SqlSession session = Example.open(PluginBuilder.create().build()).openSession()) {
      List<Map<String, Object>> rows = session.getMapper(PersonMapper.class).nextAges();
      // H2 upper-cases unquoted aliases, hence the keys; ages 30 and 41 plus one give 31 and 42,
      // in id order.
      assertEquals(ImmutableMap.of("PERSON$NAME", "Ann", "NEXT_AGE", 31), rows.get(0));
      assertEquals(ImmutableMap.of("PERSON$NAME", "Bob", "NEXT_AGE", 42), rows.get(1));
      assertEquals(2, rows.size());
    }
  }
}
