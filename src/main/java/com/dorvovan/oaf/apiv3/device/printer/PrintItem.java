package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;

/**
 * One unit of a print job, either text (type 0) or an image (type 1), as PrintRenderer reads the
 * type. Text items may be cloned and split into several lines before rendering.
 */
public class PrintItem implements Cloneable {
  /* The print type*/
  private int type;
  /* The alignment type*/
  private int alignment;
  /* The left margin*/
  private int leftMargin = 0;
  /* The font name*/
  private String fontName;
  /* The font size*/
  private int fontSize;
  /* The line spacing*/
  private int spacing;
  /* The print text*/
  private String text;
  /* When the text is present, text is printed in inverse mode*/
  private boolean inverse = false;
  /* When the text is present, text is printed in bold mode*/
  private boolean bold;
  /* When the text is present, text is printed in double-height mode*/
  private boolean doubleHeight = false;
  /* When the text is present, text is printed in double-width mode*/
  private boolean doubleWidth = false;
  /* When the text is present, the property of the FontEntity*/
  private FontEntity font;
  /* When the image exists, the pass in bitmap */
  private Bitmap image;
  /* The cut type appended after the encoded item*/
  private byte cutType;


  /**
   * The byte is appended as the last byte after the encoded BMP of this item.
   */
  public byte getCutType() { return cutType; }
  public String getFontName() {
    return fontName;
  }
  public int getFontSize() {
    return fontSize;
  }

  @Override
  public Object clone() {
    PrintItem o = null;
    try {
      o = (PrintItem) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return o;
  }

  public int getSpacing() {
    return spacing;
  }

  public int getType() {
    return type;
  }

  public void setCutType(byte cutType){ this.cutType=cutType; }
  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setAlignment(int alignment) {
    this.alignment = alignment;
  }

  public void setLeftMargin(int leftMargin) {
    this.leftMargin = leftMargin;
  }

  public void setFontName(String fontName) {
    this.fontName = fontName;
  }

  public void setText(String text) {
    this.text = text;
  }
  public void setDoubleHeight(boolean v){
    this.doubleHeight=v;
  }
  public void setDoubleWidth(boolean v){
    this.doubleWidth=v;
  }
  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }
  public void setInverse(boolean inverse) {
    this.inverse = inverse;
  }
  public void setBold(boolean bold) {
    this.bold = bold;
  }

  public void setImage(Bitmap image) {
    this.image = image;
  }

  public void setFont(FontEntity font) {
    this.font = font;
  }

  public String getText() {
    return text;
  }
  public int getAlignment() {
    return alignment;
  }
  public boolean isBold() {
    return bold;
  }
  public Bitmap getImage() {
    return image;
  }
  public FontEntity getFont() {
    return font;
  }
  /**
   * The left margin is subtracted from the 384-pixel paper width when text is split into lines.
   */
  public int getLeftMargin() {
    return leftMargin;
  }
  public boolean isInverse() {
    return inverse;
  }
  public boolean isDoubleHeight(){return doubleHeight;}
  public boolean isDoubleWidth(){return doubleWidth;}

}
