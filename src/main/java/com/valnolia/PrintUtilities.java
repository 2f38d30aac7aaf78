/*
 * Holds a component and a landscape flag for printing. Its print method has an empty body, so
 * printComponent produces no output.
 */
package com.valnolia;

import java.awt.Component;

public class PrintUtilities
{
  private Component componentToBePrinted;
  private boolean landscape = false;
  
  public static void printComponent(Component c, boolean landscape)
  {
    
    new PrintUtilities(c, landscape).print();
  }
  
  public PrintUtilities(Component componentToBePrinted, boolean landscape)
  {
    this.componentToBePrinted = componentToBePrinted;
    this.landscape = landscape;
  }
  
  public void print()
  {
  }
}
