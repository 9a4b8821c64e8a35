/*
 * Declares a one-constant symbol-kind enum and a static factory method taking a kind and a host.
 */
package app.math.convert;

import app.document.math.box.node.symbol.Symbol;
import app.document.util.AndroidHost;

public class SymbolFactory {


  public enum SymbolKind {

    SqrtSymbol

  };

  public static Symbol createSymbolBox(SymbolKind symbolKind, AndroidHost context) {
   return null;
  }
}
