/*
 * Holds a name and a text value. The int constructor stores the number as its decimal text, so 42
 * becomes "42".
 */
package coma;

//------------------------//
// Class: eoProperty      //
//------------------------//

class eoProperty{
  
  //-- Fields --//
  private String name,value;
  
  //-- Constructor --//
  public eoProperty(String n, String v){
    this.name = n;
    this.value = v;
  }
  
  //-- Constructor --//
  public eoProperty(String n, int v){
    this.name = n;
    this.value = Integer.toString(v);
  }
}
