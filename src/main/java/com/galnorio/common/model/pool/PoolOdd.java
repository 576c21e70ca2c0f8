/*
 * Holds one selectable outcome with several name forms, a grid position given by orderRow and
 * orderCol, and a price. All of these are boxed values with plain getters and setters and no
 * validation.
 */
package com.galnorio.common.model.pool;

import io.realm.RealmObject;

public class PoolOdd extends RealmObject {
  private Long id;
  private String name;
  private String shortcut;
  private String displayName;
  private String shortName;
  private Integer orderRow;
  private Integer orderCol;
  /**
   * price is a boxed Float that stays null until set, so float p = odd.getPrice() on an unset odd
   * throws NullPointerException while unboxing.
   */
  private Float price;

  public String getDisplayName() {
    return displayName;
  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Integer getOrderCol() {
    return orderCol;
  }

  public Integer getOrderRow() {
    return orderRow;
  }

  public Float getPrice() {
    return price;
  }

  public String getShortName() {
    return shortName;
  }

  public String getShortcut() {
    return shortcut;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOrderCol(Integer orderCol) {
    this.orderCol = orderCol;
  }

  public void setOrderRow(Integer orderRow) {
    this.orderRow = orderRow;
  }

  public void setPrice(Float price) {
    this.price = price;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  public void setShortcut(String shortcut) {
    this.shortcut = shortcut;
  }
}
