/*
 * Checks how ColumnBuilder fills in defaults and how columns attach to and detach from a Table.
 */
package zalmedor.mybatis.extension.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ColumnTest {
  @Test
  public void columnsGetDefaultsAndRegisterInTheirTable() {
    Table person = Table.create("person");
    Column id = Column.ColumnBuilder.create().table(person).column("id").id().build();
    Column name = Column.ColumnBuilder.create().table(person).column("name").alias("n").build();
    // Built from fullName alone, this column has no table and so stays out of person's column
    // list.
    Column total = Column.ColumnBuilder.create().fullName("count(*)").alias("total").build();
    assertEquals("person.id", id.fullName);
    assertEquals("person$id", id.alias);
    assertEquals("person.name", name.fullName);
    assertEquals("n", name.alias);
    assertNull(total.table);
    assertEquals("count(*)", total.fullName);
    assertEquals(Arrays.asList(id, name), person.columns);
    // In the template, $ stands for the column's fullName; the two-argument call names "#" as the
    // marker instead.
    assertEquals("person.id > 0", id.formatStatement("$ > 0"));
    assertEquals("count(*) = ?", total.formatStatement("#", "# = ?"));
    person.removeColumn(id);
    assertEquals(Collections.singletonList(name), person.columns);
  }
}
