/*
 * Exposes a relationship node's Type, Target and path attributes and its value through getters;
 * getType and getTypeName both read Type.
 */
package app.ooxml.names;

public class Relationship extends TreeNode {
  public String getType(){
    return getAttribute("Type");
  }
  public String getPath(){
    return getAttribute("path");
  }
	
  public String getTarget() {
    return getAttribute("Target");
  }
  public String getTypeName() {
    return getAttribute("Type");
  }

  public String getValue() {
    return value;
  }
}
