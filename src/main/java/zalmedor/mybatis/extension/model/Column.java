/*
 * Describes one SQL column as its table name, column name, JDBC type, id flag, dotted full name
 * and alias, and lets SQL fragments be written with a placeholder that is swapped for the full
 * name. Columns are made only through the nested builder. The builder either ties the column to a
 * Table, which gets the built column appended to its list, or takes a ready full name and alias
 * with no table at all. Everything after build is final.
 */
package zalmedor.mybatis.extension.model;

import org.apache.ibatis.type.JdbcType;

public class Column {
  public final String table;
  public final boolean id;
  public final String column;
  public final JdbcType jdbcType;
  public final String alias;
  public final String fullName;

  private Column(String table, boolean id, String column, JdbcType jdbcType, String fullName, String alias) {
    this.table = table;
    this.id = id;
    this.column = column;
    this.jdbcType = jdbcType;
    // Defaults are derived from table and column: table "user", column "id" gives full name
    // "user.id" and alias "user$id". An explicit full name or alias wins over the derived one.
    this.fullName = fullName == null ? String.join(".", table, column) : fullName;
    this.alias = alias == null ? String.join("$", table, column) : alias;
  }

  public String formatStatement(String statement) {
    return formatStatement("$", statement);
  }

  /**
   * Every occurrence of the placeholder is replaced, not only the first: with full name "user.id",
   * "$ > 0 AND $ < 9" becomes "user.id > 0 AND user.id < 9".
   */
  public String formatStatement(String placeHolder, String statement) {
    return statement.replace(placeHolder, fullName);
  }

  @Override
  public String toString() {
    return "Column [table=" + table + ", id=" + id + ", column=" + column + ", jdbcType=" + jdbcType + ", alias="
        + alias + ", fullName=" + fullName + "]";
  }

  /**
   * The inner classes force one of two orders before the shared setters:
   * create().table(t).column(s), or create().fullName(s).alias(s). Only after that are id,
   * jdbcType and alias reachable, and then build.
   */
  public static class ColumnBuilder {
    public static SetTable create() {
      return new ColumnBuilder().new SetTable();
    }

    private Table table;

    public class SetTable {
      public SetColumn table(Table t) {
        table = t;
        return new SetColumn();
      }

      public SetAlias fullName(String s) {
        fullName = s;
        return new SetAlias();
      }
    }

    public class SetColumn {
      public ColumnBuilder column(String s) {
        column = s;
        return ColumnBuilder.this;
      }
    }

    public class SetAlias {
      public ColumnBuilder alias(String s) {
        alias = s;
        return ColumnBuilder.this;
      }
    }

    /**
     * Unset options give a non-id column with JdbcType.UNDEFINED.
     */
    private boolean id = false;
    private String column;
    private JdbcType jdbcType = JdbcType.UNDEFINED;
    private String alias;
    private String fullName;

    public ColumnBuilder id() {
      return id(true);
    }

    public ColumnBuilder id(boolean b) {
      this.id = b;
      return this;
    }

    public ColumnBuilder jdbcType(JdbcType j) {
      this.jdbcType = j;
      return this;
    }

    public ColumnBuilder alias(String s) {
      this.alias = s;
      return this;
    }

    public Column build() {
      // a column built from a full name has no table
      Column c = new Column(table == null ? null : table.name, id, column, jdbcType, fullName, alias);
      if (table != null) {
        // Each call to build makes a new Column and appends it to the table again, so building
        // twice from one builder leaves two entries in the table.
        table.addColumn(c);
      }
      return c;
    }
  }
}
