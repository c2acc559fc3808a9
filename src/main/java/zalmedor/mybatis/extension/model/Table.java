/*
 * Names a table and keeps the Columns registered to it in insertion order. Callers see them only
 * through a read-only view. Column.ColumnBuilder.build appends each column it builds for the
 * table. equals and hashCode compare the name and the current column list.
 */
package zalmedor.mybatis.extension.model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class Table {
  public static Table create(String name) {
    return new Table(name);
  }

  public final String name;
  private final List<Column> writableColumns = new LinkedList<>();
  /**
   * This is a live, read-only view, so columns added or removed later show up here at once.
   */
  public final List<Column> columns = Collections.unmodifiableList(writableColumns);

  private Table(String name) {
    this.name = name;
  }

  public Table addColumn(Column column) {
    writableColumns.add(column);
    return this;
  }

  public Table removeColumn(Column column) {
    // List.remove drops only the first matching entry. Column does not override equals, so a match
    // means the same instance.
    writableColumns.remove(column);
    return this;
  }

  @Override
  public String toString() {
    // With no columns this prints "Table [name = t, columns = ]]". Otherwise each column goes on
    // its own tab-indented line.
    return "Table [name = " + name + ", columns = ["
        + columns.stream()
            .map(Column::toString)
            .reduce((a, b) -> String.join(",\n\t", a, b))
            .map(s -> "\n\t" + s + "]\n").orElse("]")
        + "]";
  }

  @Override
  public int hashCode() {
    // The hash follows the mutable column list, so it changes whenever a column is added or
    // removed.
    return Objects.hash(name, columns);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Table other = (Table) obj;
    if (!name.equals(other.name))
      return false;
    if (!columns.equals(other.columns))
      return false;
    return true;
  }
}
