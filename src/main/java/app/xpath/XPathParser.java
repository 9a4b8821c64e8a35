/*
 * A table-driven XPath parser built on ParserBase. It supplies three static tables to ParserBase
 * and forwards each reduction action to a ParserActions object that initParser creates. Syntax
 * errors and other reported errors are turned into XPathException, while warnings and recovery
 * callbacks are ignored. The main method parses text from a reader and prints the resulting
 * expression.
 */
package app.xpath;

import app.delta.Expr;
import app.delta.XPathContext;
import app.delta.XPathException;
import app.delta.XPathVariables;
import app.parser.ParseResult;
import app.parser.ParserBase;
import app.parser.ParserConfig;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;

public class XPathParser extends ParserBase {
  /**
   * Each table is unpacked once, when the class loads, and all instances share it; the getters
   * below return these same arrays.
   */
  protected static final short symbolTable[][] = ParserBase.unpackFromStrings(new String[]{""});
  protected static final short ruleTable[][]   = ParserBase.unpackFromStrings(new String[]{""});
  protected static final short stateTable[][]  = ParserBase.unpackFromStrings(new String[]{""});

  protected ParserActions actions;

  @Override
  public ParseResult parseAction(int actionIndex, ParserBase parser, Stack semanticStack, int topOffset) throws Exception {
    // Reductions go to actions, which stays null until initParser has run.
    return actions.parseAction(actionIndex, parser, semanticStack, topOffset);

  }
  @Override
  public short[][] getRuleTable() {
    return this.ruleTable;
  }
  @Override
  public short[][] getSymbolTable() {
    return symbolTable;
  }

  @Override
  public short[][] getStateTable() {
    return stateTable;
  }

  @Override
  public void reportSyntaxError(ParseResult currentSymbol) throws XPathException {
    // The line number comes from the lexer, so the scanner must be a ParserLexer, which both
    // stream constructors set up.
    ParserLexer lex = (ParserLexer) getScanner();
    throw new XPathException("XPath Syntax error: " + currentSymbol, lex.getLine());
  }

  @Override
  public void reportError(String errorString, Object op) throws XPathException {
    // op is ignored, and unlike a syntax error this message carries no line number.
    throw new XPathException("Syntax error during parsing: " + errorString);
  }

  @Override
  public void reportWarning(String errorString, Object op) {
  }

  /**
   * Nothing is needed here, because every error is thrown before any recovery would happen.
   */
  @Override
  public void handleRecoveryErrorRecoveryReturnCode(ParseResult actionObject) {
  }

  @Override
  public int getMaxDepth() {
    return 1;
  }

  @Override
  public int getMinDepth() {
    return 1;
  }

  @Override
  public int getErrorCount() {
    return 0;
  }

  @Override
  public int getLookahead() {
    return 0;
  }

  /**
   * Turns lexer debugging on or off, and needs a ParserLexer scanner.
   */
  public void setTrace(boolean value) {
    ((ParserLexer) getScanner()).setDebug(value);
  }


  @Override
  protected void initParser() {
    actions = new ParserActions(this);
  }

  public XPathParser() {
    super();
  }

  /**
   * Constructor
   * @param in - reader
   */
  public XPathParser(java.io.Reader in) {
    super(new ParserLexer(in));
    attributes = null;
  }

  public XPathParser(java.io.InputStream in) {
    super(new ParserLexer(in));
  }

  public XPathParser(ParserConfig ptables) {
    super(ptables);
  }

  public Hashtable cache;
  ParseContext tables;
  XPathContext context;
  XPathVariables document;
  public Hashtable attributes;


  public static void main(String[] args) {
    try {
      Reader r = new java.io.StringReader("");
      XPathParser parser = new XPathParser(r);
      // The value of the parse result holds the root Expr; any exception, including
      // XPathException, is printed rather than rethrown.
      ParseResult c = parser.parse();
      Expr xpath = (Expr)c.value;
      System.out.println(xpath);
    } catch (Exception e) {
      System.out.println("caught: " + e);
    }
  }

}
