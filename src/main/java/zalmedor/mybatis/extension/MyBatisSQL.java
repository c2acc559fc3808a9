package zalmedor.mybatis.extension;

import org.apache.ibatis.jdbc.AbstractSQL;

import zalmedor.mybatis.extension.model.Column;

/**
 * MyBatis's SQL builder that also takes Columns.
 */
public class MyBatisSQL extends AbstractSQL<MyBatisSQL> {
  public static MyBatisSQL create() {
    return new MyBatisSQL();
  }

  @Override
  public MyBatisSQL getSelf() {
    return this;
  }

  /**
   * Selects the column's fullName under its alias, for example "user.id AS user$id".
   */
  public MyBatisSQL SELECT(Column column) {
    return SELECT(column.fullName + " AS " + column.alias);
  }
}
