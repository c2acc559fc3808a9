/*
 * Holds an SQL subquery string together with the alias it is given and a join condition, so a
 * caller can embed it and link it back to the outer query. Simple takes all three strings as
 * given. Transform derives them from an id column and a new column. It selects both from the id
 * column's table, names the result after the new column's alias with "_table" added, and joins on
 * the id. getColumn makes a table-less Column that points into such a derived table.
 */
package zalmedor.mybatis.extension.model;

import org.apache.ibatis.type.JdbcType;

import zalmedor.mybatis.extension.MyBatisSQL;

public class SubQuery {

  private final String query;
  private final String alias;
  private final String where;

  public SubQuery(String query, String alias, String where) {
    this.query = query;
    this.alias = alias;
    this.where = where;
  }

  public String getQuery() {
    return query;
  }

  public String getAlias() {
    return alias;
  }

  public String getWhere() {
    return where;
  }

  public static class Builder {
    public static Simple simple() {
      return new Simple();
    }

    public static Transform transform() {
      return new Transform();
    }

    public static class Simple {
      private String query;
      private String alias;
      private String where;

      public Simple query(String query) {
        this.query = query;
        return this;
      }

      public Simple alias(String alias) {
        this.alias = alias;
        return this;
      }

      public Simple where(String where) {
        this.where = where;
        return this;
      }

      public SubQuery build() {
        return new SubQuery(query, alias, where);
      }
    }

    public static class Transform {
      private Column idColumn;
      private Column newColumn;

      public Transform idColumn(Column idColumn) {
        this.idColumn = idColumn;
        return this;
      }

      public Transform newColumn(Column newColumn) {
        this.newColumn = newColumn;
        return this;
      }

      /**
       * Both idColumn and newColumn must be set first, since their fields are read directly.
       * Example: idColumn is table "user", column "id", full name "user.id", and newColumn has
       * alias "name". This gives alias "name_table", a query selecting newColumn and user.id from
       * user, and the condition "user.id=name_table.id".
       */
      public SubQuery build() {
        String tableName = columnToTable(newColumn.alias);
        return new SubQuery(//
            MyBatisSQL.create()//
                .SELECT(newColumn)//
                .SELECT(idColumn.fullName)//
                .FROM(idColumn.table)//
                .toString(), //
            tableName, //
            String.format("%s=%s.%s", idColumn.fullName, tableName, idColumn.column));
      }

      private static String columnToTable(String column) {
        return column + "_table";
      }

      /**
       * getColumn("name", type) yields full name "name_table.name" and alias "name", with no
       * table. That matches the subquery alias build produces for a new column whose alias is
       * "name".
       */
      public static Column getColumn(String column, JdbcType type) {
        return Column.ColumnBuilder.create()
            .fullName(columnToTable(column) + '.' + column).alias(column).jdbcType(type).build();
      }
    }

  }
}
