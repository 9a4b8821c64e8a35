/*
 * Declares access to a color TreeNode and a ThemeDefinition, the types that ColorConverter's
 * resolvers take.
 */
package app.ooxml.names;

import app.ooxml.names.theme.ThemeDefinition;

public interface ColorContext {
  public TreeNode getColorNode();
  public ThemeDefinition getThemeDefinition();
}
